package replacement;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The player's config server (api.youku.com): /players/custom.json?vid=&client_id=&embsig= answers
 * a video's "ban" and "passless" from data.json's "videos" (0 when not set or unknown) to a client
 * of data.json's "clients" that signed the request: embsig = "1_" + t + "_" + md5(vid_t_secret).
 * A t more than 300 s away from this server's clock is answered with an error in a 200 reply (its
 * Date header lets the client correct its clock and ask again); a wrong signature gets a 403.
 */
class CustomApi implements ReplacementServer.Host {

    private final JSONArray videos;
    private final JSONObject clients;

    CustomApi(JSONObject data) {
        videos = data.getJSONArray("videos");
        clients = data.getJSONObject("clients");
    }

    @Override
    public ReplacementServer.Reply handle(ReplacementServer.Request request) throws Exception {
        if (!request.path.equals("/players/custom.json")) {
            return null;
        }
        String vid = request.param("vid");
        String secret = clients.getString(String.valueOf(request.param("client_id")));
        String[] sig = String.valueOf(request.param("embsig")).split("_");
        if (secret == null || vid == null || sig.length != 3 || !sig[1].matches("\\d+")
                || !sig[2].equals(md5(vid + "_" + sig[1] + "_" + secret))) {
            return new ReplacementServer.Reply(403, "application/json; charset=utf-8",
                    error(1002, "invalid embsig").toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        if (Math.abs(Long.parseLong(sig[1]) - System.currentTimeMillis() / 1000) > 300) {
            return ReplacementServer.Reply.json(error(1003, "embsig expired"));
        }
        JSONObject reply = new JSONObject(true);
        reply.put("vid", vid);
        reply.put("ban", 0);
        reply.put("passless", 0);
        for (int i = 0; i < videos.size(); i++) {
            JSONObject video = videos.getJSONObject(i);
            if (vid.equals(video.getString("url"))) {
                reply.put("ban", video.getIntValue("ban"));
                reply.put("passless", video.getIntValue("passless"));
            }
        }
        return ReplacementServer.Reply.json(reply);
    }

    private static JSONObject error(int code, String description) {
        JSONObject error = new JSONObject(true);
        error.put("code", code);
        error.put("description", description);
        JSONObject reply = new JSONObject();
        reply.put("error", error);
        return reply;
    }

    private static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
