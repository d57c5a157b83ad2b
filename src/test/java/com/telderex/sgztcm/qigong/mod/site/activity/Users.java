package com.telderex.sgztcm.qigong.mod.site.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telderex.sgztcm.qigong.common.util.SharedManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

/** The users of a run: signed in on the server and kept as the app's login keeps them. */
class Users {

    /** Signs in through a passport method ("passport.login?username="); returns the token. */
    static String signIn(String call, String name, String password) throws Exception {
        try (InputStream in = new URL("http://app.example/mobileClient/" + call + name + "&password=" + password).openStream()) {
            JSONObject data = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
            SharedManager.userConfig.edit().putString("user_token", data.getString("token")).putString("user_name", name)
                    .putString("user_password", password).putInt("user_isleader", data.getIntValue("isleader")).commit();
            return data.getString("token");
        }
    }

    /** zhangsan, the leader of site 1. */
    static String leader() throws Exception {
        return signIn("passport.login?username=", "zhangsan", "14e1b600b1fd579f47433b88e8d85291");
    }

    /** lisi, in no site yet. */
    static String lisi() throws Exception {
        return signIn("passport.login?username=", "lisi", "14e1b600b1fd579f47433b88e8d85291");
    }

    /** A newly registered user, in no site yet (with the code that the SMS gateway sent). */
    static String newcomer() throws Exception {
        String mobile = String.format("1470%07d", System.nanoTime() / 1000 % 10000000);
        new URL("http://app.example/mobileClient/passport.sendIdentifyCode?mobile=" + mobile).openStream().close();
        Field codes = Class.forName("replacement.AccountApi").getDeclaredField("CODES");
        codes.setAccessible(true);
        return signIn("passport.register?identifyingCode=" + ((Map<?, ?>) codes.get(null)).get(mobile) + "&mobile=", mobile, "x");
    }
}
