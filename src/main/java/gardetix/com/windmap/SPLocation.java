/*
 * Single-shot location request. getLocation registers the listener on each enabled provider and
 * arms a timeout. Whichever comes first, an update or the timeout, goes through done, which
 * unregisters both and delivers the result once. A delivered fix is also stored in Const.latlong,
 * and the application context is handed to GetNearestCity.
 */
package gardetix.com.windmap;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import gardetix.com.windmap.utils.city.GetNearestCity;

/**
 * One location fix from the enabled providers (GPS, network). When no fresh fix comes within
 * TIMEOUT the newest last known one is given (null if none); null at once when no provider is on.
 * The caller must hold a location permission.
 */
public class SPLocation {
    /**
     * In milliseconds, so the fallback to the last known fix comes after 20 seconds.
     */
    private static final long TIMEOUT = 20000;

    public abstract static class LocationResult {
        public abstract void gotLocation(Location location);
    }

    private LocationManager manager;
    private LocationResult result;
    private final List<String> providers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keeps the newest last known fix by time, so a GPS fix 3 seconds newer than the network one
     * wins. Providers with no fix are skipped, and null results when neither provider has one.
     */
    private final Runnable timeout = () -> {
        Location best = null;
        for (String p : providers) {
            Location l = manager.getLastKnownLocation(p);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        done(best);
    };
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            done(location);
        }

        // Abstract before API 29/30.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @SuppressWarnings("MissingPermission")
    public void getLocation(Context context, LocationResult result) {
        GetNearestCity.context = context.getApplicationContext();
        this.result = result;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
            if (manager.isProviderEnabled(p)) providers.add(p);
        if (providers.isEmpty()) {
            result.gotLocation(null);
            return;
        }
        for (String p : providers)
            manager.requestLocationUpdates(p, 0, 0, listener, Looper.getMainLooper());
        handler.postDelayed(timeout, TIMEOUT);
    }

    private void done(Location location) {
        // A null result means a fix was already delivered, so a late update or a timeout racing
        // the first fix is ignored.
        if (result == null) return;
        manager.removeUpdates(listener);
        handler.removeCallbacks(timeout);
        LocationResult r = result;
        result = null;
        if (location != null)
            Const.latlong = new LatLong(location.getLatitude(), location.getLongitude(), null, null, null);
        r.gotLocation(location);
    }
}
