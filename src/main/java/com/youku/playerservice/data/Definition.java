/*
 * Maps a numeric definition code to one of the shared quality constants on SdkVideoInfo.
 */
package com.youku.playerservice.data;

public class Definition {
	public int typeId;
	public int levelValue;
	
	public Definition(int typeId, int levelValue) {
		this.typeId = typeId;
		this.levelValue = levelValue;
	}
	
	public static Definition fromCode(int defCode) {
		// Codes not matched below, such as 3, fall back to QUALITY_STANDARD, the same result as
		// code 2.
		Definition definition = SdkVideoInfo.QUALITY_STANDARD;
		switch (defCode) {
		case 0:
			definition = SdkVideoInfo.QUALITY_SUPER;
			break;
		case 1:
			definition = SdkVideoInfo.QUALITY_HIGH;
			break;
		case 2:
			definition = SdkVideoInfo.QUALITY_STANDARD;
			break;
		case 4:
			definition = SdkVideoInfo.QUALITY_HD;
			break;
		case 5:
			definition = SdkVideoInfo.QUALITY_FLUENT;
			break;
		case 99:
			definition = SdkVideoInfo.QUALITY_DOLBY;
			break;
		}
		
		return definition;
	}
}
