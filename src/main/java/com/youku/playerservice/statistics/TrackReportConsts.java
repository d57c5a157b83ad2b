package com.youku.playerservice.statistics;

/**
 * Tags of occurrences a playback record notes.
 */
public class TrackReportConsts {
    public static final String ON_INFO_OCCURRENCE = "occurrence";
    public static final String ON_INFO_OCCURRENCE_DETAILS_AD_START_IMAGE = "adStartImage";
}
