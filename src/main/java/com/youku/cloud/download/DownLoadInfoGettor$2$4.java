package com.youku.cloud.download;

class DownLoadInfoGettor$2$4 implements Runnable
{
    final DownLoadInfoGettor$2 this$1;

    DownLoadInfoGettor$2$4(DownLoadInfoGettor$2 outer)
    {
        this$1 = outer;
    }

    @Override
    public void run()
    {
        // Same code and message as DownLoadInfoGettor$2$5. Every error from this getter uses -100.
        this$1.listener.onError(-100, "\u8FDE\u63A5\u5931\u8D25");
    }
}
