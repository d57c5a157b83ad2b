package replacement;

import com.alibaba.fastjson.JSONObject;

/** The account area's other calls: the app's version check. */
class MineApi {

    private final JSONObject app;

    MineApi(AppApi api) {
        app = api.data.getJSONObject("app");
        api.methods.put("user.checkUserVersion", this::checkVersion);
    }

    private Object checkVersion(ReplacementServer.Request request) {
        if (!app.getString("appid").equals(request.param("appid"))) {
            return AppApi.fail("未知的应用");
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
