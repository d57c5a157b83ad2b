package replacement;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The account area's other calls: the app's version check, the user's addresses, notices and
 * collected videos, and a leader's own site (its H5 pages and pictures); the share page.
 */
class MineApi {

    private final AppApi api;
    private final JSONObject app;
    /** The push ids that each device was bound with, by its device id. */
    private final JSONObject devices = new JSONObject();

    MineApi(AppApi api) {
        this.api = api;
        app = api.data.getJSONObject("app");
        api.data.put("devices", devices);
        api.methods.put("user.checkUserVersion", this::checkVersion);
        api.methods.put("receiveAddress.receiveList", request -> signedIn(request, user -> AppApi.ok(page(addresses(user), request))));
        api.methods.put("receiveAddress.updateReceivingAddress", request -> signedIn(request, user -> saveAddress(user, request)));
        api.methods.put("receiveAddress.deleteReceivingAddress", request -> signedIn(request, user ->
                list("addresses").remove(address(user, request.param("id"))) ? AppApi.ok(null) : AppApi.fail("地址不存在")));
        api.methods.put("notice.noticeList", request -> signedIn(request, user -> AppApi.ok(page(list("notices"), request))));
        api.methods.put("notice.noticeInfo", request -> signedIn(request, user -> {
            JSONObject notice = find(list("notices"), "id", request.param("id"));
            return notice == null ? AppApi.fail("消息不存在") : AppApi.ok(notice);
        }));
        api.methods.put("collection.collectionList", request -> signedIn(request, user -> AppApi.ok(page(collected(user), request))));
        api.methods.put("site.picture", request -> leader(request, site -> picture(request, site, "photos")));
        api.methods.put("site.bgpicture", request -> leader(request, site -> picture(request, site, "bgpicture")));
        api.pages.put("site", request -> sitePage(request, false));
        api.pages.put("site.admin", request -> sitePage(request, true));
        api.pages.put("share.html", request -> html("推荐给朋友", "<p>北京健身气功：视频学练、站点查询、资讯一手掌握。</p>"
                + "<a href=\"http://app.example/h5/download/\">下载北京健身气功</a>"));
    }

    private interface Call {
        Object call(JSONObject target) throws Exception;
    }

    private static Object signedIn(ReplacementServer.Request request, Call call) throws Exception {
        JSONObject user = AccountApi.user(request);
        return user == null ? AppApi.fail("请先登录") : call.call(user);
    }

    /** The site that the signed-in user leads, or null. */
    private JSONObject mySite(ReplacementServer.Request request) {
        JSONObject user = AccountApi.user(request);
        return user == null || user.getIntValue("isleader") != 1 ? null : find(list("sites"), "id", user.getString("siteid"));
    }

    private Object leader(ReplacementServer.Request request, Call call) throws Exception {
        JSONObject site = mySite(request);
        return site == null ? AppApi.fail("您没有站长权限") : call.call(site);
    }

    /** A list of data.json, made when it is not there yet. */
    private JSONArray list(String key) {
        if (!api.data.containsKey(key)) {
            api.data.put(key, new JSONArray());
        }
        return api.data.getJSONArray(key);
    }

