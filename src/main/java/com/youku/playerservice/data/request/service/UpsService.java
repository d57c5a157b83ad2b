/*
 * Fetches video playback info from the UPS service through an UpsClient and turns each response
 * into a success or failure report on an UpsRequest. getVideoUrl fills in anti-theft parameters,
 * domain, user agent, app key and quality before issuing the request, and the response comes back
 * through UpsResultCallback into handleUpsResult. handleUpsResult sorts the response into one
 * outcome and hands it to the request through an AsyncTaskRunner. The retry timeouts and UPS
 * domain come from remote config under "player_network_ups", with defaults when they are missing.
 */
package com.youku.playerservice.data.request.service;

import android.content.Context;
import android.text.TextUtils;

import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.antitheftchain.interfaces.AntiTheftParams;
import com.youku.do_.util.Logger;
import com.youku.do_.util.OrangeConfigProxy;
import com.youku.playerservice.PlayRequestBuilder;
import com.youku.playerservice.data.VideoPlayInfo;
import com.youku.playerservice.data.request.UpsRequest;
import com.youku.playerservice.data.request.UpsUrlBuilder;
import com.youku.playerservice.result.PlayResult;
import com.youku.playerservice.statistics.PlayStatsListener;
import com.youku.playerservice.statistics.StatsReporter;
import com.youku.playerservice.util.AsyncTaskRunner;
import com.youku.playerservice.util.DebugLog;
import com.youku.playerservice.util.DeviceIdUtil;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.upsplayer.UpsClient;
import com.youku.upsplayer.request.UpsOptions;
import com.youku.upsplayer.request.UpsRequestInfo;
import com.youku.upsplayer.response.UpsResponse;
import com.youku.upsplayer.module.AntiTheftChainUtLogType;
import com.youku.upsplayer.module.PlayError;
import com.youku.upsplayer.module.UpsStats;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.util.UpsUtLogger;

import java.util.HashMap;
import java.util.Map;

public class UpsService {
	private UpsClient upsClient;
	private PlayRequestBuilder playerConfig;
    Context context;
    private PlayStatsListener callback;
    private String videoId;
    boolean cancelled = false;
    boolean enabled = true;
	
    /**
     * The client starts with null anti-theft params; getVideoUrl sets the real ones on each
     * request, so it must run before any request is made.
     */
    public UpsService(Context mContext, PlayRequestBuilder config, PlayStatsListener cb, UpsUrlBuilder urlBuilder) {
    	this.context = mContext;
        upsClient = new UpsClient(context ,new UpsClientConfig(this.context, parseRetryTimeouts(), urlBuilder));
        upsClient.setAntiTheftParams(null);
        this.callback = cb;
        this.playerConfig = config;
    }

	/**
	 * Turns a comma-separated config value into retry timeouts. The default "5000,30000" gives
	 * {5000, 30000}. An empty value gives null. A part that does not parse makes the whole result
	 * null rather than a partial array: "5000, 30000" fails on " 30000" because of its leading
	 * space.
	 */
	private int[] parseRetryTimeouts() {
		String timeout = OrangeConfigProxy.getInstance().getConfig2("player_network_ups",
				"ups_retry", "5000,30000");
		int[] timeouts = null;
		if (!TextUtils.isEmpty(timeout)) {
			Logger.logDebug("UpsService", "getTimeOut " + timeout);
			String[] parts = timeout.split(",");
			if (parts.length > 0) {
				timeouts = new int[parts.length];
				for (int i = 0; i < parts.length; i++) {
					if (parts[i] == null) {
						return null;
					}
					try {
						timeouts[i] = Integer.valueOf(parts[i]);
					} catch (Exception e) {
						Logger.logInfo("UpsService", e.toString());
						return null;
					}
				}
			}
		}

		return timeouts;
	}


