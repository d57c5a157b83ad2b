/*
 * Checks a server for a newer app version in the background and, on the UI thread, prompts the
 * user to update. doInBackground sends the version request. It parses the reply into a VersionInfo
 * only when the check is manual or the last recorded view is over a day old, then compares the
 * reported latest version with the installed version code. onPostExecute reads the fields it left
 * behind (version_update_info, mException) and shows an update dialog, a toast, or nothing. The
 * stored "last_view_version_info_time" preference throttles automatic checks across runs.
 */
package com.telderex.sgztcm.qigong.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.common.util.AppUtil;
import com.telderex.sgztcm.qigong.common.util.BaseUtil;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.common.util.DialogUtil;
import com.telderex.sgztcm.qigong.common.util.NetUtil;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.net.BaseNetApi;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class CheckNewVersionTask extends AsyncTask<String, Integer, Boolean> {
    private static final String TAG = CheckNewVersionTask.class.getName();
    private static final String URL_CHECK_VERSION = BaseNetApi.BASE_URL + "user.checkUserVersion";
    /**
     * Sent as device_type so the server can tell the request came from an Android client.
     */
    private static final String DEVICE_TYPE_ANDROID = "1";
    /**
     * Values for the count flag passed to the constructor, which defaults to COUNT_FLAG_YES.
     */
    public static final int COUNT_FLAG_YES = 1;
    public static final int COUNT_FLAG_NO = 0;
    private Dialog mDialog;
    private Context mContext;
    private boolean mIsManual;
    /**
     * Latest version reported by the server. It is -1 until a reply is parsed, so with no reply
     * the test new_ver > current_ver fails for any non-negative installed version code.
     */
    private int new_ver = -1;
    private int current_ver = 0;
    /**
     * Stays null when the check is throttled, the device is offline or the request fails, and
     * onPostExecute treats null as nothing to show.
     */
    private VersionInfo version_update_info;
    /**
     * Holds the failure from the request or from parsing, so onPostExecute can show its message on
     * a manual check.
     */
    private Exception mException;
    private int mAndroidStartCountFalg = COUNT_FLAG_YES;

    public CheckNewVersionTask(Context context, boolean is_manual,
                               int android_start_count_falg) {
        mContext = context;
        mIsManual = is_manual;
        mAndroidStartCountFalg = android_start_count_falg;
        // The installed version code is read once, at construction.
        current_ver = AppUtil.getVerCode(mContext);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean has_new_ver = false;
        // When offline, nothing is requested, the result stays false and no exception is recorded,
        // so a manual check ends with the already-latest toast.
        if (DeviceUtil.getNetworkState(mContext) != DeviceUtil.NETWORK_STATE_NONE) {
            try {

                // The request is sent on every run; the time check below only decides whether the
                // reply is parsed and used.
                String strVersionUpdateInfo = getVersionUpdateInfo();
                long last_view_version_info_time = SharedManager.appConfig.getLong(
                        "last_view_version_info_time", 0);
                // 手动检查总是有效，自动检查每天只有一次有效
                if (mIsManual
                        || (System.currentTimeMillis() - last_view_version_info_time > 24 * 60 * 60 * 1000)) {
                    // The window is 24*60*60*1000 = 86,400,000 ms. For example, a last view stored
                    // 90,000,000 ms ago passes, while one stored 3,600,000 ms ago does not.
                    version_update_info = formatVersionUpdateInfo(strVersionUpdateInfo);
                    if (version_update_info != null) {
                        // The timestamp moves only after a successful parse, so a failed automatic
                        // check is tried again on the next run rather than a day later.
                        SharedManager.appConfig
                                .edit()
                                .putLong("last_view_version_info_time",
                                        System.currentTimeMillis()).commit();

                    }
                } else {
                    version_update_info = null;
                }

            } catch (Exception e) {
                // An exception leaves version_update_info at its previous value, which is null for
                // a fresh task, and records the error for onPostExecute.
                Log.e(TAG, e.getMessage());
                mException = e;
            }

            if (version_update_info != null) {
                new_ver = version_update_info.last_app_version;
            }
            // For example, a server latest of 12 with 10 installed gives true, and equal versions
            // give false.
            if (new_ver > current_ver) {
                has_new_ver = true;
            }
        }
        return has_new_ver;
    }

    @Override
    protected void onPostExecute(final Boolean has_new_ver) {
        // Both the parsed info and a newer version are required; otherwise only a manual check
        // gives feedback.
        if (version_update_info != null && has_new_ver) {
            // VersionInfo sets update to 1 when the latest version exceeds the user version the
            // server reports; other values skip the dialog.
            if (version_update_info.update == 1) {
                View.OnClickListener confirmOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the update link in whichever app handles it. NEW_TASK is added
                        // because mContext need not be an Activity.
                        Uri uri = Uri.parse(version_update_info.url);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(it);
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                };
                View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With force set to 1, the cancel button also opens the link and leaves
                        // the dialog showing, so it cannot be dismissed this way.
                        if (version_update_info.force == 1) {
                            Uri uri = Uri.parse(version_update_info.url);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(it);
                        } else {
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                        }
                    }
                };
                // The dialog is built once per task and reused if it is shown again.
                if (mDialog == null) {
                    mDialog = DialogUtil.getMessageDialog(mContext,
                            version_update_info.title, version_update_info.msg, "马上更新", "以后再说",
                            confirmOnClickListener, cancelOnClickListener);
                }
                mDialog.show();
            } else if (version_update_info.update == 0) {
                // An update value of 0 shows only the message text.
                Toast.makeText(mContext, version_update_info.msg, Toast.LENGTH_SHORT).show();
            }
        } else if (mIsManual && mException != null) {
            // Manual checks report the failure text, such as "网络异常" for an empty reply or the
            // server's error_code.
            Toast.makeText(mContext, mException.getMessage(), Toast.LENGTH_LONG).show();
        } else if (mIsManual) {
            // Reached on a manual check with no newer version and no error, including when
            // offline.
            Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 获取版本更新信息
     */
    public String getVersionUpdateInfo() throws Exception {
        try {
            // The query carries the installed version code, the app id resource, the device id as
            // token, the platform and the OS release; optional push ids follow.
            HashMap<String, Object> parp = new HashMap<String, Object>();
            parp.put("version", AppUtil.getVerCode(mContext));
            parp.put("appid", mContext.getResources().getString(R.string.app_id));
            parp.put("token", DeviceUtil.getDeviceId(mContext));
            parp.put("device_type", DEVICE_TYPE_ANDROID);
            parp.put("device_version", Build.VERSION.RELEASE);

            // Each bd_* value is added only when present in app config, so absent ones are left
            // out of the query rather than sent as null.
            SharedPreferences share = SharedManager.appConfig;
            String appid = share.getString("bd_appid", null);
            if (appid != null) {
                parp.put("bd_appid", appid);
            }
            String userid = share.getString("bd_user_id", null);
            if (userid != null) {
                parp.put("bd_user_id", userid);
            }
            String channelid = share.getString("bd_channel_id", null);
            Log.i(TAG, "getVersionUpdateInfo: channelid-----------" + channelid);
            if (channelid != null) {
                parp.put("bd_channel_id", channelid);
            }

            return NetUtil.sendHttpGet(URL_CHECK_VERSION, parp);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // Rethrown after logging so doInBackground records it in mException.
            throw e;
        }
    }

    private VersionInfo formatVersionUpdateInfo(String strVersionUpdateInfo) throws Exception {
        VersionInfo versionInfo = null;
        // An empty or null reply is turned into a "网络异常" exception rather than parsed.
        if (TextUtils.isEmpty(strVersionUpdateInfo)) {
            throw new Exception("网络异常");
        } else {
            JSONObject jsonObject = new JSONObject(strVersionUpdateInfo);
            // A reply whose "success" field is not true throws with its error_code as message;
            // getString throws a JSONException if that key is absent.
            if (jsonObject.optBoolean("success")) {
                versionInfo = new VersionInfo(jsonObject);
            } else {
                throw new Exception(jsonObject.getString("error_code"));
            }
        }
        return versionInfo;
    }

    /**
     * 版本升级信息
     */
    public class VersionInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String url;
        public String title;
        public String msg;
        public int update;
        public int force;
        public int user_app_version;
        public int last_app_version;

        public VersionInfo() {

        }

        /**
         * Reads the reply's "data" object. Version strings are parsed only when non-empty and all
         * digits, so a value like "1.2" leaves the field at 0.
         */
        public VersionInfo(JSONObject jsonObject) {
            if (jsonObject != null && jsonObject.optBoolean("success")) {
                JSONObject dataJson = jsonObject.optJSONObject("data");
                url = dataJson.optString("url");
                String strUserAppVersion = dataJson.optString("user_app_version");
                String strLastAppVersion = dataJson.optString("last_app_version");
                if (!BaseUtil.isEmpty(strLastAppVersion) && TextUtils.isDigitsOnly(strLastAppVersion)) {
                    last_app_version = Integer.parseInt(strLastAppVersion);
                    Log.i(TAG, "last_app_version: -----------------=" + last_app_version);
                }
                if (!BaseUtil.isEmpty(strUserAppVersion) && TextUtils.isDigitsOnly(strUserAppVersion)) {
                    user_app_version = Integer.parseInt(strUserAppVersion);
                    Log.i(TAG, "user_app_version: -----------------=" + user_app_version);
                }
                // The title and message are fixed text, not taken from the reply.
                title = "版本升级";
                msg = "有新版本，请您升级！";
                // force is read from the top-level object, not from data.
                force = jsonObject.optInt("force");
                // update is 1 only when a latest version was parsed and exceeds user_app_version,
                // such as 12 against 10. A missing latest version (0), or 10 against 10, gives -1.
                if (last_app_version != 0 && last_app_version > user_app_version) {
                    update = 1;
                } else {
                    update = -1;
                }
            }

        }
    }
}
