package com.youku.cloud.download;

import android.os.Handler;
import android.os.Looper;

import com.youku.cloud.base.InfoStatLoader;
import com.youku.upsplayer.connect.ConnectStat;
import com.youku.upsplayer.module.VideoInfo;

/**
 * Takes UPS's answer off the main thread and hands its outcome to the listener on it.
 */
class DownLoadInfoGettor$2 implements InfoStatLoader.Callback
{
	final DownInfoFetcher this$0;
	final InfoListener listener;

	DownLoadInfoGettor$2(DownInfoFetcher fetcher, InfoListener infoListener)
	{
		this$0 = fetcher;
		listener = infoListener;
	}

	@Override
	public void onResult(VideoInfo videoInfo, ConnectStat connectStat)
	{
		Runnable outcome;
		if (connectStat == null || !connectStat.success)
			outcome = new DownLoadInfoGettor$2$4(this);
		else if (videoInfo == null)
			outcome = new DownLoadInfoGettor$2$5(this);
		else if (videoInfo.getError() != null)
			outcome = new DownLoadInfoGettor$2$1(this, videoInfo);
		else if (videoInfo.getTrial() != null)
			// only a trial of a paid video is playable here
			outcome = new DownLoadInfoGettor$2$2(this);
		else
			outcome = new DownLoadInfoGettor$2$3(this, videoInfo, connectStat);
		new Handler(Looper.getMainLooper()).post(outcome);
	}
}
