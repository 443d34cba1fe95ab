/*
 * Drives a player screen's orientation. start enables an OrientationEventListener whose readings
 * go to onSensor, which requests portrait or landscape as the device turns. toggleScreen flips the
 * orientation on demand. Both paths update isPortrait, and isClickSwitch makes the sensor wait
 * after a manual flip. stop disables the listener, and start can enable it again.
 */
package io.dcloud.H57C6F73B.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Follows the device orientation (sensor) for a player screen, and switches it on request. The
 * screen's onConfigurationChanged reads isPortrait() to lay itself out.
 */
public class ScreenSwitchUtils {
    private Activity activity;
    private OrientationEventListener listener;
    private boolean isPortrait = true;
    // After a manual switch the sensor is ignored until the device is turned the same way.
    private boolean isClickSwitch = false;
    private boolean registered = false;

    public static ScreenSwitchUtils init(Activity activity) {
        return new ScreenSwitchUtils(activity);
    }

    private ScreenSwitchUtils(Activity activity) {
        this.activity = activity;
    }

    /** Starts following the sensor for this activity. */
    public void start(Activity activity) {
        // The activity given here replaces the one from init and receives all later orientation
        // requests.
        this.activity = activity;
        if (listener == null) {
            // Created once, on the application context, and reused by later start calls.
            listener = new OrientationEventListener(activity.getApplicationContext()) {
                @Override
                public void onOrientationChanged(int degrees) {
                    onSensor(degrees);
                }
            };
        }
        listener.enable();
        registered = true;
    }

    public void stop() {
        if (listener != null) {
            listener.disable();
        }
        registered = false;
    }

    public boolean getRegistered() {
        return registered;
    }

    public boolean isPortrait() {
        return isPortrait;
    }

    /** Switches portrait <-> landscape. */
    public void toggleScreen() {
        isClickSwitch = true;
        isPortrait = !isPortrait;
        // A manual switch to landscape always uses normal landscape, never reverse.
        activity.setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void onSensor(int degrees) {
        if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        // The exact angles 45, 135, 225 and 315 fall in neither zone and are ignored. Upside down,
        // between 135 and 225, counts as portrait.
        boolean portrait = degrees > 315 || degrees < 45 || (degrees > 135 && degrees < 225);
        boolean landscape = (degrees > 45 && degrees < 135) || (degrees > 225 && degrees < 315);
        if (!portrait && !landscape) {
            return;
        }
        if (isClickSwitch) {
            // After a manual flip, readings are skipped until one matches the chosen orientation.
            // That reading clears the flag and is skipped as well. For example, a switch to
            // landscape while the device is held upright waits until it is turned sideways.
            if (portrait == isPortrait) {
                isClickSwitch = false;
            }
            return;
        }
        if (portrait && !isPortrait) {
            isPortrait = true;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (landscape && isPortrait) {
            isPortrait = false;
            // Readings above 225 give normal landscape; readings from 45 to 135 give reverse
            // landscape.
            activity.setRequestedOrientation(degrees > 225 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }
}
