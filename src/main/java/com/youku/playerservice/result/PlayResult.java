/*
 * Holds what came of one UPS request for the UpsRequest callbacks. The play info it was made for
 * and the client's video info are fixed at construction. The result code, error code, message,
 * note and raw response are set afterwards by whoever builds it. Until they are set, the codes
 * read 0 and the strings and response read null.
 */
package com.youku.playerservice.result;

import com.youku.playerservice.data.VideoPlayInfo;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.response.UpsResponse;

/**
 * The outcome of a UPS request: the info asked for and, on success, the server's answer.
 */
public class PlayResult {
    private final VideoPlayInfo playInfo;
    private final VideoInfo videoInfo;
    private int resultCode;
    private int errorCode;
    private String message;
    private String errorNote;
    private UpsResponse response;

    public PlayResult(VideoPlayInfo playInfo) {
        // For a result that has no video info from the client, such as a failure; getVideoInfo
        // then returns null.
        this(playInfo, null);
    }

    public PlayResult(VideoPlayInfo playInfo, VideoInfo videoInfo) {
        this.playInfo = playInfo;
        this.videoInfo = videoInfo;
    }

    public VideoPlayInfo getPlayInfo() { return playInfo; }
    public VideoInfo getVideoInfo() { return videoInfo; }
    public int getResultCode() { return resultCode; }
    public void setResultCode(int code) { resultCode = code; }
    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int code) { errorCode = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getErrorNote() { return errorNote; }
    public void setErrorNote(String note) { errorNote = note; }
    public UpsResponse getResponse() { return response; }
    public void setResponse(UpsResponse response) { this.response = response; }
}
