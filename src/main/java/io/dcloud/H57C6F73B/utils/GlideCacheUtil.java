/*
 * Measures and clears the Glide image cache. Both operations work on the directory Glide reports,
 * and clearing also empties Glide's memory cache.
 */
package io.dcloud.H57C6F73B.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Glide 图片缓存的大小与清除
 */
public class GlideCacheUtil {
    private static GlideCacheUtil instance;

    public static GlideCacheUtil getInstance() {
        // Created on the first call and reused after that.
        if (instance == null) {
            instance = new GlideCacheUtil();
        }
        return instance;
    }

    private File cacheDir(Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    /**
     * 图片缓存目录的字节数
     */
    public long getCacheSizeNum(Context context) {
        return sizeOf(cacheDir(context));
    }

    /**
     * 清除图片的磁盘缓存与内存缓存
     */
    public void clearImageAllCache(Context context) {
        // Only the contents are deleted and the cache directory itself is kept. Glide requires
        // clearMemory to run on the main thread, while the deletion is disk work.
        FileUtils.deleteFile(cacheDir(context), true);
        Glide.get(context).clearMemory();
    }

    private long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A file counts its length, a directory sums its children recursively, and a missing path
        // counts 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
