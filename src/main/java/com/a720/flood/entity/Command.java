/*
 * Holds one string-to-string map, md5Image, with a plain getter and setter.
 */
package com.a720.flood.entity;

import java.util.Map;

public class Command {
    private Map<String,String> md5Image;
    public Map<String,String> getMd5Image() {
        return md5Image;
    }
    public void setMd5Image(Map<String,String> md5Image) {
        this.md5Image = md5Image;
    }
}
