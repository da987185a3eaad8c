/*
 * Positions the hue cursor and the saturation-brightness target once the dialog's views have real
 * measured sizes. It then unregisters itself so later layout passes do not run it again.
 */
package com.norriren.satellitedirector.ui;

import android.view.View;
import android.view.ViewTreeObserver;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final View view;
    final ColorPickerDialog picker;
    
    LayoutListener(ColorPickerDialog colorPickerDialog, View view) {
        picker = colorPickerDialog;
        this.view = view;
    }
    
     @Override
     public final void onGlobalLayout() {
         picker.moveHueCursor();
         picker.moveSatBriTarget();
         view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
     }
 }
