/*
 * Prepares a log file for upload by copying it into a tmp folder under the base dir, compressing
 * the copy into a single-entry zip, and handing the resulting path to transmit, which subclasses
 * implement along with cancel. If copying yields null or zipping fails, the original path is
 * transmitted instead; an IOException while copying ends the upload without calling transmit, so
 * the callback is never used.
 */
package com.taobao.tao.log.upload;

import com.taobao.tao.log.LogFileUtils;
import com.taobao.tao.log.TLogGlobals;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class FileUploader {

    public void uploadFile(String path,UploadCallback callback) {

        File dir = new File(TLogGlobals.getBaseDir() + File.separator + "tmp");
        if(!dir.exists()){
            dir.mkdirs();
        }
        File source = new File(path);
        try {
            // The copy keeps the source's name, and the zip is made from the copy, leaving the
            // source file untouched.
            File newfile = new File(dir,source.getName());
            newfile = LogFileUtils.copyFile(source,newfile);

            String newname = null;
            if(newfile != null){
                newname = zipFile(newfile);
            }
            if(newname != null){
                transmit(newname,callback);
            }else{
                transmit(path,callback);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a zip holding one entry named after the file into the base dir's tmp folder, under
     * the file's name plus ".log", e.g. a.tlog becomes tmp/a.tlog.log. Returns its absolute path,
     * or null when the file is missing, the base dir is unknown or an IOException occurs.
     */
    public String zipFile(File file) {
        String log = null;

        if (file == null || !file.exists()) {
            return log;
        }

        FileInputStream inputStream;
        FileOutputStream outputStream;
        BufferedInputStream bufferedInputStream;
        BufferedOutputStream bufferedOutputStream;
        ZipOutputStream zipOutputStream;
        ZipEntry zipEntry;
        try {
            if(TLogGlobals.getBaseDir() == null){
                return null;
            }
            File tmpDir = new File(TLogGlobals.getBaseDir() + File.separator + "tmp");
            if(!tmpDir.exists()){
                tmpDir.mkdirs();
            }
            File zipFile = new File(tmpDir.getAbsolutePath() + File.separator + file.getName() + ".log");

            inputStream = new FileInputStream(file);
            bufferedInputStream = new BufferedInputStream(inputStream);
            int len;
            byte buffer[] = new byte[1024];

            outputStream = new FileOutputStream(zipFile);
            bufferedOutputStream = new BufferedOutputStream(outputStream);
            zipOutputStream = new ZipOutputStream(bufferedOutputStream);

            zipEntry = new ZipEntry(file.getName());
            zipOutputStream.putNextEntry(zipEntry);

            // Copies in 1024-byte chunks; closing zipOutputStream finishes the entry and the
            // archive and closes the wrapped file streams.
            while ((len = bufferedInputStream.read(buffer)) != -1) {
                zipOutputStream.write(buffer, 0, len);
                zipOutputStream.flush();
            }
            bufferedInputStream.close();
            zipOutputStream.close();


            log = zipFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return log;
    }

    public abstract void transmit(String file,UploadCallback callback);
    public abstract void cancel();
}
