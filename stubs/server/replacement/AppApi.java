package replacement;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's own server: JSON methods under /mobileClient/ and H5 pages under /h5/<page>/ (or at the
 * root, e.g. /share.html), answered by the area classes that register them (AccountApi, ...).
 */
class AppApi implements ReplacementServer.Host {

    interface Method {
        Object call(ReplacementServer.Request request) throws Exception;
    }

    interface Page {
        ReplacementServer.Reply call(ReplacementServer.Request request) throws Exception;
    }

    final Map<String, Method> methods = new HashMap<>();
    final Map<String, Page> pages = new HashMap<>();
    /** Files uploaded through the methods, served back by their path. */
    final Map<String, byte[]> files = new HashMap<>();
    /** Files on store.example by their first path segment: /<kind>/<name>. */
    final Map<String, Page> stores = new HashMap<>();
    final JSONObject data;

    AppApi(JSONObject data) {
        this.data = data;
        new AccountApi(this);
        new EchoApi(this);
        new MineApi(this);
        new SiteApi(this);
        new VideoApi(this);
        new NewsApi(this);
    }

    @Override
    public ReplacementServer.Reply handle(ReplacementServer.Request request) throws Exception {
        String prefix = "/mobileClient/";
        if (files.containsKey(request.path)) {
            return new ReplacementServer.Reply(200, "image/jpeg", files.get(request.path));
        }
        if (request.path.startsWith(prefix)) {
            Method method = methods.get(request.path.substring(prefix.length()));
            return method == null ? null : ReplacementServer.Reply.json(method.call(request));
        }
        if (request.path.startsWith("/h5/")) {
            Page page = pages.get(request.path.substring(4).split("/")[0]);
            return page == null ? null : page.call(request);
        }
        String[] parts = request.path.split("/");
        // /<kind>/<name> is a stored file, /<name> a page at the root (share.html)
        Page file = parts.length > 2 ? stores.get(parts[1]) : pages.get(parts.length == 2 ? parts[1] : "");
        if (file != null) {
            return file.call(request);
        }
        // the pictures that the data names on store.example, in any of their sizes (.../200.jpg, .../640.jpg)
        String folder = "http://store.example" + request.path.substring(0, request.path.lastIndexOf('/') + 1);
        if (request.host.equals("store.example") && parts.length > 2 && data.toJSONString().contains(folder)) {
            return ReplacementServer.Reply.picture(200, 200, new Color(request.path.hashCode() | 0xFF404040));
        }
        return null;
    }

    /** Keeps an uploaded picture under a new name and gives its address on store.example. */
    String store(String name, byte[] picture) {
        String path = "/" + name + "-" + (files.size() + 1) + ".jpg";
        files.put(path, picture);
        return "http://store.example" + path;
    }

    static JSONObject ok(Object data) {
        JSONObject reply = new JSONObject(true);
        reply.put("success", true);
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    /** A refusal with its text under both keys that the screens read. */
    static JSONObject fail(String message) {
        JSONObject reply = new JSONObject(true);
        reply.put("success", false);
        reply.put("error_code", message);
        reply.put("msg", message);
        return reply;
    }
}
