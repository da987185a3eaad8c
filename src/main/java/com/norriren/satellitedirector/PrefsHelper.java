/*
 * Static helpers read and write single values in the private SharedPreferences file named "prefs",
 * alongside two shared UI constants. Each getter opens the file and supplies its own default for a
 * missing key. Each putter makes a fresh editor, writes one key and commits before returning, so
 * the next read sees the new value.
 */
package com.norriren.satellitedirector;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * Thin wrappers over the "prefs" SharedPreferences file.
 */
public final class PrefsHelper {
    /**
     * Parsed once at class load into an ARGB int.
     */
    public static final int accentColor = Color.parseColor("#5555FF");
    public static final String[] statusMessages = new String[]{"3D Satellite, Loading Satellites", "No network! refresh / check your connection", "Loading Satellites", "Satellites"};

    /**
     * Hard-wired to false; no preference is read.
     */
    public static boolean isOfflineMode() {
        return false;
    }

    /**
     * Called between the phases of long loading work on a background thread: lets other threads
     * run.
     */
    public static void checkpoint() {
        Thread.yield();
    }

    /**
     * A missing key reads as false; getBooleanPrefOrTrue is the variant that defaults to true.
     */
    public static boolean getBooleanPref(Context context, String key) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static boolean getBooleanPrefOrTrue(Context context, String key) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean(key, true);
    }

    /**
     * A missing key reads as 0.
     */
    public static int getIntPref(Context context, String key) {
        return getIntPrefOrDefault(context, key, 0);
    }

    public static int getIntPrefOrDefault(Context context, String key, int defaultValue) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    /**
     * Returns a new editor on every call, so each put below is written and committed on its own.
     */
    private static SharedPreferences.Editor getPrefsEditor(Context context) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
    }

    public static String getStringPref(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor(context);
        prefsEditor.putBoolean(key, value);
        // commit() writes synchronously and returns a success flag, which is dropped here.
        prefsEditor.commit();
    }

    public static void putIntPref(Context context, String key, int value) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor(context);
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
    }

    public static void putStringPref(Context context, String key, String value) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor(context);
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }
}
