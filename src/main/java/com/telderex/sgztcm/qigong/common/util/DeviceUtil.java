/*
 * Static helpers that read device state: external storage status and its error text, screen size,
 * network type, dip/dp-to-pixel conversion and a device identifier, plus opening an app's market
 * page and loading a bitmap from assets. The methods are independent except getDeviceId, which
 * uses getTelephonyManager, getMac and changLengthString. Its result is saved in
 * SharedManager.userConfig under "deviceId", so after the first successful call the saved string
 * is returned without touching the fallbacks again.
 */
package com.telderex.sgztcm.qigong.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/*
 *手机内部设备工具类
 *包含sd卡   屏幕尺寸  
 */
public class DeviceUtil {
	private static String TAG=DeviceUtil.class.getName();
	//SD卡是否已挂载
	public static boolean checkSD(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	//获取屏幕的宽和高
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static Point getScreenSize(Context pContext) {
		WindowManager wm = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size;
		// getSize only exists from HONEYCOMB_MR2 on, so older devices take the deprecated width
		// and height getters instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			size = new Point(display.getWidth(), display.getHeight());
		} else {
			size = new Point();
			display.getSize(size);
		}
		return size;
	}

	/**
	 * Values returned by getNetworkState; NONE means neither mobile nor Wi-Fi reports CONNECTED or
	 * CONNECTING.
	 */
	public static final int NETWORK_STATE_NONE = 0;
	public static final int NETWORK_STATE_WIFI = 1;
	public static final int NETWORK_STATE_MOBILE = 2;

