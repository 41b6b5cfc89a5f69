package com.vellenia.headlight.utils;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {

    /**
     * A long toast for times above two seconds, a short one otherwise.
     */
    public static void showToast(Context context, String text, int milliseconds) {
        Toast.makeText(context, text, milliseconds > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
