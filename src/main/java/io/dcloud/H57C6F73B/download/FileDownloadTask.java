/*
 * Downloads one file into the task directory and resumes from whatever bytes are already on disk.
 * download() runs on the worker thread started by SDownLoadTask. It sends a Range request when a
 * partial file exists and uses the response status to work out the total length and the starting
 * offset. It then reports connected once, writes the body at that offset, and calls progress each
 * time the whole-number percentage changes.
 */
package io.dcloud.H57C6F73B.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 单个文件（mp4、mp3、文档）的下载，保存在任务目录下，文件名取自地址。
 * 磁盘上已有部分时用 Range 请求从已有字节处接着下。
 */
public class FileDownloadTask extends SDownLoadTask {

    public FileDownloadTask(String url, String dirPath) {
        super(url, dirPath);
        String name = "";
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl != null) {
            List<String> segments = httpUrl.pathSegments();
            // A url ending in a slash has an empty last segment, which falls back to the name file
            // below.
            name = segments.get(segments.size() - 1);
        }
        this.localFilePath = new File(dirPath, name.isEmpty() ? "file" : name).getPath();
    }

    @Override
    protected void download() throws IOException {
        File file = new File(localFilePath);
        long existing = file.exists() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(requestURL);
        if (existing > 0) {
            builder.header("Range", "bytes=" + existing + "-");
        }
        try (Response response = execute(builder)) {
            long total;
            // A 416 reply while a partial file exists means nothing is left past the offset, so
            // the existing bytes are taken as the whole file and the method returns after
            // connected without writing.
            if (response.code() == 416 && existing > 0) {
                // 已下完整
                total = existing;
            } else if (response.code() == 206) {
                total = existing + response.body().contentLength();
            } else if (response.isSuccessful()) {
                // A plain success means the server ignored Range, so writing starts again from
                // zero and setLength below truncates the old bytes.
                existing = 0;
                total = response.body().contentLength();
            } else {
                throw new IOException("HTTP " + response.code() + " " + requestURL);
            }
            fileLength = Math.max(total, existing);
            percent = total > 0 ? existing / (float) total : 0;
            connected(existing > 0);
            if (response.code() == 416) {
                return;
            }
            long done = existing;
            // Tracks the last whole percent reported. For example, with a total of 2000 bytes,
            // done moving from 18 to 22 changes 18*100/2000=0 to 22*100/2000=1, which fires one
            // progress call. This gives at most about 101 calls per download.
            long shown = total > 0 ? existing * 100 / total : 0;
            try (InputStream in = response.body().byteStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(existing);
                out.seek(existing);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    checkCancelled();
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0 && done * 100 / total != shown) {
                        shown = done * 100 / total;
                        percent = done / (float) total;
                        progress();
                    }
                }
            }
            checkCancelled();
            // After a full read the length becomes the bytes actually written, replacing a
            // contentLength that may have been unknown.
            fileLength = done;
        }
    }
}
