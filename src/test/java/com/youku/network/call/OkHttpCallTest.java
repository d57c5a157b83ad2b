/*
 * Configures OkHttpCall with a RequestConfig and runs it against the replacement server's echo
 * endpoint, whose JSON data object reflects the request it got. execute returns the NetResponse
 * directly. enqueue and enqueueWithHandler deliver to listener, which records each response and
 * its thread. The tests pin the result codes: -3005 for execute to an unreachable host, -3004 for
 * a failed or cancelled enqueue, -3006 for a URL that configure rejects, and -3018 when offline.
 * They also check that a timed-out call is delivered once.
 */
package com.youku.network.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.youku.network.Callback2;
import com.youku.network.NetResponse;
import com.youku.network.RequestConfig;
import com.youku.network.util.Signer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import replacement.ReplacementServer;

/** com.youku.network calls, configured and run as the README shows. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpCallTest {
    private static final String ECHO = "http://app.example/mobileClient/echo?name=youku";
    private final List<NetResponse> results = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    /**
     * Both lists are changed under results' monitor, since a callback may arrive on a thread other
     * than the test's.
     */
    private final Callback2 listener = response -> {
        synchronized (results) {
            results.add(response);
            threads.add(Thread.currentThread());
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    private static OkHttpCall call(RequestConfig config) {
        OkHttpCall call = new OkHttpCall();
        call.configure(config);
        return call;
    }

    private static JSONObject echo(NetResponse response) {
        // The reply body is decoded as UTF-8 and only its "data" object is kept.
        return JSON.parseObject(new String(response.getData(), StandardCharsets.UTF_8)).getJSONObject("data");
    }

    /**
     * Polls ms / 20 times, for example 250 for 5000 ms. Asserting exactly one result makes a
     * second delivery fail the test.
     */
    private NetResponse await(long ms) throws InterruptedException {
        for (long i = 0; i < ms / 20 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void executeGetsTheServersAnswer() {
        NetResponse response = call(new RequestConfig().setUrl(ECHO).setRetryTimes(2)).execute();

        assertEquals(200, response.getCode());
        JSONObject echo = echo(response);
        assertEquals("GET", echo.getString("method"));
        assertEquals("youku", echo.getJSONObject("params").getString("name"));
        // Without setApp no sign is sent.
        assertNull(echo.getString("sign"));
    }

    @Test
    public void enqueueWithHandlerPostsASignedBodyAndDeliversOnTheMainThread() throws Exception {
        RequestConfig config = new RequestConfig().setUrl(ECHO).setMethod("POST", "{\"a\":1}").setApp("demo", "s3cret");
        call(config).enqueueWithHandler(listener);

        NetResponse response = await(5000);
        // enqueueWithHandler delivers on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        JSONObject echo = echo(response);
        assertEquals("{\"a\":1}", echo.getString("body"));
        assertEquals("demo", echo.getString("appKey"));
        // The expected signature is Signer.sign of the URL with the secret.
        assertEquals(Signer.sign(ECHO, "s3cret"), echo.getString("sign"));
    }

    @Test
    public void unreachableHostGivesTheIoCodesAfterTheRetries() throws Exception {
        OkHttpCall call = call(new RequestConfig().setUrl("http://unreachable.example/").setRetryTimes(2));
        NetResponse response = call.execute();
        assertEquals(-3005, response.getCode());
        assertTrue(response.getException() instanceof IOException);
        // The count equals the two retries configured.
        assertEquals(2, call.getRetryCount());

        // With no retries set, the enqueued failure comes back as -3004 rather than execute's
        // -3005.
        call(new RequestConfig().setUrl("http://unreachable.example/")).enqueue(listener);
        assertEquals(-3004, await(5000).getCode());
    }

    @Test
    public void aBadUrlFailsConfigureAndEveryRunReportsIt() {
        OkHttpCall call = call(new RequestConfig().setUrl("not a url"));
        assertEquals(-3006, call.execute().getCode());
        call.enqueue(listener);
        assertEquals(-3006, results.get(0).getCode());
    }

    @Test
    public void offlineEnqueueReportsOfflineWithoutCalling() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        call(new RequestConfig().setUrl(ECHO)).enqueue(listener);
        assertEquals(-3018, results.get(0).getCode());
    }

    @Test
    public void cancelEndsTheCallWithTheIoCode() throws Exception {
        // The server holds its answer for 2000 ms, longer than the 1500 ms wait below, so the
        // result has to come from cancel. A cancelled call is not retried.
        OkHttpCall call = call(new RequestConfig().setUrl(ECHO + "&delay=2000").setRetryTimes(2));
        call.enqueue(listener);
        Thread.sleep(200);
        call.cancel();

        assertEquals(-3004, await(1500).getCode());
        assertEquals(0, call.getRetryCount());
    }

    @Test
    public void aTimedOutCallIsDeliveredOnce() throws Exception {
        call(new RequestConfig().setUrl(ECHO + "&delay=1500").setTimeouts(1000, 300).setRetryTimes(1)).enqueue(listener);

        await(1200);
        // One more second after the first result, the count is still 1, so neither the retry nor
        // the late answer delivers again.
        Thread.sleep(1000);
        assertEquals(1, results.size());
    }
}
