/*
 * Parses an ad JSON string with fastjson into a VideoAdvInfo. It then stamps each entry of the VAL
 * list with the parent's P value and a one-based INDEX, and copies LU into RS wherever LU is
 * non-empty.
 */
package com.youku.playerservice.ad;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class VideoAdvInfoParser {
	public static VideoAdvInfo parseVideoAdvInfo(String json){
		VideoAdvInfo result = null;
		
		if(TextUtils.isEmpty(json))
			return result;
		
		try{
			result = JSONObject.parseObject(json, VideoAdvInfo.class);		
			if(result != null && result.VAL != null){
				AdvInfo ad = null;
				for(int i=0;i<result.VAL.size();i++){
					ad = result.VAL.get(i);
                    ad.POSITION = result.P;
                    ad.INDEX = i + 1;
                    applyLuUrl(ad);
				}
			}
        }catch(JSONException e){
           e.printStackTrace();
           // Malformed JSON yields null, the same result as empty input.
           result = null;
       }
		return result;
	}

    public static void applyLuUrl(AdvInfo ad) {
        if (!TextUtils.isEmpty(ad.LU)) {
            ad.RS = ad.LU;
        }
    }
}
