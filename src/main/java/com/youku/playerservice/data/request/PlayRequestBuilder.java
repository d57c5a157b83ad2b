/*
 * Assembles a playback URL request. fetchVideoUrl builds UpsRequestParams from the video info and
 * player config, and a request config with timeouts, cookie and client id. It then hands both to a
 * new UpsService along with the result callback. Local playback (play type 2) skips the network
 * and goes straight to the callback's onLocalPlay. Setters must be called before fetchVideoUrl for
 * their values to apply.
 */
package com.youku.playerservice.data.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ut.device.UTDevice;
import com.youku.do_.util.Logger;
import com.youku.do_.util.OrangeConfigProxy;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.data.DolbySupport;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.request.service.UpsService;
import com.youku.playerservice.statistics.PlayStatsListener;
import com.youku.playerservice.util.EncryptKeyUtil;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.uplayer.LogTag;
import com.youku.upsplayer.request.UpsRequestParams;

import java.util.HashMap;
import java.util.Map;

public class PlayRequestBuilder {

	private Context context;
	private PlayerConfig config;
	private PlayStatsListener callback;

	/**
	 * Used for both the read timeout and the connect timeout of the request config.
	 */
	private int timeout = 50000;
	private boolean withSubtitle = false;
	private String cookie;
	private Map<String, String> extraParams;
	private String clientId;

	public PlayRequestBuilder(Context context, PlayerConfig config, PlayStatsListener callback) {
		this.context = context;
		// The cookie is read once here, so later changes in the config listener are not seen by
		// this builder.
		this.cookie = config.getListener().get("cookie");
		this.clientId = PlayerUtil.getClientId(context);
		this.callback = callback;
		this.config = config;
	}

	public void setExtraParams(Map<String, String> extraParams) {
		this.extraParams = extraParams;
	}

	public void setWithSubtitle(boolean withSubtitle) {
		this.withSubtitle = withSubtitle;
	}

	public void fetchVideoUrl(final SdkVideoInfo playInfo, String loadType, final VideoUrlCallback cb) {
		Logger.logDebug(LogTag.TAG_PLAYER, "获取正片信息 getVideoUrl");

		if (playInfo.getPlayType() == 2) {
			cb.onLocalPlay(playInfo);
			return;
		}

		// The stats callback is optional, and onRequestStart fires only for network requests,
		// after the local-play check has passed.
		if (callback != null) {
			callback.onRequestStart();
		}
		UpsRequestParams upsParams = buildUpsParams(playInfo, loadType);
		UpsService upsService = new UpsService(context, config, callback, playInfo.getRequestParams());
		com.youku.upsplayer.request.UpsRequestConfig upsConfig = buildUpsConfig();
		// When no extra params were set, a default map is created and stored on the builder, so
		// later calls reuse it.
		if (extraParams == null) {
			extraParams = new HashMap<String, String>(2);
			extraParams.put("needad", "0");
			extraParams.put("needbf", "1");
		}

		upsService.getVideoUrl(upsParams, extraParams, upsConfig, playInfo, cb, loadType);
	}

	private com.youku.upsplayer.request.UpsRequestConfig buildUpsConfig() {
		com.youku.upsplayer.request.UpsRequestConfig upsConfig = new com.youku.upsplayer.request.UpsRequestConfig();
		upsConfig.timeout = timeout;
		upsConfig.cookie = cookie;
		upsConfig.clientId = clientId;
		upsConfig.connectTimeout = timeout;
		return upsConfig;
	}

