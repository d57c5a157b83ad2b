/*
 * Stands in for Baidu Push's receiver base: it hands the push service's broadcasts on to the
 * callbacks. Actions and extras: RECEIVE with "method" ("method_bind" or "method_unbind"),
 * "error_msg", "app_id", "user_id", "channel_id", "request_id"; MESSAGE with "message_string" and
 * "custom_content"; notification.CLICK and notification.ARRIVED with "title", "description" and
 * "custom_content".
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.baidu.android.pushservice.action.";

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = String.valueOf(intent.getAction());
        String custom = intent.getStringExtra("custom_content");
        if (action.equals(ACTION + "MESSAGE")) {
            onMessage(context, intent.getStringExtra("message_string"), custom);
        } else if (action.equals(ACTION + "notification.CLICK")) {
            onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"), custom);
        } else if (action.equals(ACTION + "notification.ARRIVED")) {
            onNotificationArrived(context, intent.getStringExtra("title"), intent.getStringExtra("description"), custom);
        } else if (action.equals(ACTION + "RECEIVE")) {
            int error = intent.getIntExtra("error_msg", 0);
            String request = intent.getStringExtra("request_id");
            // Only "method_bind" and "method_unbind" are handed on here, so in this stub
            // onSetTags, onDelTags and onListTags are never called, while Baidu Push's own
            // receiver reports tag results through them.
            if ("method_bind".equals(intent.getStringExtra("method"))) {
                onBind(context, error, intent.getStringExtra("app_id"), intent.getStringExtra("user_id"),
                        intent.getStringExtra("channel_id"), request);
            } else if ("method_unbind".equals(intent.getStringExtra("method"))) {
                onUnbind(context, error, request);
            }
        }
    }
}