 	/**
 	 * Returns with no callback at all when playInfo is null, so the caller hears nothing in that
 	 * case. info must be non-null, because its fields are read directly.
 	 */
 	public void getVideoUrl(final UpsRequestInfo info, final Map<String, String> param, final UpsOptions upsOptions,
			final VideoPlayInfo playInfo, final UpsRequest upsRequest, final String loadType) {
    	Logger.logDebug("UpsService", "getVideoUrl");
        if (playInfo == null) {
        	Logger.logInfo("UpsService", "empty sdkvideoinfo");
            return;
        }
        videoId = info.vid;
        // The anti-theft params are copied from info before info.ckey is rewritten below, so they
        // keep the original values.
        AntiTheftParams antiTheftParams = new AntiTheftParams();
        antiTheftParams.setUtid(info.utid);
        antiTheftParams.setServerEnv(0);
        antiTheftParams.setContext(context);
        antiTheftParams.setCcode(info.ccode);
		antiTheftParams.setClientType(AntiTheftChainClientType.Internal);
		antiTheftParams.setClientIp(info.clientIp);
		antiTheftParams.setClientTs(info.clientTs);
		antiTheftParams.setCkey(info.ckey);
        // the anti-theft params keep the plain ckey, the request carries the encoded one
        info.ckey = PlayerUtil.encodeCkey(info.ckey);
        // The domain is looked up again on every request, so a config change takes effect on the
        // next call without rebuilding the service.
        upsClient.setUpsDomain(getUpsDomain());
        upsClient.setUserAgent(playerConfig.getUserAgent());
        upsClient.setAppKey(playerConfig.getAppKey());
        int configQuality = playerConfig.getVideoQuality();
        // a request for quality 2 overrides the configured quality
        if (info.videoQuality == 2) {
            upsClient.setVideoQuality(2);
        } else {
            upsClient.setVideoQuality(configQuality);
        }
        upsClient.setAntiTheftParams(antiTheftParams);
        DebugLog.logMessage("ups getVideoUrl");
        // The result comes back through UpsResultCallback, which holds this service together with
        // playInfo, upsRequest and loadType for handleUpsResult.
        upsClient.requestVideoInfo(info, param, upsOptions, new UpsResultCallback(this, playInfo, upsRequest, loadType));
    }

	/**
	 * Checks run in a fixed order: no response gives 101, a failed response passes its own code, a
	 * video error other than -2004 fails, missing video info or stream gives 28001, and anything
	 * else succeeds. Each call ends in exactly one outcome, delivered only when request is non-null.
	 */
	final void handleUpsResult(final VideoPlayInfo playInfo, final VideoInfo videoInfo,
			final UpsResponse upsResult, final UpsRequest request, String loadType) {

		// statsInfo is copied before any outcome is chosen, so failure results built from playInfo
		// also carry it.
		if (upsResult != null) {
			playInfo.statsInfo = upsResult.statsInfo;
		}
		// Only the two preload load types log a VODSTART anti-theft record; other load types skip
		// straight to checking.
		if (("history_preload".equals(loadType)
				|| "lianbo_preload".equals(loadType))) {
			logVodStart(playInfo, "upsGetVideoInfo", loadType);
		}

		Logger.logDebug("UpsService", "checkResult");
		// The stats listener is told before the outcome is dispatched, on every path including the
		// null-response one.
		if (callback != null) {
			callback.onResultChecked();
		}
		if (upsResult == null) {
			PlayResult playResult = new PlayResult(playInfo);
			playResult.setResultCode(101);
			dispatchCallback(request, playResult);
			return;
		}

		if (!upsResult.success) {
			PlayResult playResult = new PlayResult(playInfo);
			playResult.setResultCode(upsResult.errorCode);
			playResult.setErrorCode(upsResult.errorCode);
			playResult.setMessage(upsResult.message);
			playResult.setResponse(upsResult);
			dispatchCallback(request, playResult);
			return;
		}

		if (videoInfo != null) {
			playInfo.setCdnHost(upsResult.cdnHost);
		}
		// A response can succeed and still have a ckey error in its stats; this is logged without
		// changing the outcome.
		if (upsResult.statsInfo != null
				&& upsResult.statsInfo.hasError) {
			UpsUtLogger.logAntiTheft(AntiTheftChainClientType.Internal,
					AntiTheftChainUtLogType.CKEYERROR, upsResult.statsInfo);
		}

		// A video error with code -2004 is not treated as a failure here; it falls through to the
		// stream check and can still succeed.
		if (videoInfo != null && videoInfo.getError() != null
				&& videoInfo.getError().code != -2004) {
			PlayError error = videoInfo.getError();
			playInfo.setOwnerName(error.note);
			PlayResult playResult = new PlayResult(playInfo);
			playResult.setResultCode(upsResult.errorCode);
			playResult.setErrorCode(error.code);
			playResult.setErrorNote(error.note);
			playResult.setResponse(upsResult);
			// playInfo is updated from the video info even on this error path, so the failure
			// result reflects the returned video data.
			playInfo.updateFromVideoInfo(context, videoInfo);
			Logger.logDebug("UpsService", "server err: " + error.code);
			Logger.logDebug("UpsService", "note " + error.note);
			dispatchCallback(request, playResult);
			return;
		}
		if (videoInfo == null || videoInfo.getStream() == null) {
			PlayResult playResult = new PlayResult(playInfo);
			playResult.setResultCode(upsResult.errorCode);
			playResult
					.setErrorCode(28001);
			playResult
					.setMessage("UPS返回信息节点异常导致解析不到播放地址");
			playResult.setResponse(upsResult);
			dispatchCallback(request, playResult);
		} else {
			// On success the PlayResult is built from both playInfo and videoInfo inside the
			// runner's callback. call() returns upsResult only when request is non-null.
			AsyncTaskRunner runner = new AsyncTaskRunner();
			runner.setCallback(
					new AsyncTaskRunner.ICallbackOnMainThread() {
						@Override
						public void callback(Object object) {
							if (null != request) {
								PlayResult playResult = new PlayResult(playInfo,
										videoInfo);
								request.onSuccess(playResult);
							}
						}
					});
			runner.execute(new AsyncTaskRunner.IAsyncRunnable() {
				@Override
				public Object call() {
					if (null != request) {
						return upsResult;
					}
					return null;
				}
			});
		}
	}


