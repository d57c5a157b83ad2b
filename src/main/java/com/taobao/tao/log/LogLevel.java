package com.taobao.tao.log;

/**
 * Log levels, most severe first. A record passes a limit when its index is at most the limit's,
 * so a limit of L lets nothing pass.
 */
public enum LogLevel {
    L, E, W, I, D, V;

    public int getIndex() {
        return ordinal();
    }
}
