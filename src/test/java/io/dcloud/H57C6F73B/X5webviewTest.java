/*
 * Calls x5webview plug-in methods through TestHost as the runtime does, and checks their effects.
 * These are download records stored through DownInforDbHelper, the reported cache size, cleared
 * files and Glide memory, activities started with their extras, and the fast-click refusal. setUp
 * builds a new TestHost and empties the download table, since that database outlives a single
 * test. Answers are read from the last script the plug-in passed to evalJS.
 */
package io.dcloud.H57C6F73B;

import android.content.Intent;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import io.dcloud.H57C6F73B.activity.AudioActivity;
import io.dcloud.H57C6F73B.activity.CourseInforActivity;
import io.dcloud.H57C6F73B.activity.CourseInforTaskActivity;
import io.dcloud.H57C6F73B.activity.MyDownLoadCourseListActivity;
import io.dcloud.H57C6F73B.dbutil.DownInforDbHelper;
import io.dcloud.H57C6F73B.dbutil.DownLoadFileInfor;
import io.dcloud.H57C6F73B.x5video.FullScreenActivity;
import io.dcloud.H57C6F73B.x5video.x5webview;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.db.sqlite.WhereBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The plug-in's calls, made as the DCloud runtime makes them. */
@RunWith(RobolectricTestRunner.class)
public class X5webviewTest {
    private TestHost host;

    @Before
    public void setUp() {
        host = new TestHost();
        // The condition id > 0 matches every row, so each test starts with an empty download
        // table.
        DownInforDbHelper.getInstance().deleteDataByCondition(DownLoadFileInfor.class, WhereBuilder.b("id", ">", 0));
    }

    /**
     * The latest evalJS script; it throws IndexOutOfBoundsException if the plug-in sent nothing.
     */
    private String answer() {
        return host.js.get(host.js.size() - 1);
    }

    /**
     * One download record in the shape restoreDownloadInfor reads, with the key "loacalurl" as
     * spelled here. The assertions below expect the stored request URL without the "file:" prefix.
     */
    private static JSONObject record(String id, String file, long size) throws Exception {
        return new JSONObject().put("id", id).put("name", "Point " + id).put("loacalurl", "file:" + file)
                .put("courseid", "c1").put("dirid", "d1").put("coursename", "Course").put("totalsize", size);
    }

