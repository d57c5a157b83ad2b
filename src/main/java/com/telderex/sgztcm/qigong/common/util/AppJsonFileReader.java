/*
 * Reads JSON text from the app's assets and turns a district array into SiteSearchConditionBean
 * items.
 */
package com.telderex.sgztcm.qigong.common.util;

import android.content.Context;

import com.telderex.sgztcm.qigong.bean.SiteSearchConditionBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取 assets 中的 json 文件
 */
public class AppJsonFileReader {

	/**
	 * assets 中文件的内容（UTF-8），读取失败时为空串
	 */
	public static String getJson(Context context, String fileName) {
		try {
			InputStream is = context.getAssets().open(fileName);
			byte[] buffer = new byte[4096];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int n;
			// Reads in 4 KB chunks until the stream ends, then decodes the whole file as UTF-8, so
			// no character is split across chunks.
			while ((n = is.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 地区列表：[{"districtId":110101000000,"districtName":"东城区"},...]
	 */
	public static List<SiteSearchConditionBean> setListData(String str) {
		List<SiteSearchConditionBean> list = new ArrayList<SiteSearchConditionBean>();
		try {
			JSONArray array = new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				// Missing fields become 0 and an empty string, and a parse error keeps the items
				// read before it.
				list.add(new SiteSearchConditionBean(obj.optLong("districtId"), obj.optString("districtName")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
