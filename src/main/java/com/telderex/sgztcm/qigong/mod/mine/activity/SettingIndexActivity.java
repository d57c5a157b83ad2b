/*
 * Runs the settings menu, whose four rows open the about page, open the protocol page, start a
 * version check and log out. The version-check task is held in a field so that a repeat tap or
 * onDestroy can cancel the running check. Logging out removes the stored user entries from
 * SharedManager.userConfig and closes this screen.
 */
package com.telderex.sgztcm.qigong.mod.mine.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.mod.commonality.activity.ProtcolActivity;
import com.telderex.sgztcm.qigong.mod.commonality.activity.ReadLocalHtmlActivity;
import com.telderex.sgztcm.qigong.task.CheckNewVersionTask;

public class SettingIndexActivity extends BaseActivity {
	
	private RelativeLayout rl_about;
	private RelativeLayout rl_protcol;
	private RelativeLayout rl_refresh;
	private RelativeLayout rl_logout;
	
	private TextView tv_refresh;
	
	/**
	 * The most recently started check, or null before the first tap and after onDestroy.
	 */
	private CheckNewVersionTask mCheckNewVersionTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_setting_index);
		mContext = this;
		initViews();
		initListeners();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCheckNewVersionTask != null) {
			mCheckNewVersionTask.cancel(true);
			mCheckNewVersionTask = null;
		}
	}
	
	private void initViews() {
		setHeaderTitle(R.string.header_title_mine_setting);
		setHeaderBack();
		rl_about = (RelativeLayout)findViewById(R.id.rl_about);
		rl_protcol = (RelativeLayout)findViewById(R.id.rl_protcol);
		rl_refresh = (RelativeLayout)findViewById(R.id.rl_refresh);
		rl_logout = (RelativeLayout)findViewById(R.id.rl_logout);
		tv_refresh = (TextView)findViewById(R.id.tv_refresh);
	}
	
	private void initListeners() {
		rl_about.setOnClickListener(onClickListener);
		rl_protcol.setOnClickListener(onClickListener);
		rl_refresh.setOnClickListener(onClickListener);
		rl_logout.setOnClickListener(onClickListener);
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_about:
				Intent intent = new Intent(mContext, ReadLocalHtmlActivity.class);
				// Both page rows pass their header title as a string resource id under
				// "extra_title_id".
				intent.putExtra("extra_title_id", R.string.header_title_mine_about);
				startActivity(intent);
				break;
			case R.id.rl_protcol:
				Intent i_protcol = new Intent(mContext, ProtcolActivity.class);
				i_protcol.putExtra("extra_title_id", R.string.mine_index_tv_protocl);
				startActivity(i_protcol);
				break;
			case R.id.rl_refresh:
				// Cancels a check still running, so only the newest one continues.
				if (mCheckNewVersionTask != null) {
					mCheckNewVersionTask.cancel(true);
				}
				mCheckNewVersionTask = new CheckNewVersionTask(mContext, true, CheckNewVersionTask.COUNT_FLAG_NO);
				mCheckNewVersionTask.execute();
				break;
			case R.id.rl_logout:
				// Removes only these four keys, and any other entries in userConfig stay; apply
				// writes in the background, and finish closes only this screen.
				SharedPreferences.Editor editor = SharedManager.userConfig.edit();
				editor.remove("user_token");
				editor.remove("user_name");
				editor.remove("user_thumb");
				editor.remove("user_password");
				editor.apply();
				finish();
				break;
			default:
				break;
			}
		}
	};
}
