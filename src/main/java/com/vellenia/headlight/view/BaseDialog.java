/*
 * Base for dialogs that register themselves with the shared DialogUtil instance when constructed
 * and keep a confirm listener for subclasses. show() first calls DialogUtil's AllRemoveDismiss,
 * then the platform show.
 */
package com.vellenia.headlight.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.vellenia.headlight.utils.DialogUtil;

public abstract class BaseDialog extends Dialog {

    /**
     * May stay null, and BaseDialog never invokes it itself.
     */
    protected DialogConfirmOnClickListener dialogConfirmOnClickListener;

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        DialogUtil.getInstance().addDialog(this);
    }

    public void setDialogConfirmOnClickListener(DialogConfirmOnClickListener dialogConfirmOnClickListener) {
        this.dialogConfirmOnClickListener = dialogConfirmOnClickListener;
    }

    /**
     * 调用这个方法，一次只显示一次dialog
     */
    @Override
    public void show() {
        DialogUtil.getInstance().AllRemoveDismiss();
        super.show();
    }

}
