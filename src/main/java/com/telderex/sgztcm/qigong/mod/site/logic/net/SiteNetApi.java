/*
 * Builds and sends the site module's HTTP GET requests. Each method puts its arguments into a
 * fresh parameter map and adds the token from getToken(). It sends the map with
 * NetUtil.sendHttpGet to BASE_URL followed by one of the method-name constants, and returns the
 * response text as is. Some methods leave out parameters that are unset or blank, so the request
 * carries only the filters that apply.
 */
package com.telderex.sgztcm.qigong.mod.site.logic.net;

import android.content.Context;

import com.telderex.sgztcm.qigong.bean.SiteDistrictBean;
import com.telderex.sgztcm.qigong.bean.SiteSearchConditionBean;
import com.telderex.sgztcm.qigong.common.util.BaseUtil;
import com.telderex.sgztcm.qigong.common.util.NetUtil;
import com.telderex.sgztcm.qigong.net.BaseNetApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Each constant is appended to BASE_URL to name the remote method, so changing a constant changes
 * that request's path.
 */
public class SiteNetApi extends BaseNetApi {
	// 上级行政区域下属街道和附近基地
	private static final String SITE_STREETLIST = "site.streetList";
	// 行政区基地列表
	private static final String SITE_DISTRICTSITELIST = "site.districtSiteList";
	// 附近基地
	private static final String SITE_NEARBYSITE = "site.nearbySite";
	// 获取基地信息
	private static final String SITE_GETSITEINFO = "site.getSiteInfo";
	// 列出某个街道的基地列表
	private static final String SITE_SITELIST = "site.siteList";
	// 加入基地
	private static final String SITE_JOINSITE = "site.joinSite";
	// 基地照片列表
	private static final String SITE_SITEPHPTOLIST = "site.sitephptoList";
	// 基地签到
	private static final String SITE_SITESIGNSITE = "site.signSite";

	public SiteNetApi(Context pContext) {
		super(pContext);
	}

	/**
	 * 获取上级行政区域下属街道和附近基地
	 * 
	 * @return 请求返回的数据结果json串
	 */
	public String getSiteStreetList(SiteDistrictBean bean) {
		Map<String, Object> parp = new HashMap<String, Object>();
		// The district id is sent without the positive check that getDistrictSiteList applies.
		parp.put("district_id", bean.id);
		parp.put("token", getToken());

		return NetUtil.sendHttpGet(BASE_URL + SITE_STREETLIST, parp);
	}

	/**
	 * 获取行政区基地列表
	 * 
	 * @return 请求返回的数据结果json串
	 */
	public String getDistrictSiteList(SiteSearchConditionBean bean) {
		Map<String, Object> parp = new HashMap<String, Object>();
		// A district id of zero or less is left out; for example, districtId 0 with searchKey "  "
		// sends only longitude, latitude and token.
		if (bean.districtId > 0) {
			parp.put("district_id", bean.districtId);
		}
		// The blank check trims the key, but the untrimmed key is what gets sent.
		if (bean.searchKey != null && bean.searchKey.trim().length() > 0) {
			parp.put("sitename", bean.searchKey);
		}
		parp.put("longitude", bean.curLongitude);
		parp.put("latitude", bean.curLatitude);
		parp.put("token", getToken());

		return NetUtil.sendHttpGet(BASE_URL + SITE_DISTRICTSITELIST, parp);
	}

	/**
	 * 获取附近基地
	 * 
	 * @return 请求返回的数据结果json串
	 */
	public String getNearbySite(SiteSearchConditionBean bean) {
		Map<String, Object> parp = new HashMap<String, Object>();
		// Longitude is sent as mapx and latitude as mapy.
		parp.put("mapx", bean.curLongitude);
		parp.put("mapy", bean.curLatitude);
		parp.put("token", getToken());

		return NetUtil.sendHttpGet(BASE_URL + SITE_NEARBYSITE, parp);
	}

	/**
	 * 获取基地详情
	 * 
	 * @return 请求返回的数据结果json串
	 */
	public String getStreetSiteDetail(long streetSiteId) {
		Map<String, Object> parp = new HashMap<String, Object>();
		parp.put("siteid", streetSiteId);
		parp.put("token", getToken());

		return NetUtil.sendHttpGet(BASE_URL + SITE_GETSITEINFO, parp);
	}

	/**
	 * 列出某个街道的基地列表
	 * 
	 * @return 请求返回的数据结果json串
	 */
	public String getSiteList(long street_id, String sitename, double latitude, double longitude, int page) {
		Map<String, Object> parp = new HashMap<String, Object>();
		// street_id and sitename never go out together: a non-empty sitename is sent instead of
		// street_id, and street_id is then dropped.
		if (BaseUtil.isEmpty(sitename)) {
			parp.put("street_id", street_id);
		} else {
			parp.put("sitename", sitename);
		}

		parp.put("latitude", latitude);
		parp.put("longitude", longitude);
		// The page value is passed through as given; no lower bound is checked.
		parp.put("page", page);
		parp.put("token", getToken());

		return NetUtil.sendHttpGet(BASE_URL + SITE_SITELIST, parp);
	}

	/**
	 * 加入基地
	 * 
	 * @return 请求返回的数据结果json串
	 */
	public String sendJoinSite(long siteid) {
		Map<String, Object> parp = new HashMap<String, Object>();
		// Joining a site is sent as a GET like the read requests and carries only the site id and
		// token.
		parp.put("siteid", siteid);
		parp.put("token", getToken());

		return NetUtil.sendHttpGet(BASE_URL + SITE_JOINSITE, parp);
	}

	/**
	 * 基地照片列表
	 * 
	 * @return 请求返回的数据结果json串
	 */
	public String getSitePhptoList(long siteid) {
		Map<String, Object> parp = new HashMap<String, Object>();
		parp.put("siteid", siteid);
		parp.put("token", getToken());

		return NetUtil.sendHttpGet(BASE_URL + SITE_SITEPHPTOLIST, parp);
	}

	/**
	 * 基地签到
	 * 
	 * @return 请求返回的数据结果json串
	 */
	public String sendSignSite(double map_x, double map_y) {
		Map<String, Object> parp = new HashMap<String, Object>();
		// The coordinates are forwarded as given, under the names map_x and map_y rather than the
		// mapx and mapy that getNearbySite uses.
		parp.put("map_x", map_x);
		parp.put("map_y", map_y);
		parp.put("token", getToken());

		return NetUtil.sendHttpGet(BASE_URL + SITE_SITESIGNSITE, parp);
	}
}
