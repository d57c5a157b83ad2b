/*
 * Builds the requests for the video module. Each method fills a parameter map and sends it to
 * BASE_URL followed by an endpoint name, then returns the response body as a string. Detail and
 * favorite requests add the stored user token; list requests do not.
 */
package com.telderex.sgztcm.qigong.mod.video.logic.net;

import android.content.Context;

import com.telderex.sgztcm.qigong.common.util.BaseUtil;
import com.telderex.sgztcm.qigong.common.util.NetUtil;
import com.telderex.sgztcm.qigong.net.BaseNetApi;

import java.util.HashMap;
import java.util.Map;

public class VideoNetApi extends BaseNetApi {
	
	/**
	 * Endpoint names are appended directly to BASE_URL, as in BASE_URL + "video.videoList".
	 */
	private static final String VIDEOLIST="video.videoList";
	private static final String VIDEOINFO="video.videoInfo";
	private static final String COLLECTION_COLLECTVEDIO="collection.collectVedio";
	
	public VideoNetApi(Context pContext) {
		super(pContext);
	}
	
	/**
	 * 获取视频列表
	 * @param page
	 * @param pagesize
	 * @param class_id
	 * @param level_id
	 * @param name
	 * @return
	 */
	public String getVideoList(int page, int pagesize, int class_id, int level_id, String name){
		
		Map<String, Object> parp = new HashMap<String, Object>();
		parp.put("current", page);
		parp.put("num", pagesize);
		
		// Filters are optional: a class or level id of 0 or less, or an empty name, is left out of
		// the query. Page 1 with size 10, class 0, level 0 and no name therefore sends only
		// current and num.
		if (class_id > 0) {
			parp.put("class_id", class_id);
		}
		if (level_id > 0) {
			parp.put("level_id", level_id);
		}
		if (!BaseUtil.isEmpty(name)) {
			parp.put("name", name);
		}
		
	    return NetUtil.sendHttpGet(BASE_URL+VIDEOLIST, parp);
	}
	
	/**
	 * 获取视频详情
	 * @param id
	 * @return
	 */
	public String getVideoDetail(long id){
		
		Map<String, Object> parp = new HashMap<String, Object>();
		parp.put("id", id);
		parp.put("token", getToken());
	    return NetUtil.sendHttpGet(BASE_URL+VIDEOINFO, parp);
	}
	
	/**
	 * 视频收藏
	 * @param id
	 * @return
	 */
	public String postFavorite(long id){
		
		Map<String, Object> parp = new HashMap<String, Object>();
		parp.put("token", getToken());
		parp.put("videoid", id);
	    return NetUtil.sendHttpPost(BASE_URL+COLLECTION_COLLECTVEDIO, parp);
	}
}
