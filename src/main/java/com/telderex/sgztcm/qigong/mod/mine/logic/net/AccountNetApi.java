/*
 * Builds and sends the HTTP requests for account, delivery-address, notice, collection and site
 * endpoints. Most methods put their parameters in a map, append a method-name constant to BASE_URL
 * from BaseNetApi to form the URL, and return the response string from NetUtil's sendHttpGet or
 * sendHttpPost. The user, address, notice, collection and site calls also add the token from
 * getToken(). Only the register and login methods catch exceptions, returning an empty string
 * instead; the other methods have no catch.
 */
package com.telderex.sgztcm.qigong.mod.mine.logic.net;

import android.content.Context;

import com.telderex.sgztcm.qigong.bean.MineAddressBean;
import com.telderex.sgztcm.qigong.bean.UserInfoBean;
import com.telderex.sgztcm.qigong.common.util.NetUtil;
import com.telderex.sgztcm.qigong.net.BaseNetApi;

import java.util.HashMap;
import java.util.Map;

public class AccountNetApi extends BaseNetApi {
	/**
	 * Each constant is appended to BASE_URL, so registration posts to BASE_URL followed by
	 * "passport.register".
	 */
	private static final String APIUSER_REGISTER = "passport.register";
	private static final String APIUSER_LOGIN_USERNAME = "passport.login";
	private static final String APIUSER_LOGIN_MOBILE = "passport.loginx";
	private static final String APIUSER_LOGIN_SENDIDENTIFYCODE = "passport.sendIdentifyCode";
	private static final String APIUSER_GET_USER_INFO = "user.userInfo";
	private static final String APIUSER_EDIT_USER_INFO = "user.updateUserInfo";
	private static final String APIUSER_CHANGE_PASSWORD = "user.updatePassword";
	public static final String APIUSER_USER_UPLOAD_AVATAR = "user.updateUserImage";

	public static final String RECEIVEADDRESS_RECEIVELIST = "receiveAddress.receiveList";
	public static final String RECEIVEADDRESS_UPDATERECEIVINGADDRESS = "receiveAddress.updateReceivingAddress";
	public static final String RECEIVEADDRESS_DELETERECEIVINGADDRESS = "receiveAddress.deleteReceivingAddress";

	public static final String NOTICE_NOTICELIST = "notice.noticeList";
	public static final String NOTICE_NOTICEINFO = "notice.noticeInfo";

	public static final String COLLECTION_COLLECTIONLIST = "collection.collectionList";

	public static final String SITE_GETMYSITE = "site.getMySite";
	public static final String REN_PHOTO_UPLOAD = "ren.updateRenImage";
	public static final String SITE_PHOTO_UPLOAD = "site.picture";
	public static final String SITE_BG_UPLOAD = "site.bgpicture";

	public AccountNetApi(Context pContext) {
		super(pContext);
	}

	public String registeUserInfo(UserInfoBean bean) {
		// Starts empty so that a failed request returns "" instead of null.
		String s = "";

		try {

			Map<String, Object> parp = new HashMap<String, Object>();
			
			parp.put("password", bean.password);
			parp.put("mobile", bean.mobile);
			// The code goes under "identifyingCode" here and in mobile login, while changePassword
			// sends it as "verification_code".
			parp.put("identifyingCode", bean.verification_code);

			s = NetUtil.sendHttpPost(BASE_URL + APIUSER_REGISTER, parp);

		} catch (Exception e) {
		}
		return s;
	}

	public String loginUserInfo(UserInfoBean bean) {
		String s = "";
		try {
			Map<String, Object> parp = new HashMap<String, Object>();
			// LOGIN_TYPE_USERNAME: user name and password, otherwise mobile and verification code
			if (UserInfoBean.LOGIN_TYPE_USERNAME == bean.login_type) {
				parp.put("username", bean.user_name);
				parp.put("password", bean.password);
				// User-name login posts to passport.login with only the name and password.
				s = NetUtil.sendHttpPost(BASE_URL + APIUSER_LOGIN_USERNAME, parp);
			} else {
				parp.put("mobile", bean.mobile);
				parp.put("identifyingCode", bean.verification_code);
				// Mobile login uses the separate passport.loginx endpoint and sends no password.
				s = NetUtil.sendHttpPost(BASE_URL + APIUSER_LOGIN_MOBILE, parp);
			}
		} catch (Exception e) {
		}
		return s;
	}

