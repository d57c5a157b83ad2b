/*
 * Holds a fixed list of six Dolby stream type names, filled in the constructor, and keeps a
 * reference to the SdkVideoInfo it was built for.
 */
package com.youku.playerservice.data;

import java.util.ArrayList;

class DolbyStreamTypes extends ArrayList<String> {
	final SdkVideoInfo videoInfo;

	DolbyStreamTypes(SdkVideoInfo videoInfo) {
		this.videoInfo = videoInfo;
		add("mp4hd3v2sdr_dolby");
		add("mp5hd3v2vision_atmos");
		add("mp5hd3v2vision_dolby");
		add("mp5hd3v2hdr_dolby");
		add("mp5hd3v2hdr_atmos");
		add("mp4hd3v2sdr_atmos");
	}
}
