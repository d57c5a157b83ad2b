package com.youku.playerservice.data;

import com.youku.playerservice.PlayerParams;

/**
 * The video info of one play request, filled from the UPS answer.
 */
public class SdkVideoInfo extends VideoPlayInfo {
    public SdkVideoInfo(PlayerParams params) {
        super(params);
    }
}
