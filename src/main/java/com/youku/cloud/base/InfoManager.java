package com.youku.cloud.base;

import com.youku.cloud.module.PlayerCustomInfo;
import com.youku.cloud.utils.PlayerCustomCallback;

/**
 * Runs the custom.json check of a video (ConfigFetchTask) and hands its answer to the callback on
 * the main thread.
 */
public class InfoManager {

    interface Listener {
        void onSuccess(PlayerCustomInfo info);

        void onFailure();
    }

    // the video and its password, as buildCustomUrl takes them
    String vid;
    String password;
    Listener listener;

    public void fetch(String vid, String password, final PlayerCustomCallback callback) {
        this.vid = vid;
        this.password = password;
        listener = new Listener() {
            @Override
            public void onSuccess(PlayerCustomInfo info) {
                callback.onResponse(info);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        };
        new ConfigFetchTask(this).execute();
    }
}
