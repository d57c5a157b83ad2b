// Stands in for the UPS client's anti-theft facts of an answer, as its anti-theft log takes them.
package com.youku.upsplayer.module;

public class AntiTheftInfo {
}
