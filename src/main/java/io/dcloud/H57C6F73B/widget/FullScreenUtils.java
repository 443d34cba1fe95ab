/*
 * Switches the window in and out of sticky immersive mode by changing the decor view's system UI
 * flags.
 */
package io.dcloud.H57C6F73B.widget;

import android.app.Activity;
import android.view.View;

public class FullScreenUtils {

    /** Toggles the immersive mode: navigation and status bars hidden until swiped back in. */
    public static void toggleHideyBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // XOR flips each flag, so two calls restore the original flags, and any other flags are
        // left as they were.
        flags ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        flags ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decor.setSystemUiVisibility(flags);
    }
}
