package com.youku.playerservice;

import java.util.HashMap;
import java.util.Map;

/**
 * The builder's settings as a player takes them, with what the native player itself needs.
 */
public class PlayerConfig extends PlayRequestBuilder {
    /** Whether the statistics report a quit when the player is released. */
    public boolean sPlayerQuitRptEnable;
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

    /** The signed-in user as the listener tells of them ("userId", "isVip"), or null for none. */
    public Map<String, String> getUser() {
        String userId = getListener() == null ? null : getListener().get("userId");
        if (userId == null) {
            return null;
        }
        Map<String, String> user = new HashMap<String, String>();
        user.put("userId", userId);
        user.put("isVip", getListener().get("isVip"));
        return user;
    }
}
