/*
 * Handles the custom-check answer for a download task and decides whether to continue to the
 * stat-backed fetch. A failed call, a null answer or a ban value of 1 each end in listener error
 * -108, skipped when no listener is set. Otherwise a non-empty password is cleared when
 * getPassless returns 0, and the flow resumes through DownInfoFetcher.fetchDownInfoWithStat.
 */
package com.youku.cloud.download;

import android.text.TextUtils;

import com.youku.cloud.base.TaskInfo;
import com.youku.cloud.module.PlayerCustomInfo;
import com.youku.cloud.utils.PlayerCustomCallback;

class VideoCheckCallback implements PlayerCustomCallback
{
    final DownInfoFetcher fetcher;
    final InfoListener listener;
    final TaskInfo taskInfo;

    VideoCheckCallback(DownInfoFetcher fetcher, InfoListener downloadlistener, TaskInfo taskinfo)
    {
        this.fetcher = fetcher;
        this.listener = downloadlistener;
        this.taskInfo = taskinfo;
    }


    @Override
    public void onFailure()
    {
        if (listener != null)
        {
            listener.onError(-108, "custom\u63A5\u53E3\u5931\u8D25");
        }
    }

    @Override
    public void onResponse(PlayerCustomInfo playercustominfo)
    {
        if (playercustominfo != null)
        {
            if (1 == playercustominfo.getBan())
            {
                if (listener != null)
                {
                    listener.onError(-108, "\u89C6\u9891\u65E0\u6743\u9650\u4E0B\u8F7D\uFF01");
                }
            }
            else
            {
                if (!TextUtils.isEmpty(taskInfo.password) && playercustominfo.getPassless() == 0)
                {
                    // This mutates the caller's TaskInfo, so the next stage and any later use of
                    // this task see the cleared password.
                    taskInfo.password = "";
                }
                fetcher.fetchDownInfoWithStat(taskInfo, listener);
            }
        }
        else if (listener != null)
        {
            listener.onError(-108, "custom\u63A5\u53E3\u5931\u8D25");
        }
    }
}
