/*
 * Robolectric tests for the document preview screen, WebviewActivity. openCourse builds a course
 * page from an openFile call, and tap clicks catalogue rows by their text, using the row and
 * started helpers of AudioActivityTest. tap then builds the preview from the intent the course
 * page last started. loaded waits for the web view's first loaded URL and checks that the web view
 * and title are shown. The tests check the address built for each document type, the image mode
 * with its large popup, the toast for unsupported types, and, from a task list, the study time
 * added on pause and the result returned on back.
 */
package io.dcloud.H57C6F73B.pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.TestHost;
import io.dcloud.H57C6F73B.activity.CourseInforActivity;
import io.dcloud.H57C6F73B.activity.CourseInforTaskActivity;
import io.dcloud.H57C6F73B.activity.TaskInforActivity;
import io.dcloud.H57C6F73B.activity.WebviewActivity;
import io.dcloud.H57C6F73B.adapter.TaskAdapter;
import io.dcloud.H57C6F73B.been.Task;
import io.dcloud.H57C6F73B.dbutil.TimerRecord;
import io.dcloud.H57C6F73B.dbutil.TimerRecordDbHelper;
import io.dcloud.H57C6F73B.popWindow.ShowLargeImageView;
import io.dcloud.H57C6F73B.utils.FastClick;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.db.sqlite.WhereBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: the preview page of documents, images, PDFs, models and links. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebviewActivityTest {
    @After
    public void closeScreens() {
        TestHost.closeScreens();
    }

    private TestHost host;
    private String root;
    private CourseInforActivity course;

    @Before
    public void setUp() {
        // FastClick keeps its last-click stamp in a static field. Setting it to minus
        // MIN_DELAY_TIME before every test means a stamp left by another test cannot make the
        // first tap here count as too fast.
        ReflectionHelpers.setStaticField(FastClick.class, "lastClickTime", -FastClick.MIN_DELAY_TIME);
        host = new TestHost();
        // The server's base address; every expected preview address below is built on it.
        root = TestHost.server().root();
    }

    /**
     * vip is passed as the course's vipCourse flag ("0" for C100, "1" for C200). The page is kept
     * in course, which tap reads.
     */
    private void openCourse(String id, String vip) throws Exception {
        String send = new JSONObject().put("ticket", "ticket-stu-1").put("userId", "U1001").put("name", "张晓明")
                .put("courseInfo", new JSONObject().put("id", id).put("name", "课程").put("vipCourse", vip)).toString();
        course = Robolectric.buildActivity(CourseInforActivity.class, host.call("openFile", new JSONArray().put("").put(send))).setup().get();
    }

    /** Taps the catalogue rows showing these texts and builds the preview page they open. */
    private WebviewActivity tap(String... rows) throws Exception {
        RecyclerView rv = course.findViewById(R.id.fm_knowledgethree_new_recycleview);
        // Each text is looked up only after the previous tap has run, so a later text can be a row
        // that an earlier tap made visible.
        for (String t : rows) {
            // Moves the clock one second before every tap, so consecutive taps are further apart
            // than the fast-click delay.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            AudioActivityTest.row(rv, t).performClick();
            TestHost.waitFor(() -> true);
        }
        // The preview is built from the last intent the course page started, so only the final tap
        // decides which page opens.
        return Robolectric.buildActivity(WebviewActivity.class, AudioActivityTest.started(course)).setup().get();
    }

    private static String loaded(Activity a) throws Exception {
        WebView web = a.findViewById(R.id.webview_gldwebview);
        // Waits until the web view has been asked to load something; the URL returned is the last
        // one it was given.
        TestHost.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("文档在线预览", ((TextView) a.findViewById(R.id.tv_top_title)).getText().toString());
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void eachDocumentTypeLoadsTheAddressBuiltOrAnswered() throws Exception {
        openCourse("C100", "0");
        // Office files load page/office/<id>, while the PDF row "图线与比例" loads pdfPreView with the
        // ticket and its weike id. Each expected value is the server root plus that path.
        assertEquals(root + "page/office/W1013", loaded(tap("识图入门", "图纸幅面", "图纸幅面规定"))); // WORD
        assertEquals(root + "api/preview/pdfPreView?ticket=ticket-stu-1&weikeId=W1014", loaded(tap("图线与比例")));
        assertEquals(root + "page/link/W1023", loaded(tap("识图入门", "投影基础", "国家制图标准网页"))); // URL
        assertEquals(root + "page/office/W1024", loaded(tap("三视图", "三视图练习表"))); // EXCEL
        WebviewActivity ppt = tap("三视图课件");
        assertEquals(root + "page/office/W1025", loaded(ppt));
        // A second course with vipCourse "1" replaces course, so the next tap reads C200's
        // catalogue.
        openCourse("C200", "1");
        // A model point loads the bimface view address by id, with the ticket as a query
        // parameter.
        assertEquals(root + "api/preview/bimface/view/byid/W2012?ticket=ticket-stu-1", loaded(tap("BIM概述", "BIM模型浏览", "小住宅模型")));
    }

    @Test
    public void imageShowsInImageViewThatOpensLarge() throws Exception {
        openCourse("C100", "0");
        WebviewActivity a = tap("投影基础", "投影示意图");
        ImageView img = a.findViewById(R.id.webview_activity_img);
        // Waits until the image view holds a bitmap that did not come from the placeholder
        // resource defalt_img.
        TestHost.waitFor(() -> img.getDrawable() instanceof BitmapDrawable && shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.defalt_img);
        assertEquals(View.GONE, a.findViewById(R.id.webview_gldwebview).getVisibility());
        // The image address is kept as the view's tag under the key R.id.webview_activity_img.
        assertEquals(root + "media/img/picture.jpg", img.getTag(R.id.webview_activity_img));
        img.performClick();
        // Tapping the image shows a ShowLargeImageView popup.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof ShowLargeImageView);
    }

    @Test
    public void zipAndUnknownTypesSayTheyCannotBePreviewed() throws Exception {
        // as the course page sends them (the seed's ZIP point is locked, so it can't be tapped)
        for (String type : new String[]{"ZIP", "RAR"}) {
            ShadowToast.reset();
            // Built straight from an intent carrying only weikeid and weikeType, with no course
            // page involved.
            WebviewActivity a = Robolectric.buildActivity(WebviewActivity.class,
                    new Intent().putExtra("weikeid", "W2014").putExtra("weikeType", type)).setup().get();
            assertEquals("暂不支持该文件在线预览", ShadowToast.getTextOfLatestToast());
            // For these types the web view is never given any URL.
            assertNull(shadowOf((WebView) a.findViewById(R.id.webview_gldwebview)).getLastLoadedUrl());
        }
    }

    @Test
    public void taskPreviewReportsWhetherLoadingFinishedAndAddsStudyTime() throws Exception {
        CourseInforTaskActivity task = AudioActivityTest.openTask(host);
        ListView list = task.findViewById(R.id.fm_task_listview);
        // Waits for more than four rows, because the row at position 4 is tapped next.
        TestHost.waitFor(() -> list.getChildCount() > 4);
        // One second of clock before the tap keeps it clear of the fast-click delay.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        list.getChildAt(4).findViewById(R.id.listitem_task_tv_play).performClick(); // the link point
        Intent i = AudioActivityTest.started(task);
        ActivityController<WebviewActivity> c = Robolectric.buildActivity(WebviewActivity.class, i).setup();
        assertEquals(root + "page/link/W1023", loaded(c.get())); // asked through URLPREVIEW
        // 20 s on the page are added to the task page's open study record
        WhereBuilder open = WhereBuilder.b("studyStartTime", "=", i.getStringExtra("nowTime"));
        int before = TimerRecordDbHelper.getInstance().findFirstDataByCondition(TimerRecord.class, open).getStudyTime();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        // Pausing the preview after 20 s of clock must raise that record's study time by at least
        // 20. The check uses at least, not exactly, so seconds added by other steps do not break
        // it.
        c.pause();
        assertTrue(TimerRecordDbHelper.getInstance().findFirstDataByCondition(TimerRecord.class, open).getStudyTime() >= before + 20);
        // opened from the point's detail as a task: back tells whether the page finished loading
        Task point = ((TaskAdapter) list.getAdapter()).getObjects().get(4);
        TaskInforActivity info = Robolectric.buildActivity(TaskInforActivity.class, new Intent().putExtra("knowledgeid", "K1023")
                .putExtra("knowledgeName", point.getCoursename()).putExtra("task", point)).setup().get();
        // Runs twice from the point's detail page: once without finishing the load and once after
        // calling onPageFinished through the web view's client.
        for (boolean finish : new boolean[]{false, true}) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            info.findViewById(R.id.task_knowldgeinfor_tv_knowldge).performClick();
            WebviewActivity w = Robolectric.buildActivity(WebviewActivity.class, AudioActivityTest.started(info)).setup().get();
            WebView web = w.findViewById(R.id.webview_gldwebview);
            String url = loaded(w);
            if (finish) {
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
            }
            // Back sets the result: RESULT_OK, isComplete telling whether onPageFinished ran, and
            // taskPostion.
            w.findViewById(R.id.tv_top_back).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
            // The default given to getBooleanExtra is the opposite of the expected value, so a
            // missing isComplete extra makes the check fail.
            assertEquals(finish, shadowOf(w).getResultIntent().getBooleanExtra("isComplete", !finish));
            // taskPostion must be 4, the list position of the point whose detail opened this
            // preview.
            assertEquals(4, shadowOf(w).getResultIntent().getIntExtra("taskPostion", -1));
        }
    }
}
