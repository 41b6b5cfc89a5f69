/*
 * Thin wrappers over android.util.Log: debug takes its tag from the caller, while error always
 * uses the fixed TAG.
 */
package com.vellenia.blelibrary.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "sjty";

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
