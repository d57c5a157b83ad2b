/*
 * Runs LoginAsyncTask against the replacement server, which is started once for the class. It
 * listens with a handler on the main looper that copies whatever message the task sends. login
 * builds a UserInfoBean, starts the task, and polls up to 200 times at 50 ms, about 10 s in all,
 * failing if nothing arrives. The tests check that SUCCESS stores the user's fields in
 * SharedManager.userConfig, that FAILURE carries the server's text and removes the token and
 * password, and that a reply that is not JSON yields ERROR.
 */
package com.telderex.sgztcm.qigong.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telderex.sgztcm.qigong.bean.UserInfoBean;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.net.BaseNetApi;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import replacement.ReplacementServer;

/** The automatic login that MainTabsActivity runs for a saved user. */
@RunWith(RobolectricTestRunner.class)
public class LoginAsyncTaskTest {

    /**
     * Reset to null before each login and set by the handler once idle() delivers the task's
     * message.
     */
    private Message result;

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @Before
    public void setUp() {
        // userConfig must be initialised before the task or the assertions touch it.
        SharedManager.init(RuntimeEnvironment.getApplication());
    }

    private Message login(String userName, String password) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The Looper recycles a message after handleMessage returns, so a copy is kept
                // instead of msg itself.
                result = Message.obtain(msg);
            }
        };
        UserInfoBean user = new UserInfoBean();
        user.user_name = userName;
        user.password = password;
        user.login_type = 1;
        result = null;
        new LoginAsyncTask(context, handler, user).execute();
        // The sleep gives the task's background work time, and idle() delivers what it posted to
        // the main looper.
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the task told its handler nothing", result);
        return result;
    }

    @Test
    public void savedUserLogsInAndIsStored() throws Exception {
        Message msg = login("zhangsan", "14e1b600b1fd579f47433b88e8d85291");

        assertEquals(LoginAsyncTask.SUCCESS, msg.what);
        // A successful login stores a 32-character token plus the mobile number and leader flag
        // from the reply.
        assertEquals(32, SharedManager.userConfig.getString("user_token", "").length());
        assertEquals("13800138000", SharedManager.userConfig.getString("user_mobile", null));
        assertEquals(1, SharedManager.userConfig.getInt("user_isleader", 0));
    }

    @Test
    public void wrongPasswordFailsAndClearsTheToken() throws Exception {
        // Seeds a token and password so the test can see the failed login remove both keys.
        SharedManager.userConfig.edit().putString("user_token", "old").putString("user_password", "x").apply();

        Message msg = login("zhangsan", "wrong");

        assertEquals(LoginAsyncTask.FAILURE, msg.what);
        assertEquals("用户名或密码错误", msg.getData().getString(LoginAsyncTask.MESSAGE));
        assertFalse(SharedManager.userConfig.contains("user_token"));
        assertFalse(SharedManager.userConfig.contains("user_password"));
    }

    @Test
    public void wifiOnlyDeviceLogsIn() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Takes away the mobile network and leaves only a connected Wi-Fi, so the login must not
        // require mobile data.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        assertEquals(LoginAsyncTask.SUCCESS, login("zhangsan", "14e1b600b1fd579f47433b88e8d85291").what);
    }

    @Test
    public void replyThatIsNotJsonIsAnError() throws Exception {
        // BASE_URL is static and shared by every later test, so it is saved here and restored in
        // finally even if the assertion fails.
        String api = BaseNetApi.BASE_URL;
        BaseNetApi.BASE_URL = BaseNetApi.DOMAIN_URL + "share.html?";   // a page answers, not the login call
        try {
            assertEquals(LoginAsyncTask.ERROR, login("zhangsan", "14e1b600b1fd579f47433b88e8d85291").what);
        } finally {
            BaseNetApi.BASE_URL = api;
        }
    }
}
