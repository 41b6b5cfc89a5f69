/*
 * Singleton registry of dialogs; AllRemoveDismiss dismisses each one that is still showing.
 */
package com.vellenia.headlight.utils;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialogs of which at most one is shown at a time.
 */
public class DialogUtil {
    private static DialogUtil dialogUtil;
    /**
     * AllRemoveDismiss leaves this list as it is, so every dialog added earlier is checked again
     * on each call.
     */
    private final List<Dialog> dialogs = new ArrayList<>();

    public static synchronized DialogUtil getInstance() {
        if (dialogUtil == null) {
            dialogUtil = new DialogUtil();
        }
        return dialogUtil;
    }

    public void addDialog(Dialog dialog) {
        dialogs.add(dialog);
    }

    public void AllRemoveDismiss() {
        for (Dialog dialog : dialogs) {
            // Only dialogs that are showing get dismissed; hidden ones are left alone.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
