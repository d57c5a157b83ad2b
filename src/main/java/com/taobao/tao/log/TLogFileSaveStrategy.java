package com.taobao.tao.log;

/**
 * ONEFILE keeps one log file a day, MOREFILE one a minute.
 */
public enum TLogFileSaveStrategy {
    ONEFILE, MOREFILE
}
