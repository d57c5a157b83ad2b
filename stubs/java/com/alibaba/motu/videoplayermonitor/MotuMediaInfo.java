// Stands in for the Motu video monitor's description of one playback record (its dimensions).
package com.alibaba.motu.videoplayermonitor;

import com.alibaba.motu.videoplayermonitor.model.MotuMediaType;
import com.alibaba.motu.videoplayermonitor.model.MotuVideoCode;

import java.util.HashMap;
import java.util.Map;

public class MotuMediaInfo {
    public MotuMediaType mediaType;
    public MotuVideoCode videoCode;
    public String videoFormat;
    public String playType;
    public String playWay;
    public String playerCore;
    public int beforeDurationAdtype;
    public Map<String, String> extInfoData;

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<String, String>();
        if (extInfoData != null) {
            map.putAll(extInfoData);
        }
        map.put("mediaType", mediaType == null ? null : String.valueOf(mediaType.getValue()));
        map.put("videoCode", videoCode == null ? null : videoCode.name());
        map.put("videoFormat", videoFormat);
        map.put("playType", playType);
        map.put("playWay", playWay);
        map.put("playerCore", playerCore);
        map.put("beforeDurationAdtype", String.valueOf(beforeDurationAdtype));
        return map;
    }
}
