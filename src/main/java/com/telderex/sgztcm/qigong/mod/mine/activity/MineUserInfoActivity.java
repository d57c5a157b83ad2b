/*
 * Shows an editable profile form for the signed-in user. On creation it fetches the profile in the
 * background, parses the JSON reply into userInfoBean and fills the fields. On submit it validates
 * the form, copies the fields into userInfo and sends that in a second background task, closing
 * the screen on success. The birthday lives in mYear, mMonth and mDay, which are shared by the
 * date picker, the loader and updateDisplay. Tapping the password row opens a change-password
 * screen with the mobile shown on the form.
 */
package com.telderex.sgztcm.qigong.mod.mine.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.bean.UserInfoBean;
import com.telderex.sgztcm.qigong.common.util.AppUtil;
import com.telderex.sgztcm.qigong.common.util.BaseUtil;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.mod.mine.logic.MineLogic;

import java.util.Calendar;

import org.json.JSONObject;

public class MineUserInfoActivity extends BaseActivity {

	/**
	 * xml id
	 */
    private EditText et_real_name;
    private TextView et_user_name;
    private TextView tv_password;
    private RadioGroup rg_gender;
	private TextView tv_birthday;
	private EditText et_email;
    private TextView et_mobile;
	private EditText et_qq;
	private Button btn_submit;
	
	private TextView mTextView;
	
