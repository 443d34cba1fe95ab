/*
 * Checks the audio page of one knowledge point as opened from the web bridge, the course page, the
 * task page and my downloads: description HTML, play timing and seeking, collecting, downloading
 * and study-time reporting. setUp resets FastClick's static last-click time and empties the
 * download and timer tables, so no test sees another's rows. Two clocks are in play: the page's
 * loading and 1 s timer run in real time, while the player and animations follow Robolectric's
 * main looper, so playUntil moves both. click moves the shadow clock past FastClick's delay before
 * each tap so that taps aren't dropped as repeats.
 */
package io.dcloud.H57C6F73B.pages;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.TestHost;
import io.dcloud.H57C6F73B.activity.AudioActivity;
import io.dcloud.H57C6F73B.activity.CourseInforActivity;
import io.dcloud.H57C6F73B.activity.CourseInforTaskActivity;
import io.dcloud.H57C6F73B.activity.MyDownLoadFileListActivity;
import io.dcloud.H57C6F73B.dbutil.DownInforDbHelper;
import io.dcloud.H57C6F73B.dbutil.DownLoadFileInfor;
import io.dcloud.H57C6F73B.dbutil.TimerRecord;
import io.dcloud.H57C6F73B.dbutil.TimerRecordDbHelper;
import io.dcloud.H57C6F73B.exo.DMPlayer;
import io.dcloud.H57C6F73B.popWindow.ShowLargeImageView;
import io.dcloud.H57C6F73B.utils.FastClick;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.db.sqlite.WhereBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: the audio page of a knowledge point. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AudioActivityTest {
    @After
    public void closeScreens() {
        TestHost.closeScreens();
    }

    /**
     * A new host per test, made in setUp; all bridge calls go through it.
     */
    private TestHost host;

    @Before
    public void setUp() {
        // With lastClickTime at minus the delay, a first tap near time zero is already a full
        // delay after it.
        ReflectionHelpers.setStaticField(FastClick.class, "lastClickTime", -FastClick.MIN_DELAY_TIME); // the clock restarts per test
        host = new TestHost();
        // id > 0 matches every row, so both tables start empty.
        DownInforDbHelper.getInstance().deleteDataByCondition(DownLoadFileInfor.class, WhereBuilder.b("id", ">", 0));
        TimerRecordDbHelper.getInstance().deleteDataByCondition(TimerRecord.class, WhereBuilder.b("id", ">", 0));
    }

    /** The web layer's openAuidoDetails for K1012, the screen it starts, with GET_AUDIO_INFO answered. */
    private ActivityController<AudioActivity> openFromWeb(String ticket) throws Exception {
        Intent i = host.call("openAuidoDetails", new JSONArray().put("C100").put("建筑识图基础")
                .put(new JSONObject().put("id", "CH101").put("name", "识图入门").toString()).put("")
                .put(new JSONObject().put("id", "K1012").put("name", "制图标准讲解").toString()).put(ticket));
        return loaded(Robolectric.buildActivity(AudioActivity.class, i).setup());
    }

    private static ActivityController<AudioActivity> loaded(ActivityController<AudioActivity> c) throws Exception {
        TextView duration = c.get().findViewById(R.id.auto_tv_duration);
        // "00:00" is the starting text; anything else means the audio info has arrived and the
        // duration is set.
        TestHost.waitFor(() -> !"00:00".equals(duration.getText().toString()));
        return c;
    }

    static void click(Activity a, int id) {
        // One millisecond more than the delay, so a check that needs strictly more than
        // MIN_DELAY_TIME still passes.
        ShadowSystemClock.advanceBy(Duration.ofMillis(FastClick.MIN_DELAY_TIME + 1)); // the player's clock moves too
        a.findViewById(id).performClick();
    }

    /** Runs the screen for ms of its time (while the cover turns, idle() would run to the end). */
    static void playFor(long ms) {
        // idleFor runs only the looper tasks that fall due within ms of looper time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Loading runs in real time, the player on the screen's clock: moves both until the condition holds. */
    static void playUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // At most 500 rounds of 10 ms on each clock, about 5 s of each, before the final assert
        // fails.
        for (int k = 0; k < 500 && !done.call(); k++) {
            playFor(10);
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int icon(Activity a, int id) {
        // Element 0 of the relative compound drawables is the start icon beside the text; its
        // resource id tells the collect and download states apart.
        return shadowOf(((TextView) a.findViewById(id)).getCompoundDrawablesRelative()[0]).getCreatedFromResId();
    }

    /** The screen the activity started last (past the pages' permission requests). */
    /** The task page of TK01 as the web layer opens it for U1001. */
    static CourseInforTaskActivity openTask(TestHost host) throws Exception {
        String send = new JSONObject().put("coursename", "建筑识图基础").put("taskname", "第一周识图任务").put("ticket", "ticket-stu-1")
                .put("userid", "U1001").put("tasklessionid", "C100").put("taskid", "TK01").put("taskplanlistid", "PL01")
                .put("schoolid", "SCH01").put("classid", "CLS01").put("username", "张晓明").put("mobile", "13800000001").toString();
        return Robolectric.buildActivity(CourseInforTaskActivity.class,
                host.call("openTaskDetails", new JSONArray().put(send).put(false))).setup().get();
    }

    static Intent started(Activity a) throws Exception {
        Intent[] i = new Intent[1];
        // Each poll takes the next started Intent and skips those without a component, so the
        // first one that names an activity is returned.
        TestHost.waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null && i[0].getComponent() != null);
        return i[0];
    }

    static DMPlayer player(AudioActivity a) {
        // mPlayer is private, so it is read by reflection.
        return ReflectionHelpers.getField(a, "mPlayer");
    }

    /** The catalogue row showing the text, once it is there. */
    static View row(RecyclerView rv, String text) throws Exception {
        View[] row = new View[1];
        TestHost.waitFor(() -> {
            // Scans only the children now attached and keeps the direct child that holds the text,
            // so the whole row gets clicked.
            for (int k = 0; k < rv.getChildCount() && row[0] == null; k++) {
                row[0] = find(rv.getChildAt(k), text) != null ? rv.getChildAt(k) : null;
            }
            return row[0] != null;
        });
        return row[0];
    }

    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void webLayerOpensAudioWithNameDurationAndDescriptionWhoseImageOpensLarge() throws Exception {
        AudioActivity a = openFromWeb("ticket-stu-1").get();
        assertEquals("制图标准讲解", text(a, R.id.auto_tv_name));
        assertEquals("00:04", text(a, R.id.auto_tv_duration));
        WebView web = a.findViewById(R.id.auto_webview_gldwebview);
        // getLastLoadDataWithBaseURL returns the HTML the page loaded; the image src must have the
        // server root put before the image path.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<p>本节讲解国家制图标准的主要条款。</p><img src=\"" + TestHost.server().root() + "oss/image/byid/picture-1.jpg\"/>"));
        // a tap on the image runs window.jsObj.showBigImage(src)
        Object js = shadowOf(web).getJavascriptInterface("jsObj");
        // The method is looked up by reflection and made accessible so the test can call it as the
        // image tap would.
        Method show = js.getClass().getDeclaredMethod("showBigImage", String.class);
        show.setAccessible(true);
        show.invoke(js, TestHost.server().root() + "oss/image/byid/picture-1.jpg");
        TestHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof ShowLargeImageView);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void playFollowsEachSecondSeeksAndResumesWhereLeft() throws Exception {
        ActivityController<AudioActivity> c = openFromWeb("ticket-stu-1");
        AudioActivity a = c.get();
        SeekBar bar = a.findViewById(R.id.auto_seekbar);
        // With the choreographer paused, frames run only as playFor moves the looper, so the
        // turning cover cannot run ahead.
        ShadowChoreographer.setPaused(true); // frames (the turning cover) only as the clock is moved
        click(a, R.id.auto_img_play);
        DMPlayer p = player(a);
        assertEquals(TestHost.server().root() + "media/audio.mp3", p.getVideoUrl());
        playUntil(p::isPlaying);
        playFor(1500);
        Thread.sleep(1100); // the page's 1 s timer runs in real time
        playFor(20);
        // About 1.5 s of player time plus a real second puts the bar at 1, since progress counts
        // whole seconds.
        assertEquals(1, bar.getProgress());
        assertEquals("00:01", text(a, R.id.auto_tv_position));
        assertNotEquals(0f, a.findViewById(R.id.auto_img_icon).getRotation(), 0f); // the cover turns
        // dragging the bar seeks
        bar.setProgress(2);
        // setProgress alone does not seek; the stop-tracking callback does, here to 2 s, checked
        // as 2000 ms give or take 50.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(2000, p.getCurrentPosition(), 50);
        // A second tap on play pauses.
        click(a, R.id.auto_img_play);
        assertTrue(!p.isPlaying());
        // The page is closed at second 2, the position the next page must start from.
        c.pause().stop().destroy();
        assertTrue(!de.greenrobot.event.EventBus.getDefault().isRegistered(a)); // a closed page gets no download events
        // opened again, the bar starts at the kept second and play seeks there
        AudioActivity again = openFromWeb("ticket-stu-1").get();
        assertEquals(2, ((SeekBar) again.findViewById(R.id.auto_seekbar)).getProgress());
        assertEquals("00:02", text(again, R.id.auto_tv_position));
        click(again, R.id.auto_img_play);
        // Play on the reopened page must reach at least 2000 ms.
        playUntil(() -> player(again).getCurrentPosition() >= 2000);
    }

    @Test
    public void collectTogglesIconAndReloadShowsServersState() throws Exception {
        AudioActivity a = openFromWeb("ticket-stu-2").get(); // U1002 has not collected K1012
        assertEquals(R.drawable.curriculum_audio_collection, icon(a, R.id.auto_tv_favarate));
        click(a, R.id.auto_tv_favarate);
        // The icon changes once the server has answered the collect request.
        TestHost.waitFor(() -> icon(a, R.id.auto_tv_favarate) == R.drawable.course_favarate_sel);
        // A new page reads the collect state from the server, so its icon shows what was stored.
        AudioActivity reloaded = openFromWeb("ticket-stu-2").get();
        TestHost.waitFor(() -> icon(reloaded, R.id.auto_tv_favarate) == R.drawable.course_favarate_sel);
        click(reloaded, R.id.auto_tv_favarate);
        TestHost.waitFor(() -> icon(reloaded, R.id.auto_tv_favarate) == R.drawable.curriculum_audio_collection);
        AudioActivity third = openFromWeb("ticket-stu-2").get();
        TestHost.waitFor(() -> icon(third, R.id.auto_tv_favarate) == R.drawable.curriculum_audio_collection);
    }

    @Test
    public void downloadStoresAudioAndPageSwitchesToLocalFile() throws Exception {
        AudioActivity a = openFromWeb("ticket-stu-1").get();
        click(a, R.id.auto_tv_down);
        // The icon turns to the downloaded drawable when the download ends.
        TestHost.waitFor(() -> icon(a, R.id.auto_tv_down) == R.drawable.course_icon_downloaded);
        DownLoadFileInfor row = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class,
                WhereBuilder.b("knowledgeId", "=", "K1012"));
        assertEquals("2", row.getType());
        // Stripping the local server prefix from the request URL leaves the file's path on disk.
        String local = row.getRequestURL().replace("http://127.0.0.1:8088", "");
        // Compared by length with the file the server serves.
        assertEquals(new File("stubs/server/media/audio.mp3").length(), new File(local).length());
        click(a, R.id.auto_img_play);
        // After the download, play uses the local path instead of the server URL.
        assertEquals(local, player(a).getVideoUrl());
        // my downloads opens it from the course's file list
        MyDownLoadFileListActivity mine = Robolectric.buildActivity(MyDownLoadFileListActivity.class,
                new Intent().putExtra("courseId", "C100").putExtra("courseName", "建筑识图基础")).setup().get();
        ListView files = mine.findViewById(R.id.download_listview);
        // The course has exactly one downloaded file, this audio.
        TestHost.waitFor(() -> files.getChildCount() == 1);
        // performItemClick on row 0 runs the list's item listener, which starts the audio page;
        // started collects that Intent.
        files.performItemClick(files.getChildAt(0), 0, 0);
        AudioActivity offline = Robolectric.buildActivity(AudioActivity.class, started(mine)).setup().get();
        assertEquals("制图标准讲解", text(offline, R.id.auto_tv_name));
        assertEquals("00:04", text(offline, R.id.auto_tv_duration));
        click(offline, R.id.auto_img_play);
        assertEquals(local, player(offline).getVideoUrl());
    }

    @Test
    public void webLayerPageUploadsItsStudyTimeOnClose() throws Exception {
        ActivityController<AudioActivity> c = openFromWeb("ticket-stu-2");
        // Records are counted first so that only the upload from this page's close is checked.
        int before = TestHost.server().records("study").size();
        // Thirty seconds on the shadow clock must appear as at least 30 in studyTime.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        c.pause().stop().destroy();
        TestHost.waitFor(() -> TestHost.server().records("study").size() > before);
        JSONObject sent = TestHost.server().records("study").get(before);
        assertEquals("C100", sent.getString("courseId"));
        assertEquals("0", sent.getString("type"));
        assertEquals("U1002", sent.getString("userId"));
        assertTrue(sent.getInt("studyTime") >= 30);
    }

    @Test
    public void coursePageOpensAudioWhoseTimeIsAddedToTheCoursesStudyRecord() throws Exception {
        String send = new JSONObject().put("ticket", "ticket-stu-1").put("userId", "U1001").put("name", "张晓明")
                .put("courseInfo", new JSONObject().put("id", "C100").put("name", "建筑识图基础").put("vipCourse", "0")).toString();
        CourseInforActivity course = Robolectric.buildActivity(CourseInforActivity.class,
                host.call("openFile", new JSONArray().put("").put(send))).setup().get();
        RecyclerView rv = course.findViewById(R.id.fm_knowledgethree_new_recycleview);
        row(rv, "识图入门").performClick(); // expand the first chapter
        row(rv, "制图标准讲解").performClick();
        Intent i = started(course);
        assertEquals(AudioActivity.class.getName(), i.getComponent().getClassName());
        // nowCourseTime from the course page is the value the timer record is stored under as
        // studyStartTime.
        String start = i.getStringExtra("nowCourseTime");
        ActivityController<AudioActivity> c = loaded(Robolectric.buildActivity(AudioActivity.class, i).setup());
        assertEquals("制图标准讲解", text(c.get(), R.id.auto_tv_name));
        TimerRecord record = TimerRecordDbHelper.getInstance().findFirstDataByCondition(TimerRecord.class, WhereBuilder.b("studyStartTime", "=", start));
        // The record's time before the audio page has run.
        int time = record.getStudyTime();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        // Pausing alone must add the 20 s to the course's record; no destroy is needed.
        c.pause();
        record = TimerRecordDbHelper.getInstance().findFirstDataByCondition(TimerRecord.class, WhereBuilder.b("studyStartTime", "=", start));
        assertTrue(record.getStudyTime() >= time + 20);
    }

    @Test
    public void taskPageLearnsWhetherTheAudioWasHeardToTheEnd() throws Exception {
        CourseInforTaskActivity task = openTask(host);
        ListView list = task.findViewById(R.id.fm_task_listview);
        // At least three children are needed because the audio item is child 2.
        TestHost.waitFor(() -> list.getChildCount() > 2);
        // One second forward so the play tap passes the repeat-click check.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        list.getChildAt(2).findViewById(R.id.listitem_task_tv_play).performClick();
        Intent i = started(task);
        // The task position travels in the Intent so that the result can name it.
        assertEquals(2, i.getIntExtra("taskPostion", -1));
        // left before the end: no result
        ActivityController<AudioActivity> c = loaded(Robolectric.buildActivity(AudioActivity.class, i).setup());
        click(c.get(), R.id.tv_top_back);
        // Leaving before the end gives RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c.get()).getResultCode());
        // heard to the end: complete, with the task's position
        AudioActivity a = loaded(Robolectric.buildActivity(AudioActivity.class, i).setup()).get();
        click(a, R.id.auto_img_play);
        // Waits for playback state 4, the state this test treats as heard to the end.
        TestHost.waitFor(() -> player(a).getPlaybackState() == 4);
        click(a, R.id.tv_top_back);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result carries isComplete true and the same taskPostion, 2.
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isComplete", false));
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("taskPostion", -1));
    }
}
