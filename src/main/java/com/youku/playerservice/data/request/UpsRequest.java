package com.youku.playerservice.data.request;

import com.youku.playerservice.result.PlayResult;

/**
 * The outcome of a UPS request.
 */
public interface UpsRequest {
    void onSuccess(PlayResult result);

    void onFailure(PlayResult result);
}
