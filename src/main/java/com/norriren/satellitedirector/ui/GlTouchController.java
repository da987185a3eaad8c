/*
 * Routes touches on a GL surface to the shared globe renderer: one-finger drags rotate it, pinches
 * zoom it through a scale listener, flings spin it through a fling listener, and a finger going
 * down marks a point for label picking on the next frame. The constructor attaches the renderer
 * and the listeners to the view; the setters pass other settings straight to the renderer.
 */
package com.norriren.satellitedirector.ui;

import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.norriren.satellitedirector.SatelliteTrack;
import com.norriren.satellitedirector.activity.SatelliteActivity;

public final class GlTouchController  {
    public GLSurfaceView glView;
    public GlRenderer renderer;
    int pulseLevel = 0;
    private SatelliteActivity activity;
    private int pointerId = -1;
    private float panX;
    private float panY;
    private float lastTouchX;
    private float lastTouchY;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    float zoomFactor = 1.0F;
    int viewHeight;

    /**
     * A null view is replaced by a new one on the activity; the renderer's text size comes from
     * the display's scaled density.
     */
    public GlTouchController(int width, int height, SatelliteActivity satelliteActivity, GLSurfaceView glSurfaceView) {
        glView =glSurfaceView;
        if (glView == null){
            glView = new GLSurfaceView(satelliteActivity);
        }
        activity = satelliteActivity;
        viewHeight = height;
        gestureDetector = new GestureDetector(satelliteActivity, new FlingListener(this));
        // panX and panY start at the view centre and gather drag deltas.
        panX = width / 2;
        panY = height / 2;
        renderer = GlRenderer.getInstance(satelliteActivity.getResources().getDisplayMetrics().scaledDensity);
        glView.setRenderer(renderer);
        scaleDetector = new ScaleGestureDetector(satelliteActivity, new ScaleListener(this));
        glView.setOnTouchListener(new TouchListener(this));
    }

    public final void resetRenderer(){
        renderer.clearSelection();
    }

    public final boolean onTouchEvent(MotionEvent event) {
        // Only events the gesture detector doesn't report as handled go on to the scale detector
        // and drag handling; true is returned for each event, so the view keeps receiving the
        // stream.
        if(!gestureDetector.onTouchEvent(event)) {
            scaleDetector.onTouchEvent(event);
            switch(event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    float x = event.getX();
                    float y = event.getY();
                    lastTouchX = x;
                    lastTouchY = y;
                    pointerId = event.getPointerId(0);
                    renderer.touchX = x;
                    // GL window coordinates count y up from the bottom, so a touch at y 100 on an
                    // 800 px view becomes 700.
                    renderer.touchY = viewHeight - y;
                    Log.i("GlRenderer", "X:" + renderer.touchX + " Y:" + renderer.touchY);
                    // The pick itself happens in the renderer's next frame.
                    renderer.touchPending = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // No pointer is tracked until the next down.
                    pointerId = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The tracked pointer's index is looked up because indexes shift as other
                    // fingers come and go.
                    int pointerIndex = event.findPointerIndex(pointerId);
                    float xPos = event.getX(pointerIndex);
                    float yPos = event.getY(pointerIndex);
                    // During a pinch the drag doesn't rotate, but the last point is still updated
                    // so rotation resumes without a jump.
                    if(!scaleDetector.isInProgress()) {
                        float dx = xPos - lastTouchX;
                        float dy = yPos - lastTouchY;
                        panX =dx+panX;
                        panY =dy+panY;
                        renderer.rotate(dx, dy);
                    }
                    lastTouchX = xPos;
                    lastTouchY = yPos;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // A pointer went up: if it was the tracked one, continue with the other.
                    int actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if(event.getPointerId(actionIndex) == pointerId) {
                        // Only index 0 or 1 is chosen, so with three fingers the new tracked one
                        // is whichever of the first two didn't lift.
                        int newIndex = actionIndex == 0 ? 1 : 0;
                        lastTouchX = event.getX(newIndex);
                        lastTouchY = event.getY(newIndex);
                        pointerId = event.getPointerId(newIndex);
                    }
                    break;
                default:
            }
        }

        return true;
    }

    public final boolean nextPulseLevel() {
        // Levels cycle down 24, 23, ..., 0 and then wrap to 24; the result reports whether the
        // globe is loaded.
        --pulseLevel;
        if(pulseLevel < 0){
            pulseLevel = 24;
        }
            return renderer.setPulseLevel(pulseLevel);
    }

    public final boolean setLayerIndex(int index) {
        return renderer.setLayerIndex(index);
    }

    public final void setGlobeColor(int color) {
        renderer.setGlobeColor(color);
    }

    public final void setFogColor(int color, boolean transparent) {
        renderer.setFogColor(color, transparent);
    }

    public final void setSatellites(boolean rebuildLabels, SatelliteTrack[] tracks, double[][][] footprints, double[][] paths, double[] altitudeRatios, int zoomLevel, int labelMax, Drawable iconDrawable) {
        renderer.setSatellites(rebuildLabels, tracks, footprints, paths, altitudeRatios, zoomLevel, labelMax, iconDrawable);
    }
}
