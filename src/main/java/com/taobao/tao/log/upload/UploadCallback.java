package com.taobao.tao.log.upload;

/**
 * Told once how the transfer of one file ended.
 */
public interface UploadCallback {
    void onResult(boolean success, String message);
}
