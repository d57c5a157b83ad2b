/*
 * Builds a new UpsClient on each call, setting its retry timeouts, UPS domain, the app's user
 * agent and the profile's client id. It then requests the video info for the vid and password.
 * UpsClient's answer is repackaged into a ConnectStat, whose success flag only says a response
 * came back, and handed to Callback with the video info.
 */
package com.youku.cloud.base;

import com.youku.cloud.player.YoukuProfile;
import com.youku.cloud.utils.AppInfo;
import com.youku.upsplayer.UpsClient;
import com.youku.upsplayer.connect.ConnectStat;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.request.UpsOptions;
import com.youku.upsplayer.response.UpsResponse;

/**
 * Asks UPS for a video's info (streams and segments) with the password, off the main thread.
 */
public class InfoStatLoader {

    public interface Callback {
        /** videoInfo is null when the answer has none; connectStat.success is false when none came. */
        void onResult(VideoInfo videoInfo, ConnectStat connectStat);
    }

    static final String UPS_HOST = "https://ups.example";

    public static void load(String vid, String password, final Callback callback) {
        UpsClient client = new UpsClient(AppInfo.getContext(), new UpsClient.Config() {
            @Override
            public int[] getRetryTimeouts() {
                // Two timeouts, 15000 ms and then 30000 ms, handed to UpsClient as its retry
                // schedule.
                return new int[]{15000, 30000};
            }

            @Override
            public String buildUrl(String url, String vid) {
                // Returns the URL unchanged; vid adds nothing to it.
                return url;
            }
        });
        client.setUpsDomain(UPS_HOST);
        client.setUserAgent(AppInfo.userAgent);
        UpsOptions options = new UpsOptions();
        options.clientId = YoukuProfile.clientId;
        client.requestVideoInfo(YoukuUrls.buildUpsParams(vid, password), null, options, new UpsClient.Callback() {
            @Override
            public void onResult(VideoInfo videoInfo, UpsResponse response) {
                ConnectStat stat = new ConnectStat();
                // True whenever any response arrived, even one whose videoInfo carries an error;
                // DownInfoResultCallback checks that case separately.
                stat.success = response != null;
                stat.statInfo = response == null ? null : response.statsInfo;
                callback.onResult(videoInfo, stat);
            }
        });
    }
}
