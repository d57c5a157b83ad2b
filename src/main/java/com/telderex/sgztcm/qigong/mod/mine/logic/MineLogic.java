/*
 * Gives screens one entry point for account, delivery-address, notice, collection and site
 * requests. Each method passes its arguments unchanged to the AccountNetApi method of the same
 * name and returns that method's response string unchanged. All request building and error
 * handling therefore happen in AccountNetApi.
 */
package com.telderex.sgztcm.qigong.mod.mine.logic;

import android.content.Context;

import com.telderex.sgztcm.qigong.bean.MineAddressBean;
import com.telderex.sgztcm.qigong.bean.UserInfoBean;
import com.telderex.sgztcm.qigong.mod.mine.logic.net.AccountNetApi;

public class MineLogic {

	/**
	 * Kept only to build the AccountNetApi below.
	 */
	private Context mContext;
	private AccountNetApi netApi;

	public MineLogic(Context pContext) {
		super();
		this.mContext = pContext;
		// A single AccountNetApi, built from the same context, serves every call made on this
		// instance.
		netApi = new AccountNetApi(mContext);
	}

	public String registeUserInfo(UserInfoBean bean) {
		return netApi.registeUserInfo(bean);
	}

	public String loginUserInfo(UserInfoBean bean) {
		return netApi.loginUserInfo(bean);
	}

	public String sendIdentifyCode(String mobile) {
		return netApi.sendIdentifyCode(mobile);
	}

	public String getUserInfo() {
		return netApi.getUserInfo();
	}

	public String updateUserInfo(UserInfoBean bean) {
		return netApi.updateUserInfo(bean);
	}

	/**
	 * Both password fields and the code are forwarded as given, so any check that they match
	 * happens after this call.
	 */
	public String changePassword(String new_password, String new_password_confirm, String verification_code) {
		return netApi.changePassword(new_password, new_password_confirm, verification_code);
	}

	public String uploadAvatar() {
		return netApi.uploadAvatar();
	}

	/**
	 * Page and num are forwarded as plain ints, and their meaning is left to the server.
	 */
	public String getReceiveList(int page, int num) {
		return netApi.getReceiveList(page, num);
	}

	public String updateReceive(MineAddressBean bean) {
		return netApi.updateReceive(bean);
	}

	/**
	 * Only the address id is sent for removal; the token is added inside AccountNetApi.
	 */
	public String removeReceive(long id) {
		return netApi.removeReceive(id);
	}

	public String getNoticeList(int page, int num) {
		return netApi.getNoticeList(page, num);
	}

	public String getNoticeInfo(long id) {
		return netApi.getNoticeInfo(id);
	}
	
	public String getCollectionList(int page, int num) {
		return netApi.getCollectionList(page, num);
	}
	
	public String getMySiteInfo(){
		return netApi.getMySiteInfo();
	}
}
