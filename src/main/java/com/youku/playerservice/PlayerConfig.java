package com.youku.playerservice;

/**
 * The builder's settings as a player takes them, with what the native player itself needs.
 */
public class PlayerConfig extends PlayRequestBuilder {
    private String libraryPath;
    private int playerMode;

    /** Where the native library is loaded from when the player egg prefers the SD card. */
    public String getLibraryPath() {
        return libraryPath;
    }

    public int getPlayerMode() {
        return playerMode;
    }
}
