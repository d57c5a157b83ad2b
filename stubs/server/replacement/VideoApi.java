package replacement;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Videos: the course list, filtered by exercise and level, a page at a time. */
class VideoApi {

    private final JSONArray videos;

    VideoApi(AppApi api) {
        videos = api.data.getJSONArray("videos");
        api.methods.put("video.videoList", this::list);
    }

    private static boolean matches(JSONObject video, String key, String wanted) {
        return wanted == null || wanted.equals(video.getString(key));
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
}
