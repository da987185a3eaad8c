package com.google.android.gms.ads;

/** Stand-in for an ad request (built by {@link Builder}). It carries nothing: there is no ad server. */
public final class AdRequest {
    AdRequest() {
    }

    /** Stand-in for the ad request builder. */
    public static final class Builder {
        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
