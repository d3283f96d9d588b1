/**
 * Stand-in for the picture entity of the picture selector library this app imports (package
 * com.a720.picture.lib), which no registry serves. Written from this app's callers: one picked
 * picture, by its file path; Serializable so lists of them travel in intents.
 */
package com.a720.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
