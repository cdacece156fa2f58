package com.google.android.gms.ads;

/**
 * Stands in for Google Play services' ads AdRequest: the request an ad is loaded with. It carries
 * nothing, as the app sets no targeting.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
