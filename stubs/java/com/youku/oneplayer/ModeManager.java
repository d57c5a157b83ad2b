// Stands in for the plugin host's screen mode query: the mode of the last sticky
// on_screen_mode_changed event (0 small, 1 full screen, 2 vertical full screen; none is small).
package com.youku.oneplayer;

import com.youku.kubus.Event;

public class ModeManager {

    private static int mode(PlayerContext playerContext) {
        Event e = playerContext.getEventBus().getStickyEvent("kubus://player/notification/on_screen_mode_changed");
        return e == null ? 0 : (Integer) e.data;
    }

    public static boolean isSmallScreen(PlayerContext playerContext) {
        return mode(playerContext) == 0;
    }

    public static boolean isFullScreen(PlayerContext playerContext) {
        return mode(playerContext) == 1;
    }

    public static boolean isVerticalFullScreen(PlayerContext playerContext) {
        return mode(playerContext) == 2;
    }
}
