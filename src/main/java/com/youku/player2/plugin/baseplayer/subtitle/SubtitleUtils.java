/*
 * Holds static font lookup data and converts ASS color strings for subtitle rendering. The class
 * initializer sets a font directory under external storage and a default map from font family
 * names to .ttf files there. When the remote config's "subtitle" namespace has a "fonts" JSON
 * entry, it fills remoteFontUrls with each font's name and download URL and rebuilds the path map
 * keyed by those names, reusing the same file names. getFontPath and fileExists let callers check
 * whether a font is present locally, and assColorToHex turns ASS colors into #AARRGGBB strings.
 */
package com.youku.player2.plugin.baseplayer.subtitle;

import android.os.Environment;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.taobao.orange.OrangeConfig;
import com.youku.do_.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class SubtitleUtils {

    public final static String fontDir;
    public static Map<String, String> remoteFontUrls = null;
    public static Map<String, String> fontPathMap = null;
    public static boolean fontsEnabled = false;
    private static boolean initDone;

    static {
        fontDir = Environment.getExternalStorageDirectory().getPath() + "/youku/fonts";
        initDone = true;
        // Null here keeps the default path map and leaves remoteFontUrls null.
        Map<String, String> fontsMap = OrangeConfig.getInstance().getConfigs("subtitle");
        fontPathMap = new HashMap<>(10);
        //init default font path
        fontPathMap.put("微软雅黑", fontDir + "/wryh.ttf");
        fontPathMap.put("文泉驿微米黑", fontDir + "/wqywmh.ttf");
        fontPathMap.put("方正黑体_GBK", fontDir + "/fzht_GBK.ttf");
        fontPathMap.put("方正粗圆简体", fontDir + "/fzcyjt.ttf");
        fontPathMap.put("方正少儿简体", fontDir + "/fzsrjt.ttf");
        if (fontsMap != null) {
            String fontString = fontsMap.get("fonts");
            // Malformed JSON or a missing font object throws inside this block and is only logged;
            // a failure before the new path map is built keeps the defaults, while remoteFontUrls
            // may be left null or partly filled.
            try {
                JSONObject fontsObj = JSONObject.parseObject(fontString);
                JSONObject wryhObj = fontsObj.getJSONObject("Microsoft YaHei");
                JSONObject wqywmhObj = fontsObj.getJSONObject("WenQuanYi Micro Hei");
                JSONObject fzhtObj = fontsObj.getJSONObject("FZHei-B01");
                JSONObject fzcyObj = fontsObj.getJSONObject("FZCuYuan-M03S");
                JSONObject fzsrObj = fontsObj.getJSONObject("FZShaoEr-M11S");
                remoteFontUrls = new HashMap<>(10);
                remoteFontUrls.put(wryhObj.getString("name"), wryhObj.getString("url"));
                remoteFontUrls.put(wqywmhObj.getString("name"), wqywmhObj.getString("url"));
                remoteFontUrls.put(fzhtObj.getString("name"), fzhtObj.getString("url"));
                remoteFontUrls.put(fzcyObj.getString("name"), fzcyObj.getString("url"));
                remoteFontUrls.put(fzsrObj.getString("name"), fzsrObj.getString("url"));
                fontPathMap = new HashMap<>(10);
                fontPathMap.put(wryhObj.getString("name"), fontDir + "/wryh.ttf");
                fontPathMap.put(wqywmhObj.getString("name"), fontDir + "/wqywmh.ttf");
                fontPathMap.put(fzhtObj.getString("name"), fontDir + "/fzht_GBK.ttf");
                fontPathMap.put(fzcyObj.getString("name"), fontDir + "/fzcyjt.ttf");
                fontPathMap.put(fzsrObj.getString("name"), fontDir + "/fzsrjt.ttf");
            } catch (Exception e) {
                Logger.logInfo("SubtitleUtils", "construct fonturlmap failed!");
            }
        }
    }

    /**
     * Returns the response body stream, which the caller owns and must close; network or HTTP
     * errors surface as IOException.
     */
    static InputStream openUrlStream(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        return conn.getInputStream();
    }

    @Nullable
    public static String getFontPath(String fontFamily) {
        if (fontPathMap != null) {
            return fontPathMap.get(fontFamily);
        }
        return null;
    }

    public static boolean fileExists(String path) {
        if (path != null) {
            File f = new File(path);
            return f.exists();
        } else {
            return false;
        }
    }

    // ASS颜色 &HAABBGGRR 转换为 #AARRGGBB，透明度取反
    public static String assColorToHex(String str) {
        try {
            // Example: "&H80FF0000" becomes "80FF0000"; alpha 80 inverts to 7F, blue is FF, green
            // 00 and red 00, giving "#7F0000FF". Input shorter than six hex digits throws in
            // substring and falls back to "#FFFFFF".
            str = str.replace("&H", "");
            String alpha = invertedBytesToHex(hexToBytes(str.substring(0, 2))).toUpperCase();
            String blue = str.substring(2, 4);
            String green = str.substring(4, 6);
            String red = str.substring(6);
            return "#" + alpha + red + green + blue;
        } catch (Exception e) {
        }
        return "#FFFFFF";
    }

    public static byte[] hexToBytes(String hexString) {

        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // An odd trailing digit is ignored, e.g. "ABC" yields the single byte 0xAB.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // Example "7F": 7 << 4 | 15 = 127.
            d[i] = (byte) (hexDigitValue(hexChars[pos]) << 4 | hexDigitValue(
                    hexChars[pos + 1]));
        }
        return d;
    }

    private static byte hexDigitValue(char c) {
        // Characters outside 0-9 and A-F give -1; input was uppercased beforehand so lowercase
        // digits match.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static String invertedBytesToHex(byte[] bytes) {

        StringBuilder hex = new StringBuilder("");
        int digital;
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {

                digital = bytes[i];

                // 按位取反后只保留低8位
                digital = ~digital & 0x000000FF;

                // 16进制转换
                String hexstr = Integer.toHexString(digital);
                // 十六进制第一位为0会自动过滤该位, 此处是为了防止要显示的是两位的情况
                if (hexstr.length() < 2) {
                    hex.append(0);
                }
                hex.append(hexstr);
            }
            return hex.toString();
        }
        return null;
    }
}
