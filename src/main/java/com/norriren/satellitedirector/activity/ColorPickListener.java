package com.norriren.satellitedirector.activity;

import com.norriren.satellitedirector.PrefsHelper;
import com.norriren.satellitedirector.ui.ColorPickerListener;

/** Saves the picked globe colour and applies it to the globe lines and fog */
final class ColorPickListener implements ColorPickerListener {
    final SatelliteActivity activity;

    ColorPickListener(SatelliteActivity activity) {
        this.activity = activity;
    }

    @Override public final void onColorChanged(int color) {
        PrefsHelper.putIntPref(activity, "color", color);
        activity.globeView.setGlobeColor(color);
        activity.globeView.setFogColor(color,
                PrefsHelper.getBooleanPref(activity, "transparentGlobe"));
    }
}
