package com.youku.network;

/**
 * The result of a call: the HTTP status (or a negative error code) and the body's bytes.
 */
public class NetResponse {
    private int code;
    private byte[] data;
    private Throwable exception;

    public static NetResponse create() {
        return new NetResponse();
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }
}
