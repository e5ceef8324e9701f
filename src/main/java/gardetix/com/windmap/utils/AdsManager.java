/*
 * Builds a medium-rectangle banner view, starts loading it, and reports through AdCallback once
 * the ad's listener fires, passing the same view whether the load worked or not.
 */
package gardetix.com.windmap.utils;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/** Loads banners; the result always arrives later, from the ad's listener. */
public class AdsManager {
    /**
     * Result codes handed to AdCallback.onResult.
     */
    public static final int loaded = 1;
    public static final int failedToLoad = 2;

    public interface AdCallback {
        void onResult(int result, View adView);
    }

    public static void getBigBanner(Context context, final AdCallback callback) {
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                callback.onResult(loaded, adView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The view comes back on failure too, so only the result code tells the two cases
                // apart.
                callback.onResult(failedToLoad, adView);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }
}
