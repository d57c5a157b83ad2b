/*
 * Stands in for Baidu Push's manager: with no push server, startWork binds at once. It broadcasts
 * the bind result to the app's receiver (PushMessageReceiver's RECEIVE action, "method_bind"), with
 * an app id made from the key, a channel id made from the device and a user id made from both.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        String device = Build.MODEL + "/" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION + "RECEIVE").setPackage(context.getPackageName())
                .putExtra("method", "method_bind")
                .putExtra("error_msg", 0)
                .putExtra("app_id", id(apiKey))
                .putExtra("user_id", id(apiKey + "/" + device))
                .putExtra("channel_id", id(device)));
    }

    /** A number that is the same for the same text. */
    private static String id(String text) {
        return Long.toString(UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() >>> 1);
    }
}
