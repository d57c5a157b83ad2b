package com.telderex.sgztcm.qigong.base;

/**
 * Qualities a video can be played at, with the player SDK's number for each.
 */
public enum VideoQuality {
    VIDEO_STANDARD(2);

    private final int value;

    VideoQuality(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }
}
