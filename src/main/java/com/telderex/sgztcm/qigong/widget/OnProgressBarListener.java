/*
 * Callback a progress bar can use to report its current and maximum progress values.
 */
package com.telderex.sgztcm.qigong.widget;

public interface OnProgressBarListener {
    void onProgressChange(int current, int max);
}
