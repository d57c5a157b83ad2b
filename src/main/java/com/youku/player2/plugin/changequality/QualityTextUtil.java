package com.youku.player2.plugin.changequality;

/**
 * The label of a stream quality (format) as the quality button shows it.
 */
public class QualityTextUtil {
    public static String getQualityText(int quality) {
        switch (quality) {
            case 5:
                return "流畅";
            case 2:
                return "标清";
            case 1:
                return "高清";
            case 0:
                return "超清";
            case 4:
                return "1080P";
            case 99:
                return "杜比";
            default:
                return "自动";
        }
    }
}
