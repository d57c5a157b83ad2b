// Stands in for the plugin host's type of a service that works beside the player.
package com.youku.oneplayer.api;

public interface IPlayerService {
}
