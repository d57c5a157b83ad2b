/*
 * Creates a video network API bound to the given context and forwards list, detail and favorite
 * calls to it unchanged, returning the raw response strings.
 */
package com.telderex.sgztcm.qigong.mod.video.logic;

import android.content.Context;

import com.telderex.sgztcm.qigong.mod.video.logic.net.VideoNetApi;

public class VideoLogic {

	private Context mContext;
	private VideoNetApi netApi;

	public VideoLogic(Context pContext) {
		this.mContext = pContext;
		netApi = new VideoNetApi(mContext);
	}

	public String getVideoList(int page, int pagesize, int class_id, int level_id, String name) {
		return netApi.getVideoList(page, pagesize, class_id, level_id, name);
	}

	public String getVideoDetail(long id) {
		return netApi.getVideoDetail(id);
	}

	public String postFavorite(long id) {
		return netApi.postFavorite(id);
	}
}
