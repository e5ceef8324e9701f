// Stands in for Google's com.google.android.gms.ads.AdSize (not served; ads are not rebuilt).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
