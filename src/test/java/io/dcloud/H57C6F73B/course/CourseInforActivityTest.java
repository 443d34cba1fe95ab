/*
 * Opens CourseInforActivity with the Intent the plug-in's openFile builds, and drives it against
 * the local CourseServer: catalogue folding, playback and clarity, network changes, dialogs,
 * follow and collect, study time, and failures. start() builds the page, and open() also waits for
 * the catalogue and course name. rows() reads each visible row's first text, which tapRow()
 * matches by suffix. The player runs on its own thread, so waitPlaying() moves the shadow clock
 * while waiting. Tests compare the server's recorded requests before and after an action, and
 * @After destroys every screen.
 */
package io.dcloud.H57C6F73B.course;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.TestHost;
import io.dcloud.H57C6F73B.activity.AudioActivity;
import io.dcloud.H57C6F73B.activity.CourseInforActivity;
import io.dcloud.H57C6F73B.activity.PlaybillActivity;
import io.dcloud.H57C6F73B.activity.WebviewActivity;
import io.dcloud.H57C6F73B.adapter.KnowLedgeItemAdapter;
import io.dcloud.H57C6F73B.been.Knowledge;
import io.dcloud.H57C6F73B.dbutil.DownInforDbHelper;
import io.dcloud.H57C6F73B.dbutil.DownLoadFileInfor;
import io.dcloud.H57C6F73B.dbutil.TimerRecord;
import io.dcloud.H57C6F73B.dbutil.TimerRecordDbHelper;
import io.dcloud.H57C6F73B.exo.DMPlayer;
import io.dcloud.H57C6F73B.utils.PrefUtils;
import io.dcloud.H57C6F73B.utils.ScreenSwitchUtils;
import io.dcloud.H57C6F73B.x5video.BMWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.google.android.exoplayer2.Player;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.xutils.db.sqlite.WhereBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course page as the web layer opens it (openFile), with a new user of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class CourseInforActivityTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own TestHost setup:
     * services started, Wi-Fi on, decoder registered.
     */
    private final TestHost host = new TestHost();
    /**
     * Kept so tests can drive pause, stop, destroy and configuration changes; start() replaces it
     * each time.
     */
    private ActivityController<CourseInforActivity> page;
    private CourseInforActivity a;

    /**
     * The JSON the web layer hands to openFile. Only the course id, name, vip flag and ticket
     * vary; a vip flag of "1" marks a paid course.
     */
    private static String sendData(String courseId, String name, String vip, String ticket) throws Exception {
        return new JSONObject().put("ticket", ticket).put("userId", "U1002").put("clientId", "U1002")
                .put("name", "李思雨").put("userName", "13800000002").put("createDays", 3)
                .put("courseInfo", new JSONObject().put("id", courseId).put("name", name).put("courseName", name).put("vipCourse", vip))
                .toString();
    }

    private CourseInforActivity start(String sendData) throws Exception {
        // The file URL is empty. The Intent openFile started is the one the activity is built
        // from, so the page gets exactly the extras the plug-in sets.
        Intent i = host.call("openFile", new JSONArray().put("").put(sendData));
        page = Robolectric.buildActivity(CourseInforActivity.class, i).setup();
        return a = page.get();
    }

    @After
    public void closeScreens() {
        TestHost.closeScreens();
    }

    private CourseInforActivity open(String sendData) throws Exception {
        start(sendData);
        // The page counts as loaded only when the catalogue has an adapter and the course name is
        // filled in. A page that never gets both fails after waitFor's 10 seconds.
        TestHost.waitFor(() -> rv().getAdapter() != null && text(R.id.fm_knowledgethree_new_tv_name).length() > 0);
        return a;
    }

    private CourseInforActivity open(String courseId, String name, String vip) throws Exception {
        return open(sendData(courseId, name, vip, "ticket-stu-2"));
    }

    private RecyclerView rv() {
        return a.findViewById(R.id.fm_knowledgethree_new_recycleview);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so pending adapter and layout work shows. Only attached child views are read, so
     * rows scrolled out of the list are not included.
     */
    private List<String> rows() throws Exception {
        TestHost.waitFor(() -> true);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv().getChildCount(); i++) {
            out.add(firstText(rv().getChildAt(i)));
        }
        return out;
    }

    /**
     * Depth-first search that returns the first non-empty trimmed text; a row with no text gives
     * "".
     */
    private static String firstText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString().trim();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = firstText(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) {
                    return t;
                }
            }
        }
        return "";
    }

    /**
     * Matches a row by exact text or by suffix, so "投影基础" finds the row reading "第二章  投影基础". The
     * assertion runs first, so the search loop below always finds a row before running past the
     * list.
     */
    private void tapRow(String name) throws Exception {
        List<String> rows = rows();
        assertTrue(name + " in " + rows, rows.indexOf(name) >= 0 || rows.stream().anyMatch(r -> r.endsWith(name)));
        int pos = 0;
        while (!rows.get(pos).endsWith(name)) {
            pos++;
        }
        rv().getChildAt(pos).performClick();
        TestHost.waitFor(() -> true);
    }

    /** The player works on its own thread, whose timed steps move only with the (test) clock. */
    private static void waitPlaying(Callable<Boolean> condition) throws Exception {
        // Each unmet check advances the Robolectric clock 20 ms, on top of waitFor's looper idle
        // and sleep, so the player's delayed steps can fire. The overall limit is still 10 seconds
        // of wall time.
        TestHost.waitFor(() -> {
            if (condition.call()) {
                return true;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            return false;
        });
    }

    /** The point selected on load has its source prepared (from then on a picked video starts at once). */
    private void firstSourceReady() throws Exception {
        // STATE_READY is reached once the source is prepared.
        waitPlaying(() -> player().getPlaybackState() == Player.STATE_READY);
    }

    /** The free course with its HLS point 正投影原理 picked and playing in the page. */
    private void playProjectionPrinciple() throws Exception {
        open("C100", "建筑识图基础", "0");
        firstSourceReady();
        // The chapter row must be tapped open before its point rows exist to be tapped.
        tapRow("投影基础");
        tapRow("正投影原理");
        waitPlaying(() -> player().isPlaying());
    }

    private DMPlayer player() throws Exception {
        // Read through reflection on every call, so it always gives the player the page holds at
        // that moment.
        Field f = CourseInforActivity.class.getDeclaredField("mPlayer");
        f.setAccessible(true);
        return (DMPlayer) f.get(a);
    }

    /** The bitrate of the video variant the player renders, 0 while none (as during a switch). */
    private int videoBitrate() throws Exception {
        // Null while no video track is selected, which this method reports as 0.
        com.google.android.exoplayer2.Format f = player().getCurrentMediaPlayer().getVideoFormat();
        return f == null ? 0 : f.bitrate;
    }

    /**
     * Counts the server's recorded requests of one kind whose field equals the value. optString
     * gives "" for a missing key, so records without the key never match a non-empty value.
     */
    private static long count(String kind, String key, String value) {
        return TestHost.server().records(kind).stream().filter(r -> value.equals(r.optString(key))).count();
    }

    @Test
    public void freeCoursePageShowsDetailIntroductionAndFoldingCatalogue() throws Exception {
        open("C100", "建筑识图基础", "0");
        assertEquals("建筑识图基础", text(R.id.fm_knowledgethree_new_tv_name));
        assertEquals("9个知识点", text(R.id.fm_knowledgethree_new_tv_knowldgecout));
        assertEquals("128人在学习", text(R.id.fm_knowledgethree_new_tv_studycout));
        assertEquals("识图课程导学", text(R.id.tv_top_title)); // first point selected on load
        // Both chapters are folded at first. Tapping the second chapter unfolds it into six rows,
        // and tapping it again folds it back to two.
        assertEquals(2, rows().size());
        tapRow("投影基础");
        assertEquals("[第一章  识图入门, 第二章  投影基础, 正投影原理, 投影示意图, 国家制图标准网页, 第四节  三视图]", rows().toString());
        tapRow("三视图");
        // Tapping the section row unfolds its own items inside the open chapter.
        assertTrue(rows().containsAll(List.of("三视图练习表", "三视图课件")));
        tapRow("投影基础");
        assertEquals(2, rows().size());

        a.findViewById(R.id.fm_knowledgethree_new_tv_infor).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("建筑识图基础", ((TextView) d.findViewById(R.id.dialog_course_infor_tv_name)).getText().toString());
        assertEquals("4个习题", ((TextView) d.findViewById(R.id.dialog_course_infor_tv_excisecout)).getText().toString());
        WebView description = d.findViewById(R.id.dialog_course_infor_webveiew);
        // The course description reaches the dialog's WebView through loadDataWithBaseURL, with
        // JavaScript enabled.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("带你读懂建筑施工图"));
        assertTrue(description.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void paidCourseListsResourcesUnderKnowledgeGroups() throws Exception {
        open("C200", "BIM建模实战", "1");
        assertEquals("4个知识点", text(R.id.fm_knowledgethree_new_tv_knowldgecout));
        // For a paid course, the title on load shows the first resource's file name rather than a
        // point name.
        assertEquals("BIM的概念.mp4", text(R.id.tv_top_title)); // its first resource selected on load
        TestHost.waitFor(() -> player().getVideoUrl() != null);
        tapRow("BIM概述");
        // Here the rows under the chapter are knowledge groups; tapping one lists its resources.
        assertEquals("[第一章  BIM概述, BIM的概念, BIM模型浏览, 第三节  软件安装, 第二章  建模流程]", rows().toString());
        tapRow("BIM模型浏览");
        assertTrue(rows().containsAll(List.of("小住宅模型", "模型说明.pdf")));
        tapRow("BIM的概念");
        assertTrue(rows().containsAll(List.of("BIM的概念.mp4", "BIM的概念讲义.pdf")));
        assertTrue(player().getVideoUrl().endsWith("/media/hls/master.m3u8"));
    }

    @Test
    public void pickingVideoPointAsksItsPathAndPlaysItInThePage() throws Exception {
        open("C100", "建筑识图基础", "0");
        firstSourceReady();
        // Taking the count before the tap means the record at index plays is the play request for
        // this pick.
        int plays = TestHost.server().records("play").size();
        tapRow("投影基础");
        tapRow("正投影原理");
        TestHost.waitFor(() -> player().getVideoUrl() != null && player().getPlayWhenReady());
        // The picked point plays the server's HLS master playlist inside the page rather than
        // opening another screen.
        assertEquals(TestHost.server().root() + "media/hls/master.m3u8", player().getVideoUrl());
        assertEquals("正投影原理", text(R.id.tv_top_title));
        TestHost.waitFor(() -> TestHost.server().records("play").size() > plays);
        JSONObject play = TestHost.server().records("play").get(plays);
        // The server records the point id under the key "knowlegeId", spelled as here.
        assertEquals("K1021", play.optString("knowlegeId"));
        assertEquals("U1002", play.optString("userId"));
        assertNotEquals("播放缓存的视频~", ShadowToast.getTextOfLatestToast()); // online, not a downloaded copy
        waitPlaying(() -> player().isPlaying());
        // Tapping the play button while playing pauses, which leaves playWhenReady false.
        a.findViewById(R.id.btn_play_ly).performClick();
        assertFalse(player().getPlayWhenReady());
    }

    @Test
    public void switchingToMobileDataPausesAnOnlineVideoUntilConfirmed() throws Exception {
        playProjectionPrinciple();
        // network() broadcasts the change to mobile data. The page is expected to pause the online
        // video and show a warning. Tapping ok in the warning dismisses it and resumes playback.
        TestHost.network(ConnectivityManager.TYPE_MOBILE);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertFalse(player().getPlayWhenReady());
        warning.findViewById(R.id.dialog_custom_tv_ok).performClick();
        assertFalse(warning.isShowing());
        assertTrue(player().getPlayWhenReady());
    }

    @Test
    public void theNextVideoPointFollowsWhenAVideoEnds() throws Exception {
        open("C300", "工程测量入门", "0");
        assertEquals("水准仪的使用", text(R.id.tv_top_title)); // selected on load, not yet playing
        TestHost.waitFor(() -> player().getVideoUrl() != null);
        // The point selected on load starts only when play is tapped.
        a.findViewById(R.id.tv_top_play).performClick();
        waitPlaying(() -> player().isPlaying());
        tapRow("测量基础");
        // Under the advancing clock the first video plays to its end, and the page is expected to
        // move on to the next video point in the catalogue.
        waitPlaying(() -> "经纬仪的使用".equals(text(R.id.tv_top_title)));
        assertEquals("经纬仪的使用", text(R.id.tv_top_title));
        TestHost.waitFor(() -> player().getVideoUrl() != null && player().getPlayWhenReady());
        assertEquals(TestHost.server().root() + "media/video.mp4", player().getVideoUrl());
        assertEquals("[第一章  测量基础, 水准仪的使用, 经纬仪的使用]", rows().toString());
        // Row 2, the point now playing, is shown in the yellow colour used for the current point.
        assertEquals(ContextCompat.getColor(a, R.color.yellow), ((TextView) rv().getChildAt(2).findViewById(R.id.item_knowledge_child_tv_name)).getCurrentTextColor());
    }

    @Test
    public void aPointPickedAgainBeforeTheOtherPointsPathArrivesKeepsItsOwnVideo() throws Exception {
        open("C300", "工程测量入门", "0");
        TestHost.waitFor(() -> player().getVideoUrl() != null); // 水准仪的使用, selected on load
        String own = player().getVideoUrl();
        tapRow("测量基础");
        // The Knowledge at adapter position 2 is kept so the wait below can see when its path
        // answer arrives and sets getMuPlistUrl.
        Knowledge other = (Knowledge) ((KnowLedgeItemAdapter) rv().getAdapter()).getData().get(2);
        rv().getChildAt(2).performClick(); // 经纬仪的使用: its path is asked for
        rv().getChildAt(1).performClick(); // and 水准仪的使用 again before the answer
        // The wait ends when the other point's path arrives or the player's URL changes. Either
        // way, the page must still show and play the point picked last.
        TestHost.waitFor(() -> other.getMuPlistUrl() != null || !own.equals(player().getVideoUrl()));
        assertEquals("水准仪的使用", text(R.id.tv_top_title));
        assertEquals(own, player().getVideoUrl());
    }

    @Test
    public void catalogueLoadsWhenTheSavedPositionsAreNoLongerInIt() throws Exception {
        PrefUtils.putInt("capterPos:C100", 0, RuntimeEnvironment.getApplication()); // saved when the course was longer
        // The saved positions point past the end of the catalogue. Keys are "capterPos:",
        // "knowledgePos:" and "weikiPos:" followed by the course id, and loading must still
        // succeed and fall back to the first point.
        PrefUtils.putInt("knowledgePos:C100", 5, RuntimeEnvironment.getApplication());
        open("C100", "建筑识图基础", "0");
        assertEquals("识图课程导学", text(R.id.tv_top_title));
        // The first page is destroyed before the second course opens, so only one page holds a
        // player at a time.
        page.pause().stop().destroy();
        PrefUtils.putInt("capterPos:C200", 0, RuntimeEnvironment.getApplication()); // a point whose resources were fewer
        PrefUtils.putInt("knowledgePos:C200", 0, RuntimeEnvironment.getApplication());
        PrefUtils.putInt("weikiPos:C200", 5, RuntimeEnvironment.getApplication());
        open("C200", "BIM建模实战", "1");
        assertTrue(rows().contains("BIM的概念讲义.pdf"));
    }

    @Test
    public void aDownloadedVideoKeepsPlayingWhenTheNetworkTurnsToMobileData() throws Exception {
        // Records a downloaded copy of point K1021 as finished, with the file copied under the SD
        // path and its request URL pointing at loopback port 8088. The page is expected to play
        // that URL instead of the online stream. The finally block removes the row so other tests
        // take the online path.
        DownLoadFileInfor copy = new DownLoadFileInfor();
        copy.setKnowledgeId("K1021");
        copy.setType("2");
        File saved = new File(io.dcloud.H57C6F73B.utils.FileUtils.getSDPath(), "GlodonFiles/C100/K1021/video.mp4");
        saved.getParentFile().mkdirs();
        java.nio.file.Files.copy(new File("stubs/server/media/video.mp4").toPath(), saved.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        copy.setRequestURL("http://127.0.0.1:8088" + saved.getAbsolutePath());
        DownInforDbHelper.getInstance().saveOrUpdate(copy);
        try {
            playProjectionPrinciple();
            assertEquals(copy.getRequestURL(), player().getVideoUrl());
            TestHost.network(ConnectivityManager.TYPE_MOBILE);
            // Unlike the online case, switching to mobile data leaves a downloaded video playing,
            // with only a toast.
            assertTrue(player().getPlayWhenReady());
            assertEquals("播放缓存的视频~", ShadowToast.getTextOfLatestToast());
        } finally {
            DownInforDbHelper.getInstance().deleteDataByCondition(DownLoadFileInfor.class, WhereBuilder.b("knowledgeId", "=", "K1021"));
        }
    }

    @Test
    public void audioDocumentAndLinkPointsOpenTheirPages() throws Exception {
        open("C100", "建筑识图基础", "0");
        tapRow("识图入门");
        tapRow("制图标准讲解");
        Intent audio = shadowOf(a).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), audio.getComponent().getClassName());
        // An audio point starts AudioActivity with pageType "1", the page's current course time
        // and the serialized Knowledge of K1012.
        assertEquals("1", audio.getStringExtra("pageType"));
        assertEquals(a.getNowCourseTime(), audio.getStringExtra("nowCourseTime"));
        assertTrue(audio.getSerializableExtra("knowledge").toString().contains("id='K1012'"));
        tapRow("投影基础");
        tapRow("投影示意图");
        Intent image = shadowOf(a).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("W1022", image.getStringExtra("weikeid"));
        // An image point starts WebviewActivity with its weike id and type IMAGE. A link point
        // passes the server's page URL for that weike.
        assertEquals("IMAGE", image.getStringExtra("weikeType"));
        tapRow("国家制图标准网页");
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(TestHost.server().root() + "page/link/W1023", link.getStringExtra("weikeurl"));
        // After a non-video point, view_holder1 is shown in place of the video area.
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_holder1).getVisibility()); // no video area
    }

    @Test
    public void followAndCollectToggleAndAReloadShowsTheServersState() throws Exception {
        open("C300", "工程测量入门", "0");
        // The first labels are kept so each wait ends once the label changes after the server
        // answers. Reopening shows the toggled labels, so the state comes from the server. Then
        // the image and text views of the same pair toggle each back.
        String follow = text(R.id.fm_knowledgethree_new_tv_facuse), collect = text(R.id.fm_knowledgethree_new_tv_favarate);
        a.findViewById(R.id.fm_knowledgethree_new_tv_facuse).performClick();
        TestHost.waitFor(() -> !follow.equals(text(R.id.fm_knowledgethree_new_tv_facuse)));
        a.findViewById(R.id.fm_knowledgethree_new_img_favarate).performClick();
        TestHost.waitFor(() -> !collect.equals(text(R.id.fm_knowledgethree_new_tv_favarate)));
        // Destroying the first page before reopening means the second page has to load its follow
        // and collect state again.
        page.pause().stop().destroy();

        open("C300", "工程测量入门", "0");
        assertNotEquals(follow, text(R.id.fm_knowledgethree_new_tv_facuse));
        assertNotEquals(collect, text(R.id.fm_knowledgethree_new_tv_favarate));
        a.findViewById(R.id.fm_knowledgethree_new_img_focuse).performClick();
        TestHost.waitFor(() -> follow.equals(text(R.id.fm_knowledgethree_new_tv_facuse)));
        a.findViewById(R.id.fm_knowledgethree_new_tv_favarate).performClick();
        TestHost.waitFor(() -> collect.equals(text(R.id.fm_knowledgethree_new_tv_favarate)));
    }

    @Test
    public void shareCallsTheWebShareAndBookPurchaseOpensItsPageAndLogs() throws Exception {
        String book = TestHost.server().root() + "page/link/book";
        // bookdata is a JSON string inside sendData that maps the course id to its book page; its
        // presence makes the book row visible.
        open(new JSONObject(sendData("C200", "BIM建模实战", "1", "ticket-stu-2"))
                .put("bookdata", new JSONObject().put("C200", book).toString()).toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fm_knowledgethree_new_ln_opear_book).getVisibility());
        a.findViewById(R.id.fm_knowledgethree_new_tv_share_book).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_ln_qq).performClick();
        // The QQ share item sends share.shareTap to the web layer with the course id, the type
        // shop, the course name and its description.
        assertEquals("share.shareTap('qq','C200','shop','','BIM建模实战','用一个小住宅项目走完BIM建模的全过程。')", host.js.get(host.js.size() - 1));
        a.findViewById(R.id.fm_knowledgethree_new_img_share_book).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_ln_playbill).performClick();
        Intent poster = shadowOf(a).getNextStartedActivity();
        assertEquals(PlaybillActivity.class.getName(), poster.getComponent().getClassName());
        assertEquals("1", poster.getStringExtra("courseType"));

        // The count is taken first, so the purchase tap is proven to add exactly one log record
        // for C200 while opening BMWebView with the book URL.
        long logs = count("log", "courseId", "C200");
        a.findViewById(R.id.fm_knowledgethree_new_tv_buybook_book).performClick();
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(BMWebView.class.getName(), buy.getComponent().getClassName());
        assertEquals(book, buy.getStringExtra("fileUrl"));
        TestHost.waitFor(() -> count("log", "courseId", "C200") == logs + 1);
    }

    @Test
    public void lockedPointOpensTheContactDialogWhoseNumberDials() throws Exception {
        open("C200", "BIM建模实战", "1");
        tapRow("建模流程");
        // A point the user may not open shows the contact dialog, centred, instead of playing.
        tapRow("建模演示");
        Dialog contact = ShadowDialog.getLatestDialog();
        assertTrue(contact.isShowing());
        assertEquals(Gravity.CENTER, contact.getWindow().getAttributes().gravity);
        contact.findViewById(R.id.dialog_contact_tv_hit_tel).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10000000000", dial.getDataString());
        // Tapping the number starts a dial Intent and dismisses the dialog.
        assertFalse(contact.isShowing());
    }

    @Test
    public void studyTimeIsRecordedWhileOpenAndUploadedOnClose() throws Exception {
        // study rows are kept in one database for the whole JVM: start from none
        TimerRecordDbHelper.getInstance().deleteDataByCondition(TimerRecord.class, WhereBuilder.b("id", ">", 0));
        playProjectionPrinciple();
        // Eight one-second steps of the shadow clock, each followed by a looper idle so the page's
        // timer runs.
        for (int i = 0; i < 8; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            TestHost.waitFor(() -> true);
        }
        int before = TestHost.server().records("study").size();
        page.pause().stop().destroy();
        // Closing the page is expected to upload at least two study records. Type "1" is for the
        // point, with at least 2 seconds. Type "0" is for the course, with at least 8 seconds.
        TestHost.waitFor(() -> TestHost.server().records("study").size() >= before + 2);
        List<JSONObject> sent = TestHost.server().records("study").subList(before, TestHost.server().records("study").size());
        assertTrue(sent.toString(), sent.stream().anyMatch(r -> "1".equals(r.optString("type")) && "K1021".equals(r.optString("knowledgeId")) && r.optInt("studyTime") >= 2));
        assertTrue(sent.toString(), sent.stream().anyMatch(r -> "0".equals(r.optString("type")) && "C100".equals(r.optString("courseId")) && r.optInt("studyTime") >= 8));
        // Closing also tells the web layer to trigger closeCoursePageEvent.
        assertTrue(host.js.contains("jQuery('body').trigger('closeCoursePageEvent');"));
    }

    @Test
    public void networkFailureShowsItsMessageAndLoginExpiredClosesThePage() throws Exception {
        String root = System.getProperty("sys.root");
        try {
            // Nothing listens on port 9 on loopback, so loading fails. The page shows a failure
            // toast and stays open, and sys.root is restored before the second start.
            System.setProperty("sys.root", "http://127.0.0.1:9/");
            start(sendData("C300", "工程测量入门", "0", "ticket-stu-2"));
            TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("失败，请稍后重试"));
            assertFalse(a.isFinishing());
        } finally {
            System.setProperty("sys.root", root);
        }
        // With a ticket the server treats as expired, the page shows the expired-login toast, asks
        // the web layer to log out and finishes.
        start(sendData("C300", "工程测量入门", "0", "expired-ticket"));
        TestHost.waitFor(() -> a.isFinishing());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(host.js.contains("common.logout(function(){})"));
    }

    @Test
    public void playerControlsSwitchToFullScreenChangeSpeedAndLock() throws Exception {
        playProjectionPrinciple();
        a.findViewById(R.id.ibtn_screen_control).performClick();
        // The full-screen button only requests landscape. The test switches qualifiers to land and
        // delivers the configuration change itself, after which the full-screen speed control is
        // shown.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        page.configurationChange(a.getResources().getConfiguration());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_fullscreen_speed).getVisibility());

        a.findViewById(R.id.rl_fullscreen_speed).performClick();
        Field f = CourseInforActivity.class.getDeclaredField("speedPopWindow");
        f.setAccessible(true);
        ((PopupWindow) f.get(a)).getContentView().findViewById(R.id.pop_sepeed_rd4).performClick();
        assertEquals(1.5f, player().getCurrentMediaPlayer().getPlaybackParameters().speed, 0.001f);
        assertEquals("1.5x", text(R.id.rl_fullscreen_speed));

        a.findViewById(R.id.tv_top_lock).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.media_controller_bar).getVisibility());
        // Locking hides the control bar. The seek forces buffering and then ready again, and
        // through that the orientation listener must stay unregistered.
        player().seekTo(1000); // the stream buffers and is ready again while locked: no turning
        waitPlaying(() -> player().getPlaybackState() == Player.STATE_BUFFERING);
        waitPlaying(() -> player().getPlaybackState() == Player.STATE_READY);
        Field turning = CourseInforActivity.class.getDeclaredField("screenSwitchUtils");
        turning.setAccessible(true);
        assertFalse(((ScreenSwitchUtils) turning.get(a)).getRegistered());
        a.findViewById(R.id.tv_top_lock).performClick();
        // Back in full screen returns to portrait instead of finishing the page.
        a.findViewById(R.id.tv_top_back).performClick(); // back in full screen: portrait again
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertFalse(a.isFinishing());
    }

    @Test
    public void clarityChosenInFullScreenIsAppliedToTheNextVideo() throws Exception {
        playProjectionPrinciple();
        a.findViewById(R.id.ibtn_screen_control).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        page.configurationChange(a.getResources().getConfiguration());
        assertEquals("自动", text(R.id.rl_fullscreen_clarity));
        a.findViewById(R.id.rl_fullscreen_clarity).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .<android.widget.ListView>findViewById(R.id.pop_clarity_list).performItemClick(null, 1, 1);
        waitPlaying(() -> videoBitrate() == 800000); // the player picked 400 kbit/s
        assertEquals("标清", text(R.id.rl_fullscreen_clarity));

        a.findViewById(R.id.tv_top_back).performClick();
        // After returning to portrait and picking another video point, the new video must start
        // with the clarity chosen before and at the same bitrate.
        RuntimeEnvironment.setQualifiers("+port");
        page.configurationChange(a.getResources().getConfiguration());
        tapRow("识图入门");
        tapRow("识图课程导学");
        waitPlaying(() -> "识图课程导学".equals(text(R.id.tv_top_title)) && player().isPlaying());
        waitPlaying(() -> videoBitrate() == 800000);
        assertEquals("标清", text(R.id.rl_fullscreen_clarity));
    }
}
