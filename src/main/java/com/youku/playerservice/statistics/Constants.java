package com.youku.playerservice.statistics;

/**
 * Ad types as the player reports them: 0 is an image, this one a single video ad.
 */
public class Constants {
    public static final int VPM_ADTYPE_SINGLE = 1;
}
