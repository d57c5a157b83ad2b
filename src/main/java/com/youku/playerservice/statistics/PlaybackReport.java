package com.youku.playerservice.statistics;

/**
 * Report codes of errors seen by the SDK itself, next to the quit codes -991..-998 and the local
 * file code -106; and the result of a failed quality change.
 */
public class PlaybackReport {
    public static final String RPT_CODE_ERR_SDK_PRE_INIT = "-101";
    public static final String RPT_CODE_ERR_SDK = "-102";
    public static final String RPT_CODE_ERR_SDK_LOADING = "-103";
    public static final String RPT_CODE_DEFINITION_ERR_SDK = "-104";
    public static final String RPT_CODE_DEFINITION_ERR_REQUESTED = "-105";
    public static final String RESULT_FAIL = "0";
}
