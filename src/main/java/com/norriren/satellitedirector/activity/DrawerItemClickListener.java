/*
 * Turns a click on a drawer row into a category selection on the activity, passing the row's
 * position as the index.
 */
package com.norriren.satellitedirector.activity;

import android.view.View;
import android.widget.AdapterView;

/** Selects the satellite category clicked in the drawer */
final class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    final SatelliteActivity activity;

    DrawerItemClickListener(SatelliteActivity activity) {
        this.activity = activity;
    }

    /**
     * The clicked view and the row id are ignored; only the row position is passed on.
     */
    @Override public final void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        activity.selectSatellite(position);
    }
}
