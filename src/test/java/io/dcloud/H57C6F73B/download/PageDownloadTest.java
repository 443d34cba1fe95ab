/*
 * Drives the download buttons of the course, task and audio pages under Robolectric and checks
 * what lands on disk and in the download table. Each test opens a page from the Intent that the
 * bridge host returns, taps a download control, then polls the knowledge point's row until its
 * type becomes "2", the state these tests wait for as finished. The host, row, dir, save, get,
 * MEDIA and root members come from DownloadTestSupport. Files under MEDIA are what the local
 * server serves, so downloaded bytes are compared with them byte for byte. Pages are handed back
 * through one-element arrays, so a helper can return a view and still leave the activity with the
 * caller.
 */
package io.dcloud.H57C6F73B.download;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.TestHost;
import io.dcloud.H57C6F73B.activity.AudioActivity;
import io.dcloud.H57C6F73B.activity.CourseInforActivity;
import io.dcloud.H57C6F73B.activity.CourseInforTaskActivity;
import io.dcloud.H57C6F73B.dbutil.DownLoadFileInfor;
import io.dcloud.H57C6F73B.exo.DMPlayer;
import io.dcloud.H57C6F73B.utils.PrefUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The download buttons of the course, task and audio pages, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PageDownloadTest extends DownloadTestSupport {

    /** Opens course C100, unfolds chapter 2 and gives the download icon of its video point K1021. */
    private ImageView downloadIcon(CourseInforActivity[] page) throws Exception {
        // openFile takes this payload as a JSON string in the second array element, not as a
        // nested object: the ticket and user ids plus a courseInfo object.
        String send = new JSONObject().put("ticket", "ticket-stu-2").put("userId", "U1002").put("clientId", "U1002")
                .put("courseInfo", new JSONObject().put("id", "C100").put("name", "建筑识图基础").put("vipCourse", "0")).toString();
        // host.call returns the Intent that the bridge method would start, so the test builds the
        // activity from it itself.
        Intent i = host.call("openFile", new JSONArray().put("").put(send));
        // The activity goes into page[0] so the caller keeps it while the method returns only the
        // icon.
        CourseInforActivity a = page[0] = Robolectric.buildActivity(CourseInforActivity.class, i).setup().get();
        RecyclerView rv = a.findViewById(R.id.fm_knowledgethree_new_recycleview);
        // Position 1 is the second chapter row; the list fills after the catalogue request
        // answers, so the click must wait for it.
        TestHost.waitFor(() -> rv.findViewHolderForAdapterPosition(1) != null);
        // Unfolding the chapter puts its first child, the video point, at adapter position 2.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestHost.waitFor(() -> true);
        return icon(a);
    }

    /**
     * Reads the view holder again on every call, so later checks see the row as it is bound now
     * rather than an ImageView captured before the download changed it.
     */
    private static ImageView icon(CourseInforActivity a) {
        RecyclerView rv = a.findViewById(R.id.fm_knowledgethree_new_recycleview);
        return rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_knowledge_child_img_download);
    }

    @Test
    public void coursePageDownloadsVideoAsHlsAtTheChosenClarityAndMarksThePointDownloaded() throws Exception {
        CourseInforActivity[] page = new CourseInforActivity[1];
        ImageView icon = downloadIcon(page);
        // The clarity is stored before the tap so the download uses it; the expected segments
        // under hls/v1 follow from clarity 1.
        PrefUtils.putInt("clarity", 1, page[0]);
        icon.performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // row is checked for null first because the row does not exist until the download has
        // written it.
        TestHost.waitFor(() -> row("K1021") != null && "2".equals(row("K1021").getType()));

        DownLoadFileInfor r = row("K1021");
        String dir = dir("GlodonVideos/C100/K1021");
        assertEquals(dir, r.getFilePath());
        long size = 0;
        // Clarity 1 gives three segments, seg0 to seg2, each saved under the name v1_<n>.ts; for
        // example, segment files of a, b and c bytes must give a row size of a+b+c.
        for (int i = 0; i < 3; i++) {
            File seg = new File(MEDIA, "hls/v1/seg" + i + ".ts");
            assertArrayEquals(Files.readAllBytes(seg.toPath()), Files.readAllBytes(new File(dir, "v1_" + i + ".ts").toPath()));
            size += seg.length();
        }
        assertEquals(size, r.getSize());
        assertEquals(100, r.getPercent());
        // The stored request URL is the local server address plus the download directory plus
        // index.m3u8, so playback reads the saved files.
        assertEquals("http://127.0.0.1:8088" + dir + "/index.m3u8", r.getRequestURL());
        // Fetching that URL shows that the saved playlist is served, starts with the M3U8 header,
        // names segments by their local v1_ names and is closed with ENDLIST.
        String playlist = new String(get(r.getRequestURL()), "UTF-8");
        assertTrue(playlist, playlist.startsWith("#EXTM3U") && playlist.contains("\nv1_0.ts\n") && playlist.contains("#EXT-X-ENDLIST"));
        // Swapping index.m3u8 for v1_2.ts in the same URL must return the last source segment
        // unchanged.
        assertArrayEquals(Files.readAllBytes(new File(MEDIA, "hls/v1/seg2.ts").toPath()), get(r.getRequestURL().replace("index.m3u8", "v1_2.ts")));

        // getCreatedFromResId reports which drawable resource the icon was last set from, so this
        // waits for the downloaded icon.
        TestHost.waitFor(() -> shadowOf(icon(page[0]).getDrawable()).getCreatedFromResId() == R.drawable.course_icon_downloaded);
        assertEquals("正投影原理已下载完成", ShadowToast.getTextOfLatestToast());
        // tapped again: already downloaded
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        icon(page[0]).performClick();
        assertEquals("该视频已经下载完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sixthDownloadIsRefusedWithItsMessage() throws Exception {
        // Five rows for other points are written first, so the tap on K1021 is the sixth download.
        for (int i = 1; i <= 5; i++) {
            save("C100", "K" + i, root + "media/" + i + ".mp4", dir("GlodonFiles/C100/K" + i), "mp4");
        }
        CourseInforActivity[] page = new CourseInforActivity[1];
        downloadIcon(page).performClick();
        assertEquals("亲，最多只能同时下载5个呦~", ShadowToast.getTextOfLatestToast());
        // Refusal must leave no row for K1021 at all, not only show the toast.
        assertNull(row("K1021"));
    }

    @Test
    public void audioPageDownloadsMp3AndPlaysTheLocalFile() throws Exception {
        // openAuidoDetails takes positional elements in this order: course id, course name,
        // chapter JSON, an empty element, point JSON and ticket.
        Intent i = host.call("openAuidoDetails", new JSONArray().put("C100").put("建筑识图基础")
                .put(new JSONObject().put("id", "CH101").put("name", "识图入门").toString()).put("")
                .put(new JSONObject().put("id", "K1012").put("name", "制图标准讲解").toString()).put("ticket-stu-1"));
        AudioActivity a = Robolectric.buildActivity(AudioActivity.class, i).setup().get();
        // audio is a private field of the page, read by reflection; it is set once the audio info
        // has arrived, so the download tap has data to use.
        TestHost.waitFor(() -> ReflectionHelpers.getField(a, "audio") != null);
        // One second forward so the tap passes the repeat-click check.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(R.id.auto_tv_down).performClick();
        TestHost.waitFor(() -> row("K1012") != null && "2".equals(row("K1012").getType()));
        // Audio goes under CourseFiles as a single audio.mp3, not under the video folders.
        File mp3 = new File(dir("CourseFiles/C100/K1012"), "audio.mp3");
        assertArrayEquals(Files.readAllBytes(new File(MEDIA, "audio.mp3").toPath()), Files.readAllBytes(mp3.toPath()));
        assertEquals(mp3.length(), row("K1012").getSize());

        // from my downloads' file list: pageType 4 plays the saved file
        i = new Intent().putExtra("pageType", "4").putExtra("knowledgeId", "K1012");
        // setClass supplies the component the built Intent lacked; pageType "4" with only the
        // knowledge id makes the page use the saved file.
        AudioActivity local = Robolectric.buildActivity(AudioActivity.class, i.setClass(a, AudioActivity.class)).setup().get();
        TestHost.waitFor(() -> true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        local.findViewById(R.id.auto_img_play).performClick();
        // mPlayer is private; its video URL shows which source play chose, here the downloaded
        // file's path.
        DMPlayer p = ReflectionHelpers.getField(local, "mPlayer");
        assertEquals(mp3.getPath(), p.getVideoUrl());
    }


    @Test
    public void taskPageDownloadsMp4AsOneFileAndMarksTheRow() throws Exception {
        // The task bridge uses lower-case keys such as userid, unlike openFile; tasklessionid
        // carries the course id that appears in the download path.
        String send = new JSONObject().put("coursename", "建筑识图基础").put("taskname", "第一周识图任务").put("ticket", "ticket-stu-1")
                .put("userid", "U1001").put("tasklessionid", "C100").put("taskid", "TK01").put("taskplanlistid", "PL01").put("schoolid", "SCH01")
                .put("classid", "CLS01").put("username", "张晓明").put("mobile", "13800000001").put("gender", "MALE").toString();
        Intent i = host.call("openTaskDetails", new JSONArray().put(send).put(false));
        CourseInforTaskActivity a = Robolectric.buildActivity(CourseInforTaskActivity.class, i).setup().get();
        ListView lv = a.findViewById(R.id.fm_task_listview);
        // At least two children are needed because the tapped item is child 1.
        TestHost.waitFor(() -> lv.getChildCount() > 1);
        lv.getChildAt(1).findViewById(R.id.listitem_task_img_down).performClick(); // SP02: K1021, a file of its own
        TestHost.waitFor(() -> row("K1021") != null && "2".equals(row("K1021").getType()));

        // Task downloads add the section id SP02 as a level between course and point, and keep an
        // mp4 as one video.mp4.
        File mp4 = new File(dir("GlodonFiles/C100/SP02/K1021"), "video.mp4");
        assertArrayEquals(Files.readAllBytes(new File(MEDIA, "video.mp4").toPath()), Files.readAllBytes(mp4.toPath()));
        assertEquals(mp4.length(), row("K1021").getSize());
        // For an mp4 the request URL is the local server address plus the file's own path, with no
        // playlist in between.
        assertEquals("http://127.0.0.1:8088" + mp4.getPath(), row("K1021").getRequestURL());
        TestHost.waitFor(() -> shadowOf(((ImageView) lv.getChildAt(1).findViewById(R.id.listitem_task_img_down)).getDrawable())
                .getCreatedFromResId() == R.drawable.course_icon_downloaded);
    }
}
