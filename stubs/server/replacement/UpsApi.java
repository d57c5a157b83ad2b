package replacement;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * The player's video info server (UPS, ups.example): /ups/get.json?vid= answers a video of
 * data.json's "videos" (looked up by its "url", the id the app plays) with its streams, and
 * /seg/<vid>/<stream type>/<n>.ts serves each segment's file (from a "Range: bytes=<from>-" on,
 * when asked so), and /sub/<vid>.ass the subtitle file of a video that has one ("ass"). An unknown
 * id gets the video error -4001, a video with a "password" asked for without it (customInfo) -2002.
 */
class UpsApi implements ReplacementServer.Host {

    /** Stream types served for each video, with their file bytes per second of video. */
    private static final String[] TYPES = {"flvhd", "mp4hd"};
    private static final int[] BYTES_PER_SECOND = {100, 200};
    private final JSONArray videos;

    UpsApi(JSONObject data) {
        videos = data.getJSONArray("videos");
    }

    private JSONObject video(String vid) {
        for (int i = 0; i < videos.size(); i++) {
            if (videos.getJSONObject(i).getString("url").equals(vid)) {
                return videos.getJSONObject(i);
            }
        }
        return null;
    }

    @Override
    public ReplacementServer.Reply handle(ReplacementServer.Request request) {
        if (request.path.equals("/ups/get.json")) {
            return ReplacementServer.Reply.json(info(request.param("vid"), request.param("customInfo")));
        }
        String[] parts = request.path.split("/");
        if (parts.length == 3 && parts[1].equals("sub") && parts[2].endsWith(".ass")) {
            JSONObject video = video(parts[2].replace(".ass", ""));
            if (video == null || video.getString("ass") == null) {
                return null;
            }
            return new ReplacementServer.Reply(200, "text/plain; charset=utf-8", video.getString("ass").getBytes(StandardCharsets.UTF_8));
        }
        if (parts.length == 5 && parts[1].equals("seg") && parts[4].endsWith(".ts")) {
            JSONObject video = video(parts[2]);
            int type = Arrays.asList(TYPES).indexOf(parts[3]);
            int n = Integer.parseInt(parts[4].replace(".ts", ""));
            if (video == null || type < 0 || n >= video.getJSONArray("segments").size()) {
                return null;
            }
            byte[] file = new byte[size(video.getJSONArray("segments").getIntValue(n), type)];
            // Each segment is the byte n repeated for the length that size() gives, not the
            // MPEG-TS video data that a real stream segment carries.
            Arrays.fill(file, (byte) n);
            String range = request.headers.getOrDefault("range", "");
            if (range.matches("bytes=\\d+-")) {
                // A start at or past the end is clamped to the file length and answered with an
                // empty 206, where an HTTP server that follows the range standard answers 416 for
                // a range it cannot satisfy.
                int from = Math.min(file.length, Integer.parseInt(range.replaceAll("\\D", "")));
                return new ReplacementServer.Reply(206, "video/mp2t", Arrays.copyOfRange(file, from, file.length));
            }
            return new ReplacementServer.Reply(200, "video/mp2t", file);
        }
        return null;
    }

    private static int size(int ms, int type) {
        return ms / 1000 * BYTES_PER_SECOND[type];
    }

    private JSONObject info(String vid, String password) {
        JSONObject data = new JSONObject(true);
        JSONObject ups = new JSONObject();
        ups.put("psid", UUID.randomUUID().toString().replace("-", ""));
        ups.put("ups_client_netip", "127.0.0.1");
        data.put("ups", ups);
        JSONObject video = vid == null ? null : video(vid);
        if (video == null) {
            JSONObject error = new JSONObject();
            error.put("code", -4001);
            error.put("note", "视频不存在");
            data.put("error", error);
        } else if (video.containsKey("password") && !video.getString("password").equals(password)) {
            JSONObject error = new JSONObject();
            error.put("code", -2002);
            error.put("note", "密码错误");
            data.put("error", error);
        } else {
            JSONArray segments = video.getJSONArray("segments");
            int total = 0;
            for (int i = 0; i < segments.size(); i++) {
                total += segments.getIntValue(i);
            }
            JSONObject v = new JSONObject();
            v.put("id", video.get("id"));
            v.put("title", video.getString("name"));
            v.put("encodeid", vid);
            v.put("seconds", total / 1000.0);
            data.put("video", v);
            if (video.getString("ass") != null) {
                JSONObject subtitle = new JSONObject();
                subtitle.put("url", "http://ups.example/sub/" + vid + ".ass");
                subtitle.put("subtitle_lang", "chs");
                data.put("subtitles", new JSONArray(Arrays.asList((Object) subtitle)));
            }
            JSONArray streams = new JSONArray();
            for (int t = 0; t < TYPES.length; t++) {
                JSONArray segs = new JSONArray();
                long bytes = 0;
                for (int i = 0; i < segments.size(); i++) {
                    int ms = segments.getIntValue(i);
                    JSONObject seg = new JSONObject();
                    seg.put("fileid", vid + "_" + TYPES[t] + "_" + i);
                    seg.put("size", size(ms, t));
                    seg.put("total_milliseconds_video", ms);
                    seg.put("total_milliseconds_audio", ms);
                    seg.put("cdn_url", "http://ups.example/seg/" + vid + "/" + TYPES[t] + "/" + i + ".ts");
                    segs.add(seg);
                    bytes += size(ms, t);
                }
                JSONObject stream = new JSONObject();
                stream.put("stream_type", TYPES[t]);
                stream.put("width", 320 * (t + 2));
                stream.put("height", 180 * (t + 2));
                stream.put("milliseconds_video", total);
                stream.put("milliseconds_audio", total);
                stream.put("size", bytes);
                stream.put("segs", segs);
                streams.add(stream);
            }
            data.put("stream", streams);
        }
        JSONObject reply = new JSONObject(true);
        JSONObject e = new JSONObject();
        e.put("code", 0);
        e.put("desc", "");
        reply.put("e", e);
        reply.put("data", data);
        return reply;
    }
}
