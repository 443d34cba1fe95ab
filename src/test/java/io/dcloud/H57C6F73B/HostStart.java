/*
 * A Robolectric test that drives one plug-in call through TestHost and prints the result. The
 * configuration fixes a 360 × 640 dp xhdpi screen, and native graphics mode lets the screenshot
 * render real pixels.
 */
package io.dcloud.H57C6F73B;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the DCloud host's part and no more. It makes a host Activity with an IWebview
 * over it, calls the plug-in method named by -Dcall with the JSON array given by -Darg, prints
 * the callback, builds the screen that the call started, prints what it shows and saves a
 * screenshot to target/start.png. See README for the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HostStart {
    @Test
    public void start() throws Exception {
        TestHost host = new TestHost();
        // Prints the backend root given by the sys.root property.
        System.out.println("backend: " + System.getProperty("sys.root"));
        // Without properties, it calls openMyDownloadVideo with an empty argument array.
        Intent started = host.call(System.getProperty("call", "openMyDownloadVideo"),
                new JSONArray(System.getProperty("arg", "[]")));
        TestHost.waitFor(() -> true);
        // This first pass shows the messages sent to the web layer before any screen was built.
        for (String js : host.js) {
            System.out.println("web layer <- " + js);
        }
        // A call that starts no activity ends the run here.
        if (started == null) {
            System.out.println("no screen started");
            return;
        }
        // The activity class is resolved from the intent's component, and setup drives it through
        // create, start and resume.
        Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
        // Runs for the "wait" property, 3000 ms by default. Each step advances the main looper by
        // 100 ms and also sleeps 100 ms of real time, so posted delays fire and background threads
        // get time to run.
        for (long end = System.currentTimeMillis() + Long.getLong("wait", 3000); System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the screen's clock runs too
            Thread.sleep(100);
        }
        System.out.println("screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
        // Only the most recent dialog is checked, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog on top:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        // Printed again so that messages sent by the screen itself are included.
        for (String js : host.js) {
            System.out.println("web layer <- " + js);
        }
        TestHost.shot(screen, "target/start.png");
        System.out.println("screenshot: target/start.png");
    }

    private static void print(View view, String indent) {
        // Skipping non-visible views also skips their whole subtree. The indent is passed
        // unchanged, so the output is a flat list of non-empty texts with line breaks turned into
        // spaces.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
