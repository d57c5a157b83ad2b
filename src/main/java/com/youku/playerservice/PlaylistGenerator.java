package com.youku.playerservice;

/**
 * A playlist builder of the SDK's own.
 */
public interface PlaylistGenerator extends PlaylistBuilder {
}
