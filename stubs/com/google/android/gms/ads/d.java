package com.google.android.gms.ads;

/** Stand-in for an ad request (built by {@link e}). It carries nothing: there is no ad server. */
public final class d {
    d() {
    }
}
