package replacement;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * /mobileClient/echo: answers with what it was sent (method, parameters, body and the signing
 * headers of com.youku.network calls), after `delay` ms when asked.
 */
class EchoApi {

    EchoApi(AppApi app) {
        app.methods.put("echo", request -> {
            String delay = request.param("delay");
            if (delay != null) {
                Thread.sleep(Long.parseLong(delay));
            }
            JSONObject echo = new JSONObject(true);
            echo.put("method", request.method);
            echo.put("params", request.params);
            echo.put("body", new String(request.body, StandardCharsets.UTF_8));
            echo.put("appKey", request.headers.get("x-app-key"));
            echo.put("sign", request.headers.get("x-sign"));
            return AppApi.ok(echo);
        });
    }
}
