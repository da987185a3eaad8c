/*
 * Builds the settings screen entirely in code. It has checkboxes and a label list whose keys are
 * the ones SatelliteActivity reads on resume, plus a developer category whose two entries open
 * external pages. On the first launch it seeds the labels and animateSatellite values through
 * PrefsHelper before the screen is built.
 */
package com.norriren.satellitedirector.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.norriren.satellitedirector.PrefsHelper;
import com.norriren.satellitedirector.R;

/** Activity allowing the user to change app preferences */
public class SettingsActivity extends PreferenceActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // beenRun allows the seeding to happen once. It is written last, after the values it
        // guards.
        final boolean beenRun = PrefsHelper.getBooleanPref(this, "beenRun");
        if(!beenRun) {
            // Writes back the current value, or "top150" when unset, so the list starts on the
            // same value SatelliteActivity assumes by default.
            String labels = PrefsHelper.getStringPref(this, "labels", "top150");
            PrefsHelper.putStringPref(this, "labels", labels);
            // Seeds animateSatellite as true, so its checkbox starts checked on the first launch.
            PrefsHelper.putBooleanPref(this, "animateSatellite", true);
            PrefsHelper.putBooleanPref(this, "beenRun", true);
        }

        PreferenceManager manager = this.getPreferenceManager();
        // This is set before the screen and its preferences are created, so they read and write
        // the "prefs" file instead of the default one.
        manager.setSharedPreferencesName("prefs");
        PreferenceScreen root = manager.createPreferenceScreen(this);

        Resources r = this.getResources();

        PreferenceCategory globeSettings = new PreferenceCategory(this);
        globeSettings.setTitle(R.string.globe_settings);
        root.addPreference(globeSettings);

        CheckBoxPreference translucentGlobe = new CheckBoxPreference(this);
        translucentGlobe.setKey("transparentGlobe");
        translucentGlobe.setTitle(R.string.translucent_globe);
        translucentGlobe.setSummary(R.string.translucent_globe_desc);
        globeSettings.addPreference(translucentGlobe);

        CheckBoxPreference animateGlobe = new CheckBoxPreference(this);
        animateGlobe.setKey("animateGlobe");
        animateGlobe.setTitle(R.string.animate_globe);
        animateGlobe.setSummary(R.string.animate_globe_desc);
        globeSettings.addPreference(animateGlobe);

        PreferenceCategory satelliteSettings = new PreferenceCategory(this);
        satelliteSettings.setTitle(R.string.satellite_settings);
        root.addPreference(satelliteSettings);

        CheckBoxPreference animateDisplay = new CheckBoxPreference(this);
        animateDisplay.setKey("animateSatellite");
        animateDisplay.setTitle(R.string.animate_satellite);
        satelliteSettings.addPreference(animateDisplay);

        // longKeys and shortKeys are parallel arrays. Entry i shows longKeys[i] and stores
        // shortKeys[i], so the top_100 string stores "top100", which SatelliteActivity maps to 100
        // labels.
        final int[] longKeys = {R.string.no_labels, R.string.top_50, R.string.top_100,
                R.string.top_150};
        final String[] shortKeys = {"none", "top50", "top100", "top150"};
        String[] keys = new String[longKeys.length];
        // Resource ids become display strings here, because setEntries is given strings.
        for(int i = 0; i < keys.length; ++i) { keys[i] = r.getString(longKeys[i]); }

        ListPreference listPreference = new ListPreference(this);
        listPreference.setEntries(keys);
        listPreference.setEntryValues(shortKeys);
        listPreference.setDialogTitle(R.string.labels);
        listPreference.setKey("labels");
        listPreference.setTitle(R.string.labels);
        satelliteSettings.addPreference(listPreference);

        PreferenceCategory screen = new PreferenceCategory(this);
        screen.setTitle(R.string.screen);
        root.addPreference(screen);

        CheckBoxPreference keepAwake = new CheckBoxPreference(this);
        keepAwake.setKey("keepAwake");
        keepAwake.setTitle(R.string.keep_awake);
        keepAwake.setSummary(R.string.keep_awake_desc);
        screen.addPreference(keepAwake);

        PreferenceCategory developerCategory = new PreferenceCategory(this);
        developerCategory.setTitle(R.string.veltaVoTitle);
        root.addPreference(developerCategory);

        PreferenceScreen moreApps = getPreferenceManager().createPreferenceScreen(this);
        // Builds a store search query for a publisher name wrapped in double quotes.
        final String moreAppsTerm = "pub:" + '"' + "Sample Studio" + '"';
        String url = "market://search?q=" + moreAppsTerm;
        Intent moreAppsTermIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        moreApps.setIntent(moreAppsTermIntent);
        moreApps.setTitle(R.string.more_apps);
        developerCategory.addPreference(moreApps);

        PreferenceScreen follow = getPreferenceManager().createPreferenceScreen(this);
        // The follow entry opens a web address with the screen name appended.
        final String twitterIntent =
                "https://twitter.com/intent/user?screen_name=" + "SampleStudio";
        Intent followIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterIntent));
        follow.setIntent(followIntent);
        follow.setTitle(R.string.follow_jupiter_apps);
        developerCategory.addPreference(follow);

        this.setPreferenceScreen(root);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, SatelliteActivity.class);
                // Returns to the existing main screen instead of pushing a second copy onto the
                // stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
