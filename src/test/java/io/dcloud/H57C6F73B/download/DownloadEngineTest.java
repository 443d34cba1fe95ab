/*
 * Drives DownloadManager directly, with no page open, against the test host's server and a cleared
 * download table. One test puts a segment file into an HLS folder before starting the task. It
 * then checks that the task reports the share already on disk, leaves that file alone and fetches
 * the rest. The other test makes a single-file download fail, then fills the table with unfinished
 * rows to probe isTASKFull and isTASKFullFile.
 */
package io.dcloud.H57C6F73B.download;

import io.dcloud.H57C6F73B.TestHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** DownloadManager's rules behind the pages: HLS resume, failure, the five-download limit. */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest extends DownloadTestSupport {

    @Test
    public void newHlsTaskKeepsSegmentsAlreadyOnDisk() throws Exception {
        String url = root + "media/hls/master.m3u8", dir = dir("GlodonVideos/C100/K1021");
        new File(dir).mkdirs();
        // Written before the task starts, with contents unlike the server's segment, so a kept
        // file can be told apart from a fetched one.
        Files.write(new File(dir, "v0_0.ts").toPath(), "kept".getBytes());
        save("C100", "K1021", url, dir, "ts");
        // An array so the anonymous listener can write into it; -1 remains if connect never fires,
        // which fails the later assertion.
        float[] first = {-1};
        DownloadManager.getInstance().downloadHLS(url, dir, 0);
        // The listener is attached after downloadHLS returns, so the task must already be
        // registered under dir by then.
        DownloadManager.getInstance().getSDownLoadTaskByFileDirPath(dir).addUIHasDownInforListener(new BaseHasDownInforListener() {
            @Override
            public void connect(String u, String d, boolean isExistFile, SDownLoadTask t) {
                first[0] = isExistFile ? t.getPercent() : 0;
            }
        });
        TestHost.waitFor(() -> "2".equals(row("K1021").getType()));
        // Expected value 1/3: one of the playlist's segments was on disk when the task connected.
        assertEquals(1 / 3f, first[0], 0.001);
        assertEquals("kept", new String(Files.readAllBytes(new File(dir, "v0_0.ts").toPath())));
        // The local v0_2 must match the server's seg2 in length, so the missing segments were
        // fetched under the local names.
        assertEquals(new File(MEDIA, "hls/v0/seg2.ts").length(), new File(dir, "v0_2.ts").length());
    }

    @Test
    public void failureMarksTheRowAndTheLimitCountsUnfinishedRows() throws Exception {
        String dir = dir("GlodonFiles/C100/K5");
        save("C100", "K5", root + "media/missing.mp4", dir, "mp4");
        DownloadManager.getInstance().downloadFile(root + "media/missing.mp4", dir);
        // A missing file on the server drives this row's state to "3".
        TestHost.waitFor(() -> "3".equals(row("K5").getState()));
        assertEquals("1", row("K5").getType());
        assertNull(DownloadManager.getInstance().getSDownLoadTaskByFileDirPath(dir));

        DownloadManager m = DownloadManager.getInstance();
        // K5 is already unfinished, so after K1 to K4 are added there are five; each check runs
        // before its save, while fewer exist.
        for (int i = 1; i < 5; i++) {
            assertFalse(m.isTASKFull("C100", "CH1", "K" + i));
            save("C100", "K" + i, root + "media/" + i + ".mp4", dir("GlodonFiles/C100/K" + i), "mp4");
        }
        // With five unfinished rows a new point is refused, both by point and by URL.
        assertTrue(m.isTASKFull("C100", "CH1", "K6"));
        assertTrue(m.isTASKFullFile(root + "media/6.mp4"));
        // a point already among them may be started again
        assertFalse(m.isTASKFull("C100", "CH1", "K2"));
    }
}
