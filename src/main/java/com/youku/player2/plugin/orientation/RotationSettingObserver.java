/*
 * Keeps the device orientation helper of a ScreenOrientationControlImp in step with the activity
 * when the auto-rotation system setting changes. The owner registers this observer on that
 * setting's URI. Each change reads the activity's requested orientation and passes the matching
 * DeviceOrientation to the owner's helper.
 */
package com.youku.player2.plugin.orientation;

import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.os.Handler;

class RotationSettingObserver extends ContentObserver {

    /**
     * Owner whose activity and orientationHelper fields are read on every change.
     */
    final ScreenOrientationControlImp owner;

    RotationSettingObserver(ScreenOrientationControlImp owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        DeviceOrientationHelper.DeviceOrientation newOrientation = DeviceOrientationHelper.DeviceOrientation.ORIENTATION_PORTRAIT;
        // Skipped when the helper is absent or the activity is finishing. A requested value not
        // matched below, such as unspecified or sensor, keeps the portrait default.
        if ((owner.orientationHelper != null) && !owner.activity.isFinishing()) {
            switch (owner.activity.getRequestedOrientation()) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                    newOrientation = DeviceOrientationHelper.DeviceOrientation.ORIENTATION_LANDSCAPE;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                    newOrientation = DeviceOrientationHelper.DeviceOrientation.ORIENTATION_PORTRAIT;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    newOrientation = DeviceOrientationHelper.DeviceOrientation.ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    newOrientation = DeviceOrientationHelper.DeviceOrientation.ORIENTATION_REVERSE_PORTRAIT;
                    break;
            }
            owner.orientationHelper.setOrientation(newOrientation);
        }
    }
}
