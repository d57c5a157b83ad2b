// Stands in for the plugin host's request helper: the body a subscriber answered with, or null.
package com.youku.oneplayer;

import com.youku.kubus.Event;
import com.youku.kubus.Response;

public class RequestUtil {
    public static Object request(PlayerContext playerContext, Event event) {
        Response response = playerContext.getEventBus().request(event, null);
        return response.code == 200 ? response.body : null;
    }
}
