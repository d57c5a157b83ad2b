// Stands in for the UPS client's statistics of a connection (UpsStats carries them).
package com.youku.upsplayer.module;

public class StatInfo extends AntiTheftInfo {
}
