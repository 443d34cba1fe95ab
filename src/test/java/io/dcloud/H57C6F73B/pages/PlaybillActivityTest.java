/*
 * Robolectric tests for the course poster screen, reached the way a user reaches it. openPoster
 * builds the course page from the intent that host.call("openFile", ...) returns. It waits for the
 * course name, taps share and then the poster row of the share dialog, and builds the activity the
 * course page tried to start. The tests then check the poster's texts, the QR code (decoded with
 * ZXing by decode), the rule dialog, and the save-and-share path. Counts of the records that
 * TestHost.server() keeps under "log" and "share" are taken before each action, so only the new
 * records are checked.
 */
package io.dcloud.H57C6F73B.pages;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.TestHost;
import io.dcloud.H57C6F73B.activity.CourseInforActivity;
import io.dcloud.H57C6F73B.activity.PlaybillActivity;
import io.dcloud.H57C6F73B.dalog.RuleDialog;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the course poster, opened from the course page's share dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlaybillActivityTest {
    @After
    public void closeScreens() {
        TestHost.closeScreens();
    }

    /**
     * JUnit makes a new test-class instance for every test method, so each test gets its own
     * TestHost and its own list of scripts in host.js.
     */
    private final TestHost host = new TestHost();

    /** openFile -> course page -> share -> "poster", as the user goes. */
    private PlaybillActivity openPoster() throws Exception {
        // The first openFile argument is an empty string and the second is this JSON. Its values
        // reappear later: name and createDays become the poster's "我是张晓明，" and "12", and course id
        // C100 with userId U1001 end up in the QR address and the log record.
        String send = new JSONObject().put("ticket", "ticket-stu-1").put("userId", "U1001").put("name", "张晓明")
                .put("createDays", 12).put("courseInfo", new JSONObject().put("id", "C100").put("name", "建筑识图基础")
                        .put("vipCourse", "0")).toString();
        CourseInforActivity course = Robolectric.buildActivity(CourseInforActivity.class,
                host.call("openFile", new JSONArray().put("").put(send))).setup().get();
        TextView name = course.findViewById(R.id.fm_knowledgethree_new_tv_name);
        // Waits until the course name view has text, so the share tap acts on a page that has
        // already shown its course.
        TestHost.waitFor(() -> name.getText().length() > 0);
        course.findViewById(R.id.fm_knowledgethree_new_tv_share).performClick();
        // The latest dialog is the share dialog opened by the previous click, and its playbill row
        // asks the course page to start the poster.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_ln_playbill).performClick();
        // Robolectric only records the intent of a started activity without running it, so the
        // intent is taken here and built into a real PlaybillActivity on the next line.
        Intent poster = shadowOf(course).getNextStartedActivity();
        return Robolectric.buildActivity(PlaybillActivity.class, poster).setup().get();
    }

    /**
     * Copies the bitmap's ARGB pixels row by row into one array, with the stride equal to the
     * width (a 300×300 bitmap gives 90000 ints). RGBLuminanceSource turns them into grey levels
     * and HybridBinarizer thresholds them before QRCodeReader reads the code. decode throws if no
     * QR code is found, which fails the test.
     */
    static String decode(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    @Test
    public void posterShowsCourseUserAndQrCodeOfCourseAddressWithUserId() throws Exception {
        // The number of log records before the poster opens becomes the index of the one record
        // the poster must add (assertions at the end: size logs + 1, entry at index logs).
        int logs = TestHost.server().records("log").size();
        PlaybillActivity a = openPoster();
        assertEquals("《建筑识图基础", ((TextView) a.findViewById(R.id.playbll_tv_coursename)).getText().toString());
        assertEquals("我是张晓明，", ((TextView) a.findViewById(R.id.playbill_tv_username)).getText().toString());
        assertEquals("12", ((TextView) a.findViewById(R.id.playbill_tv_day)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.playbill_img_qrcode)).getDrawable()).getBitmap();
        // The decoded QR text must be the course-detail address carrying course id C100 and the
        // user's id U1001 as iter.
        assertEquals("https://course.example/mobile/#/course-detail?id=C100&iter=U1001", decode(qr));
        ImageView cover = a.findViewById(R.id.playbll_img_course);
        TestHost.waitFor(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.defalt_img); // the server's cover
        List<JSONObject> log = TestHost.server().records("log");
        assertEquals(logs + 1, log.size());
        JSONObject sent = log.get(logs);
        assertEquals("LOG_GENERATE_POSTER", sent.getString("logModel"));
        assertEquals("C100", sent.getString("courseId"));
        assertEquals("U1001", sent.getString("user"));
    }

    @Test
    public void ruleLinkOpensRuleDialogAndOkClosesIt() throws Exception {
        PlaybillActivity a = openPoster();
        a.findViewById(R.id.playbll_tv_rule).performClick();
        Dialog rule = ShadowDialog.getLatestDialog();
        assertTrue(rule instanceof RuleDialog && rule.isShowing());
        rule.findViewById(R.id.dialog_rule_tv_ok).performClick();
        assertFalse(rule.isShowing());
    }

    @Test
    public void savePosterWritesImageAndSharesItThroughWebLayer() throws Exception {
        int shares = TestHost.server().records("share").size();
        PlaybillActivity a = openPoster();
        // The share dialog opened from the course page can still be the latest dialog, so the wait
        // below needs a different dialog that is also showing.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.playbill_btn_apply).performClick();
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog share = ShadowDialog.getLatestDialog();
        // The poster entry is hidden in the share dialog opened from the poster itself.
        assertEquals(View.INVISIBLE, share.findViewById(R.id.dialog_share_ln_playbill).getVisibility());
        share.findViewById(R.id.dialog_share_ln_weixin).performClick();
        // The last script the host received is the one sent by the weixin tap.
        String js = host.js.get(host.js.size() - 1);
        assertTrue(js, js.startsWith("share.commonShare('weixin',\""));
        // Takes everything after the first comma up to the closing parenthesis, i.e. the JSON
        // string literal "{...}", and wraps it as ["{...}"]. JSONArray can then unescape it, and
        // getString(0) gives the payload text that is parsed as an object.
        JSONObject payload = new JSONObject(new JSONArray("[" + js.substring(js.indexOf(',') + 1, js.length() - 1) + "]").getString(0));
        assertEquals("image", payload.getString("type"));
        assertEquals("建筑识图基础", payload.getString("title"));
        File file = new File(payload.getJSONArray("pictures").getString(0).substring("file://".length()));
        byte[] jpg = java.nio.file.Files.readAllBytes(file.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        assertTrue(saved.getWidth() > 0 && saved.getHeight() > 0);
        // The share record reaches the server after the tap, so the test waits until the count
        // passes the one taken before.
        TestHost.waitFor(() -> TestHost.server().records("share").size() > shares);
        JSONObject log = TestHost.server().records("share").get(shares);
        assertEquals("C100", log.getString("courseId"));
        assertEquals("0", log.getString("isChargeCourse"));
    }
}
