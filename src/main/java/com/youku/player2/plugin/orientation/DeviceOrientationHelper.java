package com.youku.player2.plugin.orientation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Follows the device's orientation sensor while enabled. When the device turns to another side
 * than the one shown, the screen control is asked to follow: landscape and reverse landscape go
 * full screen, portrait goes back.
 */
public class DeviceOrientationHelper extends OrientationEventListener {

    public enum DeviceOrientation {
        ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE, ORIENTATION_REVERSE_LANDSCAPE, ORIENTATION_REVERSE_PORTRAIT
    }

    private final Activity activity;
    private final ScreenOrientationControl control;
    private DeviceOrientation orientation = DeviceOrientation.ORIENTATION_PORTRAIT;
    /** Set when the shown orientation changed and its layout is still to come. */
    boolean pendingUpdate;

    public DeviceOrientationHelper(Activity activity, ScreenOrientationControl control) {
        super(activity);
        this.activity = activity;
        this.control = control;
    }

    public void setOrientation(DeviceOrientation orientation) {
        this.orientation = orientation;
    }

    /** Takes the side the activity now asks for as the one shown. */
    public void updateOrientation() {
        switch (activity.getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                orientation = DeviceOrientation.ORIENTATION_LANDSCAPE;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                orientation = DeviceOrientation.ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                orientation = DeviceOrientation.ORIENTATION_PORTRAIT;
                break;
        }
        pendingUpdate = true;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        DeviceOrientation now;
        if (degrees >= 315 || degrees < 45) {
            now = DeviceOrientation.ORIENTATION_PORTRAIT;
        } else if (degrees < 135) {
            now = DeviceOrientation.ORIENTATION_REVERSE_LANDSCAPE;
        } else if (degrees < 225) {
            now = DeviceOrientation.ORIENTATION_REVERSE_PORTRAIT;
        } else {
            now = DeviceOrientation.ORIENTATION_LANDSCAPE;
        }
        if (now == orientation || now == DeviceOrientation.ORIENTATION_REVERSE_PORTRAIT) {
            control.onOrientationIdle();
            return;
        }
        orientation = now;
        pendingUpdate = true;
        if (now == DeviceOrientation.ORIENTATION_LANDSCAPE) {
            control.scheduleFullScreenUpdate();
        } else if (now == DeviceOrientation.ORIENTATION_REVERSE_LANDSCAPE) {
            control.scheduleReverseUpdate();
        } else {
            control.schedulePortraitUpdate();
        }
    }
}
