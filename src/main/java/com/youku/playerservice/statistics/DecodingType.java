package com.youku.playerservice.statistics;

/**
 * How a video is decoded; records carry the ordinal.
 */
public enum DecodingType {
    HARDWARE, SOFTWARE
}
