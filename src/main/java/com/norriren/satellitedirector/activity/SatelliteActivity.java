/*
 * Runs the main globe screen. onCreate wires the layout, analytics, category drawer, ticker, GL
 * globe controller and interstitial ad, then reapplies the saved category through selectSatellite.
 * Each resume rereads display preferences, asks for a refresh and posts three handler runnables,
 * which onPause removes so they run only while the activity is in the foreground. Every refresh
 * goes through startRefresh, which starts at most one RefreshTask per five seconds of elapsed real
 * time. Selection state (selectedIndex, clearButton, ticker) is also changed by
 * ClearSatelliteClickListener, which holds this activity.
 */
package com.norriren.satellitedirector.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.appbrain.h_2;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norriren.satellitedirector.PrefsHelper;
import com.norriren.satellitedirector.R;
import com.norriren.satellitedirector.SatelliteTrack;
import com.norriren.satellitedirector.billing.BillingActivity;
import com.norriren.satellitedirector.ui.ColorPickerDialog;
import com.norriren.satellitedirector.ui.GlTouchController;
import com.norriren.satellitedirector.ui.TickerView;

/** Central main activity, displaying satellites */
public class SatelliteActivity extends Activity {

    /** Ticker view */
    TickerView ticker;

    /** Handler to run callbacks on */
    Handler handler = new Handler();

    /** Controller wrapping the globe's GLSurfaceView */
    GlTouchController globeView;

    /** Satellite type index shown in the ticker on create */
    int selectedTypeIndex = 0;

    // The following are members so they can be removed from the handler.
    /** Runnable first posted 80 milliseconds after resume */
    private Runnable tickRunnable = new TickRunnable(this);
    /** Runnable first posted 20 milliseconds after resume */
    private Runnable pulseRunnable = new PulseRunnable(this);
    /** Refresh runnable, first posted 30 seconds after resume */
    Runnable refreshRunnable = new RefreshRunnable(this);

    /** Analytics manager */
    AnalyticsTracker tracker;

    /** Number of labels to be rendered */
    int labelCount;

    /**
     * Hosts the category list. It is closed on create and after each selection.
     */
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    /**
     * Kept so that configuration changes, the post-create sync and home taps can be forwarded to
     * it.
     */
    private ActionBarDrawerToggle drawerToggle;

    /** Interstitial ad */
    InterstitialAd interstitialAd;

    boolean pendingRefresh = false;

    boolean sessionFlag = false;

    /** Time (in ms) when we last ran a refresh, so we don't do it too frequently */
    long lastRefreshTime;

    /** Selected satellite index */
    int selectedIndex = -1;

    /** Button to clear a satellite selection */
    ImageButton clearButton;

    /** Satellite icon drawable */
    Drawable satelliteIcon;

    /** Main title */
    CharSequence mainTitle;

    /** Title of the current selected satellite category */
    CharSequence currentTitle;

    /** Names of each satellite category */
    private String[] drawerTitles;

    /**
     * Order matters here. The ticker, clear button, drawer list and titles must exist before
     * selectSatellite runs at the end, because it touches each of them.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.withticker);

        this.satelliteIcon = this.getResources().getDrawable(R.drawable.satellite);

        h_2.a(this);
        this.tracker = new AnalyticsTracker(this.getApplication(),
                "UA-00000000-0", "Satellite");
        // This starts the create-to-destroy timing that onDestroy closes.
        tracker.trackCreate(this);

        this.clearButton = (ImageButton) this.findViewById(R.id.clearSat);
        clearButton.setOnClickListener(new ClearSatelliteClickListener(this));
        // It stays hidden until a satellite is selected, since selectedIndex starts at -1.
        clearButton.setVisibility(View.GONE);

        // Both titles start as the activity label. setTitle later changes only currentTitle, so
        // the drawer can show mainTitle while it is open.
        this.mainTitle = this.currentTitle = this.getTitle();
        this.drawerTitles = SatelliteTrack.categoryNames;

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        drawerLayout.closeDrawers();

        drawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item,
                drawerTitles));
        drawerList.setOnItemClickListener(new DrawerItemClickListener(this));

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        drawerToggle = new DrawerToggle(this, this, drawerLayout);

        drawerLayout.setDrawerListener(drawerToggle);

        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        int displayHeight = display.getHeight();
        int displayWidth = display.getWidth();

        GLSurfaceView glView = (GLSurfaceView) this.findViewById(R.id.glsurfaceview);

        this.ticker = (TickerView) this.findViewById(R.id.tickerView);

        // selectedTypeIndex is still 0 here, so the ticker starts on the first status message.
        String statusMessage = PrefsHelper.statusMessages[selectedTypeIndex];
        this.ticker.setText(selectedTypeIndex, statusMessage);

        // GLSurfaceView applies a wrapper only if it is set before setRenderer, so this line stays
        // ahead of any code that gives glView a renderer.
        glView.setGLWrapper(new GlWrapperFactory(this));

        globeView = new GlTouchController(displayWidth, displayHeight, this, glView);

        // The stored color, or the accent color when none is stored, drives both globe and fog.
        // onResume applies the fog again.
        int color = PrefsHelper.getIntPrefOrDefault(this, "color", PrefsHelper.accentColor);
        globeView.setGlobeColor(color);
        globeView.setFogColor(color, PrefsHelper.getBooleanPref(this, "transparentGlobe"));

        /* Ads */
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading starts now. The ad is shown later only if isLoaded is true when a category is
        // chosen or a selection is cleared.
        interstitialAd.loadAd(adRequest);

