/*
 * Static helpers over one private preferences file: typed get and save by key, comma-joined int
 * arrays, and fixed-key accessors. Only Integer and String are told apart: saveData stores Integer
 * values as ints and everything else as String.valueOf text, and getData reads an int when the
 * default is an Integer and a string otherwise. A key must therefore be read with a default of the
 * same type it was saved with.
 */
package com.vellenia.headlight.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one preferences file.
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "blazer";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gives the stored value of the default's type, or the default when none is stored.
     */
    public static Object getData(Context context, String key, Object defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        }
        // Defaults must be Integer or String, since any other type fails this cast.
        return preferences.getString(key, (String) defaultValue);
    }

    public static void saveData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // e.g. a Boolean true is saved as the string "true".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk asynchronously, but getData sees the new value at once.
        editor.apply();
    }

    /**
     * Stored as the values joined by commas.
     */
    public static void saveArray(Context context, String key, int[] values) {
        // e.g. {3, 0, 12} is saved as "3,0,12"; an empty array saves an empty string, which
        // getArray reads back as zeros.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(values[i]);
        }
        saveData(context, key, builder.toString());
    }

    /**
     * The saved array, or size zeros when nothing was saved.
     */
    public static int[] getArray(Context context, String key, int size) {
        int[] values = new int[size];
        String saved = (String) getData(context, key, "");
        // e.g. a stored "3,0" read with size 4 gives {3, 0, 0, 0}; stored values beyond size are
        // ignored.
        if (!saved.isEmpty()) {
            String[] parts = saved.split(",");
            for (int i = 0; i < size && i < parts.length; i++) {
                values[i] = Integer.parseInt(parts[i]);
            }
        }
        return values;
    }

    /**
     * These four fixed keys store ints and read back 0 until set.
     */
    public static void save18A(Context context, int value) {
        saveData(context, "18A", value);
    }

    public static void save18B(Context context, int value) {
        saveData(context, "18B", value);
    }

    public static void save2A(Context context, int value) {
        saveData(context, "2A", value);
    }

    public static void save2B(Context context, int value) {
        saveData(context, "2B", value);
    }

    public static int get18A(Context context) {
        return (int) getData(context, "18A", 0);
    }

    public static int get18B(Context context) {
        return (int) getData(context, "18B", 0);
    }

    public static int get2A(Context context) {
        return (int) getData(context, "2A", 0);
    }

    public static int get2B(Context context) {
        return (int) getData(context, "2B", 0);
    }
}
