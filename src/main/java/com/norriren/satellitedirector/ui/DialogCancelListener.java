/*
 * Cancel listener for the color picker dialog. Its body is empty, so cancelling closes the dialog
 * without notifying the picker's listener.
 */
package com.norriren.satellitedirector.ui;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final ColorPickerDialog picker;
    
    DialogCancelListener(ColorPickerDialog colorPickerDialog) {
        picker = colorPickerDialog;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