        // selectSatellite reads this same stored value back as previousType, so on create the two
        // match and no refresh is started from there.
        int selectedType = PrefsHelper.getIntPref(this, "satTypes");
        this.selectSatellite(selectedType);
    }

    /** Selects the given satellite index */
    final void selectSatellite(int index) {
        globeView.resetRenderer();

        // Unselect the current satellite
        this.selectedIndex = -1;
        // -1 tells the ticker that nothing is selected, the same value ClearSatelliteClickListener
        // uses.
        this.ticker.selectSatellite(this.selectedIndex);
        this.clearButton.setVisibility(View.GONE);

        // The old value must be read before the put on the next line, or the change check below
        // could never be true.
        int previousType = PrefsHelper.getIntPref(this, "satTypes");
        PrefsHelper.putIntPref(this, "satTypes", index);

        // Choosing the category that is already active skips the refresh. It still clears the
        // selection, may show an ad and closes the drawer.
        if(previousType != index) {
            final boolean overrideLastRefresh = false;
            final boolean showAttributions = true;
            // overrideLastRefresh is only passed on to RefreshTask. It does not bypass the
            // five-second check in startRefresh, so a quick second change may start no refresh.
            this.startRefresh(overrideLastRefresh, showAttributions);
        }

        final boolean isPremium = PrefsHelper.getBooleanPref(this, "premium");
        if(!isPremium) { // Pro users don't see ads
            if(this.interstitialAd != null) {
                if(interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        }

        // index also indexes drawerTitles, so it must lie in 0..categoryNames.length-1 or the next
        // line throws ArrayIndexOutOfBoundsException.
        drawerList.setItemChecked(index, true);
        this.setTitle(drawerTitles[index]);
        drawerLayout.closeDrawer(drawerList);
    }

    /** Kicks off a refresh of the satellite data being drawn on the globe */
    public final void startRefresh(final boolean overrideLastRefresh,
            final boolean showAttributions) {
        // elapsedRealtime only moves forward and keeps counting through sleep, so changes to the
        // wall clock do not affect the throttle.
        long currentTime = SystemClock.elapsedRealtime();

        // With lastRefreshTime at 10000, a call at 14999 is dropped and one at 15000 runs. The
        // field starts at 0, so the first call runs once at least 5000 ms have passed since boot.
        if(lastRefreshTime <= currentTime - 5000) {
            // The time is stamped before the task starts, so repeated calls inside the window are
            // dropped.
            lastRefreshTime = currentTime;
            new RefreshTask(this, showAttributions, overrideLastRefresh).start();
        }
    }

    @Override public void onBackPressed() {
        final boolean isPremium = PrefsHelper.getBooleanPref(this, "premium");
        if(!isPremium) {
            h_2.a().b(this);
        }
        this.finish();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the drawer toggle update its indicator after rotation and other configuration
        // changes.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        final boolean isPremium = PrefsHelper.getBooleanPref(this, "premium");
        if(isPremium) {
            inflater.inflate(R.menu.main_menu, menu);
        } else {
            inflater.inflate(R.menu.main_menu_pro, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Closes the timing that trackCreate started. The key uses toString, so it pairs only with
        // this same instance.
        tracker.trackDestroy(this);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home/up tap to open or close the drawer, so it is checked before
        // the menu ids.
        if(drawerToggle.onOptionsItemSelected(item)) { return true; }
        Intent intent;
        switch(item.getItemId()) {
            case R.id.refresh:
                // Null satellite data is passed to the globe first, and only then is a refresh
                // started.
                globeView.setSatellites(false, null, null, null, null, 3,
                        0, satelliteIcon);
                // This value reaches RefreshTask, but startRefresh still drops the call if a
                // refresh started less than five seconds ago.
                final boolean overrideLastRefresh = true;
                final boolean showAttributions = true;
                startRefresh(overrideLastRefresh, showAttributions);
                break;
            case R.id.settings:
                intent = new Intent();
                intent.setClass(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.help:
                intent = new Intent();
                intent.setClass(this, HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.color:
                int current = PrefsHelper.getIntPrefOrDefault(
                        this, "color", PrefsHelper.accentColor);
                ColorPickerDialog dialog = new ColorPickerDialog(this, current,
                        new ColorPickListener(this));
                dialog.show();
                break;
            case R.id.supportAppMenu:
                intent = new Intent();
                intent.setClass(this, SupportActivity.class);
                startActivity(intent);
                break;
            case R.id.goPremium:
                intent = new Intent();
                intent.setClass(this, BillingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        // Every item, unknown ids included, is reported as handled.
        return true;
    }

    @Override protected void onPause() {
        super.onPause();
        // GLSurfaceView expects onPause and onResume to follow the activity's own, so they pause
        // and resume its rendering thread.
        globeView.glView.onPause();
        // All three runnables posted in onResume are removed, so none runs while paused. onResume
        // posts them again.
        handler.removeCallbacks(tickRunnable);
        handler.removeCallbacks(pulseRunnable);
        handler.removeCallbacks(refreshRunnable);
        tracker.trackPause(this);
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's state once the layout has restored it.
        drawerToggle.syncState();
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override protected void onResume() {
        super.onResume();
        globeView.glView.onResume();
        tracker.trackResume(this);
        // The menu chosen in onCreateOptionsMenu depends on the premium flag, which may have
        // changed in another screen.
        invalidateOptionsMenu();

        int fogColor = PrefsHelper.getIntPrefOrDefault(
                this, "color", PrefsHelper.accentColor);
        boolean transparent = PrefsHelper.getBooleanPref(this, "transparentGlobe");

        globeView.setFogColor(fogColor, transparent);
        globeView.renderer.setAnimating(
                PrefsHelper.getBooleanPref(this, "animateGlobe"));
        // The keys differ from the setter names: pitch fixing follows globeFreeSpin, and
        // footprints follow animateSatellite.
        globeView.renderer.setPitchFixed(
                PrefsHelper.getBooleanPref(this, "globeFreeSpin"));
        globeView.renderer.setShowFootprints(
                PrefsHelper.getBooleanPrefOrTrue(this, "animateSatellite"));

        final String labels =
                PrefsHelper.getStringPref(this, "labels", "top150");
        // Any value other than the four known ones leaves labelCount at 0, like "none". An unset
        // preference reads as "top150" and gives 150.
        this.labelCount = 0;
        if("none".equals(labels)) {
            this.labelCount = 0;
        } else if("top50".equals(labels)) {
            this.labelCount = 50;
        } else if("top100".equals(labels)) {
            this.labelCount = 100;
        } else if("top150".equals(labels)) {
            this.labelCount = 150;
        }
        // Like every refresh, this one is throttled, so coming back within five seconds of the
        // last refresh starts none.
        this.startRefresh(false, true);

        boolean keepAwake = PrefsHelper.getBooleanPref(this, "keepAwake");
        if(keepAwake) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // First runs are posted after 80 ms for tick, 20 ms (1000/50) for pulse and 30 s for
        // refresh.
        handler.postDelayed(tickRunnable, 80);
        handler.postDelayed(pulseRunnable, 1000 / 50);
        handler.postDelayed(refreshRunnable, 30 * 1000);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            // Each time the window gains focus, its brightness is set to 0.9 of maximum, which
            // overrides the system setting for this window only.
            params.screenBrightness = 0.9f;
            this.getWindow().setAttributes(params);
        }

    }

    @Override public void setTitle(CharSequence title) {
        // Stored so that DrawerToggle can put it back when the drawer closes.
        currentTitle = title;
        getActionBar().setTitle(currentTitle);
    }
}
