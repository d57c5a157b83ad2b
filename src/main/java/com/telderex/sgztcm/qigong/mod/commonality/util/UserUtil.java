package com.telderex.sgztcm.qigong.mod.commonality.util;

import com.telderex.sgztcm.qigong.common.util.BaseUtil;
import com.telderex.sgztcm.qigong.common.util.SharedManager;

/**
 * 用户状态工具类
 */
public class UserUtil {

	/**
	 * 有登录凭证即为已登录
	 */
	public static boolean hasLogin() {
		return !BaseUtil.isEmpty(SharedManager.userConfig.getString("user_token", null));
	}

	/**
	 * 是否站长，按登录时服务端给的 isleader：{"success":true} 为站长
	 */
	public static String isLeader() {
		boolean leader = hasLogin() && SharedManager.userConfig.getInt("user_isleader", 0) == 1;
		return "{\"success\":" + leader + "}";
	}
}
