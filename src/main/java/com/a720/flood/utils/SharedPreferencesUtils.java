/*
 * Wraps SharedPreferences in two ways. The static methods open the named file on every call and
 * choose how to store a value from its runtime type. An instance is bound to one file and stores
 * whole lists as Gson JSON strings. All writes go through apply, so memory is updated at once and
 * disk later.
 */
package com.a720.flood.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*************************
 * 共享文件工具类
 * 值的类型由默认值或存入的值决定；集合存为JSON数组，取出时整数仍为Integer，字符串仍为String
 *************************/
public class SharedPreferencesUtils {

    /**
     * Opened once in the constructor, and used by every list call on this instance.
     */
    private SharedPreferences preferences;

    public SharedPreferencesUtils(Context context, String fileName) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Integer and Boolean keep their own types. A Set becomes a JSON array string.
     */
    public static void setParam(Context context, String key, Object object, String fileName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Set) {
            editor.putString(key, new Gson().toJson(object));
        } else {
            // Anything else is stored as text. For example, a Long 5L becomes "5" and a null value
            // becomes "null".
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    /**
     * The stored kind is chosen by defaultObject's type, so the default must match how the key was
     * written. Anything that is not an Integer, Boolean or Set is treated as a String.
     */
    public static Object getParam(Context context, String key, Object defaultObject, String fileName) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Set) {
            String json = sp.getString(key, null);
            if (json == null) {
                // A missing key returns the caller's own default object, not a copy.
                return defaultObject;
            }
            Set<Object> set = new HashSet<>();
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                // For example, a saved set {1, "a"} is stored as [1,"a"] and comes back as a
                // HashSet holding Integer 1 and String "a". The element order is not kept.
                if (element.getAsJsonPrimitive().isNumber()) {
                    set.add(element.getAsInt());
                } else {
                    set.add(element.getAsString());
                }
            }
            return set;
        }
        // With a null default, a missing key returns null.
        return sp.getString(key, (String) defaultObject);
    }

    public static void clear(Context context, String fileName) {
        // Removes every key in that file, not only the ones written through this class.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * 保存List
     */
    public <T> void setDataList(String key, List<T> dataList) {
        // Replaces any list already stored under the key with the whole list as JSON.
        preferences.edit().putString(key, new Gson().toJson(dataList)).apply();
    }

    /**
     * 获取List，元素为JSON对象经Gson还原的通用类型；没有存储时为空列表
     */
    public <T> List<T> getDataList(String key) {
        String json = preferences.getString(key, null);
        if (json == null) {
            // A new empty list when nothing has been stored, so callers can iterate without a null
            // check.
            return new ArrayList<T>();
        }
        // T is erased, so the TypeToken carries no element type. Gson then gives generic maps for
        // objects and Double for numbers, and callers must convert them.
        return new Gson().fromJson(json, new TypeToken<List<T>>() {
        }.getType());
    }
}
