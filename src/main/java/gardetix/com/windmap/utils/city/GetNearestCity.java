package gardetix.com.windmap.utils.city;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import gardetix.com.windmap.Const;
import gardetix.com.windmap.utils.logger.Log;

/** The place nearest to a point, by the Geocoder, looked up off the main thread. */
public class GetNearestCity {
    public interface OnCityFound {
        void onCityFound(City city);
    }

    /**
     * The Geocoder's context. Cities are looked up for SPLocation's fixes, so SPLocation sets it
     * (the application context).
     */
    public static Context context;

    /** Answers on the main thread and keeps the city in Const.mCity; no answer when nothing is found. */
    public static void getNearestCity(final double lat, final double lng, final String lang, final OnCityFound callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                List<Address> found = new Geocoder(context, new Locale(lang)).getFromLocation(lat, lng, 1);
                if (found == null || found.isEmpty()) return;
                Address a = found.get(0);
                final City city = new City(a.getLocality() != null ? a.getLocality() : a.getAdminArea(),
                        a.getCountryCode());
                main.post(() -> {
                    Const.mCity = city;
                    callback.onCityFound(city);
                });
            } catch (IOException | IllegalArgumentException e) {
                Log.e("GetNearestCity", e.toString());
            }
        }).start();
    }
}
