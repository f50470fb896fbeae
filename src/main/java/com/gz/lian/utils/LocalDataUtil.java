package com.gz.lian.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store of the app in one SharedPreferences file. Values keep their runtime type, so a
 * value is read back with the class it was saved as. A missing key reads as 0/0L/false, or null for
 * a String.
 */
public class LocalDataUtil {

    private static final String PREFS_NAME = "lian_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getData(Context context, String key, Class<T> type) {
        SharedPreferences sp = prefs(context);
        Object value;
        if (type == long.class || type == Long.class) {
            value = sp.getLong(key, 0L);
        } else if (type == int.class || type == Integer.class) {
            value = sp.getInt(key, 0);
        } else if (type == boolean.class || type == Boolean.class) {
            value = sp.getBoolean(key, false);
        } else {
            value = sp.getString(key, null);
        }
        return (T) value;
    }

    public static void saveData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static void removeData(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
