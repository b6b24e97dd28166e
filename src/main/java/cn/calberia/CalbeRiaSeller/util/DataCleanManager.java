package cn.calberia.CalbeRiaSeller.util;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

    /**
     * Empties the app's internal and external cache folders (pictures cached by the image loaders
     * among them) and deletes the given extra paths.
     */
    public static void cleanApplicationData(Context context, String... filepath) {
        clean(context.getCacheDir());
        clean(context.getExternalCacheDir());
        if (filepath != null) {
            for (String path : filepath) {
                FileUtils.deleteFile(new File(path));
            }
        }
    }

    private static void clean(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtils.deleteFile(child);
            }
        }
    }
}
