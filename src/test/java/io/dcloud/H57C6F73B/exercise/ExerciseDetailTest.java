/*
 * Opens the exercise detail page directly, with the id, title and postion extras, and checks the
 * stem, the type badge, the lettered options, the image popups and that a dismissed hint row stays
 * dismissed. open() builds a new TestHost, sets the ticket on the application object, starts the
 * page and waits for option views, so every check runs after the detail request has answered. The
 * text() helpers read a TextView by id from an activity or from any view, and other test classes
 * in the package reuse them.
 */
package io.dcloud.H57C6F73B.exercise;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.TestHost;
import io.dcloud.H57C6F73B.activity.ExerciseDetailInforActivity;
import io.dcloud.H57C6F73B.x5video.APPAplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exercise page (GET_EXERCE_DETAILS), started with the extras the exercises tab sends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class ExerciseDetailTest {
    /**
     * Screens left open would carry state into the next test, so TestHost closes them after each
     * one.
     */
    @After
    public void closeScreens() {
        TestHost.closeScreens();
    }


    static ExerciseDetailInforActivity open(String id, String title, String postion) throws Exception {
        // The TestHost is made only for what its constructor sets up; the reference is not kept.
        new TestHost();
        APPAplication.getInstance().setTicket("ticket-stu-1"); // as the course page leaves it
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ExerciseDetailInforActivity.class)
                .putExtra("id", id).putExtra("title", title).putExtra("postion", postion);
        ExerciseDetailInforActivity a = Robolectric.buildActivity(ExerciseDetailInforActivity.class, i).setup().get();
        // The option container fills only after the detail request returns; waiting for a first
        // child keeps the asserts off an empty page.
        TestHost.waitFor(() -> ((ViewGroup) a.findViewById(R.id.exercise_detail_ln_selector)).getChildCount() > 0);
        return a;
    }

    static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void stemBadgeAndLetteredOptionsWithImagesThatOpenLarge() throws Exception {
        // postion is put straight before the title, so "1. " plus the title gives the name that is
        // shown.
        ExerciseDetailInforActivity a = open("E101", "A3图纸的幅面尺寸是多少？", "1. ");
        assertEquals("1. A3图纸的幅面尺寸是多少？", text(a, R.id.exercise_detail_tv_name));
        assertEquals("单选", text(a, R.id.exercise_detail_tv_type));
        assertEquals(View.VISIBLE, a.findViewById(R.id.exercise_detail_ln_img_title).getVisibility());
        ViewGroup options = a.findViewById(R.id.exercise_detail_ln_selector);
        assertEquals(4, options.getChildCount());
        assertEquals("A. 210×297", text(options.getChildAt(0), R.id.exercise_detail_tv_selector));
        // Option A has no image, so its image row is GONE; B has one, so its row is VISIBLE.
        assertEquals(View.GONE, options.getChildAt(0).findViewById(R.id.exercise_detail_ln_option).getVisibility());
        View b = options.getChildAt(1);
        assertEquals("B. 297×420", text(b, R.id.exercise_detail_tv_selector));
        assertEquals(View.VISIBLE, b.findViewById(R.id.exercise_detail_ln_option).getVisibility());
        assertEquals("D. 594×841", text(options.getChildAt(3), R.id.exercise_detail_tv_selector));

        b.findViewById(R.id.exercise_detail_img_option).performClick();
        // getLatestPopupWindow returns the last popup the application showed, here the enlarged
        // option image.
        PopupWindow large = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(large.isShowing());
        // Tapping the enlarged image closes its popup.
        large.getContentView().performClick();
        assertFalse(large.isShowing());
        a.findViewById(R.id.exercise_detail_image_title).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Each open() starts a new page; E102 and E103 cover the multiple-choice and true/false
        // badges.
        assertEquals("多选", text(open("E102", "下列属于图线线型的有？", "2. "), R.id.exercise_detail_tv_type));
        assertEquals("判断", text(open("E103", "比例1:100表示图上1mm代表实际100mm。", "3. "), R.id.exercise_detail_tv_type));
    }

    @Test
    public void theHintRowOnceDismissedStaysDismissed() throws Exception {
        ExerciseDetailInforActivity a = open("E104", "图框线应采用哪种线型？", "4. ");
        assertEquals(View.VISIBLE, a.findViewById(R.id.exercise_detail_ln_hit).getVisibility());
        a.findViewById(R.id.exercise_detail_tv_hit).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.exercise_detail_ln_hit).getVisibility());
        // A second page for the same exercise opens with the hint already hidden, so the dismissal
        // is kept outside the activity.
        assertEquals(View.GONE, open("E104", "图框线应采用哪种线型？", "4. ").findViewById(R.id.exercise_detail_ln_hit).getVisibility());
    }
}
