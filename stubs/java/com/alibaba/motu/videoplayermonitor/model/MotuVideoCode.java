// Stands in for the Motu video monitor's codec of a played video.
package com.alibaba.motu.videoplayermonitor.model;

public enum MotuVideoCode {
    H264, HEVC
}
