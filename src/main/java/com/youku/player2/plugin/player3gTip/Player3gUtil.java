/*
 * Static helpers shared by the mobile-data tip classes. They wrap the FreeFlowManager flags with
 * debug logs and format a remaining size in MB as a string or a styled span. They also fetch the
 * video info over the event bus and query ConnectivityManager for network state.
 */
package com.youku.player2.plugin.player3gTip;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.youku.kubus.Event;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.RequestUtil;
import com.youku.do_.util.Logger;
import com.youku.player2.data.YoukuVideoInfo;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class Player3gUtil {
    /**
     * 是否联通3G免流量
     */
    public static boolean isChinaUnicomFreeFlow() {
        //联通3g免流
        boolean chinaUnicomFreeFlow = false;
        // Wraps the FreeFlowManager flag and logs when it is true. The mobile and telecom checks
        // below follow the same pattern.
        if (FreeFlowManager.getInstance().isChinaUnicomFreeFlow()) {
            chinaUnicomFreeFlow = true;
            Logger.logDebug("Player3gUtil", "chinaUnicomFreeFlow");
        }
        return chinaUnicomFreeFlow;
    }

    /**
     * 是否移动3G免流量
     */
    public static boolean isChinaMobileFreeFlow(Context context) {
        //移动3g免流
        boolean chinaMobileFreeFlow = false;
        if (FreeFlowManager.getInstance().isChinaMobileFreeFlow()) {
            chinaMobileFreeFlow = true;
            Logger.logDebug("Player3gUtil", "chinaMobileFreeFlow");
        }
        return chinaMobileFreeFlow;
    }

    /**
     * 是否电信3G免流量
     */
    public static boolean isChinaTelecomFreeFlow(Context context) {
        //电信3g免流
        boolean chinaTelecomFreeFlow = false;
        if (FreeFlowManager.getInstance().isChinaTelecomFreeFlow()) {
            chinaTelecomFreeFlow = true;
            Logger.logDebug("Player3gUtil", "chinaTelecomFreeFlow");
        }
        return chinaTelecomFreeFlow;
    }

    public static boolean isUnicomWoOrChangshiFreeFlow() {
        boolean isFreeFlow = false;
        // True when either the Wo flag or the Changshi flag holds. Play3gStrategy checks this
        // before the three carrier flags.
        if (FreeFlowManager.getInstance().isChinaUnicomWoFreeFlow() || FreeFlowManager.getInstance().isChangshiFreeFlow()) {
            Logger.logDebug("Player3gUtil", "chinaUnicom Wo or Changshi sd FreeFlow");
            isFreeFlow = true;
        }
        return isFreeFlow;
    }

    public static String formatTraffic(float sizeLeft) {
        String sizeLefStr = null;
        // Sizes of 1 or more are truncated, not rounded: 50.9 gives "50". Smaller sizes keep one
        // decimal with half-up rounding: 0.46 gives "0.5" and 0.04 gives "0.0".
        if (sizeLeft >= 1) {
            sizeLefStr = (int) sizeLeft+"";
        } else {
            DecimalFormat f = new DecimalFormat("0.0");
            f.setRoundingMode(RoundingMode.HALF_UP);
            sizeLefStr = f.format(sizeLeft);
        }
        return sizeLefStr;
    }

    public static YoukuVideoInfo getVideoInfo(PlayerContext playerContext) {
        // A synchronous bus request whose result is cast unchecked. Callers such as is3GInterrupt
        // dereference it directly.
        return (YoukuVideoInfo) RequestUtil
                .request(playerContext, new Event("kubus://player/request/getyouku_video_info"));
    }

    public static SpannableString buildTrafficSpannable(float sizeLeft) {
        SpannableString ss = null;
        if (sizeLeft > 0) {
            String sizeLefStr = formatTraffic(sizeLeft);
            ss = new SpannableString(sizeLefStr + "M 流量");
            // The span covers all but the last three characters. For a 50 MB size the text has six
            // characters, so 1.3x enlarges "50M" and the trailing label keeps its normal size.
            ss.setSpan(new RelativeSizeSpan(1.3f), 0, ss.length() - 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            // Zero or negative sizes, such as the 0 passed by Play3gTipLazyView.showTip, get the
            // plain continue label.
            ss = new SpannableString("继续观看");
        }

        return ss;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean ret = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Logger.logDebug("NetWorkState", "Unavailabel");
        } else {
            // Any connected network counts, not just the active one. A null manager or a null
            // array reads as unavailable.
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        Logger.logDebug("NetWorkState", "Availabel");
                        ret = true;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        // Only the active network is checked, so a connected wifi that is not active reads as
        // false.
        return activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

}
