// Stands in for Google's com.google.android.gms.ads.MobileAds (not served; ads are not rebuilt).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
