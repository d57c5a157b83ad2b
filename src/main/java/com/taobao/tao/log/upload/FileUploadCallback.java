package com.taobao.tao.log.upload;

/**
 * Reports how one file's upload ended, then has the next pending file uploaded.
 */
class FileUploadCallback implements UploadCallback {
    private final UploadManager manager;
    private final String path;

    FileUploadCallback(UploadManager manager, String path) {
        this.manager = manager;
        this.path = path;
    }

    @Override
    public void onResult(boolean success, String message) {
        manager.report(65534, (success ? "uploaded " : "failed to upload ") + path + ": " + message,
                success ? "0" : "5", manager.extras, success);
        manager.handler.sendEmptyMessage(2);
    }
}
