/*
 * Cancel button handler for the color picker. Its body is empty, so the dialog just closes and no
 * color is reported.
 */
package com.norriren.satellitedirector.ui;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {

    final ColorPickerDialog picker;
    
    NegativeClickListener(ColorPickerDialog colorPickerDialog) {
        picker = colorPickerDialog;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
