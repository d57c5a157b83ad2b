/*
 * Receives download engine events, updates the matching DownInfo held by the manager and forwards
 * each event to the manager's listener when one is set. Cancel, error and timeout mark the record
 * stopped and not operating; start clears the stop flag; finish marks it done at full progress.
 * Only finish and prepare persist state through manager.save, so progress updates stay in memory
 * until then. URL-expiry and segment events are ignored.
 */
package com.youku.cloud.download;

import com.youku.cloud.utils.ValidateUtil;
import com.youku.download.DownInfo;
import com.youku.download.DownloadListener;

class DownLoadManagerListener implements DownloadListener
{
	final DownLoadManager manager;

	DownLoadManagerListener(DownLoadManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void onCancelled(String vid)
	{
		// When getDownInfoByVid gives a record that fails ValidateUtil.isValid, the state is left
		// untouched but the listener is still notified.
		DownInfo downinfo = manager.getDownInfoByVid(vid);
		if(ValidateUtil.isValid(downinfo))
		{
			downinfo.setOperating(false);
			downinfo.setIsstop(true);
		}
		if(manager.listener != null)
			manager.listener.onCancelled(vid);
	}

	@Override
	public void onError(String vid, int code, Exception exception)
	{
		DownInfo downinfo = manager.getDownInfoByVid(vid);
		if(ValidateUtil.isValid(downinfo))
		{
			downinfo.setOperating(false);
			downinfo.setIsstop(true);
		}
		if(manager.listener != null)
			manager.listener.onError(vid, code, exception);
	}

	@Override
	public void onFinished(String vid)
	{
		DownInfo downinfo = manager.getDownInfoByVid(vid);
		if(ValidateUtil.isValid(downinfo))
		{
			downinfo.setOperating(false);
			downinfo.setDone(true);
			downinfo.setProgress(1.0D);
			downinfo.setSpeed(0.0D);
			// The total seconds come from writePlaylist on the task, which runs before save so the
			// stored record includes them.
			downinfo.setTotalSec(downinfo.getDownLoadTask().writePlaylist());
			manager.save();
		}
		if(manager.listener != null)
			manager.listener.onFinshed(vid);
	}

	@Override
	public void onUrlExpired(String vid)
	{
	}

	@Override
	public void onPrepared(String vid)
	{
		// Unlike the other events, the listener hears onPrepared only when a valid record exists,
		// since it reports that record's size, duration and quality.
		DownInfo downinfo = manager.getDownInfoByVid(vid);
		if(ValidateUtil.isValid(downinfo))
		{
			if(manager.listener != null)
				manager.listener.onPrepared(vid,downinfo.getTotalByte(),downinfo.getTotalSec(),downinfo.getVideoQuality());
			// With autoStart set, downloading begins right after preparation without a separate
			// start call.
			if(manager.autoStart && ValidateUtil.isValid(downinfo.getDownLoadTask()))
				downinfo.getDownLoadTask().startDownload();
			manager.save();
		}
	}

	@Override
	public void onProgress(String vid, double progress, double speed)
	{
		DownInfo downinfo = manager.getDownInfoByVid(vid);
		if(ValidateUtil.isValid(downinfo))
		{
			downinfo.setProgress(progress);
			downinfo.setSpeed(speed);
		}
		if(manager.listener != null)
			manager.listener.onProgress(vid, progress, speed);
	}

	@Override
	public void onSegment(String vid, int currentSeg, int totalSeg, long bytesize)
	{
	}

	@Override
	public void onStart(String vid)
	{
		DownInfo downinfo = manager.getDownInfoByVid(vid);
		if(ValidateUtil.isValid(downinfo))
		{
			// operating is cleared on start as well, so it is false after every handled event
			// except prepare and progress, which leave it as it is.
			downinfo.setOperating(false);
			downinfo.setIsstop(false);
		}
		if(manager.listener != null)
			manager.listener.onStart(vid);
	}

	@Override
	public void onTimeout(String vid)
	{
		DownInfo downinfo = manager.getDownInfoByVid(vid);
		if(ValidateUtil.isValid(downinfo))
		{
			downinfo.setOperating(false);
			downinfo.setIsstop(true);
		}
		if(manager.listener != null)
			manager.listener.onTimeout(vid);
	}
}
