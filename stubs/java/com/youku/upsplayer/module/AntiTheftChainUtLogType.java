// Stands in for the UPS client's anti-theft log kinds.
package com.youku.upsplayer.module;

public enum AntiTheftChainUtLogType {
    CKEYERROR, VODSTART, DOWNLOADSTART
}
