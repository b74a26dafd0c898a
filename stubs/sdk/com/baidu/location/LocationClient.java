// Stand-in for the Baidu location SDK: hands on the platform's last known location.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    Context context;
    final List<BDLocationListener> listeners = new ArrayList<>();
    boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** The last known GPS location, else network, goes to the listeners on the main thread; nothing when none is known. */
    public void start() {
        started = true;
        Location known = null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            known = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (known == null) {
                known = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // No permission or no such provider: the location is unknown.
        }
        // Delivers nothing without a fix; the Baidu SDK still calls back, with an error type.
        if (known == null) {
            return;
        }
        // Platform coordinates pass unconverted; the Baidu SDK can give its own coordinate
        // systems.
        final BDLocation location = new BDLocation(known.getLatitude(), known.getLongitude());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
