// Stands in for the UPS client: it asks <domain>/ups/get.json for a video, with the set fields of
// the request and the extra map as query parameters, tries once per configured timeout, and parses
// the answer ({"e":{"code","desc"},"data":{...}}) into VideoInfo and UpsResponse on its own thread.
// The callback gets nulls when no attempt got an answer.
package com.youku.upsplayer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.youku.antitheftchain.interfaces.AntiTheftParams;
import com.youku.upsplayer.module.UpsStats;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.request.UpsOptions;
import com.youku.upsplayer.request.UpsRequestInfo;
import com.youku.upsplayer.request.UpsRequestParams;
import com.youku.upsplayer.response.UpsResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class UpsClient {

    public interface Config {
        int[] getRetryTimeouts();

        /** The URL to ask; a config may rewrite the one built from the domain. */
        String buildUrl(String url, String vid);
    }

    public interface Callback {
        void onResult(VideoInfo videoInfo, UpsResponse response);
    }

    private final Config config;
    private AntiTheftParams antiTheftParams;
    private String domain;
    private String userAgent;
    private String appKey;
    private int videoQuality;

    public UpsClient(Context context, Config config) {
        this.config = config;
    }

    public void setAntiTheftParams(AntiTheftParams p) { antiTheftParams = p; }
    public void setUpsDomain(String d) { domain = d; }
    public void setUserAgent(String ua) { userAgent = ua; }
    public void setAppKey(String key) { appKey = key; }
    public void setVideoQuality(int q) { videoQuality = q; }

    public void requestVideoInfo(final UpsRequestInfo info, final Map<String, String> extra, final UpsOptions options, final Callback cb) {
        String vid = info.vid;
        if (vid == null && info instanceof UpsRequestParams) {
            UpsRequestParams p = (UpsRequestParams) info;
            vid = TextUtils.isEmpty(p.encodeVid) ? p.videoId : p.encodeVid;
        }
        Uri.Builder url = Uri.parse(domain + "/ups/get.json").buildUpon().appendQueryParameter("vid", vid);
        try {
            for (Field f : info.getClass().getFields()) {
                Object v = f.get(info);
                if (v != null && !"vid".equals(f.getName()) && !"ckey".equals(f.getName())) {
                    url.appendQueryParameter(f.getName(), String.valueOf(v));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (antiTheftParams != null && antiTheftParams.ckey != null) {
            url.appendQueryParameter("ckey", antiTheftParams.ckey);
        }
        url.appendQueryParameter("quality", String.valueOf(videoQuality));
        if (appKey != null) {
            url.appendQueryParameter("appKey", appKey);
        }
        if (extra != null) {
            for (Map.Entry<String, String> e : extra.entrySet()) {
                url.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        final String address = config.buildUrl(url.build().toString(), vid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] timeouts = config.getRetryTimeouts();
                for (int i = 0; i < (timeouts == null ? 1 : timeouts.length); i++) {
                    try {
                        String body = get(address, timeouts == null ? options.timeout : timeouts[i], options.cookie);
                        answer(JSON.parseObject(body), info, options, cb);
                        return;
                    } catch (Exception e) {
                        // the next attempt waits longer
                    }
                }
                cb.onResult(null, null);
            }
        }).start();
    }

    private String get(String address, int timeout, String cookie) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        if (userAgent != null) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private void answer(JSONObject json, UpsRequestInfo info, UpsOptions options, Callback cb) {
        JSONObject e = json.getJSONObject("e");
        UpsResponse response = new UpsResponse();
        response.errorCode = e == null ? 0 : e.getIntValue("code");
        response.message = e == null ? null : e.getString("desc");
        response.success = response.errorCode == 0;
        response.cdnHost = Uri.parse(domain).getHost();
        JSONObject data = json.getJSONObject("data");
        VideoInfo videoInfo = data == null ? null : data.toJavaObject(VideoInfo.class);
        UpsStats stats = new UpsStats();
        stats.utdid = info.utid;
        stats.ckey = antiTheftParams == null ? info.ckey : antiTheftParams.ckey;
        stats.ccode = info.ccode;
        stats.clientId = options.clientId;
        if (videoInfo != null) {
            if (videoInfo.ups != null) {
                stats.psid = videoInfo.ups.psid;
                stats.clientNetIp = videoInfo.ups.ups_client_netip;
            }
            stats.title = videoInfo.video == null ? null : videoInfo.video.title;
            stats.vip = videoInfo.user == null ? null : String.valueOf(videoInfo.user.vip);
            stats.hasError = videoInfo.error != null;
            stats.errorMsg = videoInfo.error == null ? null : videoInfo.error.note;
        }
        response.statsInfo = stats;
        cb.onResult(videoInfo, response);
    }
}
