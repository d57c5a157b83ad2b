/*
 * Fluent settings object: every setter except setSignature returns this, so calls chain. Defaults
 * are GET with no body, 10000 ms for each timeout, redirects followed and zero retries. The
 * signature is set on its own, and DefaultConverter reads it to decide whether to add the signing
 * headers.
 */
package com.youku.network;

/**
 * What one call sends and how: url, method and body, timeouts in ms, redirects, retries, and the
 * app key and secret that sign it.
 */
public class RequestConfig {
    private String url;
    private String method = "GET";
    private String body;
    private int connectTimeout = 10000;
    private int readTimeout = 10000;
    private boolean followRedirects = true;
    /**
     * Zero unless setRetryTimes is called.
     */
    private int retryTimes;
    private String appKey;
    private String appSecret;
    /**
     * Stays null until setSignature is called. While it is null, DefaultConverter sends neither
     * the x-app-key nor the x-sign header.
     */
    private String signature;

    public String getUrl() {
        return url;
    }

    public RequestConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getMethod() {
        return method;
    }

    /** A body is sent as JSON; set it with POST or PUT. */
    public RequestConfig setMethod(String method, String body) {
        // Method and body are always replaced together. OkHttp rejects a null body for POST or PUT
        // and a non-null body for GET, so the pair must match.
        this.method = method;
        this.body = body;
        return this;
    }

    public String getBody() {
        return body;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public RequestConfig setTimeouts(int connectTimeout, int readTimeout) {
        // Both values are in milliseconds and are stored as given, with no range check.
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        return this;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public RequestConfig setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
        return this;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public RequestConfig setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public RequestConfig setApp(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        return this;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
