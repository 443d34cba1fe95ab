/*
 * Checks the course page's exercises tab: chapter and section rows unfold, sections fetch their
 * exercises, an exercise opens its detail page, and cached answers are shown when the server can't
 * be reached. openTab starts the course page from the bridge's openFile Intent and selects a tab
 * by index. row polls until a visible row contains the text, because the tree fills from network
 * threads. find forces a measure and layout pass before scanning so that newly added children are
 * placed, and shows searches a view's visible descendants for a TextView containing the text.
 */
package io.dcloud.H57C6F73B.exercise;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.TestHost;
import io.dcloud.H57C6F73B.activity.CourseInforActivity;
import io.dcloud.H57C6F73B.activity.ExerciseDetailInforActivity;
import io.dcloud.H57C6F73B.diskLru.DiscCacheManger;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course page's exercises tab: chapters, sections and their exercises, opened from openFile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class ExercisesTabTest {
    @After
    public void closeScreens() {
        TestHost.closeScreens();
    }


    /** openFile as the web layer calls it, then the course page with the given tab selected. */
    static CourseInforActivity openTab(String courseId, String name, String vip, int tab) throws Exception {
        String sendData = new JSONObject().put("ticket", "ticket-stu-1").put("userId", "U1001").put("clientId", "U1001")
                .put("name", "张晓明").put("userName", "13800000001")
                .put("courseInfo", new JSONObject().put("id", courseId).put("name", name).put("vipCourse", vip)).toString();
        // This TestHost is made and used once, for the Intent its openFile call returns.
        Intent i = new TestHost().call("openFile", new JSONArray().put("").put(sendData));
        CourseInforActivity a = Robolectric.buildActivity(CourseInforActivity.class, i).setup().get();
        ((TabLayout) a.findViewById(R.id.x5layout_tabLayout)).getTabAt(tab).select();
        return a;
    }

    /** The row (a child of the list, laid out again as the screen would) that shows this text, or null. */
    static View find(ViewGroup list, String text) {
        // Measuring at the list's current size with EXACTLY and laying it out at its current
        // bounds makes it place children added since the last pass without resizing it.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the direct child of the list rather than the matching TextView, so callers
            // click the whole row.
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Waits until the list shows a row with this text (answers arrive on network threads). */
    static View row(ViewGroup list, String text) throws Exception {
        // find runs again to return the row; each call does its own layout pass.
        TestHost.waitFor(() -> find(list, text) != null);
        return find(list, text);
    }

    static boolean shows(View v, String text) {
        // An invisible view hides everything below it, so the search stops there; this keeps
        // folded rows from matching.
        if (v.getVisibility() != View.VISIBLE) return false;
        // contains rather than equals, so a leading part of a title matches the whole row text.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void chaptersExpandToNumberedExercisesThatOpenTheirDetail() throws Exception {
        CourseInforActivity a = openTab("C100", "建筑识图基础", "0", 1);
        ViewGroup list = a.findViewById(R.id.fm_knowledge_recycleview_three);
        // Waiting for the second chapter first ensures the whole chapter list has loaded before
        // anything is unfolded.
        row(list, "第二章  投影基础");
        row(list, "第一章  识图入门").performClick();
        row(list, "第三节  图纸幅面").performClick();
        assertEquals("单选", ((TextView) row(list, "1. A3图纸的幅面尺寸是多少？").findViewById(R.id.item_exercise_child_tv_type)).getText().toString());
        assertEquals("多选", ((TextView) row(list, "2. 下列属于图线线型的有？").findViewById(R.id.item_exercise_child_tv_type)).getText().toString());
        assertEquals("判断", ((TextView) row(list, "3. 比例1:100").findViewById(R.id.item_exercise_child_tv_type)).getText().toString());
        row(list, "第二章  投影基础").performClick();
        row(list, "第四节  三视图").performClick();
        // A section with no exercises gets a placeholder row of its own.
        row(list, "暂无习题");
        // Tapping the open chapter again folds it, so its section and the placeholder must
        // disappear.
        row(list, "第二章  投影基础").performClick();
        TestHost.waitFor(() -> find(list, "暂无习题") == null && find(list, "第四节") == null);
        // The count label shows four exercises, the E101 to E104 that the first chapter's section
        // holds.
        assertEquals("4个习题", ExerciseDetailTest.text(a, R.id.fm_knowledgethree_new_tv_excisecout));

        row(list, "1. A3图纸的幅面尺寸是多少？").performClick();
        // getNextStartedActivity gives the Intent the tap started without running that page; its
        // extras must match what ExerciseDetailTest.open sends.
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ExerciseDetailInforActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("E101", detail.getStringExtra("id"));
        assertEquals("A3图纸的幅面尺寸是多少？", detail.getStringExtra("title"));
        assertEquals("1. ", detail.getStringExtra("postion"));
    }

    @Test
    public void twoSectionsTappedTogetherEachGetTheirOwnExercises() throws Exception {
        CourseInforActivity a = openTab("C100", "建筑识图基础", "0", 1);
        ViewGroup list = a.findViewById(R.id.fm_knowledge_recycleview_three);
        row(list, "第一章  识图入门").performClick();
        row(list, "第二章  投影基础").performClick();
        // Both section rows are found before either is tapped, so the two requests run at once and
        // each answer must land under its own section.
        View first = row(list, "第三节  图纸幅面"), second = row(list, "第四节  三视图");
        first.performClick();
        second.performClick();
        View exercise = row(list, "4. 图框线应采用哪种线型？"), none = row(list, "暂无习题");
        // The exercise row lies above the second chapter row, so it sits under the first chapter's
        // section.
        assertTrue(list.indexOfChild(exercise) < list.indexOfChild(row(list, "第二章  投影基础")));
        // The placeholder must come straight after the second section's row.
        assertEquals(list.indexOfChild(row(list, "第四节  三视图")) + 1, list.indexOfChild(none));
    }

    @Test
    public void aCachedCopyShowsWhenTheServerCannotBeReached() throws Exception {
        CourseInforActivity a = openTab("C100", "建筑识图基础", "0", 1);
        ViewGroup list = a.findViewById(R.id.fm_knowledge_recycleview_three);
        row(list, "第一章  识图入门").performClick();
        row(list, "第三节  图纸幅面").performClick();
        // The first pass, with the server up, fills the cache.
        row(list, "4. 图框线应采用哪种线型？");

        String root = System.getProperty("sys.root");
        // Port 1 on the loopback address makes every request fail; the finally restores the old
        // root so later tests reach the server.
        System.setProperty("sys.root", "http://127.0.0.1:1/");
        try {
            a = openTab("C100", "建筑识图基础", "0", 1);
            list = a.findViewById(R.id.fm_knowledge_recycleview_three);
            row(list, "第一章  识图入门").performClick();
            row(list, "第三节  图纸幅面").performClick();
            assertNotNull(row(list, "4. 图框线应采用哪种线型？"));
        } finally {
            System.setProperty("sys.root", root);
        }
    }

    @Test
    public void theCachedCopiesLeaveNoFileOpen() throws Exception {
        // Counts this process's open file descriptors through the Linux /proc directory.
        File open = new File("/proc/self/fd");
        int before = open.list().length;
        for (int i = 0; i < 100; i++) {
            // A hundred writes and reads; if each left its cache file open the count would grow by
            // about a hundred, far past the 50 allowed.
            DiscCacheManger.getInstanse().setDiskLruCacheNoClose("exercises" + i, "{\"n\":" + i + "}");
            // Key i must read back the value just written, n = i.
            assertEquals(i, DiscCacheManger.getInstanse().getCacheNoClose("exercises" + i).getInt("n"));
        }
        assertTrue(open.list().length - before < 50);
    }
}
