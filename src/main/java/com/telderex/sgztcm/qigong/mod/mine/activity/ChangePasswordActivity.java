/*
 * Edits the signed-in user's password using an SMS-style verification code, with two background
 * tasks. Tapping the code button runs SendIdentifyCodeTask, which requests a code for the mobile
 * number saved in SharedManager.userConfig and starts a countdown on that button when the request
 * succeeds. Tapping submit first runs checkInput. Only if that passes does ChangePasswordTask send
 * the double-MD5-hashed new password, its confirmation and the code through MineLogic. On success
 * the task writes the hashed password and any returned token back into userConfig and closes the
 * screen.
 */
package com.telderex.sgztcm.qigong.mod.mine.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.common.util.AppUtil;
import com.telderex.sgztcm.qigong.common.util.BaseUtil;
import com.telderex.sgztcm.qigong.common.util.CountDownButtonHelper;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.common.util.MD5Util;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.mod.mine.logic.MineLogic;

import org.json.JSONObject;

/**
 * @说明: 修改密码页面
 */
public class ChangePasswordActivity extends BaseActivity {

	private EditText et_new_password, et_new_password_confirm,
			et_verification_code;
	private Button btn_get_verification_code, btn_submit;
	private InputMethodManager mInputManager;
	private MineLogic logic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_change_password);
		mContext = this;
		logic = new MineLogic(mContext);
		mInputManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initViews();
		initListeners();
	}

	private void initViews() {
		setHeaderTitle(R.string.header_title_mine_changepassword);
		setHeaderBack();
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		et_new_password_confirm = (EditText) findViewById(R.id.et_new_password_confirm);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		btn_get_verification_code = (Button) findViewById(R.id.btn_get_verification_code);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	private void initListeners() {
		btn_submit.setOnClickListener(onClickListener);
		btn_get_verification_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any earlier request is cancelled first, because AsyncTask never calls
				// onPostExecute for a cancelled task, so only the newest request can start the
				// countdown.
				if (sendIdentifyCodeTask != null) {
					sendIdentifyCodeTask.cancel(true);
				}
				sendIdentifyCodeTask = new SendIdentifyCodeTask();
				sendIdentifyCodeTask.execute();
			}
		});
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button stays disabled from here until validation fails or the task's
			// onPostExecute re-enables it, so repeated taps cannot queue duplicate submissions.
			btn_submit.setEnabled(false);
			if (!checkInput()) {
				btn_submit.setEnabled(true);
				return;
			}
			AppUtil.hidenSoftInput(mInputManager, v);
			if (changePasswordTask != null) {
				changePasswordTask.cancel(true);
				changePasswordTask = null;
			}
			changePasswordTask = new ChangePasswordTask();
			changePasswordTask.execute();
		}
	};

	class ChangePasswordTask extends AsyncTask<String, Integer, String> {
		private Exception mException;
		private boolean hasNetwork = false;
		private String old_password;
		/**
		 * These initializers run when the task is constructed on the UI thread, so the typed text
		 * is captured before doInBackground, which then never touches the views.
		 */
		private String new_password = et_new_password.getText().toString();
		private String new_password_confirm = et_new_password_confirm.getText()
				.toString();
		private String verification_code = et_verification_code.getText().toString();

		public ChangePasswordTask() {
			super();
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonStr = null;
			try {
				// With no connection, hasNetwork stays false and jsonStr stays null, and
				// onPostExecute reports only the missing network.
				int connType = DeviceUtil.getNetworkState(mContext);
				if (connType == DeviceUtil.NETWORK_STATE_NONE) {
					hasNetwork = false;
				} else {
					hasNetwork = true;
					// Both values are hashed twice with MD5 before sending, while the verification
					// code goes out exactly as typed.
					jsonStr = logic.changePassword(MD5Util.md5Encode(MD5Util.md5Encode(new_password)),
							MD5Util.md5Encode(MD5Util.md5Encode(new_password_confirm)), verification_code);
				}
			} catch (Exception e) {
				mException = e;
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			// The button is re-enabled on every path, including an empty response, where no toast
			// is shown at all.
			btn_submit.setEnabled(true);
			if (!hasNetwork) {
				showToast("没有网络连接......");
			} else if (mException != null) {
				showToast(mException.getMessage());
			} else {
				if (!BaseUtil.isEmpty(jsonStr)) {
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						if (jsonObj.optBoolean("success")) {
							JSONObject jsonDetail = jsonObj
									.optJSONObject("data");
							// The stored password is the same double hash that was sent, and the
							// token is replaced only when the response carries a data object.
							// commit writes synchronously before finish closes the screen.
							SharedPreferences.Editor editor = SharedManager.userConfig.edit();
							editor.putString("user_password", MD5Util.md5Encode(MD5Util.md5Encode(new_password)));
							if (jsonDetail != null) {
								editor.putString("user_token",
										jsonDetail.optString("token"));
							}
							editor.commit();
							showToast("密码更新成功！");
							finish();
						} else {
							showToast(jsonObj.optString("error_code"));
						}
					} catch (Exception e) {
						showToast("密码更新结果未知，请稍后重试！");
					}
				}
			}
		}
	}
	
	class SendIdentifyCodeTask extends AsyncTask<Object, Integer, String> {
		private Exception mException;
		private boolean hasNetwork = false;
		private String mobile;

		@Override
		protected void onPreExecute() {
			// The mobile number is read on the UI thread before the background work starts, and it
			// defaults to an empty string if none was saved.
			mobile = SharedManager.userConfig.getString("user_mobile", "");
		}
		
		@Override
		protected String doInBackground(Object... params) {
			String jsonStr = null;
			try {
				int connType = DeviceUtil.getNetworkState(mContext);
				if (connType == DeviceUtil.NETWORK_STATE_NONE) {
					hasNetwork = false;
				} else {
					hasNetwork = true;
					jsonStr = logic.sendIdentifyCode(mobile);
				}
			} catch (Exception e) {
				mException = e;
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			if (!hasNetwork) {
				showToast("没有网络连接......");
			} else if (mException != null) {
				showToast(mException.getMessage());
			} else {
				if (!TextUtils.isEmpty(jsonStr)) {
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						if (jsonObj.optBoolean("success")) {
							// A successful request hands the code button to CountDownButtonHelper,
							// with the suffix text and the arguments 60 and 1, and starts it. The
							// finish listener does nothing.
							CountDownButtonHelper helper = new CountDownButtonHelper(btn_get_verification_code,
									"后重新获取", 60, 1);
							helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
								
								@Override
								public void finish() {
								}
							});
							helper.start();
						} else {
							// getString throws when "msg" is absent, and the catch below then
							// swallows it, so such a failure shows nothing.
							showToast(jsonObj.getString("msg"));
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	/**
	 * Each field keeps the latest task of its kind so that the next click can cancel it.
	 */
	private SendIdentifyCodeTask sendIdentifyCodeTask;
	private ChangePasswordTask changePasswordTask;
	
	/**
	 * Checks run in order and only the first failure is toasted. For example, "abc" fails the
	 * four-character minimum, and "abcd" with a confirmation of "abce" fails the match. "abcd",
	 * "abcd" and code "1234" pass.
	 */
	private boolean checkInput() {
		boolean valid = false;
		String new_password = et_new_password.getText().toString();
		if (TextUtils.isEmpty(new_password)) {
			showToast(getString(R.string.msg_check_empty, "新密码"));
		} else if (new_password.length() < 4) {
			showToast("输入新密码不能小于４位字符");
		} else {
			String new_password_confirm = et_new_password_confirm.getText()
					.toString();
			if (!new_password.equals(new_password_confirm)) {
				showToast("新密码与确定密码不一致！");
			} else {
				String verification_code = et_verification_code.getText().toString();
				if (TextUtils.isEmpty(verification_code)) {
					showToast(getString(R.string.msg_check_empty, "验证码"));
				} else {
					valid = true;
				}
			}
		}
		return valid;
	}

}
