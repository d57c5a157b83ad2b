package com.youku.cloud.utils;

import java.util.UUID;

/**
 * The id of this run of the SDK, sent with ad requests.
 */
public class SessionHolder {

    public static String sessionId = UUID.randomUUID().toString().replace("-", "");
}
