package com.youku.cloud.module;

import com.youku.playerservice.ad.AdvInfo;

/**
 * One ad: its id (ID), resource (RS, from AdvInfo) and resource type (RST, "img" for an image),
 * click-through URL (CU) and length in seconds (AL, for an ad before the video).
 */
public class AdItem extends AdvInfo {
    public String ID;
    public String RST;
    public String CU;
    public int AL;
}
