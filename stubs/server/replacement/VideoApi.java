package replacement;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.util.Arrays;

/**
 * Videos: the course list, filtered by exercise and level, a page at a time; a video's detail;
 * the user's collections (data "collections": {id, userid, videoid}); and on store.example each
 * video's cover /video/<id>.png and its file /video/<id>.mp4 (with Range).
 */
class VideoApi {

    /** Bytes in a video's downloadable file. */
    static final int FILE_SIZE = 100000;

    private final JSONObject data;
    private final JSONArray videos;

    VideoApi(AppApi api) {
        data = api.data;
        videos = api.data.getJSONArray("videos");
        api.methods.put("video.videoList", this::list);
        api.methods.put("video.videoInfo", this::info);
        api.methods.put("collection.collectVedio", this::collect);
        api.stores.put("video", this::file);
    }

    private static boolean matches(JSONObject video, String key, String wanted) {
        return wanted == null || wanted.equals(video.getString(key));
    }

    private JSONObject find(String id) {
        for (int i = 0; i < videos.size(); i++) {
            if (videos.getJSONObject(i).getString("id").equals(id)) {
                return videos.getJSONObject(i);
            }
        }
        return null;
    }

    private Object list(ReplacementServer.Request request) {
        int page = Math.max(1, (int) SiteApi.number(request.param("current")));
        int num = Math.max(1, (int) SiteApi.number(request.param("num")));
        String name = request.param("name");
        JSONArray found = new JSONArray();
        for (int i = 0; i < videos.size(); i++) {
            JSONObject video = videos.getJSONObject(i);
            if (matches(video, "class_id", request.param("class_id")) && matches(video, "level_id", request.param("level_id"))
                    && (name == null || video.getString("name").contains(name))) {
                found.add(video);
            }
        }
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * num; i < Math.min(found.size(), page * num); i++) {
            rows.add(found.get(i));
        }
        return AppApi.ok(rows);
    }

    /** The collections of all users, created on first use. */
    private JSONArray collections() {
        if (!data.containsKey("collections")) {
            data.put("collections", new JSONArray());
        }
        return data.getJSONArray("collections");
    }

    /** The user's collection of the video, or null. */
    private JSONObject collection(JSONObject user, String videoId) {
        for (int i = 0; user != null && i < collections().size(); i++) {
            JSONObject c = collections().getJSONObject(i);
            if (c.getString("userid").equals(user.getString("id")) && c.getString("videoid").equals(videoId)) {
                return c;
            }
        }
        return null;
    }

    private Object info(ReplacementServer.Request request) {
        JSONObject video = find(request.param("id"));
        if (video == null) {
            return AppApi.fail("视频不存在");
        }
        JSONObject detail = new JSONObject(true);
        for (String key : new String[] {"id", "name", "time_long", "heat", "url", "picture", "content"}) {
            detail.put(key, video.get(key));
        }
        detail.put("level", video.getString("level_name"));
        detail.put("weburl", "http://store.example/video/" + video.getString("id") + ".mp4");
        JSONObject c = collection(AccountApi.user(request), video.getString("id"));
        detail.put("collectionid", c == null ? 0 : c.getLongValue("id"));
        return AppApi.ok(detail);
    }

    /** Collects the video for the token's user, or drops it when already collected. */
    private Object collect(ReplacementServer.Request request) {
        JSONObject user = AccountApi.user(request);
        JSONObject video = find(request.param("videoid"));
        if (user == null || video == null) {
            JSONObject reply = AppApi.fail(user == null ? "请先登录" : "视频不存在");
            reply.put("code_message", reply.getString("msg"));
            return reply;
        }
        JSONObject c = collection(user, video.getString("id"));
        JSONObject result = new JSONObject();
        if (c != null) {
            collections().remove(c);
            result.put("collectionid", 0);
        } else {
            long id = 1;
            for (int i = 0; i < collections().size(); i++) {
                id = Math.max(id, collections().getJSONObject(i).getLongValue("id") + 1);
            }
            c = new JSONObject(true);
            c.put("id", id);
            c.put("userid", user.getLongValue("id"));
            c.put("videoid", video.getLongValue("id"));
            collections().add(c);
            result.put("collectionid", id);
        }
        return AppApi.ok(result);
    }

    private ReplacementServer.Reply file(ReplacementServer.Request request) throws Exception {
        String name = request.path.substring("/video/".length());
        JSONObject video = find(name.replaceAll("\\.(png|mp4)$", ""));
        if (video == null) {
            return null;
        }
        int id = video.getIntValue("id");
        if (name.endsWith(".png")) {
            return ReplacementServer.Reply.picture(160, 90, Color.getHSBColor(id / 12f, 0.6f, 0.8f));
        }
        byte[] bytes = new byte[FILE_SIZE];
        for (int i = 0; i < bytes.length; i++) {
            // The file is a byte pattern built from the id (byte i is id * 31 + i, cut to eight
            // bits), not MP4 video data as a real video file holds.
            bytes[i] = (byte) (id * 31 + i);
        }
        String range = request.headers.get("range");
        if (range == null) {
            return new ReplacementServer.Reply(200, "video/mp4", bytes);
        }
        // Only the start of "bytes=a-b" is read, so the 206 runs from a to the end of the file,
        // while an HTTP server that honours the range sends just bytes a to b.
        int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        return from >= bytes.length ? new ReplacementServer.Reply(416, "text/plain", new byte[0])
                : new ReplacementServer.Reply(206, "video/mp4", Arrays.copyOfRange(bytes, from, bytes.length));
    }
}
