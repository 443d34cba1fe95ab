/*
 * Opens a saved file as a plain input stream for playback.
 */
package io.dcloud.H57C6F73B.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 读取下载保存的分片文件，交给本地服务播放。下载时按原样保存，这里按原样读出；文件不存在时返回null
 */
public class Decrypt {
    public static InputStream EncryptInputStream(File file) {
        try {
            // The caller owns the returned stream and must close it.
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
