/*
 * Shows a menu of five site sections and an area pop-up. Each section row opens its own screen
 * when UserUtil reports a login; otherwise it shows the not-logged-in message and opens the login
 * screen instead. The area list is read from the bundled area_list.json, but tapping an entry only
 * shows a toast naming it. onCreate's order matters: views are found before listeners are
 * attached, and the pop-up list is built and filled before it is handed to the pop-up.
 */
package com.telderex.sgztcm.qigong.mod.site.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.bean.SiteSearchConditionBean;
import com.telderex.sgztcm.qigong.common.util.AppJsonFileReader;
import com.telderex.sgztcm.qigong.mod.commonality.util.UserUtil;
import com.telderex.sgztcm.qigong.mod.mine.activity.LoginRegisterActivity;
import com.telderex.sgztcm.qigong.mod.site.adapter.AreaListAdapter;
import com.telderex.sgztcm.qigong.widget.DWPOPView;

import java.util.ArrayList;
import java.util.List;

public class SiteIndexActivityb extends BaseActivity {
	private RelativeLayout rl_site_search;
	private RelativeLayout rl_site_qigong_classroom;	
	private RelativeLayout rl_site_qigong_information;
	private RelativeLayout rl_site_qigong_talent;
	private RelativeLayout rl_site_qigong_statute;
	
	private LinearLayout area_list_layout;
	private DWPOPView area_popue_menu;
	private ListView area_list_view;
	private ArrayList<SiteSearchConditionBean> data;
	private AreaListAdapter adapter;
	private static final String fileName = "area_list.json";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_index);
		mContext = this;
		// initViews must run before initListeners, which attaches to the rows it finds, and findID
		// must run before inData, which sets the adapter on the list that findID inflates.
		initViews();
		initListeners();
		findID();
		inData();
		// Handed over only after inData has filled the list, so the pop-up receives a populated
		// view.
		area_popue_menu.setAdapterView(area_list_layout);
	}

	/**
	* 返回按钮监听
	*/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back-key down event goes to exitBy2Click and is consumed; the up event and other keys
		// take the default path.
		boolean result;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
		&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exitBy2Click();
			return true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	
	/**
	 * Finds the pop-up, makes a tap on it call showanimation, and inflates the area list that
	 * onCreate later passes to the pop-up.
	 */
	private void findID() {
		area_popue_menu = (DWPOPView) findViewById(R.id.area_popue_menu);
		area_popue_menu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				area_popue_menu.showanimation();
			}
		});
		area_list_layout = (LinearLayout) View.inflate(this, R.layout.area_view_list, null); 
		area_list_view = (ListView) area_list_layout.findViewById(R.id.list);
		area_list_view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// String concatenation turns the entry into text through its toString; no query
				// runs here.
				SiteSearchConditionBean area = data.get(position);
				Toast.makeText(SiteIndexActivityb.this, "点击"
						+ area, Toast.LENGTH_SHORT).show();
			}
		});

		
	}

	private void inData() {
        // The entries are copied into data in file order, which the item listener indexes by
        // position.
        data = new ArrayList<>();
		//获取json文件
		String jsonStr = AppJsonFileReader.getJson(getBaseContext(),fileName);
		//将json字符串转换成java能识别的list
		List<SiteSearchConditionBean> mapdata=AppJsonFileReader.setListData(jsonStr);
		for (SiteSearchConditionBean areainfo : mapdata) {
			data.add(areainfo);
		}
        adapter = new AreaListAdapter(this, data);

		area_list_view.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	
	private void initViews() {
		setHeaderTitle(R.string.header_title_site_index);
		// The header's right button is made visible and calls showanimation, like the pop-up.
		// area_popue_menu is only assigned later in findID, but no click can arrive before
		// onCreate ends.
		Button rl_site_right_btn = (Button) this
				.findViewById(R.id.app_header_right);
		rl_site_right_btn.setVisibility(View.VISIBLE);
		rl_site_right_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				area_popue_menu.showanimation();
			}
		});
		
		rl_site_search = (RelativeLayout) findViewById(R.id.rl_site_search);
		rl_site_qigong_classroom = (RelativeLayout) findViewById(R.id.rl_site_qigong_classroom);
		rl_site_qigong_information = (RelativeLayout) findViewById(R.id.rl_site_qigong_information);
		rl_site_qigong_talent = (RelativeLayout) findViewById(R.id.rl_site_qigong_talent);
		rl_site_qigong_statute = (RelativeLayout) findViewById(R.id.rl_site_qigong_statute);
	}

	private void initListeners() {
		// Each section row follows the same rule: with a login it opens its screen, and without
		// one it shows msg_no_login and opens LoginRegisterActivity.
		rl_site_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(UserUtil.hasLogin()){
				startActivity(new Intent(mContext, SiteDistrictActivity.class));
				}else{
					showToast(R.string.msg_no_login);
					startActivity(new Intent(mContext, LoginRegisterActivity.class));
				}
			}
		});
		rl_site_qigong_classroom.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(UserUtil.hasLogin()){
					startActivity(new Intent(mContext, SiteQigongClassroomActivity.class));
				}else{
					showToast(R.string.msg_no_login);
					startActivity(new Intent(mContext, LoginRegisterActivity.class));
				}
			}
		});
		rl_site_qigong_information.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(UserUtil.hasLogin()){
					startActivity(new Intent(mContext, SiteQigongInformationActivity.class));
					}else{
						showToast(R.string.msg_no_login);
						startActivity(new Intent(mContext, LoginRegisterActivity.class));
					}
			}
		});	
		rl_site_qigong_talent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(UserUtil.hasLogin()){
					startActivity(new Intent(mContext, SiteQigongTalentActivity.class));
					}else{
						showToast(R.string.msg_no_login);
						startActivity(new Intent(mContext, LoginRegisterActivity.class));
					}
			}
		});
		rl_site_qigong_statute.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(UserUtil.hasLogin()){
					startActivity(new Intent(mContext, SiteQigongStatuteActivity.class));
					}else{
						showToast(R.string.msg_no_login);
						startActivity(new Intent(mContext, LoginRegisterActivity.class));
					}
			}
		});
	}
}
