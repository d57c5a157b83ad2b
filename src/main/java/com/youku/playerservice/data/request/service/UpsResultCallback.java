/*
 * Carries one UPS request's context, the play info, the caller's UpsRequest and the load type,
 * from the moment the request is sent until the UPS client answers. It then passes the client's
 * video info and response, with that context, to the service's handleUpsResult.
 */
package com.youku.playerservice.data.request.service;

import com.youku.playerservice.data.VideoPlayInfo;
import com.youku.playerservice.data.request.UpsRequest;
import com.youku.upsplayer.UpsClient;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.response.UpsResponse;

/**
 * Hands the UPS client's answer back to the service that asked.
 */
class UpsResultCallback implements UpsClient.Callback {
    private final UpsService service;
    private final VideoPlayInfo playInfo;
    private final UpsRequest request;
    private final String loadType;

    UpsResultCallback(UpsService service, VideoPlayInfo playInfo, UpsRequest request, String loadType) {
        this.service = service;
        this.playInfo = playInfo;
        this.request = request;
        this.loadType = loadType;
    }

    @Override
    public void onResult(VideoInfo videoInfo, UpsResponse response) {
        // Nothing is checked or changed here; success or failure is decided inside
        // handleUpsResult.
        service.handleUpsResult(playInfo, videoInfo, response, request, loadType);
    }
}
