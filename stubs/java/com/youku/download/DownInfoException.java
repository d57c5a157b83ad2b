// Stands in for the download SDK's error of a download.
package com.youku.download;

public class DownInfoException extends Exception {
    public DownInfoException(String message) {
        super(message);
    }
}
