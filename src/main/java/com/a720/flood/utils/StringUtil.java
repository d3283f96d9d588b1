/*
 * Tests whether a string is null or has no characters.
 */
package com.a720.flood.utils;

/*************************
 * 字符工具类
 *************************/
public class StringUtil {
    public static boolean isEmpty(String str) {
        return (str == null || str.length() <= 0 || "".equals(str));
    }
}
