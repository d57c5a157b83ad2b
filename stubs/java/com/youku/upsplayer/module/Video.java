// Stands in for the UPS video node.
package com.youku.upsplayer.module;

import java.util.List;
import java.util.Map;

public class Video {
    public String title, encodeid, category_letter_id, transfer_mode, ctype, vrType, logo;
    public long id;
    public double seconds;
    public String[] type;
    public Subcategory[] subcategories;
    /** Stream types per audio language; "default" when the video has one language. */
    public Map<String, List<String>> stream_types;

    public List<String> getStreamByLanguage(String lang) {
        return stream_types == null ? null : stream_types.get(lang == null ? "default" : lang);
    }

    public static class Subcategory {
        public String id;
    }
}
