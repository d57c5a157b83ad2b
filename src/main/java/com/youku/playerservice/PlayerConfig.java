package com.youku.playerservice;

/**
 * The builder's settings as a player takes them, with what the native player itself needs.
 */
public class PlayerConfig extends PlayRequestBuilder {
    private String libraryPath;
    private int playerMode;
    /** Whether the picture fills the view instead of keeping its aspect ratio. */
    private boolean fullStretch;
    /** The subtitle font settings; without them subtitles use the system font. */
    private String subtitleFontConfig;

    /** Where the native library is loaded from when the player egg prefers the SD card. */
    public String getLibraryPath() {
        return libraryPath;
    }

    public int getPlayerMode() {
        return playerMode;
    }

    public boolean isFullStretch() {
        return fullStretch;
    }

    public String getSubtitleFontConfig() {
        return subtitleFontConfig;
    }
}
