package com.youku.cloud.module;

/**
 * One ad: its id (ID), resource (RS) and resource type (RST, "img" for an image), click-through URL
 * (CU) and length in seconds (AL, for an ad before the video).
 */
public class AdItem {
    public String ID;
    public String RS;
    public String RST;
    public String CU;
    public int AL;
}
