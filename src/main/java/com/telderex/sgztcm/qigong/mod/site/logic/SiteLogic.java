/*
 * Gives screens a single entry point for site requests. Each method passes its arguments unchanged
 * to a SiteNetApi built from the constructor's context. It then returns that call's response
 * string.
 */
package com.telderex.sgztcm.qigong.mod.site.logic;

import android.content.Context;

import com.telderex.sgztcm.qigong.bean.SiteDistrictBean;
import com.telderex.sgztcm.qigong.bean.SiteSearchConditionBean;
import com.telderex.sgztcm.qigong.mod.site.logic.net.SiteNetApi;

public class SiteLogic {

	private Context mContext;
	private SiteNetApi netApi;

	public SiteLogic(Context pContext) {
		mContext = pContext;
		// The network helper is created once here and is shared by every call made on this
		// instance.
		netApi = new SiteNetApi(mContext);
	}
	/**
	 * 获取上级行政区下属街道列表
	 */
	public String getSiteStreetList(SiteDistrictBean bean) {
		return netApi.getSiteStreetList(bean);
	}
	/**
	 * 获取行政区下基地列表
	 */
	public String getDistrictSiteList(SiteSearchConditionBean bean) {
		return netApi.getDistrictSiteList(bean);
	}
	/**
	 * 获取附近基地
	 */
	public String getNearbySite(SiteSearchConditionBean bean) {
		return netApi.getNearbySite(bean);
	}
	/**
	 * 获取基地详情
	 */
	public String getStreetSiteDetail(long streetSiteId) {
		return netApi.getStreetSiteDetail(streetSiteId);
	}
	
	/**
	 * 列出某个街道的基地列表
	 */
	public String getSiteList(long street_id, String sitename, double latitude, double longitude, int page) {
		// SiteNetApi sends either street_id or sitename, depending on whether sitename is empty.
		return netApi.getSiteList(street_id, sitename, latitude, longitude, page);
	}
	/**
	 * 加入基地
	 */
	public String sendJoinSite(long siteid) {
		return netApi.sendJoinSite(siteid);
	}
	
	/**
	 * 基地照片列表
	 */
	public String getSitePhptoList(long siteid) {
		return netApi.getSitePhptoList(siteid);
	}

	/**
	 * 基地签到
	 */
	public String sendSignSite(double map_x, double map_y) {
		return netApi.sendSignSite(map_x, map_y);
	}
}
