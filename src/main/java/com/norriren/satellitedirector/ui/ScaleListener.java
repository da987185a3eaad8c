/*
 * Multiplies the controller's stored zoom by each pinch step and clamps it to 0.05..2, e.g. 1.5
 * times 1.6 gives 2, then hands it to the renderer.
 */
package com.norriren.satellitedirector.ui;

import android.view.ScaleGestureDetector;

final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final GlTouchController owner;

    ScaleListener(GlTouchController glTouchController){
        owner = glTouchController;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector){
        owner.zoomFactor = scaleGestureDetector.getScaleFactor()*owner.zoomFactor;
        owner.zoomFactor = Math.max(0.05F,Math.min(owner.zoomFactor,2.0F));
        owner.renderer.setZoom(owner.zoomFactor);
        return true;
    }

}
