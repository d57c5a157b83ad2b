// Stands in for the UPS show node.
package com.youku.upsplayer.module;

public class Show {
    public String[] showkind;
    public String title, show_thumburl, show_vthumburl_big_jpg, copyright, encodeid;
    public int stage;
    public boolean exclusive;
    public int video_pay;
}
