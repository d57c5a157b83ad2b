package com.youku.cloud.module;

/**
 * The custom.json answer for a video: ban 1 refuses downloading it, passless 0 says it needs no
 * password.
 */
public class PlayerCustomInfo {

    public int ban;
    public int passless;

    public int getBan() {
        return ban;
    }

    public int getPassless() {
        return passless;
    }
}
