/*
 * Stands in for Baidu Location's client: start() hands on to android.location.LocationManager's
 * last known location (GPS first when the option opens it, then network) and, when the option
 * asks for the address, asks the map service for it (GeoCoder.addressOf, off the main thread).
 * The fix reaches the listeners on the main thread after start() returns, as the SDK's does; no
 * fix, or no permission, gives TypeCriteriaException.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.geocode.GeoCoder;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Location fix = lastFix();
                if (fix == null || !option.needAddress) {
                    deliver(located(fix, null));
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String address = GeoCoder.addressOf(fix.getLatitude(), fix.getLongitude());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                deliver(located(fix, address));
                            }
                        });
                    }
                }).start();
            }
        });
    }

    public void stop() {
        started = false;
    }

    private void deliver(BDLocation location) {
        if (started) {
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    }

    private Location lastFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        try {
            if (option.openGps) {
                fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            fix = null;
        }
        return fix;
    }

    private static BDLocation located(Location fix, String address) {
        if (fix == null) {
            return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, 0, null);
        }
        int type = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        return new BDLocation(type, fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(), address);
    }
}
