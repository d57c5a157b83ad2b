package replacement;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * map.example: the map service's reverse geocoder (/reverse_geocoding?location=lat,lng). A point's
 * address is that of the nearest place that the data knows, the sites (as they are now) or the
 * places beside them, within reach; farther from all of them it has none (status 1).
 */
class GeoApi implements ReplacementServer.Host {

    static final String HOST = "map.example";
    /** How far from a known place a point still gets its address, in metres. */
    static final double REACH = 5000;

    private final JSONObject data;

    GeoApi(JSONObject data) {
        this.data = data;
    }

    @Override
    public ReplacementServer.Reply handle(ReplacementServer.Request request) {
        if (!request.path.equals("/reverse_geocoding") || request.param("location") == null) {
            return null;
        }
        String[] point = request.param("location").split(",");
        double lat = SiteApi.number(point[0]);
        double lng = SiteApi.number(point.length > 1 ? point[1] : null);
        JSONObject nearest = null;
        double reach = REACH;
        for (String list : new String[]{"sites", "places"}) {
            JSONArray places = data.getJSONArray(list);
            for (int i = 0; i < places.size(); i++) {
                JSONObject place = places.getJSONObject(i);
                double metres = SiteApi.distance(lat, lng, place.getDoubleValue("map_y"), place.getDoubleValue("map_x"));
                if (metres <= reach) {
                    reach = metres;
                    nearest = place;
                }
            }
        }
        JSONObject reply = new JSONObject(true);
        reply.put("status", nearest == null ? 1 : 0);
        if (nearest != null) {
            JSONObject result = new JSONObject(true);
            result.put("formatted_address", nearest.getString("address"));
            reply.put("result", result);
        }
        return ReplacementServer.Reply.json(reply);
    }
}
