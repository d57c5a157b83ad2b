/*
 * Shows the "my site" screen, whose search button opens the site index for a logged-in user and
 * otherwise shows a toast and sends the user to the login screen.
 */
package com.telderex.sgztcm.qigong.mod.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.mod.commonality.util.UserUtil;
import com.telderex.sgztcm.qigong.mod.site.activity.SiteIndexActivity;

/**
 * 我的站点
 * 
 */
public class MineMySiteActivity extends BaseActivity {

	private Button btn_search_site;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_my_site);

		mContext = this;
		initViews();
		initListeners();
	}

	/**
	 * 初始化视图控件
	 */
	private void initViews() {
		setHeaderTitle("我的站点");
		setHeaderBack();
		btn_search_site = (Button)findViewById(R.id.btn_search_site);// 搜索站点按钮
	}

	private void initListeners() {
		// 搜索站点
		btn_search_site.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断用户是否登录
				if (UserUtil.hasLogin()) {
					startActivity(new Intent(mContext, SiteIndexActivity.class));
				} else {
					showToast(R.string.msg_no_login);// 您还没有登录，请先登录！
					startActivity(new Intent(mContext, LoginRegisterActivity.class));
				}
			}
		});
	}
}
