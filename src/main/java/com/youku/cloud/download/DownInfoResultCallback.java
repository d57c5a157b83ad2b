package com.youku.cloud.download;

import android.os.Handler;
import android.os.Looper;

import com.youku.cloud.base.InfoStatLoader;
import com.youku.upsplayer.connect.ConnectStat;
import com.youku.upsplayer.module.VideoInfo;

/**
 * Takes UPS's answer off the main thread and hands its outcome to the listener on it.
 */
class DownInfoResultCallback implements InfoStatLoader.Callback
{
	final DownInfoFetcher fetcher;
	final InfoListener listener;

	DownInfoResultCallback(DownInfoFetcher fetcher, InfoListener infoListener)
	{
		this.fetcher = fetcher;
		listener = infoListener;
	}

	@Override
	public void onResult(VideoInfo videoInfo, ConnectStat connectStat)
	{
		Runnable outcome;
		if (connectStat == null || !connectStat.success)
			outcome = new ConnectFailedTask(this);
		else if (videoInfo == null)
			outcome = new EmptyVideoInfoTask(this);
		else if (videoInfo.getError() != null)
			outcome = new UpsErrorTask(this, videoInfo);
		else if (videoInfo.getTrial() != null)
			// only a trial of a paid video is playable here
			outcome = new PaidVideoErrorTask(this);
		else
			outcome = new VideoInfoTask(this, videoInfo, connectStat);
		new Handler(Looper.getMainLooper()).post(outcome);
	}
}