    private static JSONObject find(JSONArray rows, String key, String value) {
        for (int i = 0; value != null && i < rows.size(); i++) {
            if (value.equals(rows.getJSONObject(i).getString(key))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The rows of one page ("page" from 1, "num" rows each). */
    private static JSONArray page(JSONArray rows, ReplacementServer.Request request) {
        int num = Math.max(1, (int) SiteApi.number(request.param("num")));
        int from = (Math.max(1, (int) SiteApi.number(request.param("page"))) - 1) * num;
        return new JSONArray(rows.subList(Math.min(from, rows.size()), Math.min(from + num, rows.size())));
    }

    private JSONArray addresses(JSONObject user) {
        JSONArray mine = new JSONArray();
        for (Object row : list("addresses")) {
            if (((JSONObject) row).getIntValue("userid") == user.getIntValue("id")) {
                mine.add(row);
            }
        }
        return mine;
    }

    private JSONObject address(JSONObject user, String id) {
        return find(addresses(user), "id", id);
    }

    /** Edits the user's address with the id, or adds one when no id comes. */
    private Object saveAddress(JSONObject user, ReplacementServer.Request request) {
        JSONObject row = address(user, request.param("id"));
        if (request.param("id") != null && row == null) {
            return AppApi.fail("地址不存在");
        }
        if (row == null) {
            JSONArray all = list("addresses");
            row = new JSONObject(true);
            row.put("id", all.isEmpty() ? 1 : all.getJSONObject(all.size() - 1).getLongValue("id") + 1);
            row.put("userid", user.getIntValue("id"));
            all.add(row);
        }
        for (String key : new String[] {"name", "address", "mobile"}) {
            row.put(key, request.param(key));
        }
        return AppApi.ok(null);
    }

    /** The videos the user collected, in the order collected ("collections" of VideoApi). */
    private JSONArray collected(JSONObject user) {
        JSONArray videos = new JSONArray();
        for (Object row : list("collections")) {
            if (((JSONObject) row).getIntValue("userid") == user.getIntValue("id")) {
                videos.add(find(list("videos"), "id", ((JSONObject) row).getString("videoid")));
            }
        }
        return videos;
    }

    /** Keeps an uploaded site picture: a photo joins the site's photos (SiteApi), a background replaces it. */
    private Object picture(ReplacementServer.Request request, JSONObject site, String key) {
        byte[] picture = request.files.get("picture");
        if (picture == null) {
            return AppApi.fail("没有图片");
        }
        JSONObject data = new JSONObject(true);
        data.put("picture", api.store("site/" + site.getString("id"), picture));
        if (key.equals("photos")) {
            JSONArray photos = list(key);
            JSONObject photo = new JSONObject(true);
            photo.put("id", photos.size() + 1);
            photo.put("siteid", site.getString("id"));
            photo.put("photo", data.getString("picture"));
            photos.add(photo);
        } else {
            site.put(key, data.getString("picture"));
        }
        return AppApi.ok(data);
    }

    /** The leader's site page, or its editing form. */
    private ReplacementServer.Reply sitePage(ReplacementServer.Request request, boolean admin) {
        JSONObject site = mySite(request);
        if (site == null) {
            return html("站点管理", "<p>您没有站长权限</p>");
        }
        StringBuilder body = new StringBuilder(admin ? "<form method=\"post\">" : "");
        for (String key : new String[] {"name", "address", "phone", "train_time", "brief"}) {
            body.append(admin ? "<p><input name=\"" + key + "\" value=\"" + site.getString(key) + "\"></p>"
                    : "<p>" + site.getString(key) + "</p>");
        }
        return html(site.getString("name"), body + (admin ? "<input type=\"file\" name=\"picture\"></form>" : ""));
    }

    private static ReplacementServer.Reply html(String title, String body) {
        return ReplacementServer.Reply.text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
    }

    private Object checkVersion(ReplacementServer.Request request) {
        if (!app.getString("appid").equals(request.param("appid"))) {
            return AppApi.fail("未知的应用");
        }
        if (request.param("bd_channel_id") != null) {
            JSONObject ids = new JSONObject(true);
            for (String key : new String[] {"bd_appid", "bd_user_id", "bd_channel_id"}) {
                ids.put(key, request.param(key));
            }
            devices.put(request.param("token"), ids);
        }
        JSONObject data = new JSONObject(true);
        data.put("url", app.getString("url"));
        data.put("user_app_version", request.param("version"));
        data.put("last_app_version", app.getString("last_app_version"));
        JSONObject reply = AppApi.ok(data);
        reply.put("force", app.getIntValue("force"));
        return reply;
    }
}
