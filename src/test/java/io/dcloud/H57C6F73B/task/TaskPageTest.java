/*
 * Robolectric tests that open the student task page the way the web layer does, then check what it
 * shows, plays, submits and sends. open() clears downloaded-file records, gets the launch intent
 * from TestHost's openTaskDetails, sets up CourseInforTaskActivity and waits for TaskFragment's
 * point list. The static helpers then reach fragments, list rows and private players, while run()
 * and started() advance the clock and collect the screens the page starts. Server effects are read
 * from TestHost.server() records and compared with counts taken before acting. Tests run in name
 * order, and closeScreens runs after each one.
 */
package io.dcloud.H57C6F73B.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.dcloud.H57C6F73B.BaseHttpInformation;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.TestHost;
import io.dcloud.H57C6F73B.activity.AskQuestionActivity;
import io.dcloud.H57C6F73B.activity.AudioActivity;
import io.dcloud.H57C6F73B.activity.CourseInforTaskActivity;
import io.dcloud.H57C6F73B.activity.QuestionInforActivity;
import io.dcloud.H57C6F73B.activity.TaskInforActivity;
import io.dcloud.H57C6F73B.activity.WebviewActivity;
import io.dcloud.H57C6F73B.adapter.HotQuestionListAdapter;
import io.dcloud.H57C6F73B.adapter.TaskAdapter;
import io.dcloud.H57C6F73B.adapter.TaskQuestionListAdapter;
import io.dcloud.H57C6F73B.been.HotQuestion;
import io.dcloud.H57C6F73B.been.Question;
import io.dcloud.H57C6F73B.been.Task;
import io.dcloud.H57C6F73B.dbutil.DownInforDbHelper;
import io.dcloud.H57C6F73B.dbutil.DownLoadFileInfor;
import io.dcloud.H57C6F73B.dbutil.TimerRecord;
import io.dcloud.H57C6F73B.dbutil.TimerRecordDbHelper;
import io.dcloud.H57C6F73B.exo.DMPlayer;
import io.dcloud.H57C6F73B.exo.SimpleMediaControllerEXO;
import io.dcloud.H57C6F73B.fragment.TaskFragment;
import io.dcloud.H57C6F73B.fragment.TaskQuestionListFragment;
import io.dcloud.H57C6F73B.http.BaseNobackData;
import io.dcloud.H57C6F73B.result.BaseResult;
import io.dcloud.H57C6F73B.utils.SeekBarPostionUtil;
import io.dcloud.H57C6F73B.widget.CustomSeekBar;
import io.dcloud.H57C6F73B.x5video.FullScreenActivity;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.xutils.db.sqlite.WhereBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task page (openTaskDetails) as a student uses it, against the stand-in server's task TK01
 * (U1001 only looks and asks; U1002 plays and completes, in name order) and the finished TK02.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TaskPageTest {
    /**
     * JUnit runs this after every test, including one that failed.
     */
    @After
    public void closeScreens() {
        TestHost.closeScreens();
    }

    /**
     * Every open() call sets this, so it holds the TestHost of the most recent page;
     * completingEveryPointCompletesTheTask reads its js before reopening for that reason.
     */
    TestHost host;

    /**
     * Builds the single JSON string that openTaskDetails receives. U1001 gets the first ticket and
     * profile, and every other user gets the second. TK01 maps to plan list PL01 and any other
     * task id to PL02, so sendData("U1002", "TK02") carries ticket-stu-2 and PL02. The ticket
     * chosen here is the one later seen on download URLs.
     */
    static String sendData(String user, String taskid) throws Exception {
        boolean first = "U1001".equals(user);
        return new JSONObject().put("coursename", "建筑识图基础").put("taskname", "第一周识图任务")
                .put("ticket", first ? "ticket-stu-1" : "ticket-stu-2").put("userid", user)
                .put("tasklessionid", "C100").put("taskid", taskid).put("taskplanlistid", "TK01".equals(taskid) ? "PL01" : "PL02")
                .put("schoolid", "SCH01").put("classid", "CLS01").put("username", first ? "张晓明" : "李思雨")
                .put("mobile", first ? "13800000001" : "13800000002").put("gender", "MALE").toString();
    }

    /** The web layer's openTaskDetails, then the screen it starts, with its list loaded. */
    ActivityController<CourseInforTaskActivity> open(String user, String taskid) throws Exception {
        // no downloaded copies: every point is played from the server
        DownInforDbHelper.getInstance().deleteDataByCondition(DownLoadFileInfor.class, WhereBuilder.b("id", ">", 0));
        host = new TestHost();
        // The arguments are a JSON array of the data string and false; the call returns the intent
        // the web layer would start.
        Intent i = host.call("openTaskDetails", new JSONArray().put(sendData(user, taskid)).put(false));
        // setup() drives the activity through create, start and resume and makes it visible, so
        // its fragments exist afterwards.
        ActivityController<CourseInforTaskActivity> c = Robolectric.buildActivity(CourseInforTaskActivity.class, i).setup();
        // The point list is filled from a server reply, so the wait needs both an adapter and at
        // least one point in it.
        TestHost.waitFor(() -> adapter(c.get()) != null && adapter(c.get()).getObjects().size() > 0);
        // Pops every screen started so far, so later started() calls see only the screens the
        // test's own clicks cause.
        while (shadowOf((Activity) c.get()).getNextStartedActivity() != null) {
            // the permission request made on create
        }
        return c;
    }

    /**
     * Returns the first attached fragment of the class. When none is found it fails with an
     * AssertionError naming the class, rather than returning a null that would fail later with
     * less to go on.
     */
    static <T extends Fragment> T fragment(CourseInforTaskActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls.getSimpleName());
    }

    /**
     * TaskFragment and TaskQuestionListFragment both keep their list under fm_task_listview, so
     * this one lookup serves both.
     */
    static ListView list(Fragment f) {
        return f.getView().findViewById(R.id.fm_task_listview);
    }

    static TaskAdapter adapter(CourseInforTaskActivity a) {
        return (TaskAdapter) list(fragment(a, TaskFragment.class)).getAdapter();
    }

    /**
     * ListView keeps children only for visible positions, indexed from the first visible one: with
     * first visible 2, position 4 is child 2. A position that is off screen gets a fresh,
     * unattached view from the adapter instead.
     */
    static View row(ListView list, int pos) {
        View v = list.getChildAt(pos - list.getFirstVisiblePosition());
        return v != null ? v : list.getAdapter().getView(pos, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Reads a field declared on the object's own class only; a field inherited from a superclass
     * gives NoSuchFieldException. The tests use it to reach each screen's private mPlayer.
     */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Lets the player threads and the clock run until the condition holds. */
    static void run(Callable<Boolean> done) throws Exception {
        // At most 200 rounds. Each round moves the Robolectric clock 200 ms, lets TestHost run
        // pending work through a wait that is met at once, then sleeps 30 ms of real time so
        // player threads progress. That allows up to 40 s of simulated time.
        for (int k = 0; k < 200 && !done.call(); k++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
            TestHost.waitFor(() -> true);
            Thread.sleep(30);
        }
        // Checked once more after the loop, so a condition still false after 200 rounds fails the
        // test here.
        assertTrue(done.call());
    }

    /** The next screen the page started. */
    static Intent started(ShadowActivity sa) throws Exception {
        // getNextStartedActivity removes what it returns, so each call consumes one started
        // screen; the peek only waits and consumes nothing.
        TestHost.waitFor(() -> sa.peekNextStartedActivity() != null);
        return sa.getNextStartedActivity();
    }

    static int count(String kind, String key, String value) {
        int n = 0;
        // optString gives an empty string for a missing key, so a record without the key never
        // matches a non-empty value.
        for (JSONObject r : TestHost.server().records(kind)) {
            n += value.equals(r.optString(key)) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void listShowsPointsStatesAndTheTeachersRemark() throws Exception {
        // The baseline is taken before acting because the server keeps records from earlier tests;
        // the assertions compare against it.
        int logs = count("log", "logModel", "LOG_APP_STUDENT_TASK_ENTER");
        CourseInforTaskActivity a = open("U1001", "TK01").get();
        TaskFragment f = fragment(a, TaskFragment.class);
        ListView list = list(f);
        // Five points: rows 0 to 2 are video, video and audio, row 3 is a document and row 4 a
        // link, which is why row 3 shows a different action label from row 0.
        assertEquals(5, adapter(a).getObjects().size());
        assertEquals("识图课程导学  未学习", text(row(list, 0), R.id.listitem_task_tv_name));
        assertEquals("播放", text(row(list, 0), R.id.listitem_task_tv_play));
        assertEquals("查看", text(row(list, 3), R.id.listitem_task_tv_play));
        // The first point, K1011, which the play-record wait below looks for, starts selected.
        assertTrue(adapter(a).getObjects().get(0).isChecked());
        // the opening is logged, and the first point's play record sent
        assertEquals(logs + 1, count("log", "logModel", "LOG_APP_STUDENT_TASK_ENTER"));
        // The play record arrives asynchronously, so it is waited for rather than asserted at
        // once.
        TestHost.waitFor(() -> count("play", "knowlegeId", "K1011") > 0);
        // voice remark: a 3 s bubble that plays the teacher's recording
        View bubble = f.getView().findViewById(R.id.fm_task_ln_audio);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        // The remark's length is shown in whole seconds with an s suffix.
        assertEquals("3s", text(f.getView(), R.id.fm_task_tv_time));
        bubble.performClick();
        // The remark plays through TaskFragment's own player, separate from the activity's mPlayer
        // used for points.
        DMPlayer voice = (DMPlayer) field(f, "mPlayer");
        // The file is fetched by id with the user's ticket as query; ticket-stu-1 comes from
        // sendData for U1001.
        assertTrue(voice.getVideoUrl().endsWith("/common/download/voice-remark-1?ticket=ticket-stu-1"));
        ImageView icon = f.getView().findViewById(R.id.fm_task_img_audio);
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
        run(() -> voice.isPlaying());
        // a finished task shows its text remark and every point as ended
        CourseInforTaskActivity over = open("U1001", "TK02").get();
        TaskFragment f2 = fragment(over, TaskFragment.class);
        assertEquals("复习投影示意图和幅面规定。", text(f2.getView(), R.id.fm_task_tv_content));
        // With a text remark, the voice bubble is hidden.
        assertEquals(View.GONE, f2.getView().findViewById(R.id.fm_task_ln_audio).getVisibility());
        assertTrue(text(row(list(f2), 0), R.id.listitem_task_tv_name).endsWith("已结束"));
    }

    @Test
    public void videoPointRefusesSeekingPastTheWatchedPart() throws Exception {
        // Stores 2000 as the furthest position reached for SP01 of TK01 before the page opens, so
        // the seek bar starts limited to it.
        SeekBarPostionUtil.recordTaskKnowStudyMaxDragePostion("TK01", "SP01", 2000, RuntimeEnvironment.getApplication());
        CourseInforTaskActivity a = open("U1001", "TK01").get();
        DMPlayer player = (DMPlayer) field(a, "mPlayer");
        // The first point's HLS stream must be ready before the toast and seek bar are inspected.
        run(() -> player.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_READY);
        assertTrue(player.getVideoUrl().endsWith("/media/hls/master.m3u8"));
        assertEquals("你的老师设置任务不允许快进", ShadowToast.getTextOfLatestToast());
        CustomSeekBar bar = ((SimpleMediaControllerEXO) a.findViewById(R.id.media_controller_bar)).getSeekBar();
        assertEquals(2000, bar.getMaxDragPrecent());
        // drag the bar to its end: it stops at the watched part, and the player seeks there
        int y = bar.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() - 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() - 1, y, 0));
        // Progress is clamped to the 2000 limit instead of reaching the bar's end.
        assertEquals(2000, bar.getProgress());
        // A 300 ms margin, since playback keeps moving the position while run advances the clock.
        run(() -> Math.abs(player.getCurrentPosition() - 2000) < 300);
    }

    @Test
    public void aPointPickedAgainBeforeTheOtherPointsAddressArrivesKeepsItsOwnVideo() throws Exception {
        CourseInforTaskActivity a = open("U1002", "TK01").get();
        DMPlayer player = (DMPlayer) field(a, "mPlayer");
        // The first point's address is taken as soon as the player has one.
        TestHost.waitFor(() -> player.getVideoUrl() != null);
        String own = player.getVideoUrl();
        ListView list = list(fragment(a, TaskFragment.class));
        Task other = adapter(a).getObjects().get(1);
        row(list, 1).findViewById(R.id.listitem_task_tv_play).performClick(); // its file address is asked for
        row(list, 0).findViewById(R.id.listitem_task_tv_play).performClick(); // and the first point again before the answer
        // The wait ends either when the other point's address arrives or when the player switches,
        // so the assertions below decide which happened.
        TestHost.waitFor(() -> other.getRequestPlistURL() != null || !own.equals(player.getVideoUrl()));
        assertEquals(own, player.getVideoUrl());
        // The top title must still name the first point.
        assertEquals("识图课程导学", text(a.getWindow().getDecorView(), R.id.tv_top_title));
    }

    @Test
    public void completingEveryPointCompletesTheTask() throws Exception {
        ActivityController<CourseInforTaskActivity> c = open("U1002", "TK01");
        CourseInforTaskActivity a = c.get();
        ShadowActivity sa = shadowOf((Activity) a);
        TaskAdapter adapter = adapter(a);
        ListView list = list(fragment(a, TaskFragment.class));
        DMPlayer player = (DMPlayer) field(a, "mPlayer");
        // the first video plays in the page; near its end it is submitted
        TestHost.waitFor(() -> player.getVideoUrl() != null);
        // tv_top_play starts the in-page player on the first point.
        a.findViewById(R.id.tv_top_play).performClick();
        run(() -> adapter.getObjects().get(0).isPlanissubmit());
        // Lets the list redraw before the row's text is read.
        TestHost.waitFor(() -> true);
        assertEquals("识图课程导学  已完成", text(row(list, 0), R.id.listitem_task_tv_name));
        // the second video's file address is asked for, and it is submitted when it ends
        row(list, 1).findViewById(R.id.listitem_task_tv_play).performClick();
        // The second point plays the MP4 file once its address arrives.
        run(() -> player.getVideoUrl() != null && player.getVideoUrl().endsWith("/media/video.mp4"));
        run(() -> adapter.getObjects().get(1).isPlanissubmit());
        // the audio point opens the audio page; its "complete" answer submits the point
        row(list, 2).findViewById(R.id.listitem_task_tv_play).performClick();
        Intent audio = started(sa);
        assertEquals(AudioActivity.class.getName(), audio.getComponent().getClassName());
        // taskPostion carries the row index, 2, and the returned result below repeats it.
        assertEquals("2", audio.getStringExtra("pageType"));
        assertEquals("K1012", ((Task) audio.getSerializableExtra("task")).getCourseid());
        assertEquals(2, audio.getIntExtra("taskPostion", -1));
        // Robolectric delivers this to the page's onActivityResult, as if the audio page had
        // finished with RESULT_OK and isComplete true for row 2.
        sa.receiveResult(audio, Activity.RESULT_OK, new Intent().putExtra("isComplete", true).putExtra("taskPostion", 2));
        run(() -> adapter.getObjects().get(2).isPlanissubmit());
        // a document and a link are submitted, then open the preview page
        row(list, 3).findViewById(R.id.listitem_task_tv_play).performClick();
        Intent pdf = started(sa);
        assertEquals(WebviewActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("PDF", pdf.getStringExtra("weikeType"));
        // W1014 names the document; the link row passes its knowledge id, K1023, instead.
        assertEquals("W1014", pdf.getStringExtra("weikeid"));
        row(list, 4).findViewById(R.id.listitem_task_tv_play).performClick();
        Intent link = started(sa);
        assertEquals("URL", link.getStringExtra("weikeType"));
        assertEquals("K1023", link.getStringExtra("knowledgeId"));
        // getIntExtra would return the default 0 if the flag were missing, so 1 shows it was set.
        assertEquals(1, link.getIntExtra("showUrlFlag", 0));
        // leaving tells the web layer to refresh its task list; the server now has the task over
        a.findViewById(R.id.tv_top_back).performClick();
        // The page is destroyed after the back click so that whatever it sends on leaving has
        // happened before js is read.
        c.pause().stop().destroy();
        // Checked before reopening, because open() replaces host.
        assertTrue(host.js.contains("refreshTaskList();"));
        CourseInforTaskActivity again = open("U1002", "TK01").get();
        // U1002 now sees the task as over, as TK02 showed for a finished task.
        assertTrue(text(row(list(fragment(again, TaskFragment.class)), 0), R.id.listitem_task_tv_name).endsWith("已结束"));
    }

    @Test
    public void leftPageLeavesTheEventBusAndTakesLateSubmitAnswers() throws Exception {
        ActivityController<CourseInforTaskActivity> c = open("U1001", "TK01");
        TaskFragment f = fragment(c.get(), TaskFragment.class);
        TaskQuestionListFragment questions = fragment(c.get(), TaskQuestionListFragment.class);
        // Row 3, the PDF point, is kept before the page goes so that a submit answer can carry it.
        Task pdf = adapter(c.get()).getObjects().get(3);
        // c.get() still returns the activity object after destroy, so its EventBus registration
        // can be checked.
        c.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(c.get()));
        assertFalse(EventBus.getDefault().isRegistered(f));
        assertFalse(EventBus.getDefault().isRegistered(questions));
        // the PDF point's submission is answered after the page has gone
        HashMap<String, String> parms = new HashMap<>();
        parms.put("isTonext", "0");
        // Built by hand as the STUTASKSUBMIT request with isTonext 0 and a null first argument,
        // then handed to the fragment as though the server had answered it with success and then a
        // 500 failure. The test passes if neither callback throws on the destroyed page.
        BaseNobackData answer = new BaseNobackData(null, BaseHttpInformation.STUTASKSUBMIT, parms);
        answer.setObject(pdf);
        f.callBackForServerSuccess(answer);
        f.callBackForServerFailed(answer, new BaseResult(false, "", 500, BaseHttpInformation.STUTASKSUBMIT));
    }

    /** The ask page of the first point, opened from its "提问" button. */
    AskQuestionActivity ask(CourseInforTaskActivity a) throws Exception {
        // Clicks row 0's ask button. The intent carries the point's knowledge id and plan list,
        // which is PL01 for TK01.
        row(list(fragment(a, TaskFragment.class)), 0).findViewById(R.id.listitem_task_tv_ask).performClick();
        Intent i = started(shadowOf((Activity) a));
        assertEquals("K1011", i.getStringExtra("knowledgeid"));
        assertEquals("PL01", i.getStringExtra("planlistId"));
        // The ask page loads the point's hot questions from the server, hence the wait.
        AskQuestionActivity q = Robolectric.buildActivity(AskQuestionActivity.class, i).setup().get();
        TestHost.waitFor(() -> hot(q) != null && hot(q).getCount() > 0);
        return q;
    }

    static HotQuestionListAdapter hot(AskQuestionActivity q) {
        return (HotQuestionListAdapter) ((ListView) q.findViewById(R.id.ask_question_listview)).getAdapter();
    }

    /**
     * Looks up a question by exact text in either the hot-question adapter or the
     * TaskQuestionListAdapter. Null items count as empty text, any other item type fails the cast,
     * and -1 means the text was not found.
     */
    static int find(android.widget.Adapter adapter, String contents) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            String c = o instanceof HotQuestion ? ((HotQuestion) o).getContents() : o == null ? "" : ((Question) o).getContents();
            if (contents.equals(c)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void askShowsHotQuestionsSubmitsAndSameAsks() throws Exception {
        int logs = count("log", "logModel", "LOG_APP_STUDENT_TASK_ASK");
        CourseInforTaskActivity a = open("U1001", "TK01").get();
        AskQuestionActivity q = ask(a);
        // Exactly one more ask log, for opening the ask page.
        TestHost.waitFor(() -> count("log", "logModel", "LOG_APP_STUDENT_TASK_ASK") == logs + 1);
        ListView hotList = q.findViewById(R.id.ask_question_listview);
        // the point's questions, most asked first: the student's own (asked twice), then another's
        assertEquals("视频里提到的图框尺寸在哪里查？", hot(q).getItem(0).getContents());
        int other = find(hot(q), "图纸比例1:100是什么意思？");
        // The asked count before the click.
        int before = hot(q).getItem(other).getAskTimes();
        // The icon click on another student's question adds one to its asked count.
        row(hotList, other).findViewById(R.id.item_ask_question_img).performClick();
        TestHost.waitFor(() -> hot(q).getItem(other).getAskTimes() == before + 1);
        // Lets the toast be posted before it is read.
        TestHost.waitFor(() -> true);
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(before + 1), text(row(hotList, other), R.id.item_hot_question_tv_count));
        // submitting lists the question on the page and under "my questions"
        ((EditText) q.findViewById(R.id.ask_question_edt_content)).setText("  图框线用什么线型？ ");
        q.findViewById(R.id.ask_question_tv_commit).performClick();
        TestHost.waitFor(() -> find(hot(q), "图框线用什么线型？") >= 0);
        TestHost.waitFor(() -> "提问成功".equals(ShadowToast.getTextOfLatestToast()));
        // The input is cleared after a successful submit.
        assertEquals("", text(q.getWindow().getDecorView(), R.id.ask_question_edt_content));
        // The task page a is still alive, so its own question list also picks up the new question.
        TaskQuestionListAdapter mine = (TaskQuestionListAdapter) list(fragment(a, TaskQuestionListFragment.class)).getAdapter();
        TestHost.waitFor(() -> find(mine, "图框线用什么线型？") >= 0);
    }

    @Test
    public void askRefusesEmptyEmojiAndLongQuestions() throws Exception {
        AskQuestionActivity q = ask(open("U1001", "TK01").get());
        // Only the 50-character submit at the end may add to this; the final wait checks for
        // exactly one more.
        int listed = hot(q).getCount();
        // Each pair is the text entered and the refusal toast expected: only spaces, an emoji, and
        // 51 characters.
        String[][] cases = {{"   ", "请输入问题内容"}, {"这是什么😀", "内容不可包含表情"},
                {"问题问题问题问题问题问题问题问题问题问题问题问题问题问题问题问题问题问题问题问题问题问题问题问题问题问", "问题内容最多50个字"}};
        for (String[] c : cases) {
            ((EditText) q.findViewById(R.id.ask_question_edt_content)).setText(c[0]);
            q.findViewById(R.id.ask_question_tv_commit).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // exactly 50 characters pass
        ((EditText) q.findViewById(R.id.ask_question_edt_content)).setText(cases[2][0].substring(1));
        q.findViewById(R.id.ask_question_tv_commit).performClick();
        TestHost.waitFor(() -> hot(q).getCount() == listed + 1);
    }

    @Test
    public void myQuestionsOpenTheDetailAndItsKnowledgePoint() throws Exception {
        CourseInforTaskActivity a = open("U1001", "TK01").get();
        ListView mine = list(fragment(a, TaskQuestionListFragment.class));
        // My questions load separately from the point list, so the wait is needed.
        TestHost.waitFor(() -> find(mine.getAdapter(), "视频里提到的图框尺寸在哪里查？") >= 0);
        int pos = find(mine.getAdapter(), "视频里提到的图框尺寸在哪里查？");
        // performItemClick passes the row view, its position and id 0, as a tap would.
        mine.performItemClick(row(mine, pos), pos, 0);
        Intent i = started(shadowOf((Activity) a));
        assertEquals(QuestionInforActivity.class.getName(), i.getComponent().getClassName());
        QuestionInforActivity d = Robolectric.buildActivity(QuestionInforActivity.class, i).setup().get();
        assertEquals("视频里提到的图框尺寸在哪里查？", text(d.getWindow().getDecorView(), R.id.question_infor_tv_content));
        ListView answers = d.findViewById(R.id.question_infor_listview);
        // Two answers: a voice one at row 0 and a text one at row 1.
        assertEquals(2, answers.getAdapter().getCount());
        View voice = row(answers, 0);
        assertEquals("3s", text(voice, R.id.item_questin_answer_audio_time));
        assertEquals("见制图标准第3章。", text(row(answers, 1), R.id.item_questin_answer_tv_content));
        // the voice answer plays
        voice.findViewById(R.id.item_questin_answer_ln_audio).performClick();
        // The voice answer plays through the answers adapter's own mPlayer field.
        DMPlayer player = (DMPlayer) field(answers.getAdapter(), "mPlayer");
        assertTrue(player.getVideoUrl().endsWith("/common/download/voice-answer-1?ticket=ticket-stu-1"));
        run(player::isPlaying);
        // the knowledge link opens the point's detail
        d.findViewById(R.id.question_infor_tv_infor).performClick();
        Intent k = started(shadowOf((Activity) d));
        assertEquals(TaskInforActivity.class.getName(), k.getComponent().getClassName());
        assertEquals("K1011", k.getStringExtra("knowledgeid"));
        assertEquals("K1011", ((Task) k.getSerializableExtra("task")).getCourseid());
    }

    @Test
    public void questionDetailOpensWithoutAQuestion() throws Exception {
        // Built with no extras at all; the page must still open and set its title.
        QuestionInforActivity d = Robolectric.buildActivity(QuestionInforActivity.class).setup().get();
        assertEquals("提问详情", text(d.getWindow().getDecorView(), R.id.tv_top_title));
    }

    @Test
    public void aTaskPageWithEmptyArgumentsOpens() throws Exception {
        // An empty data string; the only requirement is that the page opens and its question list
        // gets an adapter.
        Intent i = new TestHost().call("openTaskDetails", new JSONArray().put("").put(false));
        CourseInforTaskActivity a = Robolectric.buildActivity(CourseInforTaskActivity.class, i).setup().get();
        TestHost.waitFor(() -> list(fragment(a, TaskQuestionListFragment.class)).getAdapter() != null);
    }

    /** The task knowledge detail of each kind of point opens it: video in the full-screen player. */
    @Test
    public void taskKnowledgeDetailOpensThePointByItsType() throws Exception {
        CourseInforTaskActivity a = open("U1001", "TK01").get();
        java.util.List<Task> tasks = adapter(a).getObjects();
        // The expected screen for each point type: the two videos, the audio and the document.
        String[] expect = {FullScreenActivity.class.getName(), FullScreenActivity.class.getName(),
                AudioActivity.class.getName(), WebviewActivity.class.getName()};
        Intent[] opened = new Intent[4];
        for (int n = 0; n < 4; n++) {
            // Each detail page is built directly from the point's task, id and name rather than
            // through the list.
            Intent i = new Intent(a, TaskInforActivity.class).putExtra("task", tasks.get(n))
                    .putExtra("knowledgeid", tasks.get(n).getCourseid()).putExtra("knowledgeName", tasks.get(n).getCoursename());
            TaskInforActivity t = Robolectric.buildActivity(TaskInforActivity.class, i).setup().get();
            t.findViewById(R.id.task_knowldgeinfor_tv_knowldge).performClick();
            // Each detail page has its own shadow, so started() reads the screen that page opened.
            opened[n] = started(shadowOf((Activity) t));
            assertEquals(expect[n], opened[n].getComponent().getClassName());
        }
        assertTrue(opened[0].getStringExtra("url").endsWith("/media/hls/master.m3u8"));
        assertTrue(opened[0].getBooleanExtra("isTask", false));
        assertEquals("识图课程导学", opened[0].getStringExtra("title"));
        assertTrue(opened[1].getStringExtra("url").endsWith("/media/video.mp4"));
        assertEquals("2", opened[2].getStringExtra("pageType"));
        assertEquals("PDF", opened[3].getStringExtra("weikeType"));
        assertEquals("W1014", opened[3].getStringExtra("weikeid"));
    }

    @Test
    public void studyTimeAndPlayRecordsAreUploaded() throws Exception {
        // Clears stored timer records so that only this test's time is uploaded.
        TimerRecordDbHelper.getInstance().deleteDataByCondition(TimerRecord.class, WhereBuilder.b("id", ">", 0));
        int plays = count("play", "userId", "U1002");
        // Study-time baselines: course level (type 0, no point) and per point.
        int course = studied("0", "");
        int point = studied("1", "K1011"), next = studied("1", "K1021");
        ActivityController<CourseInforTaskActivity> c = open("U1002", "TK01");
        CourseInforTaskActivity a = c.get();
        DMPlayer player = (DMPlayer) field(a, "mPlayer");
        TestHost.waitFor(() -> player.getVideoUrl() != null);
        a.findViewById(R.id.tv_top_play).performClick();
        run(() -> player.isPlaying());
        TestHost.waitFor(() -> count("play", "userId", "U1002") > plays);
        // the point plays to its end and the page moves on to the next one by itself
        run(() -> player.getVideoUrl() != null && player.getVideoUrl().endsWith("/media/video.mp4") && player.getCurrentPosition() > 2500);
        c.pause().stop().destroy();
        // Checked after destroy: the course and the first point must each have gained at least 3
        // s, and the second point any time at all.
        TestHost.waitFor(() -> studied("0", "") >= course + 3 && studied("1", "K1011") >= point + 3 && studied("1", "K1021") > next);
    }

    /** Study seconds the server got from U1002 for course C100 (type "0") or a point (type "1"). */
    static int studied(String type, String knowledgeId) {
        // Sums studyTime over matching records. optString gives an empty string for a missing
        // knowledgeId, so course-level records match studied("0", ""). optInt gives 0 for a
        // missing time.
        int s = 0;
        for (JSONObject r : TestHost.server().records("study")) {
            if ("U1002".equals(r.optString("userId")) && "C100".equals(r.optString("courseId"))
                    && type.equals(r.optString("type")) && knowledgeId.equals(r.optString("knowledgeId"))) {
                s += r.optInt("studyTime");
            }
        }
        return s;
    }
}
