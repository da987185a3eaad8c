/*
 * Holds one URL's parsed satellites and their tracks. HttpRequestTask fills or shares its lists
 * and calls invalidate on failure, which zeroes the retry count that starts at 10.
 */
package com.veltavo.http;

import com.github.amsacode.predict4java.Satellite;
import com.norriren.satellitedirector.SatelliteTrack;

import java.util.ArrayList;

public final class ResponseCache {
    public ArrayList<Satellite> entries = new ArrayList<>();
    public ArrayList<SatelliteTrack> records = new ArrayList<>();
    protected char separator = ',';
    protected char quoteChar = '"';
    protected int remainingRetries = 10;
    protected String url;

    public ResponseCache(String url) {
        this.url = url;
    }

    public final void invalidate() {
        this.remainingRetries = 0;
    }
}
