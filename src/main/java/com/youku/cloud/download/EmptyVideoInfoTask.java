/*
 * Posted to the main thread when UPS answered without video info; it reports code -100 to the
 * fetch's listener.
 */
package com.youku.cloud.download;

class EmptyVideoInfoTask implements Runnable
{
    final DownInfoResultCallback callback;

    EmptyVideoInfoTask(DownInfoResultCallback outer)
    {
        callback = outer;
    }

    @Override
    public void run()
    {
        // Same code and message as ConnectFailedTask.
        callback.listener.onError(-100, "\u8FDE\u63A5\u5931\u8D25");
    }
}
