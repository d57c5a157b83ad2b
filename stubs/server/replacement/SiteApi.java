package replacement;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Sites: the nearby list, a district's list and the user's own site. */
class SiteApi {

    /** How far "nearby" reaches, in metres. */
    static final double NEARBY = 10000;

    private final JSONArray sites;
    private final JSONArray districts;

    SiteApi(AppApi api) {
        sites = api.data.getJSONArray("sites");
        districts = api.data.getJSONArray("districts");
        api.methods.put("site.nearbySite", this::nearby);
        api.methods.put("site.districtSiteList", this::districtSites);
        api.methods.put("site.getMySite", this::mySite);
    }

    /** Metres between two points given in degrees (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double number(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A site as the lists show it, with its distance from the point when there is one. */
    private static JSONObject row(JSONObject site, double lat, double lng) {
        JSONObject row = (JSONObject) site.clone();
        if (lat != 0 || lng != 0) {
            double metres = distance(lat, lng, site.getDoubleValue("map_y"), site.getDoubleValue("map_x"));
            row.put("metres", metres);
            row.put("distance", metres < 1000 ? Math.round(metres) + "m" : String.format("%.1fkm", metres / 1000));
        }
        return row;
    }

    private static JSONArray nearestFirst(List<JSONObject> rows) {
        rows.sort((a, b) -> Double.compare(a.getDoubleValue("metres"), b.getDoubleValue("metres")));
        JSONArray list = new JSONArray();
        for (JSONObject row : rows) {
            row.remove("metres");
            list.add(row);
        }
        return list;
    }

    private Object nearby(ReplacementServer.Request request) {
        double lng = number(request.param("mapx"));
        double lat = number(request.param("mapy"));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < sites.size(); i++) {
            JSONObject row = row(sites.getJSONObject(i), lat, lng);
            if (row.containsKey("metres") && row.getDoubleValue("metres") <= NEARBY) {
                rows.add(row);
            }
        }
        return AppApi.ok(nearestFirst(rows));
    }

    private Object districtSites(ReplacementServer.Request request) {
        String districtId = request.param("district_id");
        String name = request.param("sitename");
        JSONObject district = null;
        for (int i = 0; districtId != null && i < districts.size(); i++) {
            if (districtId.equals(districts.getJSONObject(i).getString("id"))) {
                district = districts.getJSONObject(i);
            }
        }
        if (districtId != null && district == null) {
            return AppApi.fail("没有该行政区");
        }
        double lat = number(request.param("latitude"));
        double lng = number(request.param("longitude"));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < sites.size(); i++) {
            JSONObject site = sites.getJSONObject(i);
            // A district holds the sites of its streets: their area codes share its first 6 digits.
            boolean inDistrict = district == null || site.getString("areacode").startsWith(districtId.substring(0, 6));
            if (inDistrict && (name == null || site.getString("name").contains(name.trim()))) {
                rows.add(row(site, lat, lng));
            }
        }
        return AppApi.ok(nearestFirst(rows));
    }

    private Object mySite(ReplacementServer.Request request) {
        JSONObject user = AccountApi.user(request);
        if (user == null) {
            return AppApi.fail("请先登录");
        }
        for (int i = 0; i < sites.size(); i++) {
            if (sites.getJSONObject(i).getLongValue("id") == user.getLongValue("siteid")) {
                return AppApi.ok(sites.getJSONObject(i));
            }
        }
        return AppApi.ok(null);
    }
}