	public String sendIdentifyCode(String mobile) {
		// No token is added, and with no try block any exception from NetUtil reaches the caller.
		Map<String, Object> parp = new HashMap<String, Object>();
		parp.put("mobile", mobile);
		return NetUtil.sendHttpPost(BASE_URL + APIUSER_LOGIN_SENDIDENTIFYCODE, parp);
	}

	public String getUserInfo() {
		Map<String, Object> parp = new HashMap<String, Object>();
		parp.put("token", getToken());
		// The token is the only parameter; it is passed as a query parameter of a GET request.
		return NetUtil.sendHttpGet(BASE_URL + APIUSER_GET_USER_INFO, parp);
	}

	public String updateUserInfo(UserInfoBean bean) {
		Map<String, Object> parp = new HashMap<String, Object>();
		// The whole profile is sent on every update, with gender_id under the "sex" key.
		parp.put("userid", bean.id);
		parp.put("username", bean.user_name);
		parp.put("password", bean.password);
		parp.put("real_name", bean.real_name);
		parp.put("sex", bean.gender_id);
		parp.put("birthday", bean.birthday);
		parp.put("email", bean.email);
		parp.put("mobile", bean.mobile);
		parp.put("qq", bean.qq);
		parp.put("token", getToken());

		return NetUtil.sendHttpPost(BASE_URL + APIUSER_EDIT_USER_INFO, parp);
	}

	public String changePassword(String new_password, String new_password_confirm, String verification_code) {
		Map<String, Object> parp = new HashMap<String, Object>();
		// Both copies of the new password are sent, as "password_new" and "password_new2".
		parp.put("password_new", new_password);
		parp.put("password_new2", new_password_confirm);
		parp.put("verification_code", verification_code);
		parp.put("token", getToken());
		return NetUtil.sendHttpPost(BASE_URL + APIUSER_CHANGE_PASSWORD, parp);
	}

	public String uploadAvatar() {
		return null;
	}

	public String getReceiveList(int page, int num) {
		Map<String, Object> parp = new HashMap<String, Object>();
		parp.put("token", getToken());
		// The page and num ints are boxed into the map as given.
		parp.put("page", page);
		parp.put("num", num);
		return NetUtil.sendHttpGet(BASE_URL + RECEIVEADDRESS_RECEIVELIST, parp);
	}

	public String updateReceive(MineAddressBean bean) {
		Map<String, Object> parp = new HashMap<String, Object>();
		// The id is added only when it is positive: a bean with id 0 posts no "id" key, while id
		// 12 sends id=12.
		if (0 < bean.id) {
			parp.put("id", bean.id);
		}
		parp.put("name", bean.name);
		parp.put("address", bean.address);
		parp.put("mobile", bean.mobile);
		parp.put("token", getToken());
		return NetUtil.sendHttpPost(BASE_URL + RECEIVEADDRESS_UPDATERECEIVINGADDRESS, parp);
	}

	public String removeReceive(long id) {
		Map<String, Object> parp = new HashMap<String, Object>();
		// The long id is boxed into the map and posted with the token.
		parp.put("id", id);
		parp.put("token", getToken());
		return NetUtil.sendHttpPost(BASE_URL + RECEIVEADDRESS_DELETERECEIVINGADDRESS, parp);
	}

	public String getNoticeList(int page, int num) {
		Map<String, Object> parp = new HashMap<String, Object>();
		parp.put("token", getToken());
		parp.put("page", page);
		parp.put("num", num);
		return NetUtil.sendHttpGet(BASE_URL + NOTICE_NOTICELIST, parp);
	}

	public String getNoticeInfo(long id) {
		Map<String, Object> parp = new HashMap<String, Object>();
		parp.put("token", getToken());
		// The notice id goes in the GET parameters next to the token.
		parp.put("id", id);
		return NetUtil.sendHttpGet(BASE_URL + NOTICE_NOTICEINFO, parp);
	}

	public String getCollectionList(int page, int num) {
		Map<String, Object> parp = new HashMap<String, Object>();
		parp.put("token", getToken());
		parp.put("page", page);
		parp.put("num", num);
		return NetUtil.sendHttpGet(BASE_URL + COLLECTION_COLLECTIONLIST, parp);
	}

	public String getMySiteInfo() {
		Map<String, Object> parp = new HashMap<String, Object>();
		parp.put("token", getToken());
		return NetUtil.sendHttpGet(BASE_URL + SITE_GETMYSITE, parp);
	}
}
