/*
 * Fetches an element-set text over HTTP, parses it three lines at a time into predict4java
 * Satellite objects and appends them to the given ResponseCache. A static lastResponse, shared by
 * every instance, lets a later call for the same URL take over the previous lists without a
 * network request unless bypassCache is set. load returns false only when cached lists were
 * reused, and true after any network attempt, whether it worked or not.
 */
package com.veltavo.http;

import android.util.Log;

import com.github.amsacode.predict4java.SatelliteFactory;
import com.github.amsacode.predict4java.TLE;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpRequestTask extends RequestBase {
    public static String logTag = "GetHttpRequest";
    /**
     * Set after every network attempt, including failed ones.
     */
    private static ResponseCache lastResponse;
    boolean bypassCache;
    protected char delimiter = ',';
    protected char quoteChar = '"';
    protected String query = "";
    protected String url;

    public HttpRequestTask(String url, boolean bypassCache) {
        this.url = url;
        this.bypassCache = bypassCache;
    }

    public final boolean load(ResponseCache responseCache) {
        // Reuse the previous response for the same URL unless a fresh load is forced
        if (!this.bypassCache && lastResponse != null && lastResponse.url.equals(responseCache.url) && lastResponse.entries.size() > 0) {
            responseCache.entries = lastResponse.entries;
            responseCache.records = lastResponse.records;
            return false;
        }
        // With the default empty query, the request URL ends in "?".
        String requestUrl = this.url + "?" + this.query;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            // Any status other than 200 zeroes the cache's retries and leaves its lists untouched.
            if (connection.getResponseCode() != 200) {
                responseCache.invalidate();
            } else {
                inputStream = connection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                boolean reading = true;
                // Each element set spans three lines; stop at the first incomplete set or read error
                while (reading) {
                    try {
                        String line1 = bufferedReader.readLine();
                        if (line1 == null) {
                            break;
                        }
                        String line2 = bufferedReader.readLine();
                        if (line2 == null) {
                            break;
                        }
                        String line3 = bufferedReader.readLine();
                        if (line3 == null) {
                            break;
                        }
                        String[] lines = new String[]{line1, line2, line3};
                        // A set that fails to parse is skipped; the sets before and after it stay.
                        try {
                            responseCache.entries.add(SatelliteFactory.createSatellite(new TLE(lines)));
                        } catch (Exception e) {
                            Log.w(logTag, "skipping a malformed element set", e);
                        }
                    } catch (Exception e) {
                        // A read failure ends the loop but keeps every set already added.
                        reading = false;
                    }
                }
                bufferedReader.close();
            }
        } catch (Exception e) {
            // Failures while connecting or reading also zero the retries, and sets added before
            // the failure stay in entries.
            responseCache.invalidate();
            Log.e(logTag, "reading response failed", e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Log.e(logTag, "clean up failed", e);
            }
        }
        // Stored even after a failure; an empty result is never reused because the check above
        // requires entries.
        lastResponse = responseCache;
        return true;
    }
}
