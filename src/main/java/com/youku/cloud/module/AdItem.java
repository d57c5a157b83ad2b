package com.youku.cloud.module;

/**
 * One ad: its resource (RS) and resource type (RST, "img" for an image) and click-through URL (CU).
 */
public class AdItem {
    public String RS;
    public String RST;
    public String CU;
}
