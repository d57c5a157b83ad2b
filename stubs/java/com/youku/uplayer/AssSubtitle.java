// Stands in for the native player's ASS subtitle event; this player decodes no subtitles.
package com.youku.uplayer;

public class AssSubtitle {
    public String text;
}
