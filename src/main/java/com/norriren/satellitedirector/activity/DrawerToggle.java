/*
 * Keeps the action bar title and options menu in step with the navigation drawer. While it is open
 * the bar shows the activity's main title, and once it closes the bar shows the selected
 * category's title.
 */
package com.norriren.satellitedirector.activity;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.norriren.satellitedirector.R;

final class DrawerToggle extends ActionBarDrawerToggle {
    final SatelliteActivity activity;

    /**
     * SatelliteActivity passes itself as both activity and hostActivity.
     */
    DrawerToggle(
            SatelliteActivity activity, Activity hostActivity, DrawerLayout drawerLayout) {
        super(hostActivity, drawerLayout, R.drawable.ic_navigation_drawer, R.string.drawer_open,
                R.string.drawer_close
        );
        this.activity = activity;
    }

    @Override public final void onDrawerClosed(View view) {
        activity.getActionBar().setTitle(activity.currentTitle);
        // This makes the options menu be built again after each drawer change.
        activity.invalidateOptionsMenu();
    }

    @Override public final void onDrawerOpened(View view) {
        activity.getActionBar().setTitle(activity.mainTitle);
        activity.invalidateOptionsMenu();
    }
}
