/*
 * Runs a login screen with two modes: user name plus password, or mobile plus SMS code. Two tab
 * views share one click listener, which stores the clicked view id in login_type and shows the
 * matching input panel. onCreateView wires the views and listeners, then clicks the mobile tab so
 * SMS mode is the default. The login button checks the active mode's fields, builds a UserInfoBean
 * and starts a LoginAsyncTask that answers through mLoginHandler. A separate inner task requests
 * an SMS code and starts a countdown on the request button when the reply reports success.
 */
package com.telderex.sgztcm.qigong.mod.mine.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.telderex.sgztcm.qigong.mod.commonality.activity.ProtcolActivity;
import com.telderex.sgztcm.qigong.mod.mine.logic.MineLogic;
import com.telderex.sgztcm.qigong.task.LoginAsyncTask;

import org.json.JSONObject;

/**
 * 账号登录
 */
public class AccountLoginFragment extends BaseFragment {
    public static String TAG = AccountLoginFragment.class.getName();

    /**
     * Event keys passed to fragmentListener.onElementClick: the register key when the register
     * text is tapped, the submit key only after the login task reports SUCCESS.
     */
    public static final String ES_LOGIN_REGISTER = "login_register";
    public static final String ES_LOGIN_SUBMIT = "login_submit";

    /**
     * Bundle key under which onSaveInstanceState stores the typed mobile and onViewStateRestored
     * reads it back.
     */
    private static String BUNDLE_STATE_MOBILE = "bundle_state_mobile";

    private MineLogic logic;
    private Context mContext;
    private InputMethodManager mInputManager;
    private LoginAsyncTask loginTask;
    /**
     * Holds the view id of the last clicked tab, not a UserInfoBean constant; the login button
     * treats any value other than the user-name tab id, including the initial 0, as SMS login.
     */
    private int login_type;  // 登录方式
    /**
     * Kept so a new code request can cancel the previous task.
     */
    private SendIdentifyCodeTask sendIdentifyCodeTask;

    private TextView tv_login_type_username;  // 用户名登录
    private TextView tv_login_type_mobile;  // 短信登录
    private LinearLayout ll_login_name_pwd;
    private EditText et_userid;
    private EditText et_passwd;
    private Button btn_login;
    private LinearLayout ll_login_message;
    private EditText et_user_mobile;
    private EditText et_verification_code;
    private Button btn_get_verification_code;
    private TextView tv_register;
    private TextView tv_protcol;

