package com.youku.playerservice.error;

import com.youku.playerservice.data.VideoPlayInfo;

/**
 * Why a video's info could not be had: the server's or the request's code and note.
 */
public class PlayError {
    private final VideoPlayInfo videoInfo;
    private int errorCode;
    private String errorMsg;

    public PlayError(VideoPlayInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public VideoPlayInfo getVideoInfo() {
        return videoInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
