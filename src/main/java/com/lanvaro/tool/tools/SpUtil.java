/*
 * Stores, reads and deletes values in one private SharedPreferences file named by
 * Constants.SP_NAME. The runtime type of the value, or of the default, picks the typed editor
 * method or getter. Writes go through apply(), so they are saved in the background, not before the
 * call returns.
 */
package com.lanvaro.tool.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvaro.tool.app.Constants;

public class SpUtil {

    /**
     * Only String, Integer, Boolean, Float and Long values are written. Any other type, or null,
     * leaves the key unchanged, though the empty edit is still applied.
     */
    public static void setParam(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        }
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        }
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        }
        if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        }
        if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        }

        editor.apply();
    }

    /**
     * The default's type picks the getter: getParam(ctx, "k", 0) reads an int and getParam(ctx,
     * "k", 0L) reads a long. A null or unsupported default returns null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getParam(Context context, String key, T defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);
        T object = null;
        if (defaultObject instanceof String) {
            object = (T) sp.getString(key, (String) defaultObject);
        }
        if (defaultObject instanceof Integer) {
            object = (T) (Integer) sp.getInt(key, (Integer) defaultObject);
        }
        if (defaultObject instanceof Boolean) {
            object = (T) (Boolean) sp.getBoolean(key, (Boolean) defaultObject);
        }
        if (defaultObject instanceof Float) {
            object = (T) (Float) sp.getFloat(key, (Float) defaultObject);
        }
        if (defaultObject instanceof Long) {
            object = (T) (Long) sp.getLong(key, (Long) defaultObject);
        }
        // If the stored value has a different type from the default, SharedPreferences throws
        // ClassCastException instead of returning the default.
        return object;
    }


    /**
     * 清空所有sp缓存
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);
        sp.edit().clear().apply();
    }

    /**
     * 清空对应key的sp缓存
     *
     * @param keyName 对应sp缓存的key
     */
    public static void remove(Context context, String keyName) {
        SharedPreferences sp = context.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);
        sp.edit().remove(keyName).apply();
    }
}
