// Stands in for Google's com.google.android.gms.ads.AdRequest (not served; ads are not rebuilt).
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
