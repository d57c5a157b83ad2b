/*
 * Logs a user in on a background thread and reports the outcome to a Handler on the UI thread.
 * doInBackground passes the UserInfoBean to MineLogic.loginUserInfo when a network is present,
 * keeping the reply string and any exception in fields. onPostExecute sends one Message per run,
 * chosen by these cases. SUCCESS follows saving the returned account details to user config.
 * FAILURE carries the server's error_code after the saved token and password are cleared. ERROR
 * covers no network, an exception, or an empty or unparsable reply.
 */
package com.telderex.sgztcm.qigong.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.telderex.sgztcm.qigong.bean.UserInfoBean;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.mod.mine.logic.MineLogic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录后台异步服务
 */
public class LoginAsyncTask extends AsyncTask<String, Integer, String> {

    /**
     * Bundle key under which ERROR and FAILURE messages carry their text.
     */
    public static final String MESSAGE = "message";
    /**
     * Bundle key for the status number from a failure reply's "detail" object; a missing status is
     * stored as 0.
     */
    private static final String ERROR_STATUS = "status";

    /**
     * Values used for Message.what.
     */
    public static final int SUCCESS = 1;
    public static final int ERROR = 2;
    public static final int FAILURE = 3;

    @SuppressLint("StaticFieldLeak")
    private Context mContext;
    private Handler mHandler;
    private MineLogic logic;
    /**
     * Assigned before the request, so if the network check itself throws, the flag stays false and
     * the no-network message is sent.
     */
    private boolean hasNetwork = false;
    private Exception mException;

    private UserInfoBean userInfo;

    public LoginAsyncTask(Context pContext, Handler pHandler, UserInfoBean userInfo) {
        this.mContext = pContext;
        mHandler = pHandler;
        logic = new MineLogic(mContext);
        this.userInfo = userInfo;
    }

    @Override
    protected String doInBackground(final String... params) {
        String jsonStr = null;
        try {
            if (DeviceUtil.getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
                hasNetwork = false;
            } else {
                hasNetwork = true;
                jsonStr = logic.loginUserInfo(userInfo);
            }
        } catch (Exception e) {
            mException = e;
        }
        return jsonStr;
    }

    @Override
    protected void onPostExecute(String result) {
        Message msg = new Message();
        Bundle data = new Bundle();
        // Every branch fills the same Message. With a null handler the outcome is dropped without
        // notice.
        if (!hasNetwork) {
            msg.what = ERROR;
            data.putString(MESSAGE, "没有网络，请先连接网络！");
            msg.setData(data);
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
        } else if (mException != null) {
            msg.what = ERROR;
            data.putString(MESSAGE, mException.getMessage());
            msg.setData(data);
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
        } else {
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject jsonDetail = jsonObject.optJSONObject("data");
                        if (jsonDetail != null) {
                            // Details are saved only when the reply has a data object, but SUCCESS
                            // is sent either way and carries no bundle.
                            SharedPreferences.Editor editor = SharedManager.userConfig
                                    .edit();
                            editor.putString("user_token",
                                    jsonDetail.optString("token")).putString(
                                    "user_name", jsonDetail.optString("username"))
                                    .putString(
                                            "user_password",
                                            jsonDetail.optString("password"))
                                    .putString("user_mobile",
                                            jsonDetail.optString("mobile"))
                                    .putString("user_thumb",
                                            jsonDetail.optString("picture"))
                                    .putInt("user_isleader",
                                            jsonDetail.optInt("isleader")).apply();
                        }

                        msg.what = SUCCESS;
                        if (mHandler != null) {
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        msg.what = FAILURE;
                        // A rejected login removes only the stored token and password and keeps
                        // the other user fields.
                        SharedManager.userConfig.edit()
                                .remove("user_token")
                                .remove("user_password").apply();
                        data.putString(MESSAGE, jsonObject.optString("error_code"));
                        JSONObject detailJson = jsonObject.optJSONObject("detail");
                        if (detailJson != null) {
                            data.putInt(ERROR_STATUS, detailJson.optInt("status", 0));
                        }
                        msg.setData(data);
                        if (mHandler != null) {
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Clearing result routes an unparsable reply into the generic error below.
                    // After a success or failure message, result is non-empty, so that branch is
                    // skipped.
                    result = null;
                }
            }
            if (TextUtils.isEmpty(result)) {
                msg.what = ERROR;
                data.putString(MESSAGE, "登录失败，请稍后重试！");
                msg.setData(data);
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        }
    }


}
