/*
 * Two static helpers for a disk cache. One chooses the cache directory and the other turns any key
 * into a string that can be used as a file name.
 */
package io.dcloud.H57C6F73B.diskLru;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiskLruUtil {
    /**
     * 缓存目录：有外部存储时用外部缓存目录，否则用内部缓存目录
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        // The external cache is tried only when storage is mounted. getExternalCacheDir can still
        // return null, and that case falls through to the internal cache below.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }

    /**
     * 缓存的key只能是 [a-z0-9_-]，取MD5的十六进制形式
     */
    public static String hashKeyForDisk(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder builder = new StringBuilder();
            for (byte b : digest.digest(key.getBytes("UTF-8"))) {
                // Each byte is masked to 0..255 and printed as two lowercase hex digits, so the
                // 16-byte digest gives 32 characters. For example, byte -1 becomes 255 and prints
                // as ff.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // The fallback keeps to the allowed characters by turning the minus sign of a negative
            // hash code into an underscore, so -42 becomes _42.
            return String.valueOf(key.hashCode()).replace('-', '_');
        }
    }
}
