/*
 * Uploads one file per transmit call as a multipart form, blocks until the server answers and
 * gives the outcome to the UploadCallback. The Call is kept so that cancel, run from another
 * thread, can abort the request in flight.
 */
package com.taobao.tao.log.upload;

import com.taobao.tao.log.TLogGlobals;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a log file to the log upload server as multipart/form-data, with the app, the device and
 * the command's arguments beside it.
 */
class HttpFileUploader extends FileUploader {
    static final String UPLOAD_URL = "http://upload.tlog.example/upload";
    /**
     * One client shared by every uploader.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final Map<String, String> extras;
    /**
     * Volatile so that a cancel from another thread sees the call set by transmit.
     */
    private volatile Call call;

    HttpFileUploader(Map<String, String> extras) {
        this.extras = extras;
    }

    @Override
    public void transmit(String path, UploadCallback callback) {
        File file = new File(path);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileName", file.getName())
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/zip"), file));
        // Null values are left out of the form rather than sent empty.
        put(body, "appKey", TLogGlobals.getAppKey());
        put(body, "deviceId", TLogGlobals.getDeviceId());
        if (extras != null) {
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                put(body, extra.getKey(), extra.getValue());
            }
        }
        call = client.newCall(new Request.Builder().url(UPLOAD_URL).post(body.build()).build());
        try (Response response = call.execute()) {
            // Success means a 2xx status, and the body text becomes the message.
            callback.onResult(response.isSuccessful(), response.body().string());
        } catch (IOException e) {
            // A network failure, or a cancelled call, reports false with the exception text.
            callback.onResult(false, e.toString());
        }
    }

    private static void put(MultipartBody.Builder body, String name, String value) {
        if (value != null) {
            body.addFormDataPart(name, value);
        }
    }

    @Override
    public void cancel() {
        // Before transmit has built a call, there is nothing to cancel.
        if (call != null) {
            call.cancel();
        }
    }
}