	/**
	 * The birthday shown in tv_birthday, with mMonth running 1 to 12; updateDisplay replaces zero
	 * parts before showing them.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	private InputMethodManager mInputManager;
	
	private MineLogic logic;
	
	/**
	 * Refilled from the form on each submit and handed to every UpdateUserInfoTask, so all updates
	 * share this one instance.
	 */
	private UserInfoBean userInfo = new UserInfoBean();
	/**
	 * Built from the last successful load and null before it; initDataValue reads it, so it may
	 * only run after the loader has set it.
	 */
	private UserInfoBean userInfoBean;
	private UpdateUserInfoTask updateUserInfoTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_user_info);
		mContext = this;
		logic = new MineLogic(mContext);
		mInputManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initViews();
		initListeners();
		// Started after initViews because onPostExecute writes into the views through
		// initDataValue.
		new LoadUserInfoTask().execute();
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			// The picker's month is 0-based, so January arrives as 0 and is stored as 1.
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};
	
	private void initViews() {
		setHeaderTitle(R.string.header_title_mine_userinfo);
		setHeaderBack();
		et_real_name = (EditText)findViewById(R.id.et_real_name);
        et_user_name = (TextView)findViewById(R.id.et_user_name);
        tv_password = (TextView) findViewById(R.id.tv_password);
        rg_gender = (RadioGroup)findViewById(R.id.rg_gender);
		tv_birthday = (TextView)findViewById(R.id.tv_birthday);
		et_email = (EditText)findViewById(R.id.et_email);
		et_mobile = (TextView)findViewById(R.id.et_mobile);
		et_qq = (EditText)findViewById(R.id.et_qq);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		// Today's date is the default until a parsed birthday overwrites it.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		// mMonth is kept 1-based, Calendar.MONTH is 0-based
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}
	
	private void initListeners() {
		tv_password.setOnClickListener(onClickListener);
		tv_birthday.setOnClickListener(onClickListener);
		btn_submit.setOnClickListener(onClickListener);
	}
	
	private void initDataValue() {
		et_real_name.setText(userInfoBean.real_name);
		et_user_name.setText(userInfoBean.user_name);
		// Uppercasing makes "f" and "F" both select radiobt2; any other value, including an empty
		// one, selects radiobt1.
		if ("F".equals(userInfoBean.gender_id.toUpperCase())) {
			rg_gender.check(R.id.radiobt2);
		} else {
			rg_gender.check(R.id.radiobt1);
		}
		// Shows the date parsed from the loaded birthday rather than the raw string, so zero parts
		// become defaults.
		updateDisplay();
		et_email.setText(userInfoBean.email);
		et_mobile.setText(userInfoBean.mobile);
		et_qq.setText(userInfoBean.qq);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_birthday:
				showDateDialog().show();
				break;
			case R.id.btn_submit:
				// Disabled to block repeat taps; it is enabled again here when validation fails,
				// or in UpdateUserInfoTask.onPostExecute.
				btn_submit.setEnabled(false);
				if (!checkInput()) {
					btn_submit.setEnabled(true);
					return;
				}
				
				AppUtil.hidenSoftInput(mInputManager, v);
				userInfo.real_name = et_real_name.getText().toString();
				userInfo.user_name = et_user_name.getText().toString();
				userInfo.email = et_email.getText().toString();
				userInfo.mobile = et_mobile.getText().toString();
				mTextView = (TextView) findViewById(R.id.textview1);
				RadioButton radiobutton1 = (RadioButton) findViewById(R.id.radiobt1);
				// Gender is sent in lowercase ("m" or "f"), while the loader stores it in
				// uppercase.
				if (rg_gender.getCheckedRadioButtonId() == radiobutton1.getId()) {
					userInfo.gender_id = "m";
				} else {
					userInfo.gender_id = "f";
				}
				// Sends the displayed text, which is not zero-padded, e.g. "1985-3-7".
				userInfo.birthday = tv_birthday.getText().toString();
				userInfo.qq = et_qq.getText().toString();
				// A cancelled AsyncTask does not reach onPostExecute, so only the newest update
				// can toast or finish.
				if (updateUserInfoTask != null) {
					updateUserInfoTask.cancel(true);
					updateUserInfoTask = null;
				}
				updateUserInfoTask = new UpdateUserInfoTask(userInfo);
				updateUserInfoTask.execute();
 				break;
			case R.id.tv_password:
				Intent intent = new Intent(mContext, ChangePasswordActivity.class);
				// The mobile shown on the form, as loaded or as last submitted.
				intent.putExtra("phone", et_mobile.getText().toString());
		        startActivity(intent); 
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Checks real name, user name and mobile in that order, and names only the first empty one;
	 * email and QQ may be empty.
	 */
	private boolean checkInput() {
		if (TextUtils.isEmpty(et_real_name.getText())) {
			showToast(getString(R.string.msg_check_empty, "姓名"));
			return false;
		}
		if (TextUtils.isEmpty(et_user_name.getText())) {
			showToast(getString(R.string.msg_check_empty, "用户名"));
			return false;
		}
		if (TextUtils.isEmpty(et_mobile.getText())) {
			showToast(getString(R.string.msg_check_empty, "手机号"));
			return false;
		}
		return true;
	}
	
	/**
	 * Zero parts are written back as 1960, 1 and 1, so year 0, month 0, day 15 shows "1960-1-15"
	 * and the picker then opens on that date.
	 */
	private void updateDisplay() {
		StringBuilder sb = new StringBuilder();
		if (mYear == 0) {
			mYear = 1960;
		}
		sb.append(mYear).append("-");
		if (mMonth == 0) {
			mMonth = 1;
		}
		sb.append(mMonth).append("-");
		if (mDay == 0) {
			mDay = 1;
		}
		sb.append(mDay);
		tv_birthday.setText(sb.toString());
	}
	
	protected Dialog showDateDialog() {
		// DatePickerDialog takes a 0-based month, hence mMonth - 1.
		return new DatePickerDialog(mContext, mDateSetListener, mYear, mMonth - 1,
				mDay);
	}
	
	/**
	 * Fetches the profile off the main thread and stores any exception instead of throwing it, so
	 * onPostExecute can report it on the UI thread; the result is null when there is no network or
	 * the call fails.
	 */
	class LoadUserInfoTask extends AsyncTask<Object, Integer, String> {
		
		private Exception mException;
		private boolean hasNetwork = false; 
		
		@Override  
        protected String doInBackground(Object... params) {
			String jsonStr = null;
			try {
				if (DeviceUtil.getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
					hasNetwork = false;
				} else {
					hasNetwork = true;
					jsonStr = logic.getUserInfo();
				}
				
			} catch (Exception e) {
				mException = e;
			}
	        return jsonStr;  
		}  
		
		@Override  
        protected void onPostExecute(String jsonStr) {
			// The checks run in this order: no network, then an exception, then the reply. An
			// empty reply shows nothing.
			if (!hasNetwork) {
				showToast("没有网络连接......");
			} else if (mException != null) {
				showToast(mException.getMessage());
			} else if (!TextUtils.isEmpty(jsonStr)) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// getBoolean throws when "success" is missing, which the catch below reports
					// as a load failure.
					if (jsonObj.getBoolean("success")) {
						JSONObject jsonDetail = jsonObj.optJSONObject("data");
						
						userInfoBean = new UserInfoBean();
						// optString gives "" for a missing key, so the fields are never null; an
						// absent "data" object throws and ends up in the catch.
						userInfoBean.gender_id = jsonDetail.optString("sex").toUpperCase();
						userInfoBean.user_name = jsonDetail.optString("username");
						userInfoBean.thumb = jsonDetail.optString("picture");
						
						userInfoBean.real_name = jsonDetail.optString("realname");
						userInfoBean.email = jsonDetail.optString("email");
						userInfoBean.mobile = jsonDetail.optString("mobile");
						userInfoBean.qq = jsonDetail.optString("qq");
						userInfoBean.birthday = jsonDetail.optString("birthday");
						// Expects year-month-day. An empty birthday or one in another form still
						// lets the form fill: from the first part that does not parse on, the date
						// from initViews stays.
						try {
							String[] birthday = userInfoBean.birthday.split("-");
							mYear = Integer.parseInt(birthday[0]);
							mMonth = Integer.parseInt(birthday[1]);
							mDay = Integer.parseInt(birthday[2]);
						} catch (Exception e) {
						}
						
						// An empty user name falls back to the mobile, so the required user-name
						// field can still pass checkInput.
						userInfoBean.user_name = BaseUtil.isEmpty(userInfoBean.user_name) ? userInfoBean.mobile : userInfoBean.user_name;
						initDataValue();
					} else {
						showToast(jsonObj.getString("msg"));
					}
				} catch (Exception e) {
					// A reply that is not JSON, or a success without its data, leaves the form empty.
					showToast("用户信息获取失败");
				}
			}
		}
	}
	
	/**
	 * Follows the same network check and exception capture as LoadUserInfoTask, but sends the bean
	 * passed to its constructor.
	 */
	class UpdateUserInfoTask extends AsyncTask<String, Integer, String> {

		private Exception mException;
		private boolean hasNetwork = false; 
		private UserInfoBean updateUserInfo;
		
		public UpdateUserInfoTask(UserInfoBean updateUserInfo) {
			this.updateUserInfo = updateUserInfo;
		}
		
		@Override
		protected String doInBackground(String... params) {
			String jsonStr = null;
			try {
				if (DeviceUtil.getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
					hasNetwork = false;
				} else {
					hasNetwork = true;
					jsonStr = logic.updateUserInfo(updateUserInfo);
				}
			} catch (Exception e) {
				mException = e;
			}
			return jsonStr;
		}
		
		@Override
		protected void onPostExecute(String loadResult) {
			// Re-enabled before any result is handled, so the user can retry after any outcome.
			btn_submit.setEnabled(true);
			if (!hasNetwork) {
				showToast("没有网络连接......");
			} else if (mException != null) {
				showToast(mException.getMessage());
			} else if (!BaseUtil.isEmpty(loadResult)) {
				try {
					JSONObject jsonObj = new JSONObject(loadResult);
					// optBoolean treats a missing flag as false, and then the error_code toast is
					// empty if that key is missing too; an unparseable reply is dropped silently.
					if (jsonObj.optBoolean("success")) {
						jsonObj.optJSONObject("data");
						showToast("更新成功！");
						finish();
					} else {
						showToast(jsonObj.optString("error_code"));
					}
				} catch (Exception e) {
				}
			}
		}
	}

}
