/*
 * Builds an SdkVideoInfo from the params, asks PlayRequestBuilder.fetchVideoUrl for it under the
 * "normal_load" tag, and turns each of the three callback outcomes into one listener call. Every
 * outcome goes through deliver, which posts it to the main looper and checks the cancelled flag
 * only when the post runs. A cancel made before that moment, from any thread, therefore drops the
 * outcome. Nothing in this class clears the flag, so after cancel this instance delivers nothing
 * more.
 */
package com.youku.playerservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.request.PlayRequestBuilder;
import com.youku.playerservice.data.request.VideoUrlCallback;
import com.youku.playerservice.error.PlayError;
import com.youku.playerservice.result.PlayResult;
import com.youku.playerservice.statistics.PlayStatsListener;

/**
 * Asks UPS for the video, fills the video info from the answer and tells the listener on the main
 * thread, unless cancelled by then.
 */
public class DefaultPlayRequest implements PlayRequest {
    private final Context context;
    private final PlayerConfig config;
    private final PlayStatsListener stats;
    /**
     * Bound to the main looper, so outcomes reach the listener on the main thread whichever thread
     * the builder answers on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because cancel may run on another thread than the main-thread check in deliver, and
     * that check must see the write.
     */
    private volatile boolean cancelled;

    public DefaultPlayRequest(Context context, PlayerConfig config, PlayStatsListener stats) {
        this.context = context;
        this.config = config;
        this.stats = stats;
    }

    @Override
    public void playRequest(PlayerParams playerParams, final PlayEventListener listener) {
        // Made before the fetch, so a failure can carry it in its PlayError and a success can fill
        // it in place.
        final SdkVideoInfo info = new SdkVideoInfo(playerParams);
        new PlayRequestBuilder(context, config, stats).fetchVideoUrl(info, "normal_load", new VideoUrlCallback() {
            @Override
            public void onSuccess(final PlayResult result) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        // The fill runs inside the posted runnable, so a cancelled request leaves
                        // info as it was built from the params.
                        info.updateFromVideoInfo(context, result.getVideoInfo());
                        listener.onGetVideoInfoSuccess(info);
                    }
                });
            }

            @Override
            public void onFailure(PlayResult result) {
                // Built on the callback's thread before posting, whether or not the request is
                // later cancelled.
                final PlayError error = new PlayError(info);
                // A nonzero error code wins; e.g. errorCode 0 with resultCode 5 gives 5.
                error.setErrorCode(result.getErrorCode() != 0 ? result.getErrorCode() : result.getResultCode());
                // A non-null note wins even when empty; only a null note falls back to the
                // message.
                error.setErrorMsg(result.getErrorNote() != null ? result.getErrorNote() : result.getMessage());
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetVideoInfoFailed(error);
                    }
                });
            }

            @Override
            public void onLocalPlay(final SdkVideoInfo local) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetVideoInfoSuccess(local);
                    }
                });
            }
        });
    }

    private void deliver(final Runnable outcome) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it was posted, so a cancel between the
                // two still drops the outcome.
                if (!cancelled) {
                    outcome.run();
                }
            }
        });
    }

    @Override
    public void cancel() {
        // Only sets the flag; the builder's fetch is not touched here.
        cancelled = true;
    }
}
