package com.youku.cloud.download;

import com.youku.upsplayer.module.StatInfo;
import com.youku.upsplayer.module.VideoInfo;

/**
 * The outcome of fetching a video's download info, on the main thread.
 */
interface InfoListener
{
	void onError(int code, String message);

	void onVideoInfo(VideoInfo videoInfo, StatInfo statInfo);
}
