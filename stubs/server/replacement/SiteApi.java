package replacement;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sites: the nearby, district and street lists, a site with its photos, joining a site, a leader
 * marking his site's position, talent certificates (kept on the user, the files served from
 * store.example) and the area's H5 pages.
 */
class SiteApi {

    /** How far "nearby" reaches, in metres. */
    static final double NEARBY = 10000;
    /** Rows on a page of a street's list. */
    static final int PAGE = 10;

    private final AppApi api;
    private final JSONArray sites;
    private final JSONArray districts;
    private final JSONArray photos;

    SiteApi(AppApi api) {
        this.api = api;
        sites = api.data.getJSONArray("sites");
        districts = api.data.getJSONArray("districts");
        photos = api.data.getJSONArray("photos");
        api.methods.put("site.nearbySite", this::nearby);
        api.methods.put("site.districtSiteList", this::districtSites);
        api.methods.put("site.getMySite", this::mySite);
        api.methods.put("site.getSiteInfo", r -> site(r.param("siteid")) == null ? refused("没有该站点") : AppApi.ok(site(r.param("siteid"))));
        api.methods.put("site.sitephptoList", this::photos);
        api.methods.put("site.siteList", this::streetSites);
        api.methods.put("site.joinSite", this::join);
        api.methods.put("site.signSite", this::sign);
        api.methods.put("ren.updateRenImage", this::certificate);
        api.pages.put("event", r -> page("气功课堂", rows(null, "train_time")));
        api.pages.put("share.site", r -> site(r.path.substring(r.path.lastIndexOf('/') + 1)) == null ? null
                : page("站点", rows(site(r.path.substring(r.path.lastIndexOf('/') + 1)), "address")));
        api.pages.put("ren", this::talent);
        api.pages.put("ren.add", this::talentApply);
    }

    /** A refusal under every key the site screens read (joinSite: code_message, signSite: errorCode). */
    static JSONObject refused(String message) {
        JSONObject reply = AppApi.fail(message);
        reply.put("code_message", message);
        reply.put("errorCode", message);
        return reply;
    }

    private JSONObject site(Object id) {
        for (int i = 0; id != null && i < sites.size(); i++) {
            if (String.valueOf(id).equals(sites.getJSONObject(i).getString("id"))) {
                return sites.getJSONObject(i);
            }
        }
        return null;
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

    private Object photos(ReplacementServer.Request request) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < photos.size(); i++) {
            if (photos.getJSONObject(i).getString("siteid").equals(request.param("siteid"))) {
                list.add(photos.getJSONObject(i));
            }
        }
        return AppApi.ok(list);
    }

    /** A street's sites (its code is their area code) or those named so, nearest first, a page at a time. */
    private Object streetSites(ReplacementServer.Request request) {
        String street = request.param("street_id");
        String name = request.param("sitename");
        double lat = number(request.param("latitude"));
        double lng = number(request.param("longitude"));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < sites.size(); i++) {
            JSONObject site = sites.getJSONObject(i);
            if (name != null ? site.getString("name").contains(name.trim()) : site.getString("areacode").equals(street)) {
                rows.add(row(site, lat, lng));
            }
        }
        JSONArray all = nearestFirst(rows);
        int page = Math.max(1, (int) number(request.param("page")));
        return AppApi.ok(new JSONArray(all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE))));
    }

    /** A user belongs to one site; joining counts him among its members. */
    private Object join(ReplacementServer.Request request) {
        JSONObject user = AccountApi.user(request);
        JSONObject site = site(request.param("siteid"));
        if (user == null) {
            return refused("请先登录");
        }
        if (site == null) {
            return refused("没有该站点");
        }
        if (user.containsKey("siteid")) {
            return refused("您已是" + site(user.get("siteid")).getString("name") + "的成员");
        }
        user.put("siteid", site.getLongValue("id"));
        site.put("amount", String.valueOf(site.getIntValue("amount") + 1));
        return AppApi.ok(null);
    }

    /** A leader marks his own site's position. */
    private Object sign(ReplacementServer.Request request) {
        JSONObject user = AccountApi.user(request);
        JSONObject site = user == null || user.getIntValue("isleader") != 1 ? null : site(user.get("siteid"));
        if (site == null) {
            return refused("只有站点负责人可以标记站点");
        }
        site.put("map_x", number(request.param("map_x")));
        site.put("map_y", number(request.param("map_y")));
        return AppApi.ok(null);
    }

    /** A talent certificate picture: kept as a file on store.example, its address on the user. */
    private Object certificate(ReplacementServer.Request request) {
        JSONObject user = AccountApi.user(request);
        if (user == null) {
            return AppApi.fail("请先登录");
        }
        for (int i = 1; i <= 4; i++) {
            byte[] file = request.files.get("picture" + i);
            if (file != null && file.length > 0) {
                String path = "/ren/" + user.getString("id") + "/" + (api.files.size() + 1) + ".jpg";
                api.files.put(path, file);
                user.put("picture" + i, "http://store.example" + path);
                JSONObject data = new JSONObject();
                data.put("picture" + i, user.getString("picture" + i));
                return AppApi.ok(data);
            }
        }
        return AppApi.fail("上传失败，无图片信息！");
    }

    private static ReplacementServer.Reply page(String title, String body) {
        return ReplacementServer.Reply.text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
    }

    /** One paragraph a site (or only the one given): its name and a field. */
    private String rows(JSONObject only, String field) {
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < sites.size(); i++) {
            JSONObject site = sites.getJSONObject(i);
            if (only == null || only == site) {
                html.append("<p>").append(site.getString("name")).append("：").append(site.getString(field)).append("</p>");
            }
        }
        return html.toString();
    }

    /** The user's talent page: his application and his certificates. */
    private ReplacementServer.Reply talent(ReplacementServer.Request request) {
        JSONObject user = AccountApi.user(request);
        if (user == null) {
            return page("气功人才", "<p>请先登录</p>");
        }
        StringBuilder html = new StringBuilder("<p>" + user.getString(user.containsKey("realname") ? "realname" : "username") + "：" + (user.containsKey("talent") ? "已申请 " + user.getString("talent") : "未申请认证") + "</p>");
        for (int i = 1; i <= 4; i++) {
            if (user.containsKey("picture" + i)) {
                html.append("<img width=\"45%\" src=\"").append(user.getString("picture" + i)).append("\">");
            }
        }
        return page("气功人才", html.toString());
    }

    /** The application form; sent back with its field, it is kept on the user. */
    private ReplacementServer.Reply talentApply(ReplacementServer.Request request) {
        JSONObject user = AccountApi.user(request);
        String skill = request.param("talent");
        if (user != null && skill != null && !skill.trim().isEmpty()) {
            user.put("talent", skill.trim());
            return page("申请天赋认证", "<p>申请已提交</p>");
        }
        return page("申请天赋认证", user == null ? "<p>请先登录</p>" : "<form><input type=\"hidden\" name=\"token\" value=\""
                + request.param("token") + "\">特长：<input name=\"talent\"><input type=\"submit\" value=\"提交\"></form>");
    }
}
