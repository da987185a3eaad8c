/*
 * Exercises touch handling on the globe view. A tap on a satellite label selects that satellite in
 * the renderer, the activity, the ticker and the globe's paths, and the clear button undoes it.
 * Drag, fling and pinch gestures change the renderer's angle, spin and zoom. Frames are drawn into
 * a GL10 built from RecordingGl wrapped in GlTraceWrapper. Camera3D reads the matrices from it to
 * find where a label lands on screen, so the tap can be aimed there.
 */
package com.norriren.satellitedirector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norriren.satellitedirector.SatelliteTrack;
import com.norriren.satellitedirector.ui.GlRenderer;
import com.norriren.satellitedirector.ui.Globe;
import com.norriren.satellitedirector.ui.RecordingGl;
import com.norriren.satellitedirector.ui.gl.GlTraceWrapper;
import com.norriren.satellitedirector.ui.render.Camera3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.microedition.khronos.opengles.GL10;

/** Touching the globe, selecting a satellite and clearing it, gestures */
@RunWith(RobolectricTestRunner.class)
public class GlobeTouchTest extends AppHarness {
    private final GL10 gl = new GlTraceWrapper(new RecordingGl().gl);

    /**
     * A single-pointer event whose down time and event time are the same.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Turns the globe so that label 0 faces the camera; returns its window x, y (from the bottom) */
    private float[] faceFirstLabel(GlRenderer renderer, int width, int height) {
        renderer.setZoom(1); // other tests may have left the shared renderer zoomed; rotate divides by zoom
        float[] position = ((float[][]) field(renderer, "positions"))[0];
        // Yaw and pitch that point at the label: yaw comes from the horizontal x and z, pitch from
        // y over the horizontal distance.
        double yaw = Math.toDegrees(Math.atan2(-position[0], position[2]));
        double pitch = Math.toDegrees(Math.atan2(position[1], Math.hypot(position[0], position[2])));
        float yawAngle = field(renderer, "yawAngle");
        float pitchAngle = field(renderer, "pitchAngle");
        // rotate turns 0.1 degree per unit at zoom 1, so dividing each remaining angle by 0.1
        // turns the globe by exactly that angle; for example, 30 degrees becomes 300.
        renderer.rotate((float) ((yaw - yawAngle) / 0.1), (float) ((pitch - pitchAngle) / 0.1));
        // Draws one frame so the GL matrices hold the new angles before Camera3D captures them.
        renderer.onDrawFrame(gl);

        Camera3D camera = new Camera3D();
        camera.setViewport(width, height);
        camera.captureProjection(gl);
        camera.captureModelView(gl);
        // Values 0 to 3 hold the label's position with w = 1; project writes window x, y and depth
        // into values 4 to 6.
        float[] point = new float[8];
        System.arraycopy(position, 0, point, 0, 3);
        point[3] = 1;
        camera.project(point, point);
        // A depth under 0.95 means the label is on the near side of the globe.
        assertTrue("in front", point[6] < 0.95f);
        return new float[] {point[4], point[5]};
    }

    @Test public void touchedLabelSelectsItsSatelliteAndClearDropsIt() throws Exception {
        SatelliteActivity activity = launch().get();
        MainScreenTest.waitForTracks(activity);
        GlRenderer renderer = activity.globeView.renderer;
        int width = 320;
        // Uses the view's own height, so touch y and window y refer to the same span.
        int height = field(activity.globeView, "viewHeight");
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, width, height);
        renderer.onDrawFrame(gl);
        float[] label = faceFirstLabel(renderer, width, height);
        int index = 0; // the first label's satellite
        advance(5000);

        // Window y counts from the bottom and touch y from the top, hence height minus y.
        touch(activity.globeView.glView, MotionEvent.ACTION_DOWN, label[0], height - label[1]);
        touch(activity.globeView.glView, MotionEvent.ACTION_UP, label[0], height - label[1]);
        // The tap is resolved during the next frame, so a draw runs before the selection is read.
        renderer.onDrawFrame(gl);
        assertEquals(index, renderer.getSelectedIndex());
        // 80 ms of app time carry the selection to the activity, which shows the clear button and
        // passes it to the ticker.
        advance(80);

