package com.taobao.tao.log.upload;

import java.util.Map;

/**
 * Gives the uploader of each file and can cancel the one last given.
 */
public class UploaderFactory {
    private static final UploaderFactory instance = new UploaderFactory();
    private FileUploader current;

    public static UploaderFactory getInstance() {
        return instance;
    }

    public synchronized FileUploader getUploader(Map<String, String> extras) {
        current = new HttpFileUploader(extras);
        return current;
    }

    public synchronized void cancel() {
        if (current != null) {
            current.cancel();
        }
    }
}