	private UpsRequestParams buildUpsParams(SdkVideoInfo playInfo, String loadType) {
		UpsRequestParams upsParams = new UpsRequestParams();
		upsParams.maxRetries = playInfo.getMaxRetries();
		upsParams.liveFlag = playInfo.isLiveFlag();
		// A stream type code is sent only when the stream is locked; otherwise streamTypeCode is
		// left unset.
		if (playInfo.isLockedFlag()) {
			upsParams.streamTypeCode = codeOf(playInfo.getStreamType());
		}

		if (!TextUtils.isEmpty(playInfo.getLineName())) {
			upsParams.lineName = playInfo.getLineName();
		}

		// An id that passes the encode-id check goes in encodeVid; any other value is sent as
		// videoId with an empty encodeVid.
		if (PlayerUtil.isValidVideoEncodeId(playInfo.getVideoEncodeId())) {
			upsParams.encodeVid = playInfo.getVideoEncodeId();
		} else {
			upsParams.encodeVid = "";
			upsParams.videoId = playInfo.getVideoEncodeId();
		}

		if (!TextUtils.isEmpty(playInfo.getStreamLanguage())) {
			upsParams.streamLanguage = playInfo.getStreamLanguage();
		}

		if (!TextUtils.isEmpty(playInfo.getShareUrl())) {
			upsParams.shareUrl = playInfo.getShareUrl();
		}

		upsParams.audioLang = playInfo.getAudioLang();
		upsParams.clientId = PlayerUtil.getClientId(context);

		// drmKey comes from the config first, then from the play source, then from a fixed
		// default.
		if (!TextUtils.isEmpty(config.getDrmKey())) {
			upsParams.drmKey = config.getDrmKey();
		} else if (!TextUtils.isEmpty(playInfo.getPlayFrom())) {
			upsParams.drmKey = playInfo.getPlayFrom();
		} else {
			upsParams.drmKey = "01010101";
		}

		// Source index 0 is treated as not set and is omitted.
		if (playInfo.getSourceIndex() != 0) {
			upsParams.sourceIndex = String.valueOf(playInfo.getSourceIndex());
		}

		upsParams.utdid = UTDevice.getUtdid(context);
		upsParams.timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
		upsParams.needAd = "1";
		upsParams.needBf = "1";
		if (withSubtitle) {
			upsParams.streamTypes = "standard,audio,subtitle";
		} else {
			upsParams.streamTypes = "standard,audio";
		}

		// When the stream is already ready, H.265 is not requested, even if the config enables it.
		boolean isNotRequest265 = playInfo.isStreamReady();
		Logger.logDebug(LogTag.TAG_PLAYER, "createPlayVideoInfo --> isNotRequest265 :" + isNotRequest265);
		if (isNotRequest265) {
			upsParams.h265 = "0";
		} else {
			upsParams.h265 = config.isH265Enabled() ? "1" : "0";
		}

		// Network type 1 maps to 1000, types 2 to 4 map to 4000, and anything else maps to 9999.
		switch (PlayerUtil.getNetworkType(context)) {
		case 1:
			upsParams.networkCode = "1000";
			break;
		case 2:
		case 3:
		case 4:
			upsParams.networkCode = "4000";
			break;
		default:
			upsParams.networkCode = "9999";
			break;
		}
		upsParams.loadType = "0";
		// Any load type other than normal_load (case-insensitive), including null, becomes 1.
		if (!"normal_load".equalsIgnoreCase(loadType)) {
			upsParams.loadType = "1";
		}
		upsParams.brand = Build.BRAND;
		upsParams.title = config.getTitle();
		upsParams.version = config.getVersion();
		upsParams.userAgent = config.getUserAgent();
		upsParams.yktk = config.getListener().get("yktk");
		upsParams.stoken = config.getListener().get("stoken");
		upsParams.ptoken = config.getListener().get("ptoken");
		
		try {
			Logger.logDebug(EncryptKeyUtil.TAG, "播放请求前从安全保镖接口获取加密R1，将encryptR_client和key_index参数传给ups服务端");
			String key_index = EncryptKeyUtil.loadKeyIndex(context);
			String staticSafeEncrypt = EncryptKeyUtil.encryptWithNewKey(context, key_index, "");
			upsParams.encryptRClient = PlayerUtil.encodeForRequest(staticSafeEncrypt);
			upsParams.keyIndex = key_index;
			
			Logger.logDebug(EncryptKeyUtil.TAG, "staticSafeEncrypt:" + staticSafeEncrypt);
			Logger.logDebug(EncryptKeyUtil.TAG, "encryptR_client:" + upsParams.encryptRClient);
			Logger.logDebug(EncryptKeyUtil.TAG, "key_index:" + key_index);
		} catch (Exception e) {
			// the request is sent without the encryption parameters
		}
		
		// Dolby streams are added only when the remote config flag dolby_switch under
		// network_retry_config is 1; its default is 0.
		upsParams.defaultQuality = String.valueOf(playInfo.getTempQuality());
		if ("1".equals(OrangeConfigProxy.getInstance().getConfig2("network_retry_config", "dolby_switch", "0"))) {
			upsParams.dolbyStreams = DolbySupport.getDolbyStreams();
		}
		return upsParams;
	}

	/**
	 * Maps a stream type id to the request's type code: 5 gives 1, 2 gives 2, 1 gives 3, 0 gives
	 * 4, and 4 gives 5. Any other id gives an empty string.
	 */
	private String codeOf(int typeId) {
		String retCode = "";
		if (typeId == 5) {
			retCode = "1";
		} else if (typeId == 2) {
			retCode = "2";
		} else if (typeId == 1) {
			retCode = "3";
		} else if (typeId == 0) {
			retCode = "4";
		} else if (typeId == 4) {
			retCode = "5";
		}
		return retCode;
	}
}
