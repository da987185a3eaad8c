/*
 * OK button handler for the color picker. It converts the current hsv values back to a color int
 * and passes it to the picker's listener when one was given.
 */
package com.norriren.satellitedirector.ui;

import android.content.DialogInterface;
import android.graphics.Color;

final class PositiveClickListener implements DialogInterface.OnClickListener {

    final ColorPickerDialog picker;
    
    PositiveClickListener(ColorPickerDialog colorPickerDialog) {
        picker = colorPickerDialog;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (picker.listener != null) {
            picker.listener.onColorChanged(Color.HSVToColor(picker.hsv));
        }
    }
}