    /**
     * Receives LoginAsyncTask result codes; ERROR and FAILURE both toast the "message" string from
     * the message's data Bundle, SUCCESS forwards ES_LOGIN_SUBMIT, and other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mLoginHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LoginAsyncTask.SUCCESS:
                    fragmentListener.onElementClick(ES_LOGIN_SUBMIT);
                    break;

                case LoginAsyncTask.ERROR:
                    showToast(msg.getData().getString("message"));
                    break;
                case LoginAsyncTask.FAILURE:
                    showToast(msg.getData().getString("message"));
                    break;
            }
        }
    };

    private OnClickListener tabOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Recorded before the branch so the login button later knows which fields to validate.
            login_type = v.getId();

            // The selected tab gets salve_color and the _s background, the other tab black and the
            // _n background, and only its panel is visible.
            if (login_type == R.id.tv_login_type_username) {
                // 用户名登录
                tv_login_type_username.setTextColor(getResources()
                        .getColor(R.color.salve_color));
                tv_login_type_mobile.setTextColor(getResources().getColor(R.color.black));
                tv_login_type_username.setBackgroundResource(R.drawable.sub_title_tv_bg_s);
                tv_login_type_mobile.setBackgroundResource(R.drawable.sub_title_tv_bg_n);
                ll_login_message.setVisibility(View.GONE);
                ll_login_name_pwd.setVisibility(View.VISIBLE);
            } else if (login_type == R.id.tv_login_type_mobile) {
                // 短信登录
                tv_login_type_username.setTextColor(getResources()
                        .getColor(R.color.black));
                tv_login_type_mobile.setTextColor(getResources().getColor(R.color.salve_color));
                tv_login_type_username.setBackgroundResource(R.drawable.sub_title_tv_bg_n);
                tv_login_type_mobile.setBackgroundResource(R.drawable.sub_title_tv_bg_s);
                ll_login_name_pwd.setVisibility(View.GONE);
                ll_login_message.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.account_login_fm, container, false);

        mContext = getActivity();

        logic = new MineLogic(mContext);

        mInputManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        rootView = initViews(rootView);

        initListeners();

        // Must run after initListeners, because performClick only sets login_type and swaps the
        // panels through tabOnClickListener once it is attached.
        tv_login_type_mobile.performClick();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_STATE_MOBILE, et_user_mobile.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The saved mobile is only applied when the field is empty, so a mobile already prefilled
        // from SharedManager in initViews, which runs earlier in onCreateView, takes precedence.
        if (savedInstanceState != null) {
            String tempMobile = savedInstanceState.getString(BUNDLE_STATE_MOBILE, "");
            if (TextUtils.isEmpty(et_user_mobile.getText())) {
                et_user_mobile.setText(tempMobile);
            }
        }
    }

    private View initViews(View view) {
        setHeaderTitle(view, "登录");
        initHeaderBack(view);
        tv_login_type_username = (TextView) view
                .findViewById(R.id.tv_login_type_username);
        tv_login_type_mobile = (TextView) view
                .findViewById(R.id.tv_login_type_mobile);
        ll_login_name_pwd = (LinearLayout) view
                .findViewById(R.id.ll_login_name_pwd);
        et_userid = (EditText) view.findViewById(R.id.et_userid);
        et_passwd = (EditText) view.findViewById(R.id.et_passwd);
        btn_login = (Button) view.findViewById(R.id.btn_login);
        ll_login_message = (LinearLayout) view
                .findViewById(R.id.ll_login_message);
        et_user_mobile = (EditText) view.findViewById(R.id.et_user_mobile);
        et_verification_code = (EditText) view
                .findViewById(R.id.et_verification_code);
        btn_get_verification_code = (Button) view
                .findViewById(R.id.btn_get_verification_code);
        tv_register = (TextView) view.findViewById(R.id.tv_register);

        SpannableString ss = new SpannableString(tv_register.getText().toString());
        // Colors characters 5 through 8 (end exclusive at 9); setSpan throws if the register text
        // is shorter than 9 characters.
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_register.setText(ss);

        tv_protcol = (TextView) view.findViewById(R.id.tv_protcol);

        SpannableString sss = new SpannableString(tv_protcol.getText().toString());
        // Colors characters 7 through 12; the protocol text must be at least 13 characters long.
        sss.setSpan(new ForegroundColorSpan(Color.GREEN), 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_protcol.setText(sss);

        // Prefills from userConfig keys that AccountRegisterFragment writes after a successful
        // sign-up; empty values leave the layout text unchanged.
        String user_name = SharedManager.userConfig.getString("user_name", "");
        if (!TextUtils.isEmpty(user_name)) {
            et_userid.setText(user_name);
        }

        String mobile = SharedManager.userConfig.getString("user_mobile", "");
        if (!TextUtils.isEmpty(mobile)) {
            et_user_mobile.setText(mobile);
        }

        return view;
    }

    /** 为控件注册事件监听 */
    private void initListeners() {
        btn_login.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String user_name = et_userid.getText().toString();
                String password = et_passwd.getText().toString();
                String verification_code = et_verification_code.getText()
                        .toString();
                String mobile = et_user_mobile.getText().toString();

                UserInfoBean userInfo = new UserInfoBean();
                // User-name mode is chosen only on an exact match with the user-name tab id; every
                // other value falls through to the mobile checks.
                if (R.id.tv_login_type_username == login_type) {
                    if (TextUtils.isEmpty(user_name)) {
                        showToast("用户名不能为空");
                        return;
                    }
                    if (TextUtils.isEmpty(password)) {
                        showToast("密码不能为空");
                        return;
                    }
                    userInfo.login_type = UserInfoBean.LOGIN_TYPE_USERNAME;
                    userInfo.user_name = user_name;
                    try {
                        // The password is hashed twice, the second md5Encode taking the first hash
                        // as input; if encoding throws, the exception is ignored and
                        // userInfo.password is not assigned.
                        userInfo.password = MD5Util.md5Encode(MD5Util.md5Encode(password));
                    } catch (Exception e) {
                    }
                } else {
                    // Checks run in order: empty mobile, then format, then empty code; the first
                    // failure shows a toast and stops, so no task starts.
                    if (TextUtils.isEmpty(mobile)) {
                        showToast("手机号不能为空");
                        return;
                    }
                    if (!PhoneFormatCheckUtils.isPhoneLegal(mobile)) {
                        showToast("请填写正确的手机号");
                        return;
                    }
                    if (TextUtils.isEmpty(verification_code)) {
                        showToast("验证码不能为空");
                        return;
                    }
                    userInfo.login_type = UserInfoBean.LOGIN_TYPE_MOBILE;
                    userInfo.mobile = mobile;
                    userInfo.verification_code = verification_code;
                }
                // Hides the keyboard for all four fields, because either panel's field may hold
                // focus.
                AppUtil.hidenSoftInput(mInputManager, et_userid);
                AppUtil.hidenSoftInput(mInputManager, et_passwd);
                AppUtil.hidenSoftInput(mInputManager, et_verification_code);
                AppUtil.hidenSoftInput(mInputManager, et_user_mobile);

                // Only the newest task stays referenced; an earlier one still running is asked to
                // cancel.
                if (loginTask != null) {
                    loginTask.cancel(true);
                }

                loginTask = new LoginAsyncTask(mContext, mLoginHandler, userInfo);
                loginTask.execute();
            }
        });

        tv_register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentListener.onElementClick(ES_LOGIN_REGISTER);
            }
        });

        tv_protcol.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProtcolActivity.class);
                // Passes a string resource id, not text, as the title extra.
                intent.putExtra("extra_title_id", R.string.mine_index_tv_protocl);
                startActivity(intent);
            }
        });

        tv_login_type_username.setOnClickListener(tabOnClickListener);
        tv_login_type_mobile.setOnClickListener(tabOnClickListener);

        btn_get_verification_code.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the login path, the format check here uses the trimmed mobile.
                if (BaseUtil.isEmpty(et_user_mobile.getText())) {
                    showToast("手机号不能为空");
                } else if (!PhoneFormatCheckUtils.isPhoneLegal(et_user_mobile.getText().toString().trim())) {
                    showToast("请填写正确的手机号");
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
     * Requests an SMS code: onPreExecute reads the mobile, doInBackground calls
     * logic.sendIdentifyCode when a network exists, and onPostExecute reports exactly one outcome,
     * checked in the order no network, exception, then JSON reply.
     */
    class SendIdentifyCodeTask extends AsyncTask<Object, Integer, String> {
        private String mobile;
        private Exception mException;
        private boolean hasNetwork = false;

        @Override
        protected void onPreExecute() {
            // Read in onPreExecute, on the UI thread, because doInBackground must not touch views.
            mobile = et_user_mobile.getText().toString().trim();
        }

        @Override
        protected String doInBackground(Object... params) {
            String jsonStr = null;
            try {
                // If getNetworkState itself throws, hasNetwork keeps its initial false, so
                // onPostExecute shows the no-network toast rather than the exception message.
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
                    // optBoolean yields false when "success" is missing, so such a reply takes the
                    // error branch.
                    if (jsonObj.optBoolean("success")) {
                        // Each successful reply creates a new helper on the request button; its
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
                        // getString throws when "msg" is missing; the empty catch then swallows it
                        // and no toast appears.
                        showToast(jsonObj.getString("msg"));
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
