package com.youku.cloud.utils;

import com.youku.cloud.module.PlayerCustomInfo;

/**
 * The answer of the custom.json check, on the main thread.
 */
public interface PlayerCustomCallback {

    void onFailure();

    void onResponse(PlayerCustomInfo info);
}
