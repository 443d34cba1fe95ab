/*
 * Downloads an HLS stream for offline playback. If the fetched playlist is a master playlist, one
 * variant is picked by resolutionIndex and that media playlist is fetched instead. Every segment
 * line becomes a numbered .ts file in the task directory, and tag lines are copied as they are,
 * building a local playlist that points at those files. Segments already on disk count as done and
 * are skipped. Each new segment is written to a .tmp file and renamed only after a full read, and
 * the local index.m3u8 is written only after all segments are saved.
 */
package io.dcloud.H57C6F73B.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HLS 下载：m3u8（主列表时按清晰度序号取其中一路）及其全部 ts 分片，保存在任务目录下，
 * 并写一个指向这些分片的本地 index.m3u8。已在磁盘上的分片跳过，新建任务即可续传。
 */
public class HLSDownloadTask extends SDownLoadTask {

    public static final String LOCAL_PLAYLIST = "index.m3u8";
    /**
     * Position of the wanted variant in the master playlist's own order; download() clamps it into
     * range.
     */
    private final int resolutionIndex;

    public HLSDownloadTask(String m3u8Url, String dirPath, int resolutionIndex) {
        super(m3u8Url, dirPath);
        this.resolutionIndex = resolutionIndex;
        this.localFilePath = new File(dirPath, LOCAL_PLAYLIST).getPath();
    }

    @Override
    protected void download() throws IOException {
        String playlistUrl = requestURL;
        String text = fetchText(playlistUrl);
        int variant = 0;
        if (text.contains("#EXT-X-STREAM-INF")) {
            List<String> variants = uris(text);
            if (variants.isEmpty()) {
                throw new IOException("no variant in " + playlistUrl);
            }
            // Clamping means a bad index never fails the download: with 3 variants, 5 becomes 2
            // and -1 becomes 0.
            variant = Math.max(0, Math.min(resolutionIndex, variants.size() - 1));
            // Variant uris may be relative, so they are resolved against the url of the master
            // playlist.
            playlistUrl = resolve(playlistUrl, variants.get(variant));
            text = fetchText(playlistUrl);
        }
        List<String> segments = new ArrayList<>();
        List<File> files = new ArrayList<>();
        StringBuilder local = new StringBuilder();
        // Lines are split on LF or CRLF and trimmed. Blank lines are dropped and every tag line is
        // copied unchanged into the local playlist.
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#")) {
                local.append(line).append('\n');
                continue;
            }
            // 分片名带上清晰度序号，换了清晰度不会用错已下的分片
            String name = "v" + variant + "_" + segments.size() + ".ts";
            // segments.size() before the add is this segment's zero-based number, so the third
            // segment of variant 1 is v1_2.ts. The remote url and the local file always share the
            // same index in the two lists.
            segments.add(resolve(playlistUrl, line));
            files.add(new File(fileDirPath, name));
            local.append(name).append('\n');
        }
        if (segments.isEmpty()) {
            throw new IOException("no segments in " + playlistUrl);
        }
        // Files already present are counted first, so connect reports how far a resumed task has
        // got. For example, 30 of 120 present gives a percent of 0.25 and isExistFile true.
        int done = 0;
        long length = 0;
        for (File f : files) {
            if (f.exists()) {
                done++;
                length += f.length();
            }
        }
        fileLength = length;
        percent = done / (float) segments.size();
        connected(done > 0);
        for (int i = 0; i < segments.size(); i++) {
            File f = files.get(i);
            if (f.exists()) {
                continue;
            }
            // The .tmp file is rewritten from scratch on each attempt, so a partial segment from
            // an interrupted run is never counted as done.
            File tmp = new File(fileDirPath, f.getName() + ".tmp");
            try (Response response = execute(new Request.Builder().url(segments.get(i)))) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + segments.get(i));
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        checkCancelled();
                        out.write(buffer, 0, n);
                    }
                }
            }
            // A cancel that lands after the last read still stops before the rename, so no segment
            // is saved from a cancelled run.
            checkCancelled();
            if (!tmp.renameTo(f)) {
                throw new IOException("cannot save " + f);
            }
            done++;
            // For HLS, fileLength is the size saved on disk so far, not a total known in advance.
            fileLength += f.length();
            percent = done / (float) segments.size();
            progress();
        }
        // The local playlist also goes through a .tmp file and a rename, so the file at
        // localFilePath only appears once it is fully written.
        File tmp = new File(fileDirPath, LOCAL_PLAYLIST + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(local.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (!tmp.renameTo(new File(localFilePath))) {
            throw new IOException("cannot save " + localFilePath);
        }
    }

    /**
     * Rejects a failed status and any body that does not start with #EXTM3U, so an error page is
     * never parsed as a playlist.
     */
    private String fetchText(String url) throws IOException {
        try (Response response = execute(new Request.Builder().url(url))) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            String text = response.body().string();
            if (!text.trim().startsWith("#EXTM3U")) {
                throw new IOException("not a m3u8: " + url);
            }
            return text;
        }
    }

    /**
     * Collects the first non-tag, non-blank line after each #EXT-X-STREAM-INF, in playlist order.
     * Tag lines in between do not clear the flag.
     */
    private static List<String> uris(String text) {
        List<String> uris = new ArrayList<>();
        boolean next = false;
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                next = true;
            } else if (next && !line.isEmpty() && !line.startsWith("#")) {
                uris.add(line);
                next = false;
            }
        }
        return uris;
    }

    /**
     * References resolve the way a relative link does: base …/hls/master.m3u8 with ref
     * 720/index.m3u8 gives …/hls/720/index.m3u8. A base or ref that cannot be parsed raises an
     * IOException, which fails the task.
     */
    private static String resolve(String base, String ref) throws IOException {
        HttpUrl url = HttpUrl.parse(base);
        HttpUrl resolved = url == null ? null : url.resolve(ref);
        if (resolved == null) {
            throw new IOException("bad url " + ref);
        }
        return resolved.toString();
    }
}
