/*
 * Runs a sign-up screen that collects a password, mobile and SMS code. Submit disables its button,
 * validates with checkInput, fills the shared userInfo bean and starts RegisterTask, which
 * re-enables the button when it finishes. On a success reply the task stores the token, user name,
 * hashed password and mobile in SharedManager.userConfig, clears user_thumb and sends
 * ES_REGISTER_SUBMIT to the fragment listener. The code request follows the same flow as in the
 * login fragment, reading et_mobile instead.
 */
package com.telderex.sgztcm.qigong.mod.mine.activity.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseFragment;
import com.telderex.sgztcm.qigong.bean.UserInfoBean;
import com.telderex.sgztcm.qigong.common.util.AppUtil;
import com.telderex.sgztcm.qigong.common.util.BaseUtil;
import com.telderex.sgztcm.qigong.common.util.CountDownButtonHelper;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.common.util.MD5Util;
import com.telderex.sgztcm.qigong.common.util.PhoneFormatCheckUtils;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.mod.mine.logic.MineLogic;

import org.json.JSONObject;

/**
 *  账号注册
 */
public class AccountRegisterFragment extends BaseFragment {
    public static String TAG = AccountRegisterFragment.class.getName();

    /**
     * Sent to fragmentListener only after registration succeeds and the user data is committed.
     */
    public static final String ES_REGISTER_SUBMIT = "register_submit";

    private MineLogic logic;
    private Context mContext;
    private InputMethodManager mInputManager;

    private EditText et_password;   // 密码
    private EditText et_mobile;   // 手机号码
    private EditText et_verification_code;   // 验证码
    private Button btn_get_verification_code;
    private Button btn_submit; // 提交注册

    private SendIdentifyCodeTask sendIdentifyCodeTask;
    private RegisterTask registerTask;

