package com.youku.cloud.player;

/**
 * The client credentials that the app sets once at start; the URL builders and reporters read them.
 */
public class YoukuProfile {

    public static String clientId;
    public static String clientSecret;

    public static void config(String id, String secret) {
        clientId = id;
        clientSecret = secret;
    }
}
