package com.norriren.satellitedirector.ui.ticker;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/** A canvas for tests that keeps the colour and place of each dot drawn on it */
public final class DotCanvas extends Canvas {
    public final List<float[]> dots = new ArrayList<>();
    public final List<Integer> colors = new ArrayList<>();

    @Override public void drawCircle(float x, float y, float radius, Paint paint) {
        dots.add(new float[] {x, y, radius});
        colors.add(paint.getColor());
    }
}
