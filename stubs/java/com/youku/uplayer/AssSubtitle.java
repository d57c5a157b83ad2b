// Stands in for the native player's ASS subtitle event: a header with a track's styles, or a line
// of text with its style's name and how long it shows (ms).
package com.youku.uplayer;

public class AssSubtitle {
    public boolean isHeader;
    public AssStyle[] style;
    public int trackIndex;
    public String styleType;
    public long duration;
    public String text;

    public static class AssStyle {
        public String name;
        public String fontName;
        public float fontSize;
        /** &HAABBGGRR */
        public String primaryColour;
    }
}