	/**
	 * 获取当前网络状态
	 * 
	 * @return 网络状态编号，详见NETWORK_STATE_*
	 */
	public static int getNetworkState(Context pContext) {
		int type = NETWORK_STATE_NONE;
		ConnectivityManager connManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile is checked first, so it wins when both are up. Wi-Fi is consulted when mobile is
		// idle or the device has no mobile info (a Wi-Fi-only device).
		NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State state = networkInfo == null ? null : networkInfo.getState();
		// CONNECTING is treated as up, so a network still coming up already counts as that type.
		if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
			type = NETWORK_STATE_MOBILE;
		} else {
			networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			state = networkInfo == null ? null : networkInfo.getState();
			if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
				type = NETWORK_STATE_WIFI;
			}
		}
		return type;
	}

	/**
	 * 取当前设备的唯一标识
	 */
	public static String getDeviceId(Context context) {
		String deviceId = SharedManager.userConfig.getString("deviceId", null);
		// Sources are tried in order: telephony device id, wlan0 MAC, then the current time in
		// milliseconds; a later source is used only when the earlier one gave null.
		if (deviceId == null) {
			TelephonyManager tm = getTelephonyManager(context);

			// 取有sim卡的情况
			deviceId = tm.getDeviceId();
			// 接着取MAC地址；
			if (deviceId == null) {
				deviceId = getMac();
			}
			// 最后用当前时间生成，存储起来，后续使用
			if (deviceId == null) {
				deviceId = String.valueOf(System.currentTimeMillis());
			}
			// Normalises the id to 20 characters: a 13-digit time such as "1234567890123" is
			// left-padded with seven "X" to "XXXXXXX1234567890123", while a longer id keeps only
			// its first 20 characters.
			deviceId = changLengthString(deviceId, 20, "X");

			SharedPreferences.Editor editor = SharedManager.userConfig.edit();
			editor.putString("deviceId", deviceId);
			editor.commit();
		}
		return deviceId;
	}

	/**
	 * SD错误提示
	 * 
	 * @return
	 */
	public static String getSdErrorString() {
		String state = Environment.getExternalStorageState();
		String err = null;

		// A removed card and an unmounted or unmountable card give the same message; any state not
		// listed, including a mounted one, falls through to the generic read/write failure text.
		if (state.equals(Environment.MEDIA_REMOVED)) {
			err = "无法找到SD存储卡";
		} else if (state.equals(Environment.MEDIA_UNMOUNTED) || state.equals(Environment.MEDIA_UNMOUNTABLE)) {
			err = "无法找到SD存储卡";
		} else if (state.equals(Environment.MEDIA_SHARED)) {
			err = "SD存储卡被USB占用，请更改数据线连接方式";
		} else {
			err = "SD存储卡读写失败";
		}
		return err;
	}

	/**
	 * 系统dpi决定UI size
	 * 
	 * @param context
	 * @param dipValue
	 * @return
	 */
	public static int dip2px(Context context, float dipValue) {
		DisplayMetrics m = context.getResources().getDisplayMetrics();
		// Scales by densityDpi / 160 and truncates: at 480 dpi, 10 dip gives 3.0 * 10 = 30 px, and
		// 10.9 dip gives 32.7, cut to 32.
		return (int) ((m.densityDpi / 160f) * dipValue);
	}

	public static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Left-pads src with repeated intChar up to length, or cuts it to its first length characters;
	 * a null src becomes "" and is fully padded, and a null intChar defaults to "0". A pad string
	 * of more than one character is still appended once per missing character, so the result is
	 * then longer than length.
	 */
	private static String changLengthString(String src, int length, String intChar) {
		if (src == null) {
			src = "";
		}
		if (intChar == null) {
			intChar = "0";
		}

		int srcLength = src.length();
		if (srcLength != length) {
			if (srcLength > length) {
				src = src.substring(0, length);
			} else {
				StringBuilder resultSb = new StringBuilder();
				int insLength = length - srcLength;

				for (int i = 0; i < insLength; i++) {
					resultSb.append(intChar);
				}
				resultSb.append(src);
				src = resultSb.toString();
			}
		}
		return src;
	}

	/**
	 * 获取WIFI MAC地址
	 * 
	 * @return
	 */
	private static String getMac() {
		// 读取 wlan0 的 mac 地址
		String macSerial = null;
		String line = "";
		try {
			// Reads the first line printed by the shell command and trims it; if there is no
			// output or an IOException occurs, macSerial stays null so getDeviceId moves on to its
			// time fallback.
			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			// line starts as "" so the first readLine always runs; a null read leaves the loop on
			// the next pass.
			while (true) {
				if (null == line) {
					break;
				}
				line = input.readLine();
				if (line != null) {
					macSerial = line.trim();// 去空格
					break;
				}
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return macSerial;
	}

	public static int dp2px(Context pContext, float floDpValue) {
		final float floScale = pContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: density 2.0 and 10.3 dp give
		// 20.6 + 0.5 = 21.1, so 21.
		return (int) (floDpValue * floScale + 0.5f);
	}
	
	/**
	 * 跳转到应用市场
	 * 
	 * @param pAppPackageName 应用包名
	 */
	public static void openAppInMarket(Context pContext, String pAppPackageName) {
		// 先尝试市场协议，失败后再使用网页地址
		String strMkt = "market://details?id=" + pAppPackageName;
		String strHttp = "http://market.android.com/details?id=" + pAppPackageName;
		// If starting the market-scheme intent throws, for example when no app handles that
		// scheme, the web URL is tried; a second failure is only logged.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strMkt));
			pContext.startActivity(intent);
		} catch (Exception e) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strHttp));
				pContext.startActivity(intent);
			} catch (Exception e2) {
				Log.e(TAG, e2.getMessage());
			}
		}
	}
	
	/**
	 * 从Assets中读取Bitmap图片
	 * 
	 * @param pContext
	 * @param fileName
	 * @return
	 */
	public static Bitmap getImageFromAssetsFile(Context pContext, String fileName) {
		Bitmap image = null;
		AssetManager am = pContext.getResources().getAssets();
		try {
			// On an IOException the method returns null; decodeStream can also return null for
			// data it cannot decode, so callers must handle a null bitmap.
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}
	
}
