/*
 * Shows a loading screen and starts Baidu statistics each time the screen is created. Baidu push
 * is started only once per process. After one second it opens the main tabs screen and closes
 * itself.
 */
package com.telderex.sgztcm.qigong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.telderex.sgztcm.qigong.R;

import java.util.HashMap;
import java.util.Map;

public class LoadingActivity extends Activity {

    /**
     * Static, so its entries last for the life of the process; it serves as a set of activity tags
     * whose one-time setup has already run.
     */
    public static Map<String,String> hasActivity = new HashMap<String,String>();
    private static final String TAG = LoadingActivity.class.getSimpleName();
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_loading);
        stat();
        mContext = this;

        if(!hasActivity.containsKey(TAG)) {
            hasActivity.put(TAG, TAG);
            pushStartWork();
        }

        // Message 1 arrives about 1000 ms later; handleMessage ignores the what value and calls
        // openMainApp.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            openMainApp();
        }
    };

    private void openMainApp() {
        Intent intent = new Intent(mContext, MainTabsActivity.class);
        startActivity(intent);

        // Finishing removes the loading screen, so going back from the tabs does not return to it.
        finish();
    }

    /**
     * 启动百度推送，绑定结果由 BaiduPushMessageReceiver.onBind 收到
     */
    private void pushStartWork() {
        PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, getString(R.string.baidu_push_api_key));
    }

    /**
     * 启动百度统计
     */
    private void stat() {
        StatService.start(this);
        Log.i(TAG, "stat: 开启统计了1次！！！！！！！！");
    }


}
