/*
 * Shared constants: the log tag and the picture limit of 9 that GridImageAdapter uses by default.
 */
package com.a720.flood.comm;

public class Constants {
    public static final String TAG = "flood";
    public static final int maxSelectNum = 9;
}
