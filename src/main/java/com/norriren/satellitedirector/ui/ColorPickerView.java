package com.norriren.satellitedirector.ui;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.reflect.Method;

import yuku.ambilwarna.AmbilWarnaSquare;

/**
 * ColorPickerDialog's saturation/brightness square: the ambilwarna library's square, whose
 * setHue the library keeps package-private.
 */
public final class ColorPickerView extends AmbilWarnaSquare {
    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Draws the square for the given hue (0..360) */
    public void setHue(float hue) {
        try {
            Method setHue = AmbilWarnaSquare.class.getDeclaredMethod("setHue", float.class);
            setHue.setAccessible(true);
            setHue.invoke(this, hue);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("ambilwarna's AmbilWarnaSquare has no setHue", e);
        }
    }
}
