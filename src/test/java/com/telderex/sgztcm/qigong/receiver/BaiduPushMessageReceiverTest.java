/*
 * Sends push-service broadcasts to the app and checks what its receiver does with them. A
 * notification click starts an activity picked by the type in custom_content, and a pass-through
 * message posts a notification unless the device clock shows night. The pushed helper sends one
 * broadcast, runs the main looper so the receiver handles it, and hands back the next activity
 * that was started. Night is simulated by deviceHour, which moves the default time zone;
 * restoreTimeZone puts it back after every test. app and signIn are inherited from MineScreens.
 */
package com.telderex.sgztcm.qigong.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.activity.LoadingActivity;
import com.telderex.sgztcm.qigong.activity.PushMessageActivity;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.mod.mine.MineScreens;
import com.telderex.sgztcm.qigong.mod.mine.activity.LoginRegisterActivity;
import com.telderex.sgztcm.qigong.mod.mine.activity.MineMessageDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The push service's broadcasts: a notification click opens its page, a pass-through message notifies. */
public class BaiduPushMessageReceiverTest extends MineScreens {

    /**
     * Captured when JUnit creates the instance for each test, before any deviceHour call, so the
     * zone restored afterwards is the real one.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * The action is PushMessageReceiver.ACTION plus the suffix, for example "notification.CLICK"
     * or "MESSAGE". The value goes under the given extra, and custom_content may be null. Returns
     * null if the receiver started nothing.
     */
    private Intent pushed(String action, String extra, String value, String custom) {
        // setPackage limits delivery to the app's own receivers.
        Intent broadcast = new Intent(PushMessageReceiver.ACTION + action).setPackage(app.getPackageName())
                .putExtra(extra, value).putExtra("custom_content", custom);
        app.sendBroadcast(broadcast);
        // Runs the work posted to the main looper, so the receiver has finished before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric removes the intent it returns from its queue, so each call sees only what
        // its own broadcast started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void notificationClickOpensTheMessageOrThePushedPage() throws Exception {
        // Type "3" opens the message detail, and its url "2" is parsed into the long message id 2.
        Intent message = pushed("notification.CLICK", "title", "站点年审提醒", "{\"type\":\"3\",\"url\":\"2\"}");
        assertEquals(MineMessageDetailActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(2, message.getLongExtra("param_message_id", 0));

        // Type "1" opens PushMessageActivity, and the type and url travel as string extras.
        Intent page = pushed("notification.CLICK", "title", "活动", "{\"type\":\"1\",\"url\":\"http://app.example/h5/event/1\"}");
        assertEquals(PushMessageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1", page.getStringExtra("paramInStrType"));
        assertEquals("http://app.example/h5/event/1", page.getStringExtra("paramInStrUrl"));

        // A custom_content with no type, or an empty one, falls back to LoadingActivity.
        Intent start = pushed("notification.CLICK", "title", "北京健身气功", "{}");
        assertEquals(LoadingActivity.class.getName(), start.getComponent().getClassName());

        Intent empty = pushed("notification.CLICK", "title", "北京健身气功", "");
        assertEquals(LoadingActivity.class.getName(), empty.getComponent().getClassName());
    }

    @Test
    public void pushedPageLoadsWithTheTokenOfTheUserWhoSignsInThenBackLoadsTheList() throws Exception {
        Intent open = pushed("notification.CLICK", "title", "活动", "{\"type\":\"1\",\"url\":\"http://app.example/h5/event/1\"}");
        ActivityController<PushMessageActivity> page = Robolectric.buildActivity(PushMessageActivity.class, open).setup();
        assertEquals(LoginRegisterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signIn("zhangsan", "123456"));
        String token = SharedManager.userConfig.getString("user_token", "");
        WebView view = page.get().findViewById(R.id.wv_content);

        // The resume after signing in is what reloads the page, with "?token=" and the stored
        // token appended.
        page.pause().resume();
        assertEquals("http://app.example/h5/event/1?token=" + token, shadowOf(view).getLastLoadedUrl());

        // Back, followed by another resume, loads the list address with the same token.
        page.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.pause().resume();
        assertEquals("http://app.example//h5/event?token=" + token, shadowOf(view).getLastLoadedUrl());
    }

    /** Sets the device's time zone so that its clock shows the hour. */
    private void deviceHour(int hour) {
        // Worked example: for hour 23 at UTC hour 2, (21 % 24 + 35) % 24 - 11 = -3, giving
        // "GMT-03:00", and 2 - 3 wraps to 23. The +35 and second % 24 keep a negative difference
        // positive, so the offset always lands in -11..+12.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", ((hour - utc) % 24 + 35) % 24 - 11)));
    }

    /**
     * Runs after every test, so a shifted default zone never reaches the next test in the same
     * JVM.
     */
    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Every notification posted so far in this test, as recorded by the shadow
     * NotificationManager.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void passThroughMessageAtNightIsNotShown() {
        deviceHour(23);
        // A pass-through message carries its JSON in message_string, and the broadcast gets no
        // custom_content of its own.
        pushed("MESSAGE", "message_string", "{\"message_type\":1,\"title\":\"春季活动\",\"content\":\"展示活动\"}", null);
        assertEquals(0, notifications().size());
    }

    @Test
    public void passThroughMessageShowsANotificationThatOpensTheMessage() throws Exception {
        deviceHour(12);
        pushed("MESSAGE", "message_string", "{\"message_type\":1,\"title\":\"春季活动\",\"content\":\"4月20日天坛公园展示活动\","
                + "\"custom_content\":\"{\\\"type\\\":\\\"3\\\",\\\"url\\\":\\\"1\\\"}\"}", null);

        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("4月20日天坛公园展示活动", shown.get(0).tickerText.toString());
        assertEquals("春季活动", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("4月20日天坛公园展示活动", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's channel has to be registered with the manager, and its content
        // PendingIntent must be immutable. That intent opens the same detail screen a click would.
        assertNotNull(manager.getNotificationChannel(shown.get(0).getChannelId()));
        assertTrue(shown.get(0).contentIntent.isImmutable());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MineMessageDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getLongExtra("param_message_id", 0));
        assertEquals(R.mipmap.ic_launcher, shown.get(0).icon);
    }
}
