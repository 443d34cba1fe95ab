/*
 * Works the download pages through Robolectric as a user would. It opens the course list through
 * the host's openMyDownloadVideo call, clicks and swipes its rows, and then checks the rows on
 * screen, the table, the files on disk and the events that DownloadTestSupport collects. A
 * NanoHTTPD server that sends slowly leaves time to pause a running download and to see it resume
 * with a Range request. The private helpers find a row by adapter position, read a text in it,
 * click the first clickable view inside it after moving the clock forward, and confirm the delete
 * dialog behind a swipe menu.
 */
package io.dcloud.H57C6F73B.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.SwipeMenuView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import com.google.android.exoplayer2.Player;

import de.greenrobot.event.EventBus;

import fi.iki.elonen.NanoHTTPD;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.TestHost;
import io.dcloud.H57C6F73B.activity.AudioActivity;
import io.dcloud.H57C6F73B.activity.MyDownLoadCourseListActivity;
import io.dcloud.H57C6F73B.activity.MyDownLoadFileListActivity;
import io.dcloud.H57C6F73B.dbutil.DownInforDbHelper;
import io.dcloud.H57C6F73B.dbutil.DownLoadFileInfor;
import io.dcloud.H57C6F73B.exo.DMPlayer;
import io.dcloud.H57C6F73B.x5video.FullScreenActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My downloads (openMyDownloadVideo) and a course's file list, as a user works them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyDownloadsTest extends DownloadTestSupport {

    /** Serves one file slowly (1 KB per 40 ms), with byte ranges; keeps the Range headers asked. */
    static class SlowServer extends NanoHTTPD {
        /**
         * Records each request's Range header in order, as the string "null" when none was sent,
         * so a test can read the last one.
         */
        final List<String> ranges = new CopyOnWriteArrayList<>();
        final byte[] data;

        SlowServer(byte[] data) throws IOException {
            super("127.0.0.1", 0);
            this.data = data;
            start();
        }

        @Override
        public Response serve(IHTTPSession session) {
            String range = session.getHeaders().get("range");
            ranges.add(String.valueOf(range));
            // Keeps only the digits, so "bytes=4096-" gives 4096 and the body starts at that
            // offset.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // Each read sleeps 40 ms and hands out at most 1024 bytes, so a file takes long enough
            // to be paused midway.
            ByteArrayInputStream in = new ByteArrayInputStream(data, from, data.length - from) {
                @Override
                public synchronized int read(byte[] b, int off, int len) {
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException ignored) {
                    }
                    return super.read(b, off, Math.min(len, 1024));
                }
            };
            // The length is what remains after from; with no Range the status is 200 for the whole
            // file, and with a Range it is 206.
            Response r = newFixedLengthResponse(range == null ? Response.Status.OK : Response.Status.PARTIAL_CONTENT, "video/mp4", in, data.length - from);
            if (range != null) {
                // For example, from 4096 on a 10000-byte file gives "bytes 4096-9999/10000".
                r.addHeader("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            }
            return r;
        }
    }

    private Activity open() throws Exception {
        // host.call returns the Intent the plugin would start; the test checks its target and then
        // builds the activity itself.
        Intent i = host.call("openMyDownloadVideo", new JSONArray());
        assertEquals(MyDownLoadCourseListActivity.class.getName(), i.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(MyDownLoadCourseListActivity.class, i).setup().get();
        TestHost.waitFor(() -> true);
        return a;
    }

    private static View item(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.download_listview);
        // Gives null for a position that is not laid out, because findViewByPosition only sees
        // attached views.
        return rv.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void click(View v) {
        // The clock moves a second ahead first, so that clicks in a row are not close together in
        // time as FastClick measures it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        java.util.ArrayDeque<View> q = new java.util.ArrayDeque<>(java.util.List.of(v));
        // A breadth-first search from v for the first view with a click listener; v wins if it has
        // one, and the search assumes such a view exists.
        while (!q.peek().hasOnClickListeners()) { // a swipe row takes clicks on its content
            View x = q.poll();
            for (int i = 0; x instanceof ViewGroup && i < ((ViewGroup) x).getChildCount(); i++) {
                q.add(((ViewGroup) x).getChildAt(i));
            }
        }
        // performClick returns true only when a listener ran.
        assertTrue(q.peek().performClick());
    }

    private static void swipeDelete(Activity a, int position, String question) throws Exception {
        SwipeRecyclerView rv = a.findViewById(R.id.download_listview);
        // Opens the right-hand menu, clicks the first button in the non-empty menu view, checks
        // the confirmation text and presses the dialog's right button.
        rv.smoothOpenRightMenu(position);
        TestHost.waitFor(() -> true);
        ViewGroup row = (ViewGroup) item(a, position);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof SwipeMenuView && ((ViewGroup) row.getChildAt(i)).getChildCount() > 0) {
                ((ViewGroup) row.getChildAt(i)).getChildAt(0).performClick();
            }
        }
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) d.findViewById(R.id.dialog_common_button_tv_text)).getText().toString());
        d.findViewById(R.id.dialog_common_button_tv_right).performClick();
    }

    @Test
    public void progressPauseAndResumeInTheList() throws Exception {
        byte[] data = Files.readAllBytes(new File(MEDIA, "video.mp4").toPath());
        SlowServer slow = new SlowServer(data);
        try {
            String url = "http://127.0.0.1:" + slow.getListeningPort() + "/video.mp4", dir = dir("GlodonFiles/C300/K3011");
            save("C300", "K3011", url, dir, "mp4");
            DownloadManager.getInstance().downloadFile(url, dir);
            Activity a = open();
            // A state text ending in "%" shows progress while the slow server is still sending.
            TestHost.waitFor(() -> text(item(a, 0), R.id.item_download_list_tv_state).endsWith("%"));
            assertEquals("知识点K3011", text(item(a, 0), R.id.item_download_list_tv_name));

            click(item(a, 0).findViewById(R.id.item_download_list_img_pause));
            TestHost.waitFor(() -> "已暂停".equals(text(item(a, 0), R.id.item_download_list_tv_state)));
            DownLoadFileInfor r = row("K3011");
            long onDisk = new File(dir, "video.mp4").length();
            assertEquals("2", r.getState());
            // After the pause the row is in state "2", and the percent and the file size are both
            // partial.
            assertTrue(r.getPercent() > 0 && r.getPercent() < 100 && onDisk > 0 && onDisk < data.length);
            // 300 ms covers several 40 ms reads, so an unchanged size shows that no bytes arrive
            // while paused.
            Thread.sleep(300);
            assertEquals(onDisk, new File(dir, "video.mp4").length());

            // The same button resumes the download.
            click(item(a, 0).findViewById(R.id.item_download_list_img_pause));
            TestHost.waitFor(() -> "2".equals(row("K3011").getType()));
            TestHost.waitFor(() -> text(item(a, 0), R.id.item_download_list_tv_count).contains("1"));
            // The last request asks for the bytes from the paused size on, so the download
            // continues instead of restarting; the full-file comparison then shows that the pieces
            // join up.
            assertEquals("bytes=" + onDisk + "-", slow.ranges.get(slow.ranges.size() - 1));
            assertArrayEquals(data, Files.readAllBytes(new File(dir, "video.mp4").toPath()));
            assertEquals("课程C300", text(item(a, 0), R.id.item_download_list_tv_cousename));
        } finally {
            slow.stop();
        }
    }

    @Test
    public void listGroupsFinishedByCourseAndSwipeDeletesRowsAndFiles() throws Exception {
        // Each triple is course, point and file size. K4 is saved unfinished at 40 percent and the
        // rest as finished, so C100's finished K1 and K2 make one group of 3072 bytes, shown as
        // 3.00KB.
        String[][] rows = {{"C100", "K1", "1024"}, {"C100", "K2", "2048"}, {"C200", "K3", "512"}, {"C100", "K4", "0"}};
        for (String[] s : rows) {
            String dir = dir("GlodonFiles/" + s[0] + "/" + s[1]);
            new File(dir).mkdirs();
            Files.write(new File(dir, "f.mp4").toPath(), new byte[Integer.parseInt(s[2])]);
            DownLoadFileInfor r = save(s[0], s[1], root + "media/" + s[1] + ".mp4", dir, "mp4");
            r.setSize(Long.parseLong(s[2]));
            r.setType("K4".equals(s[1]) ? "1" : "2");
            r.setPercent("K4".equals(s[1]) ? 40 : 100);
            DownInforDbHelper.getInstance().saveOrUpdate(r);
        }
        Activity a = open();
        // The unfinished K4 is listed first as a row of its own, ahead of the course groups.
        assertEquals("已暂停", text(item(a, 0), R.id.item_download_list_tv_state));
        assertEquals("已下载2个微视", text(item(a, 1), R.id.item_download_list_tv_count));
        assertEquals("3.00KB", text(item(a, 1), R.id.item_download_list_tv_size));
        assertEquals("已下载1个微视", text(item(a, 2), R.id.item_download_list_tv_count));

        // Deleting the C100 group removes K1, K2 and their folders and posts event 8 with the
        // course id; the unfinished K4 of the same course stays.
        swipeDelete(a, 1, "确定要删除该课程下的微视？");
        TestHost.waitFor(() -> ((RecyclerView) a.findViewById(R.id.download_listview)).getAdapter().getItemCount() == 2);
        assertNull(row("K1"));
        assertNull(row("K2"));
        assertFalse(new File(dir("GlodonFiles/C100/K1")).exists());
        assertEquals("C100", event(8).getObject());

        // Position 0 is still K4. Its dialog asks a different question, and confirming removes its
        // row and folder but leaves C200's K3.
        swipeDelete(a, 0, "取消正在下载？");
        TestHost.waitFor(() -> row("K4") == null);
        assertFalse(new File(dir("GlodonFiles/C100/K4")).exists());
        assertEquals("K3", row("K3").getKnowledgeId());
        // event() throws when no type-11 event arrived, so this call is itself the check.
        event(11);
    }

    @Test
    public void fileListPlaysEditsSelectsAndDeletes() throws Exception {
        String video = dir("GlodonVideos/C100/K1011"), audio = dir("GlodonFiles/C100/K1012");
        save("C100", "K1011", root + "media/hls/master.m3u8", video, "ts");
        save("C100", "K1012", root + "media/audio.mp3", audio, "mp3");
        DownloadManager.getInstance().downloadHLS(root + "media/hls/master.m3u8", video, 0);
        DownloadManager.getInstance().downloadFile(root + "media/audio.mp3", audio);
        // Both downloads finish against the host server before the page opens.
        TestHost.waitFor(() -> "2".equals(row("K1011").getType()) && "2".equals(row("K1012").getType()));

        Activity list = open();
        // Tapping the only course row starts the file list; the test builds that activity from the
        // captured Intent.
        click(item(list, 0));
        Intent i = shadowOf(list).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(MyDownLoadFileListActivity.class, i).setup().get();
        TestHost.waitFor(() -> true);
        ListView lv = a.findViewById(R.id.download_listview);
        assertEquals("课程C100", ((TextView) a.findViewById(R.id.tv_top_title)).getText().toString());

        // tap the video: the full-screen player gets the local server's URL, which answers from the saved files
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8088" + video + "/index.m3u8", i.getStringExtra("url"));
        // Fetching the URL shows that the served playlist names the locally renamed segment files.
        assertTrue(new String(get(i.getStringExtra("url")), "UTF-8").contains("v0_0.ts"));
        DMPlayer player = ReflectionHelpers.getField(Robolectric.buildActivity(FullScreenActivity.class, i).setup().get(), "dmPlayer");
        // Pumps the main looper in 50 ms steps, sleeping for real so background loading can
        // progress, for at most 300 rounds or until the player is ready.
        for (int k = 0; k < 300 && player.getPlaybackState() != Player.STATE_READY; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertEquals(4500, player.getDuration());
        // tap the mp3: the audio page on the local file
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("4", i.getStringExtra("pageType"));
        assertEquals("K1012", i.getStringExtra("knowledgeId"));

        TextView edit = a.findViewById(R.id.tv_top_right), all = a.findViewById(R.id.cusdownload_tv_all), delete = a.findViewById(R.id.cusdownload_tv_delete);
        // Edit mode changes the right title text and shows the bottom bar.
        click(edit);
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cusdownload_ln_bottom).getVisibility());
        // One select-all tap turns delete yellow, a second clears the selection and greys it, and
        // then only the mp3 row is selected for deletion.
        click(all);
        TestHost.waitFor(() -> true);
        assertEquals(a.getColor(R.color.yellow), delete.getCurrentTextColor());
        click(all);
        assertEquals(a.getColor(R.color.qianhui1), delete.getCurrentTextColor());
        click(lv.getChildAt(1).findViewById(R.id.item_download_list_img));
        TestHost.waitFor(() -> true);
        click(delete);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("确定删除选中的微视吗？", ((TextView) d.findViewById(R.id.dialog_common_button_tv_text)).getText().toString());
        d.findViewById(R.id.dialog_common_button_tv_right).performClick();
        // while the worker deletes, the list and its adapter agree until the main thread is told
        for (int k = 0; k < 500 && new File(audio).exists(); k++) Thread.sleep(20);
        Thread.sleep(200);
        assertEquals(lv.getCount(), lv.getAdapter().getCount());
        TestHost.waitFor(() -> lv.getAdapter().getCount() == 1 && !new File(audio).exists());
        assertNull(row("K1012"));
        assertTrue(new File(video, "index.m3u8").exists());
        // Event 12 carries the deleted ids each prefixed with a comma, here just one.
        assertEquals(",K1012", event(12).getObject1());
    }

    @Test
    public void myDownloadsLeavesTheEventBusWhenClosed() throws Exception {
        Activity a = open();
        TestHost.closeScreens();
        // Closing the screens must leave the page unregistered, otherwise EventBus keeps a
        // reference to the finished activity.
        assertFalse(EventBus.getDefault().isRegistered(a));
    }
}
