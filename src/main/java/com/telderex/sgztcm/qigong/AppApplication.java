/*
 * Sets up process-wide services when the app starts. It keeps the instance in a static field,
 * starts and configures the Youku player with the client id and secret, then initialises
 * SharedManager. On low memory it asks the runtime for a garbage collection.
 */
package com.telderex.sgztcm.qigong;

import android.app.Application;

import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.youku.cloud.player.PlayerApplication;
import com.youku.cloud.player.YoukuProfile;

public class AppApplication extends Application {

    private static final String TAG = AppApplication.class.getName();
    public static AppApplication app;
    public static final String CLIENT_ID_WITH_AD = "YOUR_YOUKU_CLIENT_ID";
    public static final String CLIENT_SECRET_WITH_AD = "YOUR_YOUKU_CLIENT_SECRET";

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        new PlayerApplication(this);
        PlayerApplication.init();
        //播放器相关
        YoukuProfile.config(CLIENT_ID_WITH_AD, CLIENT_SECRET_WITH_AD);

        SharedManager.init(app);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }
}
