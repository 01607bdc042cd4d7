package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads AdRequest, which is not available to this build: a request
 * that carries nothing and loads no ads.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
