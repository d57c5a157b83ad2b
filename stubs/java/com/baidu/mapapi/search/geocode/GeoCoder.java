/*
 * Stands in for Baidu Map's geocoder: hands on to android.location.Geocoder with the context given
 * to SDKInitializer, and answers its listener on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                result.location = option.location;
                try {
                    List<Address> found = new Geocoder(SDKInitializer.getContext())
                            .getFromLocation(option.location.latitude, option.location.longitude, 1);
                    result.address = found.get(0).getAddressLine(0);
                } catch (Exception e) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                }
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
