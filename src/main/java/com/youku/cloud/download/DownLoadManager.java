package com.youku.cloud.download;

import com.youku.cloud.utils.AppInfo;
import com.youku.cloud.utils.HashUtils;
import com.youku.download.BaseDownloader;
import com.youku.download.CacheUtil;
import com.youku.download.DownInfo;
import com.youku.download.InnerDownInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads videos for offline playing. Each video's DownInfo follows its events
 * (DownLoadManagerListener) and is saved under "downinfo", where a new manager and
 * DownInfoFetcher.findInnerDownInfo find it again. With autoStart a download starts as soon as its
 * segments are known.
 */
public class DownLoadManager
{
	/** What the manager reports, on the main thread; each method does nothing unless overridden. */
	public interface Listener
	{
		default void onPrepared(String vid, long totalByte, int totalSec, int videoQuality) {}

		default void onStart(String vid) {}

		default void onProgress(String vid, double progress, double speed) {}

		default void onFinshed(String vid) {}

		default void onCancelled(String vid) {}

		default void onError(String vid, int code, Exception exception) {}

		default void onTimeout(String vid) {}
	}

	public Listener listener;
	public boolean autoStart = true;
	private final List<DownInfo> downInfos = new ArrayList<DownInfo>();
	private final DownLoadManagerListener downloadListener = new DownLoadManagerListener(this);

	public DownLoadManager()
	{
		Object saved = CacheUtil.readObject("downinfo", AppInfo.getContext());
		if (saved != null)
			for (Object downinfo : (List) saved)
				downInfos.add((DownInfo) downinfo);
	}

	/**
	 * Adds a video (password "" when it has none) and starts it. Its segment files and playlist
	 * go to a folder of its own under the app's files.
	 */
	public DownInfo addDownload(String vid, String password, int videoQuality)
	{
		DownInfo downinfo = getDownInfoByVid(vid);
		if (downinfo == null)
		{
			File dir = new File(AppInfo.getContext().getFilesDir(), "offline/" + HashUtils.md5(vid));
			downinfo = new DownInfo(vid, password, videoQuality, dir.getPath() + "/");
			downInfos.add(downinfo);
		}
		else if (downinfo.getDownLoadItems() == null)
		{
			// not prepared yet: the new call's password and quality stand
			downinfo.setPassword(password);
			downinfo.setVideoQuality(videoQuality);
		}
		start(vid);
		return downinfo;
	}

	/** Starts or resumes a download; one without its segments asks for the video's info first. */
	public boolean start(String vid)
	{
		DownInfo downinfo = getDownInfoByVid(vid);
		return downinfo != null && task(downinfo).startDownload();
	}

	public boolean pause(String vid)
	{
		DownInfo downinfo = getDownInfoByVid(vid);
		return downinfo != null && task(downinfo).pause();
	}

	public DownInfo getDownInfoByVid(String vid)
	{
		for (DownInfo downinfo : downInfos)
			if (downinfo.getVid().equals(vid))
				return downinfo;
		return null;
	}

	void save()
	{
		CacheUtil.saveObject("downinfo", new ArrayList<InnerDownInfo>(downInfos), AppInfo.getContext());
	}

	private BaseDownloader task(DownInfo downinfo)
	{
		if (downinfo.getDownLoadTask() == null)
		{
			VideoDownloader downloader = new VideoDownloader();
			downloader.setDownloadInfo(downinfo);
			downloader.setDownloadListener(downloadListener);
			downinfo.setDownLoadTask(downloader);
		}
		return downinfo.getDownLoadTask();
	}
}
