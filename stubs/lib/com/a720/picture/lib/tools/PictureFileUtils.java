/**
 * Stand-in for the file helper of the picture selector library this app imports (package
 * com.a720.picture.lib), which no registry serves. Written from this app's callers: the picker's
 * cache is the folder "picture_cache" in the app's external cache dir.
 */
package com.a720.picture.lib.tools;

import android.content.Context;

import java.io.File;

public class PictureFileUtils {

    /**
     * 删除选择器缓存目录里的文件
     */
    public static void deleteCacheDirFile(Context context) {
        File externalCache = context.getExternalCacheDir();
        if (externalCache == null) {
            return;
        }
        deleteContents(new File(externalCache, "picture_cache"));
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
