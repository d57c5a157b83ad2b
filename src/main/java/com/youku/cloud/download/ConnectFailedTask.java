package com.youku.cloud.download;

class ConnectFailedTask implements Runnable
{
    final DownInfoResultCallback callback;

    ConnectFailedTask(DownInfoResultCallback outer)
    {
        callback = outer;
    }

    @Override
    public void run()
    {
        // Same code and message as EmptyVideoInfoTask. Every error from this getter uses -100.
        callback.listener.onError(-100, "\u8FDE\u63A5\u5931\u8D25");
    }
}
