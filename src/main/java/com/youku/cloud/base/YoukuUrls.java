/*
 * Builds request URLs for the player's custom-info, ad and consume endpoints, and assembles the
 * UpsParams request object. buildCustomUrl signs a video id with the client secret and gets a ckey
 * from the anti-theft library, using values collected by buildUpsParams. buildAdUrl starts from a
 * signed path made by buildSignedUrl, then appends device fields and the cached adParams string.
 * The public static offsets shift the local clock: serverTimeOffset feeds buildSignedUrl and
 * playerTimeOffset feeds buildCustomUrl, so they must be set before URLs are built. adParams is
 * filled on the first ad URL and reused after that.
 */
package com.youku.cloud.base;

import android.os.Build;
import android.text.TextUtils;

import com.ut.device.UTDevice;
import com.youku.antitheftchain.exception.AntiTheftChainException;
import com.youku.antitheftchain.interfaces.AntiTheftChain;
import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.antitheftchain.interfaces.AntiTheftChainParam;
import com.youku.cloud.player.YoukuProfile;
import com.youku.cloud.utils.AppInfo;
import com.youku.cloud.utils.DeviceIds;
import com.youku.cloud.utils.HashUtils;
import com.youku.cloud.utils.Logger;
import com.youku.cloud.utils.SessionHolder;
import com.youku.cloud.utils.http.RequestParams;
import com.youku.upsplayer.request.UpsParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class YoukuUrls {
    private static final String TAG = YoukuUrls.class.getSimpleName();
    // 服务器时间差
    public static long serverTimeOffset = 0;
    /**
     * Seconds added to the device clock when computing the embsig time in buildCustomUrl;
     * serverTimeOffset plays the same role for buildSignedUrl.
     */
    public static long playerTimeOffset = 0;
    // 广告请求的统计参数
    public static String adParams = null;
    /**
     * Sent as the ver field of adParams; changing it after the first ad URL has no effect because
     * adParams is cached by then.
     */
    public static String sdkVersion = "6.2.0.1";
    /**
     * Returns the custom.json URL with an embsig, the cleaned custom info (the password) when
     * one is given and, if the anti-theft call succeeds, a ckey.
     * Example: vid "abc" at time 1000 signs "abc_1000_" plus the client secret.
     */
    public static String buildCustomUrl(String vid, String customInfo) {
        String clientSecret = YoukuProfile.clientSecret;
        // Whole seconds, shifted by playerTimeOffset; the same value appears in both the hashed
        // string and the embsig prefix, so the server can recompute the hash.
        long time = System.currentTimeMillis() / 1000+playerTimeOffset;
        String separator = "_";
        String embedstr = vid + separator + time + separator + clientSecret;
        String embsig = "1" + separator + time + separator + HashUtils.md5(embedstr);
        // embsig 值为: "1_" + time + "_" + md5(vid + "_" + time + "_" + clientSecret)
        Logger.d(TAG, "embsig: " + embsig);

        // The ckey parameters reuse the UpsParams values, so the ccode, IP and timestamp in the
        // query match what the ckey was computed from; clientTs there is the unshifted device
        // clock, unlike the embsig time.
        final UpsParams upsParam = buildUpsParams(vid, customInfo);
        AntiTheftChainParam ckeyParam = new AntiTheftChainParam();
        ckeyParam.setType(0);
        ckeyParam.setVid(upsParam.vid);
        ckeyParam.setCcode(upsParam.ccode);
        ckeyParam.setClientIp(upsParam.clientIp);
        ckeyParam.setClientTs(upsParam.clientTs);
        ckeyParam.setContext(AppInfo.getContext());
        // The raw utdid goes to the anti-theft library, while the utid query field carries the
        // hashed form from buildUpsParams.
        ckeyParam.setUtid(UTDevice.getUtdid(AppInfo.getContext()));
        ckeyParam.setClientType(AntiTheftChainClientType.External);

        RequestParams params = new RequestParams();
        params.put("vid", vid);
        params.put("ccode", upsParam.ccode);
        params.put("client_ip", upsParam.clientIp);
        params.put("client_ts", upsParam.clientTs);
        params.put("utid", upsParam.utid);
        params.put("client_id", YoukuProfile.clientId);
        params.put("type", "android");
        params.put("version", 20190812);
        params.put("video_id", vid);
        params.put("embsig", embsig);
        params.put("password", upsParam.customInfo);

        // A failed ckey call is only logged; the URL is still returned, just without a ckey field.
        try {
            String ckey = AntiTheftChain.getInstance().getCkey(ckeyParam);
            params.put("ckey", ckey);
        } catch (AntiTheftChainException e) {
            e.printStackTrace();
        }

        return "https://api.youku.com/players/custom.json?" + params.toQueryString();
    }

    /**
     * Assembles the ad request URL. rst only picks the dq value and is ignored unless position is
     * 7: for position 7, rst 0 gives dq=hd2, 1 gives mp4 and anything else flv. The rst query
     * field itself is always flv, or empty when position is 10. ct is appended unencoded as atm.
     */
    public static String buildAdUrl(String ct, String vid, int rst, boolean infullscreen, int position) {
        String pageopentype = "flv"; // 默认为 flv
        // Built once and then reused from the static field, so device values read on that first
        // call stay fixed for later ad URLs.
        if (TextUtils.isEmpty(adParams))
            initAdParams();

        String noqt = "0";
        // 只有 position 为 7 时才带 dq 参数
        String dq = null;
        if (position == 7) {
            switch (rst) {
                case 0:
                    dq = "hd2";
                    break;
                case 1:
                    dq = "mp4";
                    break;
                default:
                    dq = "flv";
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("https://ad.api.3g.youku.com");
        // buildSignedUrl returns the path already followed by its first query fields, which is why
        // every later field starts with an ampersand.
        sb.append(buildSignedUrl("GET", "/adv"));
        sb.append("&vid=").append(vid);
        sb.append("&site=1");
        sb.append("&position=").append(position);
        sb.append("&is_fullscreen=").append(infullscreen ? 1 : 0);
        sb.append("&player_type=mdevice");
        sb.append("&sessionid=").append(SessionHolder.sessionId);
        sb.append("&device_type=").append(DeviceIds.deviceType());
        // Brand, model and OS release can contain spaces or other reserved characters, so they go
        // through urlEncode; the other DeviceIds values are appended as they are.
        sb.append("&device_brand=").append(urlEncode(Build.BRAND));
        sb.append("&net=").append(DeviceIds.networkType());
        sb.append("&mdl=").append(urlEncode(Build.MODEL));
        sb.append("&dvw=").append(DeviceIds.screenWidth());
        sb.append("&dvh=").append(DeviceIds.screenHeight());
        sb.append("&dprm=").append(DeviceIds.densityDpi());
        sb.append("&osv=").append(urlEncode(android.os.Build.VERSION.RELEASE));
        sb.append("&aid=").append(DeviceIds.androidId());
        sb.append("&aw=a");
        sb.append("&rst=").append(position == 10 ? "" : pageopentype);
        sb.append("&noqt=").append(noqt);
        sb.append(dq == null ? "" : "&dq=" + dq);
        sb.append("&version=1.0");
        sb.append("&vc=").append("0");
        // adParams is built without a leading ampersand, hence the separator added here.
        sb.append("&").append(adParams);
        sb.append("&atm=").append(ct);
        sb.append("&partnerid=").append(YoukuProfile.clientId);
        return sb.toString();
    }

    /**
     * Collects device statistics into a query fragment with no leading ampersand; guid and
     * operator are left out when empty, while mac, imei and network are always appended even if
     * empty.
     */
    private static void initAdParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("pid=").append("YOUR_PID");
        if (!TextUtils.isEmpty(DeviceIds.guid())) {
            sb.append("&guid=").append(DeviceIds.guid());
        }
        sb.append("&mac=").append(DeviceIds.macAddress());
        sb.append("&imei=").append(DeviceIds.imei());
        sb.append("&ver=").append(sdkVersion);
        if (!TextUtils.isEmpty(DeviceIds.operator())) {
            sb.append("&operator=").append(DeviceIds.operator());
        }
        sb.append("&network=").append(DeviceIds.networkName());
        adParams = sb.toString();
        Logger.d("PlayFlow", "URL请求的statistic #getStatisticsParameter-->" + adParams);
    }

    /**
     * Returns the path followed by a query holding the timestamp, the hash algorithm name and the
     * signature. For GET, /adv and t=1000, the signed string is GET:/adv:1000: followed by the
     * secret. The time is device seconds shifted by serverTimeOffset.
     */
    public static String buildSignedUrl(String method, String path) {
        String t = String.valueOf(System.currentTimeMillis() / 1000+serverTimeOffset);
        String key = method + ":" + path + ":" + t + ":YOUR_SIGN_SECRET";
        // _s_ 值为: md5(method + ":" + path + ":" + t + ":" + 密钥)
        String e = HashUtils.md5(key);

        StringBuilder sb = new StringBuilder();
        sb.append(path).append("?");
        sb.append("_t_=").append(t);
        sb.append("&e=").append("md5");
        sb.append("&_s_=").append(e);
        return sb.toString();
    }

    /**
     * token is appended without URL encoding, so it must already be safe to place in a query.
     */
    public static String buildConsumeUrl(String token) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.youku.com/players/consume.json").append("?");
        sb.append("token=").append(token);
        return sb.toString();
    }

    /**
     * Returns an empty string for null or empty input, and the unencoded input if encoding throws.
     */
    private static String urlEncode(String url) {
        if (url == null || "".equals(url))
            return "";
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Collects the device, client and video fields for a UPS request; buildCustomUrl reuses them
     * for its ckey and query values. utid and deviceId are hashed via HashUtils.hash rather than
     * sent raw.
     */
    static UpsParams buildUpsParams(String vid, String customInfo) {
        UpsParams params = new UpsParams();
        //设置视频ID
        params.vid = vid;

        params.clientIp = DeviceIds.clientIp();

        params.ccode = CcodeHelper.ccode(YoukuProfile.clientId);

        String utdid = UTDevice.getUtdid(AppInfo.getContext());
        params.utid = HashUtils.hash(utdid);
        // Spaces are stripped anywhere, then trim drops other leading or trailing whitespace, so a
        // value like ' ab c ' becomes 'abc'. A null or empty customInfo leaves the field unset.
        if(!TextUtils.isEmpty(customInfo)) {
            params.customInfo = customInfo.replace(" ", "");
            params.customInfo = params.customInfo.trim();
        }
        // Unshifted device seconds; neither time offset is applied here.
        params.clientTs = String.valueOf(System.currentTimeMillis() / 1000);
        params.apiFlag = "1";

        params.requestFlag = "1";

        params.clientId = YoukuProfile.clientId;

        params.mode = "standard";

        params.mac = DeviceIds.macAddress();

        params.network = "" + DeviceIds.networkType();

        //设置DeviceId
        params.deviceId = HashUtils.hash(DeviceIds.deviceIdentity());

        params.systemInfo = DeviceIds.systemInfo();

        params.carrierInfo = DeviceIds.carrierInfo();
        return params;
    }
}
