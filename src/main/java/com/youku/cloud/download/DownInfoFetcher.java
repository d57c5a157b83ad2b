/*
 * Runs the info fetch for a download task in two stages and looks up cached download records. The
 * first stage goes through InfoManager with a VideoCheckCallback that holds this fetcher, the
 * listener and the task. The second stage loads stat-backed info through InfoStatLoader and
 * reports to a DownInfoResultCallback.
 */
package com.youku.cloud.download;

import com.youku.cloud.base.InfoManager;
import com.youku.cloud.base.InfoStatLoader;
import com.youku.cloud.base.TaskInfo;
import com.youku.cloud.utils.AppInfo;
import com.youku.download.CacheUtil;
import com.youku.download.InnerDownInfo;

import java.util.Iterator;
import java.util.List;

public class DownInfoFetcher
{
	/**
	 * First the custom check: VideoCheckCallback runs it and then calls
	 * fetchDownInfoWithStat.
	 */
	public void fetchDownInfo(TaskInfo taskinfo, InfoListener downloadlistener)
	{
		new InfoManager().fetch(taskinfo.vid, taskinfo.password, new VideoCheckCallback(this, downloadlistener, taskinfo));
	}

	/**
	 * Package-private so VideoCheckCallback can continue the flow once the custom check passes;
	 * the task it receives may have had its password cleared by that check.
	 */
	final void fetchDownInfoWithStat(TaskInfo taskinfo, InfoListener downloadlistener)
	{
		InfoStatLoader.load(taskinfo.vid, taskinfo.password, new DownInfoResultCallback(this, downloadlistener));
	}

	/**
	 * Reads the cached list stored under "downinfo" and returns the first entry whose vid matches.
	 * Returns null when nothing is cached or no entry matches, including when vid is null.
	 */
	public static InnerDownInfo findInnerDownInfo(String vid)
	{
		Object obj = CacheUtil.readObject("downinfo", AppInfo.getContext());
		if (obj != null)
		{
			Iterator iterator = ((List) obj).iterator();
			while (iterator.hasNext())
			{
				InnerDownInfo innerdowninfo = (InnerDownInfo) iterator.next();
				if (innerdowninfo.getVid().equals(vid))
					return innerdowninfo;
			}
		}
		return null;
	}
}
