/*
 * Wraps one private SharedPreferences file, choosing the typed put or get call from the runtime
 * type of the value or default passed in. init must run with a Context before anything is stored.
 * Until then put does nothing and get returns "" whatever the default, while remove, clear,
 * contains and getAll need the file to be set.
 */
package com.rennolio.weizhuan.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferenceUtil {
    private static final String FILE_NAME = "wei_zhuan";

    /**
     * 项目唯一实例
     */
    private static volatile PreferenceUtil instance = null;

    private static final Object LOCK_OBJECT = new Object();
    /**
     * Static and set only by init, so it is shared by every caller; calling init again replaces
     * it.
     */
    private static SharedPreferences preferences = null;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context
                .MODE_PRIVATE);
    }

    /**
     * 单例
     *
     * @return 唯一实例
     */
    public static PreferenceUtil getInstance() {
        if (null == instance) {
            synchronized (LOCK_OBJECT) {
                if (null == instance) {
                    instance = new PreferenceUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Types other than the five listed are stored as their toString text, and null as "", so
     * reading them back needs a String default.
     */
    public void put(String key, Object value) {
        if (null == preferences) {
            return;
        }

        SharedPreferences.Editor edit = preferences.edit();
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        } else {
            edit.putString(key, value == null ? "" : value.toString());
        }
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after sees the new value.
        edit.apply();
    }

    /**
     * The default's type picks the getter, e.g. get("isLogin", false) calls getBoolean; a key
     * saved under another type makes SharedPreferences throw ClassCastException. A null or
     * unlisted default returns "".
     */
    public Object get(String key, Object defaultValue) {
        if (null == preferences) {
            return "";
        }

        if (defaultValue instanceof String) {
            return preferences.getString(key, String.valueOf(defaultValue));
        } else if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return preferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        } else {
            return "";
        }
    }

    /**
     * 移除某个key值已经对应的值
     *
     * @param key 键
     */
    public void remove(String key) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(key);
        edit.apply();
    }

    /**
     * 清除所有数据
     */
    public void clear() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.clear();
        edit.apply();
    }

    /**
     * 查询某个key是否存在
     *
     * @param key 键
     * @return 是否存在
     */
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * 返回所有的键值对
     *
     * @return 所有的键值对
     */
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

}