	/**
	 * Every failure path goes through here. onFailure runs inside the runnable given to the runner
	 * and is skipped when request is null.
	 */
	private void dispatchCallback(final UpsRequest request, final PlayResult result) {
		new AsyncTaskRunner().execute(new AsyncTaskRunner.IAsyncRunnable() {
			@Override
			public Object call() {
				if (null != request)
					request.onFailure(result);
				return null;
			}
		});
	}

	/**
	 * A non-empty "ups_domain" config value wins. A null or empty value falls back to the host
	 * configured in the play request builder.
	 */
	protected String getUpsDomain() {
		String domain = OrangeConfigProxy.getInstance().getConfig2(
				"player_network_ups", "ups_domain", null);
		if (TextUtils.isEmpty(domain)) {
			return playerConfig.getUpsHost();
		} else {
			return domain;
		}
	}
	
	/**
	 * Does nothing when sdkVideoInfo is null. Otherwise it tracks an event named by arg1 that
	 * carries preloadType and the stats fields, then logs a VODSTART anti-theft record with the
	 * same stats.
	 */
	private void logVodStart(VideoPlayInfo sdkVideoInfo, String arg1, String preloadType) {
		Logger.logDebug("UpsService", "antiTheftChainLog--->arg1:" + arg1 + ",preloadType:" + preloadType);
		if (sdkVideoInfo != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("preloadType", preloadType);
			fillLogParams(params, sdkVideoInfo.statsInfo, sdkVideoInfo.getVideoEncodeId());
			StatsReporter.Tracker.getInstance().track(null, "", arg1,
					DeviceIdUtil.deviceId, 0L, params);
			UpsUtLogger.logAntiTheft(
					AntiTheftChainClientType.Internal,
					AntiTheftChainUtLogType.VODSTART, sdkVideoInfo.statsInfo);
		}
	}

    /**
     * Adds nothing when the stats are null. The "" + concatenation turns a null field into the
     * text "null" instead of leaving it out, so every key from utdid to vip is always present.
     */
    private static void fillLogParams(Map<String, String> args, UpsStats s, String vid) {
        if (s != null) {
            args.put("utdid", "" + s.utdid);
            args.put("psid", "" + s.psid);
            args.put("ups_client_netip", "" + s.clientNetIp);
            args.put("ckey", "" + s.ckey);
            args.put("vid", "" + vid);
            args.put("title", "" + s.title);
            args.put("log_type", "3");
            args.put("ccode", "" + s.ccode);
            args.put("uid", "" + s.uid);
            args.put("vip", "" + s.vip);
            // error_msg is added only when the stats report an error and carry a message.
            if (s.hasError && s.errorMsg != null) {
                args.put("error_msg", s.errorMsg);
            }
            // client_id is always written, with the literal "null" when it is absent, which
            // matches how the other fields render null values.
            if (s.clientId !=null) {
            	args.put("client_id", "" + s.clientId);
            } else {
            	args.put("client_id", "null");
            }
        }
    }


}
