// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves. The position comes
// from the system property "stubs.location" = "latitude,longitude,district,address"; without it each
// result is a failed fix (TypeServerError). Results arrive on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    /**
     * The context is ignored in this stub, whereas the SDK's client uses it to reach its location
     * service.
     */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(locate);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }

    private static BDLocation currentLocation() {
        String setting = System.getProperty("stubs.location");
        String[] parts = setting == null ? new String[0] : setting.split(",", 4);
        if (parts.length < 4) {
            return new BDLocation(BDLocation.TypeServerError, 0, 0, null, null);
        }
        return new BDLocation(BDLocation.TypeGpsLocation, Double.parseDouble(parts[0].trim()),
                Double.parseDouble(parts[1].trim()), parts[2].trim(), parts[3].trim());
    }
}
