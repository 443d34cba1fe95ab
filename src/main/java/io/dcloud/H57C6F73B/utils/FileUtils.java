/*
 * File helpers: the storage root, recursive deletion and readable sizes.
 */
package io.dcloud.H57C6F73B.utils;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {
    /**
     * 存储根目录
     */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 删除文件或目录
     *
     * @param onlyContents 为true时只删除目录里的内容，保留目录本身
     */
    public static void deleteFile(File file, boolean onlyContents) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are removed first because a directory must be empty before it can be deleted.
        // listFiles returns null for a plain file, which skips the loop.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child, false);
            }
        }
        if (!onlyContents) {
            file.delete();
        }
    }

    /**
     * 文件大小的显示，如 1.50MB
     */
    public static String FormetFileSize(long size) {
        // Each step divides by 1024 and keeps two decimals: 1536 gives 1.50KB, 1572864 gives
        // 1.50MB and 500 gives 500B.
        DecimalFormat df = new DecimalFormat("#0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }
}
