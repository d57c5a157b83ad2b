package com.telderex.sgztcm.qigong.mod.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telderex.sgztcm.qigong.bean.UserInfoBean;
import com.telderex.sgztcm.qigong.common.util.MD5Util;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.mod.mine.activity.MineIndexActivity;
import com.telderex.sgztcm.qigong.task.LoginAsyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import host.Device;
import replacement.ReplacementServer;

/**
 * What the account area's tests share: the replacement server (lisi's account, zhangsan's site and
 * the sites' photos put back after each test), a user signed in as the app does it, the mine tab and
 * the screens that the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MineScreens {

    protected final Application app = RuntimeEnvironment.getApplication();
    private JSONObject lisi;
    private JSONObject site;
    private JSONArray photos;

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @Before
    public void keepServerState() {
        lisi = (JSONObject) user("lisi").clone();
        site = (JSONObject) site().clone();
        photos = (JSONArray) photos().clone();
    }

    @After
    public void restoreServerState() {
        user("lisi").putAll(lisi);
        site().putAll(site);
        site().keySet().retainAll(site.keySet());
        photos().retainAll(photos);
    }

    protected static JSONObject user(String name) {
        JSONArray users = ReplacementServer.data.getJSONArray("users");
        for (int i = 0; i < users.size(); i++) {
            if (name.equals(users.getJSONObject(i).getString("username"))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** zhangsan's site. */
    protected static JSONObject site() {
        return ReplacementServer.data.getJSONArray("sites").getJSONObject(0);
    }

    /** The sites' photos. */
    protected static JSONArray photos() {
        return ReplacementServer.data.getJSONArray("photos");
    }

    protected static String hash(String password) throws Exception {
        return MD5Util.md5Encode(MD5Util.md5Encode(password));
    }

    /** The last code that the SMS gateway sent to the mobile (the server's AccountApi.CODES). */
    protected static String smsCode(String mobile) throws Exception {
        Field codes = Class.forName("replacement.AccountApi").getDeclaredField("CODES");
        codes.setAccessible(true);
        return (String) ((Map<?, ?>) codes.get(null)).get(mobile);
    }

    /** Signs the user in by name and password as the app's LoginAsyncTask does; true when it did. */
    protected static boolean signIn(String name, String password) throws Exception {
        UserInfoBean user = new UserInfoBean();
        user.login_type = 1;
        user.user_name = name;
        user.password = hash(password);
        SharedManager.userConfig.edit().putString("user_token", "").apply();
        new LoginAsyncTask(RuntimeEnvironment.getApplication(), null, user).execute();
        Device.until(() -> !SharedManager.userConfig.getString("user_token", "").isEmpty()
                || !SharedManager.userConfig.contains("user_token"));
        return SharedManager.userConfig.contains("user_token");
    }

    /** The mine tab's screen, started as the tab shell starts it. */
    protected ActivityController<MineIndexActivity> mineTab() {
        return Robolectric.buildActivity(MineIndexActivity.class, new Intent(app, MineIndexActivity.class)).setup();
    }

    /** The screen that the app started last, opened with the intent that it built. */
    protected <T extends Activity> ActivityController<T> started(Class<T> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    protected <T extends Activity> T opened(Class<T> type) {
        return started(type).get();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Lets the app's background tasks finish and their results show. */
    protected static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        BooleanSupplier idle = () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
        // Idle twice, 50 ms apart: a worker that has just taken a task from the queue is not active yet.
        Device.until(() -> {
            if (!idle.getAsBoolean()) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
            return idle.getAsBoolean();
        });
    }

    /** Taps the view, then lets the app work until the toast shows, or the screen closes. */
    protected static String tap(Activity screen, int id) throws InterruptedException {
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        Device.until(() -> ShadowToast.getLatestToast() != null || screen.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }
}
