/*
 * Maps touches on the saturation-brightness square into the picker's hsv array, then moves the
 * target marker and repaints the new-color swatch.
 */
package com.norriren.satellitedirector.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class SatBriTouchListener implements View.OnTouchListener {

    final ColorPickerDialog picker;
    
    SatBriTouchListener(ColorPickerDialog colorPickerDialog) {
        picker = colorPickerDialog;
    }
    
    @Override
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE ||
                motionEvent.getAction() == MotionEvent.ACTION_DOWN ||
                motionEvent.getAction() == MotionEvent.ACTION_UP) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();

            // Coordinates are clamped to the square so saturation and value stay between 0 and 1.
            if (x < 0.0F)
                x = 0.0F;

            if (x > picker.satBriView.getMeasuredWidth())
                x = picker.satBriView.getMeasuredWidth();

            if (y < 0.0F)
                y = 0.0F;

            if (y > picker.satBriView.getMeasuredHeight())
                y = picker.satBriView.getMeasuredHeight();

            // x sets saturation from left to right, and y sets value with the top as 1; on a
            // 200x100 square, a touch at (50, 25) gives s = 0.25 and v = 0.75.
            picker.hsv[1] = x * (1.0F / picker.satBriView.getMeasuredWidth());
            picker.hsv[2] = 1.0F - y * (1.0F / picker.satBriView.getMeasuredHeight());
            picker.moveSatBriTarget();
            picker.newColorView.setBackgroundColor(Color.HSVToColor(picker.hsv));
            return true;
        } else {
            return false;
        }
    }
}
