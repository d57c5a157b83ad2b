/*
 * Creates or edits a delivery address of name, mobile and address. An optional MineAddressBean
 * passed in the intent pre-fills the fields, and without one an empty bean is used. Submit
 * validates that all three fields are non-empty, copies them into the bean and sends it through
 * MineLogic.updateReceive in SaveMineAddressBeanTask. A successful response closes the screen.
 */
package com.telderex.sgztcm.qigong.mod.mine.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.bean.MineAddressBean;
import com.telderex.sgztcm.qigong.common.util.AppUtil;
import com.telderex.sgztcm.qigong.common.util.BaseUtil;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.mod.mine.logic.MineLogic;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 地址(收货人)
 */
public class MineAddressEditActivity extends BaseActivity {

	/**
	 * This is the intent extra key under which callers pass a Serializable MineAddressBean to
	 * edit.
	 */
	public static final String PARAM_OBJ_MINE_ADDRESS_DATA = "param_obj_mine_address_data";
	private EditText et_name, et_mobile, et_address;
	private Button btn_submit;
	private InputMethodManager mInputManager;
	/**
	 * It starts as an empty bean, so a screen opened without the extra still has an object to fill
	 * on submit.
	 */
	private MineAddressBean addressBean = new MineAddressBean();
	private MineLogic logic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_address_edit);
		mContext = this;
		logic = new MineLogic(mContext);
		mInputManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		Serializable param = getIntent().getSerializableExtra(PARAM_OBJ_MINE_ADDRESS_DATA);
		if (param != null) {
			addressBean = (MineAddressBean) param;
		}
		initViews();
		initListeners();
	}

	private void initViews() {
		setHeaderTitle(R.string.header_title_mine_address_edit);
		setHeaderBack();
		et_name = (EditText) findViewById(R.id.et_name);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_address = (EditText) findViewById(R.id.et_address);
		// Only non-empty bean values are written into the fields, so empty values leave the
		// layout's defaults in place.
		if (addressBean != null) {
			if (!BaseUtil.isEmpty(addressBean.name)) {
				et_name.setText(addressBean.name);
			}
			if (!BaseUtil.isEmpty(addressBean.mobile)) {
				et_mobile.setText(addressBean.mobile);
			}
			if (!BaseUtil.isEmpty(addressBean.address)) {
				et_address.setText(addressBean.address);
			}
		}
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	private void initListeners() {
		btn_submit.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_submit:
				// The button is disabled until validation fails or onPostExecute runs, which
				// blocks duplicate saves.
				btn_submit.setEnabled(false);
				if (!checkInput()) {
					btn_submit.setEnabled(true);
					return;
				}
				AppUtil.hidenSoftInput(mInputManager, v);
				// The form values overwrite the same bean object received from the intent, so
				// fields the form does not show keep their incoming values when it is sent.
				addressBean.name = et_name.getText().toString();
				addressBean.address = et_address.getText().toString();
				addressBean.mobile = et_mobile.getText().toString();
				if (saveMineAddressBeanTask != null) {
					saveMineAddressBeanTask.cancel(true);
					saveMineAddressBeanTask = null;
				}
				// The task holds this same bean reference, not a copy, and a previous save still
				// in flight is cancelled first.
				saveMineAddressBeanTask = new SaveMineAddressBeanTask(addressBean);
				saveMineAddressBeanTask.execute();
				break;
			}
		}
	};

	class SaveMineAddressBeanTask extends AsyncTask<String, Integer, String> {
		private Exception mException;
		private boolean hasNetwork = false;
		private MineAddressBean mineAddressBean;

		public SaveMineAddressBeanTask(MineAddressBean bean) {
			super();
			mineAddressBean = bean;
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonStr = null;
			try {
				int connType = DeviceUtil.getNetworkState(mContext);
				if (connType == DeviceUtil.NETWORK_STATE_NONE) {
					hasNetwork = false;
				} else {
					hasNetwork = true;
					// updateReceive runs only when a connection is reported, and its JSON text is
					// parsed in onPostExecute.
					jsonStr = logic.updateReceive(mineAddressBean);
					Log.i(TAG, "mineAddressBean:------------ " + mineAddressBean);
				}
			} catch (Exception e) {
				mException = e;
			}
			Log.i(TAG, "jsonStr:------------ " + jsonStr);
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			// The button is re-enabled on every outcome. An empty response or a parse error shows
			// no message.
			btn_submit.setEnabled(true);
			if (!hasNetwork) {
				showToast("没有网络连接......");
			} else if (mException != null) {
				showToast(mException.getMessage());
			} else {
				if (!BaseUtil.isEmpty(jsonStr)) {
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						Log.i(TAG, "jsonObj:------------ " + jsonObj);
						if (jsonObj.optBoolean("success")) {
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
	private SaveMineAddressBeanTask saveMineAddressBeanTask;

	/**
	 * Checks are emptiness only and run in the order name, mobile, address, and the first empty
	 * field is the one reported. A name of two spaces passes, because its length is 2.
	 */
	private boolean checkInput() {
		boolean valid = false;
		if (TextUtils.isEmpty(et_name.getText())) {
			showToast(getString(R.string.msg_check_empty, "姓名"));
		} else if (TextUtils.isEmpty(et_mobile.getText())) {
			showToast(getString(R.string.msg_check_empty, "手机号"));
		} else if (TextUtils.isEmpty(et_address.getText())) {
			showToast(getString(R.string.msg_check_empty, "地址"));
		} else {
			valid = true;
		}
		return valid;
	}

}