        assertEquals(index, activity.selectedIndex);
        assertEquals(View.VISIBLE, activity.clearButton.getVisibility());
        assertEquals(index, (int) field(activity.ticker, "selectedIndex"));
        Globe globe = Globe.getInstance();
        // The selected satellite's row grows to 240 values, the 120 pairs computeSinglePath
        // yields, while the next row is emptied. waitFor keeps idling the main looper until this
        // arrives.
        assertTrue("the selected path", waitFor(
                () -> ((double[][]) field(globe, "pathRings"))[index].length == 240));
        double[][] paths = field(globe, "pathRings");
        SatelliteTrack track = ((SatelliteTrack[]) field(activity.ticker, "satellites"))[index];
        assertEquals(0, paths[(index + 1) % paths.length].length);
        // The path starts within a degree of the track's current longitude and latitude.
        assertEquals(track.getLongitude(), paths[index][0], 1);
        assertEquals(track.getLatitude(), paths[index][1], 1);

        advance(5000);
        // Clearing resets the selection to -1 in the activity, the renderer and the ticker, and
        // hides the button.
        activity.clearButton.performClick();
        assertEquals(-1, activity.selectedIndex);
        assertEquals(View.GONE, activity.clearButton.getVisibility());
        assertEquals(-1, renderer.getSelectedIndex());
        assertEquals(-1, (int) field(activity.ticker, "selectedIndex"));
        // The row goes back to MAX_PATH_POINTS + 1 longitude/latitude pairs.
        assertTrue("all paths again", waitFor(() -> ((double[][]) field(globe, "pathRings"))[index].length
                == (RefreshTask.MAX_PATH_POINTS + 1) * 2));
    }

    @Test public void dragFlingAndPinchTurnAndZoomTheGlobe() throws Exception {
        SatelliteActivity activity = launch().get();
        View view = activity.globeView.glView;
        GlRenderer renderer = activity.globeView.renderer;
        float yaw = field(renderer, "yawAngle");

        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // 50 px of drag turn the yaw by 5 degrees, 0.1 per pixel, and set no spin.
        touch(view, MotionEvent.ACTION_MOVE, 150, 100);
        assertEquals(yaw + 5, (float) field(renderer, "yawAngle"), 0.01);
        assertEquals(0, (float) field(renderer, "yawSpeed"), 0);

        long start = SystemClock.uptimeMillis();
        // The finger goes down at x 100, moves 40 px every 10 ms, and lifts at x 260 after 40 ms,
        // a swipe fast enough to leave the globe spinning.
        for (int step = 0; step <= 4; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN
                    : step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, action,
                    100 + step * 40, 200, 0));
        }
        assertTrue((float) field(renderer, "yawSpeed") > 0);

        // Spreading the fingers from 100 to 300 px apart zooms beyond 1.5.
        pinch(view, 100, 300);
        assertTrue((float) field(renderer, "zoom") > 1.5f);
    }

    /** Two fingers moving apart, from the given distance to the other, around (160, 200) */
    private static void pinch(View view, float fromSpan, float toSpan) {
        // Two finger pointers with ids 0 and 1; no release is sent, so the pinch ends with both
        // fingers still down.
        long time = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        view.dispatchTouchEvent(event(time, MotionEvent.ACTION_DOWN, 1, properties, fromSpan));
        // Pointer index 1 goes down, its index packed into the action word.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(event(time, pointerDown, 2, properties, fromSpan));
        // Ten moves 20 ms apart widen the span in equal steps, 20 px each for 100 to 300.
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(event(time + step * 20, MotionEvent.ACTION_MOVE, 2, properties,
                    fromSpan + (toSpan - fromSpan) * step / 10));
        }
    }

    private static MotionEvent event(long time, int action, int pointers,
            MotionEvent.PointerProperties[] properties, float span) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit symmetric about x 160: a span of 100 puts them at 110 and 210.
            coords[i].x = 160 + (i == 0 ? -span : span) / 2;
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Meta and button state are 0 and precision is 1 on both axes, followed by zero device id,
        // edge flags, source and flags.
        return MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1, 1, 0,
                0, 0, 0);
    }
}
