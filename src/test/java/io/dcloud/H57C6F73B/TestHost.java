/*
 * Sets up what the app expects of a device under Robolectric, and acts as the IWebview the
 * x5webview plug-in talks to. The first server() call starts one static CourseServer and points
 * sys.root at it. Each constructor run starts the services the app queued, puts the device on
 * Wi-Fi, registers a video decoder, records every Activity created so closeScreens() can destroy
 * it, and resets the fast-click timestamp. call() invokes plug-in methods by reflection, and
 * evalJS collects every script, so tests read the plug-in's answers from js.
 */
package io.dcloud.H57C6F73B;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import io.dcloud.H57C6F73B.x5video.x5webview;
import io.dcloud.common.DHInterface.IWebview;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import stubserver.CourseServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test-side host: the stand-in backend on loopback, a host Activity with an IWebview over it
 * that records what the plug-in sends to the web layer, and the plug-in called as the runtime
 * calls it. Like a device, it runs the services the app starts, is on Wi-Fi and tells the app of
 * a network change.
 */
public class TestHost implements IWebview {
    /**
     * Shared by every test in the JVM: it is started once and never stopped here.
     */
    private static CourseServer server;
    /**
     * Filled by the lifecycle callback each constructor registers. It is static so that the static
     * closeScreens() can reach every screen created since the last clear.
     */
    private static final List<Activity> screens = new ArrayList<>();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Every script passed to evalJS, in order; tests treat the last entry as the plug-in's latest
     * answer.
     */
    public final List<String> js = new ArrayList<>();

    /** Starts the stand-in backend once and points the app at it. */
    public static CourseServer server() {
        if (server == null) {
            try {
                // Port 0 lets the operating system pick a free port, so the real address comes
                // only from server.root().
                server = CourseServer.start(0);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            // Only set when absent, so a root chosen beforehand is kept.
            if (System.getProperty("sys.root") == null) {
                System.setProperty("sys.root", server.root());
            }
        }
        return server;
    }

    public TestHost() {
        server();
        Intent service; // APPAplication's local file server: a device creates and starts it
        // Robolectric only records startService calls. This loop drains them and builds each named
        // service, then creates it and gives it one start command with flags 0 and start id 1. A
        // service class that cannot be loaded fails setup as an AssertionError.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        network(ConnectivityManager.TYPE_WIFI);
        videoDecoder();
        // A callback is added by every TestHost built. If two are built against one Application,
        // an Activity can be listed twice; the isDestroyed check in closeScreens() keeps it from
        // being destroyed twice.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle state) { screens.add(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            public void onActivityDestroyed(Activity a) { }
        });
        try { // the app's statics outlive a test, Robolectric's clock starts again with each
            java.lang.reflect.Field last = io.dcloud.H57C6F73B.utils.FastClick.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // Half of Long.MIN_VALUE leaves room for any non-negative time minus this value to
            // stay within long range. Subtracting Long.MIN_VALUE itself from a positive time would
            // overflow.
            last.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A stand-in H.264 decoder, as a device has one: registered with Robolectric's codec list, it
     * passes each access unit through unchanged, so the player selects video tracks and plays them.
     */
    private static void videoDecoder() {
        // The format carries only the MIME type. The High profile at level 5.2 and the flexible
        // YUV 420 colour format are what the codec list then advertises for it.
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        // The name must match the one registered above. Input and output buffers are both 200,000
        // bytes, and the callback copies each input buffer to the output unchanged.
        ShadowMediaCodec.addDecoder("host.avc.decoder", new ShadowMediaCodec.CodecConfig(200_000, 200_000, (in, out) -> out.put(in)));
    }

    /**
     * Closes the screens a test left open or only finished (call it @After), so their players and
     * timers stop: under Robolectric finish() alone does not destroy a screen.
     */
    public static void closeScreens() {
        // Screens already destroyed are skipped. The list is then cleared so the next test starts
        // with none recorded.
        for (Activity open : screens) {
            if (!open.isDestroyed()) {
                ReflectionHelpers.callInstanceMethod(open, "performDestroy");
            }
        }
        screens.clear();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void evalJS(String script) {
        js.add(script);
    }

    /** Calls a plug-in method as the runtime does: [callbackId, JSON array as a string]. */
    public Intent call(String method, JSONArray args) throws Exception {
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1)); // past the fast-click window
        // Rebuilds the runtime's argument shape: a caller's [1,2] becomes ["cb","[1,2]"]. The
        // method is looked up by name with (IWebview, JSONArray) parameters, so an unknown name
        // throws NoSuchMethodException. A new x5webview is made for each call.
        x5webview.class.getMethod(method, IWebview.class, JSONArray.class)
                .invoke(new x5webview(), this, new JSONArray().put("cb").put(args.toString()));
        // The next Intent the host activity started, or null when the call started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Puts the device on a network (ConnectivityManager.TYPE_*) and broadcasts the change, as the system does. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports the given type as connected and available, with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast before network() returns, so receivers
        // have already run when the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The timeout uses wall-clock time, not Robolectric's clock, so the 10-second limit holds
        // even while tests advance the shadow clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep lets background threads make progress between looper passes.
            Thread.sleep(20);
        }
        // A last idle runs whatever the work that satisfied the condition posted. With () -> true,
        // the whole call amounts to one idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves what the screen shows as a PNG (needs @GraphicsMode(NATIVE)). */
    public static void shot(Activity activity, String file) throws Exception {
        View v = activity.getWindow().getDecorView();
        // Math.max(1, …) keeps the bitmap at least 1 by 1, because createBitmap rejects a zero
        // width or height, as a view not yet laid out would have.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file)) {
            // PNG is lossless, so quality 100 does not change the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
