package com.youku.playerservice.ad;

import com.youku.cloud.module.AdInfo;

/**
 * An ad server answer with the position (P) its ads are for.
 */
public class VideoAdvInfo extends AdInfo {
	public int P;
}
