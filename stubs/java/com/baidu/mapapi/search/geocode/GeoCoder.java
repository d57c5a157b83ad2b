/*
 * Stands in for Baidu Map's geocoder: it asks the map service (the replacement server's reverse
 * geocoder on map.example) for the address at a point, off the main thread, and answers its
 * listener on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class GeoCoder {

    /** The map service's reverse geocoding address. */
    static final String REVERSE_GEOCODING = "http://map.example/reverse_geocoding?location=";

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    /** The address that the map service gives for a point, or null where it knows none or can't be reached. */
    public static String addressOf(double latitude, double longitude) {
        try (InputStream in = new URL(REVERSE_GEOCODING + latitude + "," + longitude).openStream()) {
            JSONObject reply = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            return reply.getIntValue("status") == 0 ? reply.getJSONObject("result").getString("formatted_address") : null;
        } catch (Exception e) {
            return null;
        }
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                result.location = option.location;
                result.address = addressOf(option.location.latitude, option.location.longitude);
                if (result.address == null) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetReverseGeoCodeResult(result);
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
