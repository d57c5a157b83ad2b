/*
 * Reports login state from the stored user token, and leader status from the server's account info
 * response.
 */
package com.telderex.sgztcm.qigong.mod.commonality.util;

import com.telderex.sgztcm.qigong.AppApplication;
import com.telderex.sgztcm.qigong.common.util.BaseUtil;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.mod.mine.logic.net.AccountNetApi;

import org.json.JSONObject;

/**
 * 用户状态工具类
 */
public class UserUtil {

	/**
	 * 有登录凭证即为已登录
	 */
	public static boolean hasLogin() {
		// A missing, empty or whitespace-only token counts as logged out.
		return !BaseUtil.isEmpty(SharedManager.userConfig.getString("user_token", null));
	}

	/**
	 * 是否站长：问服务端当前用户的 isleader，{"success":true} 为站长；请求失败时返回null
	 */
	public static String isLeader() {
		try {
			JSONObject data = new JSONObject(new AccountNetApi(AppApplication.app).getUserInfo()).optJSONObject("data");
			// A missing data object, or any isleader other than 1, gives {"success":false}; a
			// request or parse exception gives null instead.
			return "{\"success\":" + (data != null && data.optInt("isleader") == 1) + "}";
		} catch (Exception e) {
			return null;
		}
	}
}