    /**
     * One bean is reused for every submit; each click overwrites password, mobile and code, and
     * RegisterTask keeps a reference to this same object.
     */
    private UserInfoBean userInfo = new UserInfoBean();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.account_register_fm, container, false);

        mContext = getActivity();

        logic = new MineLogic(mContext);

        mInputManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        rootView = initViews(rootView);

        initListeners();

        return rootView;
    }

    private View initViews(View rootView) {
        setHeaderTitle(rootView, "注册");
        initHeaderBack(rootView);

        et_password = (EditText) rootView.findViewById(R.id.et_password);
        et_mobile = (EditText) rootView.findViewById(R.id.et_mobile);
        et_verification_code = (EditText)rootView.findViewById(R.id.et_verification_code);
        btn_get_verification_code = (Button)rootView.findViewById(R.id.btn_get_verification_code);
        btn_submit = (Button)rootView.findViewById(R.id.btn_submit);

        return rootView;
    }

    private void initListeners() {
        btn_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 防止连续点击按钮 */
                btn_submit.setEnabled(false);

                // 检查输入的合法性
                if (!checkInput()) {
                    btn_submit.setEnabled(true);
                    return;
                }
                AppUtil.hidenSoftInput(mInputManager, v);

                try {
                    // Uses the same double MD5 encoding as the login fragment's password login; on
                    // an exception the password field keeps its previous value.
                    userInfo.password = MD5Util.md5Encode(MD5Util.md5Encode(et_password.getText().toString()));
                } catch (Exception e) {
                }
                // The mobile is trimmed but the verification code is stored as typed.
                userInfo.mobile = et_mobile.getText().toString().trim();
                userInfo.verification_code = et_verification_code.getText().toString();

                // Cancels and drops any earlier task before starting a new one with the current
                // bean.
                if (registerTask != null) {
                    registerTask.cancel(true);
                    registerTask = null;
                }
                registerTask = new RegisterTask(userInfo);
                registerTask.execute();
            }
        });

        btn_get_verification_code.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseUtil.isEmpty(et_mobile.getText())) {
                    showToast("手机号不能为空");
                } else if (!PhoneFormatCheckUtils.isPhoneLegal(et_mobile.getText().toString().trim())) {
                    showToast("请输入正确的手机号");
                } else {
                    if (sendIdentifyCodeTask != null) {
                        sendIdentifyCodeTask.cancel(true);
                    }
                    sendIdentifyCodeTask = new SendIdentifyCodeTask();
                    sendIdentifyCodeTask.execute();
                }
            }
        });
    }

    /**
     * Checks in order: password empty, password shorter than 4 characters, mobile empty; "abc"
     * stops at the length rule. Mobile format and code are not checked here.
     */
    private boolean checkInput() {
        String password = et_password.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showToast(getString(R.string.msg_check_empty, "密码"));
            return false;
        }

        if (password.length() < 4) {
            showToast("输入密码不能小于４位字符");
            return false;
        }

        if (TextUtils.isEmpty(et_mobile.getText())) {
            showToast(getString(R.string.msg_check_empty, "手机号"));
            return false;
        }
        return true;
    }

    /**
     * Submits userInfoBean through logic.registeUserInfo and saves the result locally on success.
     */
    class RegisterTask extends AsyncTask<String, Integer, String> {
        private UserInfoBean userInfoBean;
        private boolean hasNetwork = false;
        private Exception mException;

        public RegisterTask(UserInfoBean bean) {
            this.userInfoBean = bean;
        }

        @Override
        protected String doInBackground(String... params) {
            String jsonStr = null;
            try {
                // If the network check throws, hasNetwork stays false and the no-network toast
                // wins over the exception message.
                if (DeviceUtil.getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
                    hasNetwork = false;
                } else {
                    hasNetwork = true;

                    jsonStr = logic.registeUserInfo(userInfoBean);
                }
            } catch (Exception e) {
                mException = e;
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            // Re-enabled first so every outcome frees the button, including an empty reply.
            btn_submit.setEnabled(true);
            if (!hasNetwork) {
                showToast("没有网络连接......");
            } else if (mException != null) {
                showToast(mException.getMessage());
            } else if (!BaseUtil.isEmpty(jsonStr)) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    if (jsonObj.optBoolean("success")) {
                        showToast("注册成功");

                        /* 保存用户数据到本地 */
                        JSONObject jsonDetail = jsonObj.optJSONObject("data");
                        SharedPreferences.Editor editor = SharedManager.userConfig.edit();
                        if (jsonDetail != null) {
                            editor.putString("user_token", jsonDetail.optString("token"));
                            String username = jsonDetail.optString("username");
                            // optString gives "" for a missing name, so a reply of {"token":"t"}
                            // stores the mobile as user_name.
                            if (BaseUtil.isEmpty(username)) {
                                username = userInfoBean.mobile;
                            }
                            editor.putString("user_name", username);
                        }
                        editor.putString("user_password", userInfoBean.password);
                        editor.putString("user_mobile", userInfoBean.mobile);
                        editor.remove("user_thumb");
                        // commit writes synchronously, so the values are saved before the listener
                        // is notified.
                        editor.commit();

                        fragmentListener.onElementClick(ES_REGISTER_SUBMIT);

                    } else {
                        // Failure shows the "error_code" value (empty if absent), not a "msg"
                        // string.
                        showToast(jsonObj.optString("error_code"));
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Same flow as RegisterTask, but the mobile is read from et_mobile in onPreExecute and
     * logic.sendIdentifyCode is called instead.
     */
    class SendIdentifyCodeTask extends AsyncTask<Object, Integer, String> {
        private String mobile;
        private Exception mException;
        private boolean hasNetwork = false;

        @Override
        protected void onPreExecute() {
            mobile = et_mobile.getText().toString().trim();
        }

        @Override
        protected String doInBackground(Object... params) {
            String jsonStr = null;
            try {
                if (DeviceUtil.getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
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
            } else if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    if (jsonObj.optBoolean("success")) {
                        // Starts a countdown on the request button after a success reply; the
                        // finish listener does nothing.
                        CountDownButtonHelper helper = new CountDownButtonHelper(
                                btn_get_verification_code, "后重新获取", 60, 1);
                        helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
                            @Override
                            public void finish() {
                            }
                        });
                        helper.start();
                    } else {
                        // A reply without "msg" throws here, and the empty catch leaves the user
                        // with no message.
                        showToast(jsonObj.getString("msg"));
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
