/*
 * Handles callbacks from the push service. A successful bind stores the returned app, channel and
 * user ids, together with the bind time, in app settings and then starts a new-version check.
 * Pass-through messages arrive as JSON and are routed by message_type; notification messages
 * become a system notification outside night hours. Both that notification and a tap on a
 * notification shown by the service pick their target screen through getDetailIntent, which reads
 * the type and url fields of the custom content JSON.
 */
package com.telderex.sgztcm.qigong.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.activity.LoadingActivity;
import com.telderex.sgztcm.qigong.activity.PushMessageActivity;
import com.telderex.sgztcm.qigong.common.util.BaseUtil;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.mod.mine.activity.MineMessageDetailActivity;
import com.telderex.sgztcm.qigong.task.CheckNewVersionTask;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushMessageReceiver extends PushMessageReceiver {
	
	public static final String TAG = BaiduPushMessageReceiver.class
			.getSimpleName();
	/**
	 * These are the message_type values of a pass-through message; onMessage ignores any other
	 * value.
	 */
	private static final int MSG_TYPE_NOTIFICATION =1,MSG_TYPE_DIALOG=2;
	/**
	 * An open_type of this value means the url is opened directly with a VIEW intent instead of an
	 * app screen.
	 */
	private static final int OPEN_TYPE_URL=1;
	
	 /**
	  * Kept so that a check still running from an earlier bind on this instance can be cancelled
	  * before a new one starts.
	  */
	 private CheckNewVersionTask mCheckNewVersionTask;

	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。  
	 *  
	 * 用来接收服务器返回的绑定信息
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0-成功
	 * @param appid
	 *            应用ID。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 * @return none
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);

		// Only a zero error code stores the binding; on failure the ids may be null, and the
		// result is only logged. commit writes synchronously, so the values are saved before the
		// version check starts.
		if (errorCode == 0) {
			// 绑定成功
			SharedPreferences.Editor editor = SharedManager.appConfig.edit();
			editor.putString("bd_appid", appid);
			editor.putString("bd_channel_id", channelId);
			editor.putString("bd_user_id", userId);
			editor.putLong("bd_push_last_start_work_time",System.currentTimeMillis());
			editor.commit();
			startCheckNewVersion(context);
		}
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "透传消息 message=" + message
				+ " customContentString=" + customContentString;
		Log.d(TAG, messageString);
		
		if(!TextUtils.isEmpty(message)){
			try{
				JSONObject json=new JSONObject(message);
				// Missing fields take defaults: message_type falls back to the notification type,
				// open_type to 0, and an empty title to a fixed title. So {"content":"hi"} becomes
				// a notification with that fixed title.
				int message_type=json.optInt("message_type", MSG_TYPE_NOTIFICATION);
				int open_type=json.optInt("open_type", 0);
				String url=json.optString("url");
				String title=json.optString("title");
				if(BaseUtil.isEmpty(title)){
					title="健身气功";
				}
				String content=json.optString("content");
				String custom_content=json.optString("custom_content");

				switch (message_type){
					case MSG_TYPE_NOTIFICATION:
						dealMessageNotification(context,open_type,url,title,content,custom_content);
						break;
					case MSG_TYPE_DIALOG:
						dealMessageDialog(context,title,content,custom_content);
						break;
				}
			}catch (JSONException e){
				// Malformed JSON is logged and the message is dropped.
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		Log.d(TAG, notifyString);
		// The application context starts the activity, and starting an activity from a
		// non-activity context requires FLAG_ACTIVITY_NEW_TASK.
		Intent intent = getDetailIntent(context.getApplicationContext(),customContentString);
		if(intent!=null){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
		}
	}

	/**
	 * 接收通知到达的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {
		String notifyString = "onNotificationArrived  title=\"" + title
				+ "\" description=\"" + description + "\" customContent="
				+ customContentString;
		Log.d(TAG, notifyString);
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param successTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId) {
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		Log.d(TAG, responseString);
	}

	/**
	 * 获取通知打开时的Intent：无url或内容无法解析时打开LoadingActivity，
	 * type为3时打开消息详情，否则打开PushMessageActivity
	 * 
	 * @param context
	 * @param customContentString
	 * @return 指定的Intent
	 */
	private Intent getDetailIntent(Context context,String customContentString) {
		// The intent is created first, so every path, including the exception path, returns a
		// non-null intent.
		Intent intent = new Intent();
   		try {  
			JSONObject customJson = new JSONObject(customContentString);  
			String type = customJson.optString("type");  
			String url  = customJson.optString("url");
			Log.i(TAG, "--------------------------url: " + url);
			// An empty url opens LoadingActivity whatever the type. {"type":"3","url":"42"} opens
			// the message detail screen with id 42. Any other type with a non-empty url opens
			// PushMessageActivity, with the type and url passed as extras.
			if (TextUtils.isEmpty(url)) {
				intent.setClass(context, LoadingActivity.class);
			} else if(!type.equals("3")){
				intent.setClass(context, PushMessageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("paramInStrType", type);
				bundle.putString("paramInStrUrl", url);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}else{
				intent.setClass(context, MineMessageDetailActivity.class);
				// For type 3 the url field carries a numeric message id, and a non-numeric value
				// throws into the catch below.
				intent.putExtra("param_message_id", Long.parseLong(url));
			}
	   		
		} catch (Exception e) {
			// Any exception, such as invalid custom content or a bad id, falls back to
			// LoadingActivity.
			e.printStackTrace();
			intent.setClass(context, LoadingActivity.class);
		}
		return intent;
	}
	
	/**
	 * 自定义处理
	 * 推送消息
	 *
	 */
	private void dealMessageNotification(Context context,int open_type, String url,String title, String content,String custom_content){
        int hour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Night hours are skipped: hours 0 through 7 and hour 23 drop the message. A push at 07:59
        // is dropped, and one at 08:00 is shown.
        if((hour>=0&&hour<=7)||(hour>=23)){
        	//不处理夜间消息
        	return;
        }
		// A notification needs both a title and content. onMessage has already replaced an empty
		// title, so in practice empty content is what stops it here.
		if(TextUtils.isEmpty(title)||TextUtils.isEmpty(content)){
			return;
		}
		Intent intent=null;
		// An open_type of 1 with a url opens that address in whatever app handles it; otherwise
		// the tap target comes from custom_content.
		if(open_type==OPEN_TYPE_URL&&!TextUtils.isEmpty(url)){
			intent=new Intent("android.intent.action.VIEW");
			Uri uri=Uri.parse(url);
			intent.setData(uri);
		}else{
			 intent = getDetailIntent(context,custom_content);
		}
		if(intent!=null){
        	// R.string.app_name serves as both the request code here and the notification id
        	// below. Each new push therefore replaces the previous notification, and
        	// FLAG_UPDATE_CURRENT replaces the extras of the existing pending intent.
        	PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(context).setContentTitle(title).setContentText(content);
            // From Android 8 a notification shows only on a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not add a second one, so
                // repeating this on every message leaves a single "push" channel.
                nm.createNotificationChannel(new NotificationChannel("push", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                builder.setChannelId("push");
            }
            Notification notification = builder.build();
            // These fields are set on the built object, so they apply directly to the posted
            // notification: tapping dismisses it, the default sound plays, and the content doubles
            // as ticker text.
            notification.icon = R.mipmap.ic_launcher;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.tickerText = content;
            notification.contentIntent = pendingIntent;
            
            nm.notify(R.string.app_name, notification);
		}
	}
	
	private void dealMessageDialog(Context context,String title, String content,String custom_content){
	}
	
	//更新版本
	private void startCheckNewVersion(Context mContext) {
			// No check is started without a network connection.
			if (DeviceUtil.getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
				return;
			}
			if (mCheckNewVersionTask!=null) {
				// An earlier task on this instance is cancelled first, so two checks do not run
				// side by side.
				mCheckNewVersionTask.cancel(true);
			}
			mCheckNewVersionTask=new CheckNewVersionTask(mContext,false, CheckNewVersionTask.COUNT_FLAG_NO);
			mCheckNewVersionTask.execute();
	}
}
