package com.youku.player2.plugin.seek;

import com.youku.kubus.Event;
import com.youku.kubus.EventBus;
import com.youku.kubus.Response;
import com.youku.player2.data.YoukuVideoInfo;

/**
 * Seek positions (ms) against the length of the video, which the player answers over the bus.
 */
public class SeekHelper {

    public static int getSeekDuration(EventBus eventBus) {
        Response response = eventBus.request(new Event("kubus://player/request/getyouku_video_info"), null);
        return response.code == 200 ? ((YoukuVideoInfo) response.body).getDuration() : 0;
    }

    public static boolean isSeekable(EventBus eventBus, int progress) {
        return progress >= 0 && progress <= getSeekDuration(eventBus);
    }

    /** A position past the end is taken to the end. */
    public static int getSeekTarget(EventBus eventBus, int progress, boolean isSeekable) {
        return isSeekable ? progress : Math.min(Math.max(progress, 0), getSeekDuration(eventBus));
    }
}
