/*
 * Robolectric tests for FullScreenActivity as the web layer opens it through host.call with
 * "opendownloadVideo" or "opentask". open checks that the returned intent targets
 * FullScreenActivity, builds it, and keeps its controller in opened for tearDown. It also reads
 * the private dmPlayer field, so screen and player always refer to the most recent screen.
 * Playback is waited for with until, which moves the main looper's clock and lets real threads
 * run. Gestures are built from synthetic MotionEvents by touch and drag. The tests cover ending
 * playback, the controls, remembered position and clarity, landscape with lock and hiding bars,
 * seek limits under opentask, and the mobile-data warning.
 */
package io.dcloud.H57C6F73B.player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.TestHost;
import io.dcloud.H57C6F73B.exo.DMPlayer;
import io.dcloud.H57C6F73B.exo.SimpleMediaControllerEXO;
import io.dcloud.H57C6F73B.utils.PrefUtils;
import io.dcloud.H57C6F73B.utils.ScreenSwitchUtils;
import io.dcloud.H57C6F73B.x5video.FullScreenActivity;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen player as the web layer opens it (opendownloadVideo, opentask). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenPlayerTest {
    /**
     * ctrl, screen and player are overwritten by every open call, while opened keeps every
     * controller so each can be torn down.
     */
    private TestHost host;
    private String hls, mp4;
    private ActivityController<FullScreenActivity> ctrl;
    private final java.util.List<ActivityController<FullScreenActivity>> opened = new java.util.ArrayList<>();
    private FullScreenActivity screen;
    private DMPlayer player;

    @Before
    public void setUp() {
        host = new TestHost();
        // the fast-click stamp is static: a clock that went far in an earlier test would refuse calls
        ReflectionHelpers.setStaticField(io.dcloud.H57C6F73B.utils.FastClick.class, "lastClickTime", -10_000L);
        // The HLS master playlist and the plain MP4 file, both served under the test server's
        // root.
        hls = TestHost.server().root() + "media/hls/master.m3u8";
        mp4 = TestHost.server().root() + "media/video.mp4";
    }

    private void open(String method, JSONArray args) throws Exception {
        Intent in = host.call(method, args);
        assertEquals(FullScreenActivity.class.getName(), in.getComponent().getClassName());
        ctrl = Robolectric.buildActivity(FullScreenActivity.class, in).setup();
        opened.add(ctrl);
        screen = ctrl.get();
        // The player is a private field read by reflection, since assertions need its state
        // directly.
        player = ReflectionHelpers.getField(screen, "dmPlayer");
    }

    @After
    public void tearDown() {
        for (ActivityController<FullScreenActivity> c : opened) {
            // Controllers a test already destroyed, as at the reopen steps, are skipped.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy(); // releases the player
            }
        }
    }

    /** Lets the player's clock (the main looper's) and its loader threads run until cond holds. */
    private static void until(Callable<Boolean> cond) throws Exception {
        // At most 300 rounds. Each round moves the main looper clock 50 ms (up to 15 s of player
        // time in all) and sleeps 30 ms of real time so the loader threads progress. The final
        // assertion fails with "timed out" if cond never held.
        for (int i = 0; i < 300 && !cond.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
        assertTrue("timed out", cond.call());
    }

    private <T extends View> T view(int id) {
        return screen.findViewById(id);
    }

    private void click(int id) {
        // performClick returns true only when the view has a click listener, so this also checks
        // the control is wired. The idle afterwards runs whatever the click posted.
        assertTrue(view(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View popup() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(w.isShowing());
        return w.getContentView();
    }


    private void touch(View v, int action, float x, float y, long down) {
        // Every event of one gesture carries the same down time, while its event time is the
        // current uptime. Meta state is 0.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger drag across v from fraction x0 to x1 of its width, off the centre (the play button). */
    private void drag(View v, float x0, float x1) {
        long down = SystemClock.uptimeMillis();
        // Touches at 30% of the height, which keeps the finger away from the centred play button.
        float y = v.getHeight() * 0.3f, w = v.getWidth();
        touch(v, MotionEvent.ACTION_DOWN, x0 * w, y, down);
        // Five moves at 20 ms looper steps, interpolated in a straight line. For example, with x0
        // 0.1, x1 0.6 and a width of 1000, the moves land at x 200, 300, 400, 500, 600 before the
        // up at 600.
        for (int i = 1; i <= 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            touch(v, MotionEvent.ACTION_MOVE, (x0 + (x1 - x0) * i / 5) * w, y, down);
        }
        touch(v, MotionEvent.ACTION_UP, x1 * w, y, down);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opendownloadVideoPlaysTheHlsToItsEndThenTellsTheWebLayerAndCloses() throws Exception {
        // The arguments are the video address and the title shown in the header.
        open("opendownloadVideo", new JSONArray().put(hls).put("第一章 导论"));
        assertEquals("第一章 导论", ((TextView) view(R.id.full_screen_title)).getText().toString());
        assertEquals(hls, player.getVideoUrl());
        assertTrue(player.getPlayWhenReady());
        until(() -> player.isPlaying() && player.getCurrentPosition() > 500);
        // The served HLS clip lasts 4500 ms, so the loop below reaches its end within the until
        // bound.
        assertEquals(4500, player.getDuration());
        assertEquals(View.GONE, view(R.id.full_screen_play).getVisibility());

        // The screen finishes by itself once playback ends. At that point the web layer has been
        // sent the endvideo trigger and the position stored under the URL is reset to 0.
        until(() -> screen.isFinishing());
        assertEquals(Player.STATE_ENDED, player.getPlaybackState());
        assertTrue(host.js.contains("jQuery('body').trigger('endvideo');"));
        assertEquals(0, PrefUtils.getInt(hls, -1, screen));
    }

    @Test
    public void playPauseSpeedVoiceAndSeeksDriveThePlayerAndThePositionIsResumed() throws Exception {
        open("opendownloadVideo", new JSONArray().put(mp4).put("视频"));
        until(() -> player.getPlaybackState() == Player.STATE_READY);
        // A plain file has no variant info, unlike HLS.
        assertNull(player.getVariantInfo()); // a file, not HLS: no clarity choice
        // pause by the bar's button: the position is kept under the url, the big play button shows
        click(R.id.btn_play_ly);
        assertFalse(player.getPlayWhenReady());
        // Allows 100 ms between the position stored on pause and the one read now.
        assertEquals(player.getCurrentPosition(), PrefUtils.getInt(mp4, -1, screen), 100);
        assertEquals(View.VISIBLE, view(R.id.full_screen_play).getVisibility());
        click(R.id.full_screen_play);
        assertTrue(player.getPlayWhenReady());
        // Pauses again, so the short file does not play on and end during the later steps.
        click(R.id.btn_play_ly);

        click(R.id.rl_fullscreen_speed);
        popup().findViewById(R.id.pop_sepeed_rd4).performClick();
        // The fourth speed option sets a playback speed of 1.5 on the underlying player, and the
        // button shows "1.5x".
        assertEquals(1.5f, player.getCurrentMediaPlayer().getPlaybackParameters().speed, 0f);
        assertEquals("1.5x", ((TextView) view(R.id.rl_fullscreen_speed)).getText().toString());

        click(R.id.rl_fullscreen_voice);
        popup().findViewById(R.id.pop_voice_rd3).performClick();
        // The third volume option labels the button "3.0x" and enables the screen's
        // LoudnessEnhancer.
        assertEquals("3.0x", ((TextView) view(R.id.rl_fullscreen_voice)).getText().toString());
        android.media.audiofx.LoudnessEnhancer boost = ReflectionHelpers.getField(screen, "loudnessEnhancer");
        assertTrue(boost.getEnabled());

        // seek by the bar: drop the thumb at 3/4 of the bar
        SimpleMediaControllerEXO bar = view(R.id.full_screen_bar);
        bar.show();
        shadowOf(Looper.getMainLooper()).idle();
        // Starting and ending the drag at the same point drops the thumb at 3/4 of the bar. The
        // progress must land between 1.5 s and 3 s, and the player must sit exactly at the dropped
        // value.
        drag(bar.getSeekBar(), 0.75f, 0.75f);
        int dropped = bar.getSeekBar().getProgress();
        assertTrue(dropped > 1500 && dropped < 3000);
        assertEquals(dropped, player.getCurrentPosition());

        // seek by a horizontal drag on the picture: half the width = half the time left (3 s -> 1 s)
        player.seekTo(0);
        drag(view(R.id.full_screen_root), 0.1f, 0.6f);
        assertEquals(1000, player.getCurrentPosition());

        // closing keeps the position; the next opening of this url starts there
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        // Destroying the screen after back clears the bar's positionTimer and keeps the position
        // of 1000 ms under the MP4 address for the next opening.
        ctrl.pause().stop().destroy();
        assertNull(ReflectionHelpers.getField(bar, "positionTimer")); // the bar's timer ends with the screen
        assertEquals(1000, PrefUtils.getInt(mp4, -1, screen));
        open("opendownloadVideo", new JSONArray().put(mp4).put("视频"));
        assertEquals(1000, player.getCurrentPosition(), 100);
    }

    @Test
    public void orientationToggleLockBarsHidingAfterFiveSecondsAndClarity() throws Exception {
        open("opendownloadVideo", new JSONArray().put(hls).put("横屏"));
        until(() -> player.getPlaybackState() == Player.STATE_READY);
        click(R.id.btn_play_ly); // pause, so the short clip does not end meanwhile
        click(R.id.ibtn_screen_control);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        // Requesting landscape only records the orientation, so the test applies the landscape
        // configuration itself and sends the change to the screen.
        RuntimeEnvironment.setQualifiers("+land");
        ctrl.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        // The lock, speed and clarity controls are shown in landscape.
        assertEquals(View.VISIBLE, view(R.id.full_screen_lock).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rl_fullscreen_speed).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rl_fullscreen_clarity).getVisibility());

        click(R.id.full_screen_lock);
        assertEquals(View.GONE, view(R.id.full_screen_header).getVisibility());
        assertEquals(View.GONE, view(R.id.full_screen_bar).getVisibility());
        // playback that becomes ready again (after a seek) keeps the lock on the orientation
        player.seekTo(0); // from the start, so the clip does not run out before the clarity switch below
        until(() -> player.getPlaybackState() == Player.STATE_READY);
        // While locked, the screen's ScreenSwitchUtils stays unregistered even after playback
        // becomes ready again.
        assertFalse(ReflectionHelpers.<ScreenSwitchUtils>getField(screen, "screenSwitchUtils").getRegistered());
        click(R.id.full_screen_lock);
        assertEquals(View.VISIBLE, view(R.id.full_screen_header).getVisibility());

        // a tap hides the bars, the next shows them again, 5 s later they go
        drag(view(R.id.full_screen_root), 0.5f, 0.5f);
        assertEquals(View.GONE, view(R.id.full_screen_bar).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        drag(view(R.id.full_screen_root), 0.5f, 0.5f);
        assertEquals(View.VISIBLE, view(R.id.full_screen_bar).getVisibility());
        // The test sleeps just over five seconds of real time rather than moving the looper clock,
        // then idles so that whatever was posted in that time hides the bar and header.
        Thread.sleep(5300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view(R.id.full_screen_bar).getVisibility());
        assertEquals(View.GONE, view(R.id.full_screen_header).getVisibility());

        // clarity: the HLS variants by bitrate
        click(R.id.rl_fullscreen_clarity);
        android.widget.ListView list = popup().findViewById(R.id.pop_clarity_list);
        // The variants are listed by ascending bitrate: "流畅" first and "标清" second.
        assertEquals("流畅", list.getAdapter().getItem(0));
        assertEquals("标清", list.getAdapter().getItem(1));
        // Chooses position 1 with no row view. The player's video track becomes 1 and the
        // "clarity" preference is saved as 1.
        list.performItemClick(null, 1, 1);
        assertEquals(1, player.getVideoTrack());
        assertEquals(1, PrefUtils.getInt("clarity", -1, screen));
        // the player switches to the 800 kbit/s variant and plays it
        click(R.id.btn_play_ly);
        // Playing again must reach a video format of 800000 bit/s, the second variant.
        until(() -> player.isPlaying() && player.getCurrentMediaPlayer().getVideoFormat() != null
                && player.getCurrentMediaPlayer().getVideoFormat().bitrate == 800000);

        // back in landscape returns to portrait
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        // In landscape, back only requests portrait and leaves the screen open.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertFalse(screen.isFinishing());

        // reopened, the player starts on the chosen clarity (it picks 400 kbit/s by itself)
        ctrl.pause().stop().destroy();
        open("opendownloadVideo", new JSONArray().put(hls).put("横屏"));
        until(() -> player.isPlaying() && player.getCurrentMediaPlayer().getVideoFormat() != null
                && player.getCurrentMediaPlayer().getVideoFormat().bitrate == 800000);
        // The reopened screen labels the clarity button with the saved choice "标清".
        assertEquals("标清", ((TextView) view(R.id.rl_fullscreen_clarity)).getText().toString());
    }

    @Test
    public void opentaskReplacesTheOpenPlayerAndKeepsSeeksWithinWhatWasWatched() throws Exception {
        open("opendownloadVideo", new JSONArray().put(mp4).put("视频"));
        FullScreenActivity first = screen;
        // The opentask arguments are a course id, the video address and a title. Opening it must
        // finish the screen still open.
        open("opentask", new JSONArray().put("C100").put(hls).put("任务视频"));
        assertTrue(first.isFinishing()); // one player screen at a time
        assertFalse(screen.isFinishing());
        SimpleMediaControllerEXO bar = view(R.id.full_screen_bar);
        // getMaxDragPrecent holds the watched limit in milliseconds, and the test waits until both
        // it and the position pass 2 s.
        until(() -> player.getCurrentPosition() > 2000 && bar.getSeekBar().getMaxDragPrecent() > 2000);
        click(R.id.btn_play_ly);
        int watched = bar.getSeekBar().getMaxDragPrecent();
        // A drag towards 95% of the bar is held at the watched limit, for both the bar's progress
        // and the player.
        drag(bar.getSeekBar(), 0.2f, 0.95f);
        assertEquals(watched, bar.getSeekBar().getProgress());
        assertEquals(watched, player.getCurrentPosition());
        player.seekTo(0);
        drag(view(R.id.full_screen_root), 0.05f, 0.95f);
        // A picture drag towards the far end is held at the watched limit rounded down to whole
        // seconds. For example, 2345 ms watched gives 2000.
        assertEquals(watched / 1000 * 1000, player.getCurrentPosition());
        // a later long press does not seek back to that drag's target
        player.seekTo(0);
        View root = view(R.id.full_screen_root);
        long down = SystemClock.uptimeMillis();
        // A press held for one second in the same spot and then released. It must leave the
        // position at 0 rather than repeat the earlier drag's seek.
        touch(root, MotionEvent.ACTION_DOWN, root.getWidth() * 0.5f, root.getHeight() * 0.3f, down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(root, MotionEvent.ACTION_UP, root.getWidth() * 0.5f, root.getHeight() * 0.3f, down);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void onMobileDataTheWarningHoldsPlaybackUntilConfirmed() throws Exception {
        // The network is set to mobile before the screen opens.
        TestHost.network(ConnectivityManager.TYPE_MOBILE);
        open("opendownloadVideo", new JSONArray().put(mp4).put("流量"));
        // Gives the screen 300 ms of looper time to show its warning, which holds playback with
        // playWhenReady still false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        android.app.Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertFalse(player.getPlayWhenReady());

        // Confirming closes the warning, starts playback of the same address, and stores true
        // under "isNext".
        warning.findViewById(R.id.dialog_custom_tv_ok).performClick();
        assertFalse(warning.isShowing());
        assertTrue(player.getPlayWhenReady());
        assertEquals(mp4, player.getVideoUrl());
        assertTrue(PrefUtils.getBoolean("isNext", false, screen));
    }
}
