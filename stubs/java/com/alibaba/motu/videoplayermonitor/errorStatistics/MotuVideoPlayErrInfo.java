// Stands in for the Motu video monitor's description of one playback error (its dimensions).
package com.alibaba.motu.videoplayermonitor.errorStatistics;

import com.alibaba.motu.videoplayermonitor.model.MotuMediaType;

import java.util.HashMap;
import java.util.Map;

public class MotuVideoPlayErrInfo {
    public MotuMediaType mediaType;
    public String videoFormat;
    public String playWay;
    public boolean isSuccess;
    public String errorCode;
    public String errorMsg;
    public String cdnIP;
    public Map<String, String> extInfoData;

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<String, String>();
        if (extInfoData != null) {
            map.putAll(extInfoData);
        }
        map.put("mediaType", mediaType == null ? null : String.valueOf(mediaType.getValue()));
        map.put("videoFormat", videoFormat);
        map.put("playWay", playWay);
        map.put("isSuccess", isSuccess ? "1" : "0");
        map.put("errorCode", errorCode);
        map.put("errorMsg", errorMsg);
        map.put("cdnIP", cdnIP);
        return map;
    }
}
