/*
 * Answers the ad requests from data.json alone, with no live ad service behind it. Each ad
 * position returns the items listed for it. Reports and clicks are appended to the static reports
 * list, and any host other than the ad host gets an answer only for /services/info.
 */
package replacement;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The player's ad server (ad.api.3g.youku.com) and the ads' service host (service.vendor.example),
 * from data.json's "ads": /adv answers a signed request with the ads of its position (those with a
 * "vid" only for that video), /img/<id>.png is an ad's image (one solid colour), /landing/<id> its
 * click-through page; the reports posted to /report and the clicks are kept in `reports`.
 * /services/info?serid= answers a service of "services".
 */
public class AdApi implements ReplacementServer.Host {

    public static final String HOST = "ad.api.3g.youku.com";
    public static final List<Map<String, String>> reports = new ArrayList<>();
    private final JSONArray items;
    private final JSONArray services;

    AdApi(JSONObject data) {
        items = data.getJSONObject("ads").getJSONArray("items");
        services = data.getJSONObject("ads").getJSONArray("services");
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getJSONObject(i).getString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static void keep(Map<String, String> report) {
        synchronized (reports) {
            reports.add(report);
        }
    }

    @Override
    public ReplacementServer.Reply handle(ReplacementServer.Request request) throws Exception {
        if (!request.host.equals(HOST)) {
            JSONObject service = request.path.equals("/services/info") ? find(services, "serid", request.param("serid")) : null;
            return service == null ? null : ReplacementServer.Reply.json(service);
        }
        String[] parts = request.path.split("/");
        String id = parts.length == 3 ? parts[2].replace(".png", "") : null;
        JSONObject ad = id == null ? null : find(items, "ID", id);
        if (request.path.equals("/adv")) {
            return ReplacementServer.Reply.json(ads(request));
        } else if (request.path.equals("/report")) {
            keep(new LinkedHashMap<>(request.params));
            return ReplacementServer.Reply.json(AppApi.ok(null));
        } else if (ad != null && parts[1].equals("img")) {
            return ReplacementServer.Reply.picture(320, 180, Color.decode(ad.getString("color")));
        } else if (ad != null && parts[1].equals("landing")) {
            Map<String, String> click = new LinkedHashMap<>();
            click.put("type", "click");
            click.put("id", id);
            keep(click);
            return ReplacementServer.Reply.text("text/html; charset=utf-8", "<html><body>" + ad.getString("title") + "</body></html>");
        }
        return null;
    }

    /** The ads of the request's position and video; none when the signature is wrong. */
    private JSONObject ads(ReplacementServer.Request request) throws Exception {
        String sign = "GET:/adv:" + request.param("_t_") + ":YOUR_SIGN_SECRET";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(sign.getBytes(StandardCharsets.UTF_8));
        boolean signed = String.format("%032x", new BigInteger(1, md5)).equals(request.param("_s_"));
        JSONArray val = new JSONArray();
        for (int i = 0; signed && i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getString("position").equals(request.param("position"))
                    && (!item.containsKey("vid") || item.getString("vid").equals(request.param("vid")))) {
                JSONObject ad = new JSONObject(true);
                ad.put("ID", item.getString("ID"));
                ad.put("RST", "img");
                ad.put("RS", "https://" + HOST + "/img/" + item.getString("ID") + ".png");
                ad.put("CU", "https://" + HOST + "/landing/" + item.getString("ID"));
                ad.put("AL", item.getIntValue("AL"));
                val.add(ad);
            }
        }
        JSONObject reply = new JSONObject(true);
        reply.put("VAL", val);
        return reply;
    }
}
