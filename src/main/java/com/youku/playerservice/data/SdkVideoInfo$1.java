package com.youku.playerservice.data;

import java.util.ArrayList;

class SdkVideoInfo$1 extends ArrayList<String> {
	final /* synthetic */ SdkVideoInfo this$0;

	/**
	 * Entries are added at construction and keep this insertion order.
	 */
	SdkVideoInfo$1(SdkVideoInfo sdkVideoInfo) {
		this.this$0 = sdkVideoInfo;
		add("mp4hd3v2sdr_dolby");
		add("mp5hd3v2vision_atmos");
		add("mp5hd3v2vision_dolby");
		add("mp5hd3v2hdr_dolby");
		add("mp5hd3v2hdr_atmos");
		add("mp4hd3v2sdr_atmos");
	}
}
