package com.youku.playerservice.data.request;

import com.youku.playerservice.data.SdkVideoInfo;

/**
 * The outcome of fetching a video's URLs: from UPS, or at once for a local (URL) play.
 */
public interface VideoUrlCallback extends UpsRequest {
    void onLocalPlay(SdkVideoInfo info);
}