    @Test
    public void restoreDownloadInforStoresNewRecordsAsFinishedAndLeavesKnownOnes() throws Exception {
        // The outer array holds one string, the records' JSON array, which call() wraps again. The
        // second call repeats k1 with another path and size and adds k2. The expected result is
        // that k1 keeps its first path and size 10, k2 is added, and there are two rows in all.
        host.call("restoreDownloadInfor", new JSONArray().put(new JSONArray().put(record("k1", "/sd/a/v.mp4", 10)).toString()));
        host.call("restoreDownloadInfor", new JSONArray().put(new JSONArray()
                .put(record("k1", "/sd/other/w.mp4", 99)).put(record("k2", "/sd/b/x.mp3", 20)).toString()));
        assertTrue(answer().contains("\"ok\""));
        DownLoadFileInfor k1 = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, "knowledgeId", "=", "k1");
        // Type "2" with percent 100 is the finished state a restored record is expected to have.
        assertEquals("2", k1.getType());
        assertEquals(100, k1.getPercent());
        assertEquals("/sd/a/v.mp4", k1.getRequestURL());
        assertEquals(10, k1.getSize());
        // The file type is expected to come from the local path's extension: x.mp3 gives "mp3".
        assertEquals("mp3", DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, "knowledgeId", "=", "k2").getFileType());
        assertEquals(2, DownInforDbHelper.getInstance().loadDataList(DownLoadFileInfor.class).size());
    }

    @Test
    public void restoreDownloadInforAnswersForALocalFileWithoutExtension() throws Exception {
        // A path with no dot must still answer ok and be stored unchanged.
        host.call("restoreDownloadInfor", new JSONArray().put(new JSONArray().put(record("k1", "/sd/a/video", 10)).toString()));
        assertTrue(answer().contains("\"ok\""));
        assertEquals("/sd/a/video", DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, "knowledgeId", "=", "k1").getRequestURL());
    }

    @Test
    public void getCashSizeSumsDownloadsAndCaches() throws Exception {
        host.call("restoreDownloadInfor", new JSONArray().put(new JSONArray().put(record("k1", "/a/v.mp4", 1000)).put(record("k2", "/b/x.mp4", 234)).toString()));
        host.call("getCashSize", new JSONArray());
        // The regex pulls the quoted run of digits between commas out of the answer: a script
        // containing ,"1234", yields 1234. The two records give 1000 + 234 = 1234, and caches may
        // add more, hence >= rather than equality.
        long size = Long.parseLong(answer().replaceAll(".*,\"(\\d+)\",.*", "$1"));
        assertTrue(size >= 1234);
    }

    @Test
    public void clearDownVideoRemovesRowsAndFiles() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        File video = new File(dir, "v.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        host.call("restoreDownloadInfor", new JSONArray().put(new JSONArray().put(record("k1", video.getPath(), 3)).toString()));
        host.call("clearDownVideo", new JSONArray());
        List<DownLoadFileInfor> rows = DownInforDbHelper.getInstance().loadDataList(DownLoadFileInfor.class);
        // Either null or an empty list counts as no rows.
        assertTrue(rows == null || rows.isEmpty());
        assertFalse(video.exists());
    }

    @Test
    public void clearDownVideoCalledOffTheMainThreadClearsTheImageMemory() throws Exception {
        BitmapPool pool = Glide.get(host.activity).getBitmapPool();
        Bitmap kept = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        pool.put(kept);
        // A plain thread calls the method directly, off the main thread. After join, waitFor(() ->
        // true) idles the main looper so anything posted there runs. The pool must then no longer
        // hand back the bitmap put into it.
        Thread runtime = new Thread(() -> new x5webview().clearDownVideo(host, new JSONArray().put("cb")));
        runtime.start();
        runtime.join();
        TestHost.waitFor(() -> true);
        assertNotSame(kept, pool.getDirty(8, 8, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void closeAndUpdateAnswerOkAndNullOnMalformedArgument() throws Exception {
        host.call("closeApp", new JSONArray());
        assertTrue(answer().contains("\"ok\""));
        host.call("updateApp", new JSONArray());
        assertTrue(answer().contains("\"ok\""));
        // Called directly with a second element that is not JSON; the answer is expected to carry
        // null in place of ok.
        new x5webview().updateApp(host, new JSONArray().put("cb").put("not json"));
        assertTrue(answer().contains(",null,"));
    }

    @Test
    public void secondCallWithinFastClickWindowIsRefused() throws Exception {
        // call() moves the clock one second past the window before the first request. The direct
        // second call does not move it, so it falls inside the window and must send no answer and
        // start no activity.
        host.call("openMyDownloadVideo", new JSONArray());
        int answers = host.js.size();
        new x5webview().openMyDownloadVideo(host, new JSONArray().put("cb").put("[]"));
        assertEquals(answers, host.js.size());
        assertNull(org.robolectric.Shadows.shadowOf(host.activity).getNextStartedActivity());
    }

    @Test
    public void screenMethodsStartTheirActivitiesWithExtras() throws Exception {
        // A vipCourse of "1" is expected to come through as isPayed true, and the course JSON is
        // passed on unchanged as sendData.
        String course = new JSONObject().put("ticket", "t").put("courseInfo", new JSONObject().put("id", "c1").put("vipCourse", "1")).toString();
        Intent i = host.call("openFile", new JSONArray().put("http://x/f").put(course).put("cover.jpg"));
        assertEquals(CourseInforActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("isPayed", false));
        assertEquals(course, i.getStringExtra("sendData"));
        i = host.call("openTaskDetails", new JSONArray().put("{\"taskid\":\"t1\"}").put(true));
        assertEquals(CourseInforTaskActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("isCompleteTask", false));
        i = host.call("opendownloadVideo", new JSONArray().put("http://x/v.m3u8").put("Title"));
        assertEquals(FullScreenActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://x/v.m3u8", i.getStringExtra("url"));
        // Even with true as its last argument, opentask is expected to start its activity with
        // isTask false.
        i = host.call("opentask", new JSONArray().put("c1").put("http://x/v.mp4").put("T").put(true));
        assertFalse(i.getBooleanExtra("isTask", true));
        i = host.call("openAuidoDetails", new JSONArray().put("c1"));
        assertEquals(AudioActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("3", i.getStringExtra("pageType"));
        i = host.call("myDownloadPageShow", new JSONArray());
        assertEquals(MyDownLoadCourseListActivity.class.getName(), i.getComponent().getClassName());
    }
}
