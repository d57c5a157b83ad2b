/*
 * Runs on the main thread when UPS's answer carries a trial, and reports error -100 with a fixed
 * message.
 */
package com.youku.cloud.download;

class PaidVideoErrorTask implements Runnable
{
	final DownInfoResultCallback callback;

	PaidVideoErrorTask(DownInfoResultCallback outer)
	{
		callback = outer;
	}

	@Override
	public void run()
	{
		callback.listener.onError(-100, "\u4ED8\u8D39\u89C6\u9891\u4E0D\u5141\u8BB8\u4E0B\u8F7D");
	}
}
