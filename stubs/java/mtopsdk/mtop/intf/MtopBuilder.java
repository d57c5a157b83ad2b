/*
 * Stands in for the mtop gateway client's (mtopsdk) request builder. The request object's
 * API_NAME and VERSION name the call (GATEWAY/<api>/<version>/); its other fields go as a JSON
 * object, in the "data" query parameter for GET and as the body for POST. The gateway answers
 * {"ret": ["CODE::message"], "data": {...}}.
 */
package mtopsdk.mtop.intf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends each request as plain, unsigned HTTP through OkHttp to the one fixed gateway address. The
 * mtopsdk builder, by contrast, signs every call with the app's key and sends it through its own
 * network stack.
 */
public class MtopBuilder {
    private static final OkHttpClient client = new OkHttpClient();
    private final Object request;
    private final String ttid;
    private MethodEnum method = MethodEnum.GET;
    private MtopCallback.MtopFinishListener listener;

    MtopBuilder(Object request, String ttid) {
        this.request = request;
        this.ttid = ttid;
    }

    public MtopBuilder reqMethod(MethodEnum method) {
        this.method = method;
        return this;
    }

    public MtopBuilder addListener(MtopCallback.MtopFinishListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Starts a new thread for each call and returns nothing, where mtopsdk's asyncRequest hands
     * back an ApiID for the call. The listener runs on that new thread, after the blocking request
     * ends.
     */
    public void asyncRequest() {
        new Thread(() -> {
            MtopResponse response = syncRequest();
            if (listener != null) {
                listener.onFinished(response);
            }
        }, "mtop-request").start();
    }

    public MtopResponse syncRequest() {
        Request.Builder http = new Request.Builder();
        try {
            String api = null;
            String version = null;
            JSONObject params = new JSONObject(true);
            for (Field field : request.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(request);
                if (field.getName().equals("API_NAME")) {
                    api = (String) value;
                } else if (field.getName().equals("VERSION")) {
                    version = (String) value;
                } else if (value != null) {
                    params.put(field.getName(), value);
                }
            }
            HttpUrl.Builder url = HttpUrl.get(Mtop.GATEWAY + api + "/" + version + "/").newBuilder()
                    .addQueryParameter("ttid", ttid);
            if (method == MethodEnum.POST) {
                http.url(url.build()).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toJSONString()));
            } else {
                http.url(url.addQueryParameter("data", params.toJSONString()).build());
            }
        } catch (Exception e) {
            return new MtopResponse(0, null, null);
        }
        try (Response reply = client.newCall(http.build()).execute()) {
            byte[] body = reply.body().bytes();
            String ret = null;
            try {
                ret = JSON.parseObject(new String(body, "UTF-8")).getJSONArray("ret").getString(0).split("::")[0];
            } catch (Exception e) {
                // not a gateway answer: no code
            }
            return new MtopResponse(reply.code(), ret, body);
        } catch (IOException e) {
            return new MtopResponse(-1, null, null);
        }
    }
}
