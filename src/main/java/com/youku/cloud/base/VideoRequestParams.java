package com.youku.cloud.base;

/**
 * A download's request for video info: the video and the quality asked for.
 */
public class VideoRequestParams extends TaskInfo {
    public int vidoQuality;
}
