/*
 * Checks the course page's ratings tab: the list for the selected point, submitting a rating, and
 * the checks that refuse one. Stars are set by real touch events at computed positions, and submit
 * fills the comment box and presses send; openTab and row come from ExercisesTabTest.
 */
package io.dcloud.H57C6F73B.exercise;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.TestHost;
import io.dcloud.H57C6F73B.activity.CourseInforActivity;
import io.dcloud.H57C6F73B.view.Star;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static io.dcloud.H57C6F73B.exercise.ExerciseDetailTest.text;
import static io.dcloud.H57C6F73B.exercise.ExercisesTabTest.openTab;
import static io.dcloud.H57C6F73B.exercise.ExercisesTabTest.row;
import static org.junit.Assert.assertEquals;

/** The course page's ratings tab: the selected knowledge point's ratings, and rating it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class RatingsTabTest {
    @After
    public void closeScreens() {
        TestHost.closeScreens();
    }


    /** Taps the stars where the given star's left or right half is. */
    static void tapStar(Star star, int index, boolean rightHalf) {
        // Each star is taken as 21 dp, scaled to pixels by density; the remaining width, split
        // over four gaps, spaces the five stars.
        float size = 21 * star.getResources().getDisplayMetrics().density;
        float gap = (star.getWidth() - 5 * size) / 4;
        // Example: index 3 with rightHalf gives three star-plus-gap steps plus 0.75 of a star,
        // inside the fourth star's right half; the test expects 8 points for that, two per full
        // star.
        float x = index * (size + gap) + size * (rightHalf ? 0.75f : 0.25f);
        long t = SystemClock.uptimeMillis();
        // A DOWN then an UP at the same point and time, centred vertically, is how the Star view
        // gets a tap.
        star.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, star.getHeight() / 2f, 0));
        star.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, star.getHeight() / 2f, 0));
    }

    static void submit(CourseInforActivity a, String comment) {
        ((TextView) a.findViewById(R.id.fm_replylist_edt_content)).setText(comment);
        a.findViewById(R.id.fm_replylist_tv_comit).performClick();
    }

    @Test
    public void theSelectedPointsRatingsAndASubmittedOneListedAfter() throws Exception {
        CourseInforActivity a = openTab("C100", "建筑识图基础", "0", 2);
        ViewGroup list = a.findViewById(R.id.fm_replylist_listview);
        View rating = row(list, "讲得很清楚，例子也好懂。");
        assertEquals("识图课程导学的评价", text(a, R.id.fm_replylist_tv_name));
        assertEquals("李思雨", text(rating, R.id.item_reply_list_tv_name));
        assertEquals("城建职业技术学院", text(rating, R.id.item_reply_list_tv_school));
        assertEquals("9分", text(rating, R.id.item_reply_list_tv_score));
        assertEquals("2024-03-01 09:20", text(rating, R.id.item_reply_list_tv_time));
        // A rating given without a name is listed under the anonymous label.
        row(list, "匿名用户");

        tapStar(a.findViewById(R.id.fm_replylist_star), 3, true);
        assertEquals("8分", text(a, R.id.fm_replylist_tv_score));
        submit(a, "图纸讲解很实用");
        View mine = row(list, "图纸讲解很实用");
        assertEquals("张晓明", text(mine, R.id.item_reply_list_tv_name));
        assertEquals("8分", text(mine, R.id.item_reply_list_tv_score));
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // After a successful submit the comment box is emptied and the score goes back to zero.
        assertEquals("", text(a, R.id.fm_replylist_edt_content));
        assertEquals("0分", text(a, R.id.fm_replylist_tv_score));
    }

    @Test
    public void anEmptyCommentNoStarsEmojiOrOver140CharsAreRefused() throws Exception {
        CourseInforActivity a = openTab("C100", "建筑识图基础", "0", 2);
        row(a.findViewById(R.id.fm_replylist_listview), "讲得很清楚，例子也好懂。");
        Star star = a.findViewById(R.id.fm_replylist_star);
        // Index 4, right half, is a full mark, so the refusal that follows comes only from the
        // blank comment.
        tapStar(star, 4, true);
        submit(a, "  ");
        assertEquals("请评价后提交", ShadowToast.getTextOfLatestToast());
        // setMark(0) clears the stars directly, so the next refusal comes from the missing stars
        // while the comment is not empty.
        star.setMark(0);
        submit(a, "很好");
        assertEquals("请评价后提交", ShadowToast.getTextOfLatestToast());
        // The left half of the first star is one point, so the remaining refusals depend on the
        // text alone.
        tapStar(star, 0, false);
        // The surrogate pair forms one emoji.
        submit(a, "很好\uD83D\uDE00");
        assertEquals("评论内容不可包含表情", ShadowToast.getTextOfLatestToast());
        // 141 copies of one character, one over the 140 limit.
        submit(a, new String(new char[141]).replace('\0', '好'));
        assertEquals("您的评价太长了，不能超过140字", ShadowToast.getTextOfLatestToast());
    }
}
