/*
 * Runs UploadManager's upload steps on the looper it is given, one message at a time: code 4
 * queues a file path and posts code 2, code 2 uploads the head of the manager's pendingFiles queue
 * or finishes when that queue is empty, and code 3 cancels. It works directly on manager fields
 * (pendingFiles, handler, currentUploader, extras) and reports each outcome through the manager or
 * CommandResultReporter.
 */
package com.taobao.tao.log.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taobao.tao.log.CommandResultReporter;
import com.taobao.tao.log.LogDispatcher;

import java.io.File;

class UploadHandler extends Handler {

    final private UploadManager manager;

    /**
     * Messages are handled on the thread of the given looper rather than on the sender's.
     */
    UploadHandler(UploadManager manager,Looper looper){
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // queue a file and trigger the upload check
            case 4:
                String filePath = (String) msg.obj;
                manager.pendingFiles.add(filePath);
                manager.handler.sendEmptyMessage(2);
                break;

            // upload the next pending file
            case 2:
                // The network is checked before every file, so a change partway through the queue
                // stops the batch with resetState and failure code "5".
                if (manager.isNetworkValid()) {
                    String path = null;
                    if (manager.pendingFiles.size() > 0) {
                        // Missing or empty files at the head are reported, removed from the queue
                        // and deleted until a usable file is found or the queue runs out; path
                        // ends up as the last head examined.
                        while (manager.pendingFiles.size() > 0) {
                            path = manager.pendingFiles.get(0);
                            File zipFile = new File(path);
                            if (zipFile.exists() && zipFile.length() != 0) {
                                break;
                            }else{
                                CommandResultReporter.report(65534, "the size of " + path + " is 0 or the file isn't exists!", "4", manager.extras, false, null);
                                manager.pendingFiles.remove(0);
                                zipFile.delete();
                            }
                        }
                        // Skipping may have emptied the queue. Then the next pass reports
                        // completion.
                        if (manager.pendingFiles.size() != 0) {
                            manager.report(65534, "\u5f00\u59cb\u4e0a\u4f20Log\u6587\u4ef6 \uff1a" + path, null, manager.extras, true);
                            // A manager-held uploader takes precedence; otherwise a new one comes
                            // from UploaderFactory, built from the manager's extras.
                            if(manager.currentUploader != null){
                                manager.currentUploader.uploadFile(path, new FileUploadCallback(manager, path));
                            }else{
                                FileUploader uploader = UploaderFactory.getInstance().getUploader(manager.extras);
                                uploader.uploadFile(path,new FileUploadCallback(manager,path));
                            }
                            // The path leaves the queue only after uploadFile returns, and this
                            // case posts no further 2 itself, so the next file waits for another
                            // code 2 message.
                            manager.pendingFiles.remove(0);
                            LogDispatcher.info(UploadManager.TAG,"Current upload task has finished and to upload next -->  " + path);
                        } else {
                            manager.handler.sendEmptyMessage(2);
                        }
                    } else {
                        // Reached when the queue is empty on entry.
                        manager.reportResult("\u65e5\u5fd7\u6587\u4ef6\u4e0a\u4f20\u5b8c\u6bd5\uff01", true, "0", "");
                        manager.finishUpload();
                    }
                } else {
                    manager.resetState();
                    manager.reportResult("\u7f51\u8def\u72b6\u6001\u4e0d\u7b26\u5408\u4e0a\u4f20\u6761\u4ef6\uff01", false, "5", "");
                }
                break;

            // cancel the running upload
            case 3:
                // Cancels whichever uploader is in use: the manager's own, or the factory's when
                // the manager holds none.
                if(manager.currentUploader != null){
                    manager.currentUploader.cancel();
                }else{
                    UploaderFactory.getInstance().cancel();
                    LogDispatcher.info(UploadManager.TAG,"Cancel : the mCurrentUploadFileInfo is null !");
                }
                // After cancelling, state is reset and a failure with code "5" is reported, the
                // same code as a failed network check.
                manager.resetState();
                manager.reportResult("\u7f51\u7edc\u72b6\u6001\u53d8\u66f4\uff0c\u4e0d\u7b26\u5408\u4e0a\u4f20\u65e5\u5fd7\u6761\u4ef6\u505c\u6b62\u4e0a\u4f20\uff01", false, "5", "");
                break;
        }
    }
}
