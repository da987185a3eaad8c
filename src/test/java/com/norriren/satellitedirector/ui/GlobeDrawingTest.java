/*
 * Drives the shared GlRenderer and Globe through a tracing GL wrapper over a recording GL that
 * draws nothing, then counts recorded calls to check what each frame draws. renderer() resets the
 * renderer that other tests also use and gives it a 320 by 480 surface, show() hands tracks over
 * in two steps, and turnToFirstLabel spins the globe until a label is drawn. The counted strings
 * are glDrawArrays calls as recorded: mode, first index, vertex count. The last test compares
 * Camera3D's projection with GLU.gluProject using the matrices the wrapper tracked.
 */
package com.norriren.satellitedirector.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLU;
import android.opengl.Matrix;

import com.norriren.satellitedirector.SatelliteTrack;
import com.norriren.satellitedirector.activity.AppHarness;
import com.norriren.satellitedirector.ui.gl.GlTraceWrapper;
import com.norriren.satellitedirector.ui.render.Camera3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.microedition.khronos.opengles.GL10;

/** The globe drawn through the GL wrapper, and the camera that picks labels */
@RunWith(RobolectricTestRunner.class)
public class GlobeDrawingTest {
    /**
     * Every GL call passes through the wrapper to the recording; the wrapper also tracks the
     * matrix stacks that cameraProjectsAsGluProject reads back.
     */
    private final RecordingGl recording = new RecordingGl();
    private final GL10 gl = new GlTraceWrapper(recording.gl);

    /**
     * Makes new track objects on each call, so changes one test makes to them cannot reach
     * another.
     */
    private static SatelliteTrack[] tracks() {
        return new SatelliteTrack[] {
                new SatelliteTrack(0.1, 0.2, 400, "ONE", true, 1000, 10),
                new SatelliteTrack(-0.3, 1.2, 800, "TWO", true, 1000, 10)};
    }

    /**
     * Mode 5 is GL_TRIANGLE_STRIP in GL10; the tests take each four-vertex strip from index 0 as
     * one label quad.
     */
    private static final String LABEL_DRAWN = "glDrawArrays[5, 0, 4]";
    private final Drawable icon = new ColorDrawable(Color.YELLOW);

    /** The renderer with its surface, without the intro or a touch left by other tests */
    private GlRenderer renderer() {
        // getInstance(1) returns the same renderer in every test, so animation and selection are
        // reset and the surface recreated before each use.
        GlRenderer renderer = GlRenderer.getInstance(1);
        renderer.setAnimating(false);
        renderer.clearSelection();
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 320, 480);
        return renderer;
    }

    /** Hands the tracks over as the refresh does */
    private void show(GlRenderer renderer, SatelliteTrack[] tracks) {
        // First an empty hand-over with false and no arrays, then the tracks with the grids,
        // coordinate arrays and altitude ratios computed from them.
        renderer.setSatellites(false, null, null, null, null, 3, 0, icon);
        renderer.setSatellites(true, tracks, SatelliteTrack.computeVisibilityGrids(tracks),
                SatelliteTrack.toCoordinateArrays(tracks, 11), SatelliteTrack.toAltitudeRatios(tracks),
                3, 150, icon);
    }

    /** Turns the globe until a label is in front of it and drawn */
    private void turnToFirstLabel(GlRenderer renderer) {
        // other tests may have left the shared renderer turned, tilted or zoomed
        renderer.setZoom(1);
        // Rotating by minus ten times the stored yaw and pitch undoes earlier turns on the scale
        // rotate uses.
        renderer.rotate(-(float) AppHarness.field(renderer, "yawAngle") * 10,
                -(float) AppHarness.field(renderer, "pitchAngle") * 10);
        recording.calls.clear();
        // At most 3600 frames of 10 rotate units each; calls are cleared before each frame, so
        // when the loop stops they hold only the frame that drew a label.
        for (int frame = 0; frame < 3600 && recording.count(LABEL_DRAWN) == 0; frame++) {
            recording.calls.clear();
            renderer.rotate(10, 0);
            renderer.onDrawFrame(gl);
        }
    }

    /**
     * Before the globe loads a frame draws only the grid; after tracks are shown it draws borders
     * plus a footprint, a path and a marker per track, and a label once a track faces the viewer.
     */
    @Test public void drawsGridUntilLoadedThenBordersSatellitesAndLabels() throws Exception {
        Globe globe = Globe.getInstance();
        GlRenderer renderer = renderer();
        // The globe's loader runs on its own thread; waiting for loaded keeps its arrays from
        // changing while the calls are counted.
        assertTrue("loader thread done", AppHarness.waitFor(() -> globe.loaded));

        // loaded is forced false for a single frame to reach the grid-only drawing, then restored
        // so later frames draw the whole globe.
        globe.loaded = false;
        recording.calls.clear();
        renderer.onDrawFrame(gl);
        globe.loaded = true;
        // the grid's rings, then every second spoke
        int gridRings = (int) AppHarness.field(globe, "ringIndexCount") / 2;
        int spokeEnds = AppHarness.field(globe, "ringEdgeCount");
        int firstSpoke = AppHarness.field(globe, "startIndex");
        // Adding 3 before dividing by 4 rounds up; with ringIndexCount 20, ringEdgeCount 40 and
        // startIndex 1 the count is 10 rings plus (40 - 1 + 3) / 4 = 10 spokes, so 20 line strips.
        assertEquals(gridRings + (spokeEnds - firstSpoke + 3) / 4, recording.count("glDrawArrays[3, "));

        SatelliteTrack[] tracks = tracks();
        show(renderer, tracks);
        recording.calls.clear();
        renderer.onDrawFrame(gl);
        // the finest border set the loader had time to build
        int borders = (globe.mediumBorders != null ? globe.mediumRangeCount
                : globe.fineBorders != null ? globe.fineRangeCount : globe.coarseRangeCount) / 2;
        // borders, then a footprint, a path and a marker for each satellite
        assertEquals(borders + 3 * tracks.length, recording.count("glDrawArrays[3, "));
        // Either a texture upload or a bind counts, so the check holds whichever of the two this
        // frame made.
        assertTrue(recording.count("glTexImage2D") + recording.count("glBindTexture") > 0);

        // Labels are drawn only for satellites in front of the globe: turn the first one there.
        turnToFirstLabel(renderer);
        assertEquals(1, recording.count(LABEL_DRAWN));
    }

    /**
     * The hand-over thread starts from inside the first label draw and gets up to 500 ms; after
     * the frame and the hand-over finish, the next frame must draw one label for each copy of the
     * front track.
     */
    @Test public void tracksHandedOverDuringAFrameWaitForItsEnd() throws Exception {
        GlRenderer renderer = renderer();
        SatelliteTrack[] tracks = tracks();
        show(renderer, tracks);
        turnToFirstLabel(renderer);
        // a second label where each is, handed over while a frame draws the labels
        SatelliteTrack[] more = {tracks[0], tracks[1], tracks[0], tracks[1]};
        Thread handOver = new Thread(() -> show(renderer, more));
        // onCall runs on the drawing thread for every GL call; the thread-state check starts the
        // hand-over only at the first label.
        recording.onCall = call -> {
            if (call.equals(LABEL_DRAWN) && handOver.getState() == Thread.State.NEW) {
                handOver.start();
                try {
                    // The bounded join lets the frame go on if the hand-over is waiting for the
                    // frame to end.
                    handOver.join(500);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        };
        renderer.onDrawFrame(gl);
        // The hand-over must finish before calls are cleared, so the next frame sees the new
        // tracks.
        handOver.join();
        recording.calls.clear();
        renderer.onDrawFrame(gl);
        assertEquals(2, recording.count(LABEL_DRAWN));
    }

    /**
     * A selection of label 1 left pending by a touch must be dropped once the next set holds only
     * one track, leaving getSelectedIndex at -1.
     */
    @Test public void fewerLabelsDropASelectionBeyondThem() {
        GlRenderer renderer = renderer();
        SatelliteTrack[] tracks = tracks();
        show(renderer, tracks);
        renderer.onDrawFrame(gl);
        // as a touch that picked the second label leaves it
        renderer.selectedIndex = 1;
        renderer.selecting = true;
        renderer.touchPending = true;
        show(renderer, new SatelliteTrack[] {tracks[0]});
        renderer.onDrawFrame(gl);
        assertEquals(-1, renderer.getSelectedIndex());
    }

    /**
     * Builds the projection and modelview through the wrapper, with a push, scale and pop that
     * must leave no trace, then checks Camera3D's result for one point against gluProject and the
     * tracked modelview against the same steps built with Matrix.
     */
    @Test public void cameraProjectsAsGluProject() {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        GLU.gluPerspective(gl, 45, 320f / 480f, 0.1f, 100);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glTranslatef(0, 0, -3);
        gl.glPushMatrix();
        gl.glScalef(2, 2, 2);
        gl.glPopMatrix();
        gl.glRotatef(30, 1, 0, 0);
        gl.glRotatef(-50, 0, 1, 0);

        Camera3D camera = new Camera3D();
        camera.setViewport(320, 480);
        camera.captureProjection(gl);
        camera.captureModelView(gl);
        // Slots 0 to 3 hold the input x, y, z and w; slots 4 to 6 receive window x, y and depth,
        // read back below.
        float[] point = {0.3f, -0.7f, 0.6f, 1, 0, 0, 0, 0};
        camera.project(point, point);

        float[] expected = new float[3];
        GLU.gluProject(0.3f, -0.7f, 0.6f, ((GlTraceWrapper) gl).getMatrix(GL10.GL_MODELVIEW), 0,
                ((GlTraceWrapper) gl).getMatrix(GL10.GL_PROJECTION), 0, new int[] {0, 0, 320, 480}, 0,
                expected, 0);
        assertArrayEquals(expected, new float[] {point[4], point[5], point[6]}, 1e-4f);
        // The push, scale and pop leave only the translate and two rotations, so the expected
        // matrix skips the scale.
        float[] rotation = new float[16];
        Matrix.setIdentityM(rotation, 0);
        Matrix.translateM(rotation, 0, 0, 0, -3);
        Matrix.rotateM(rotation, 0, 30, 1, 0, 0);
        Matrix.rotateM(rotation, 0, -50, 0, 1, 0);
        assertArrayEquals(rotation, ((GlTraceWrapper) gl).getMatrix(GL10.GL_MODELVIEW), 1e-5f);
    }
}
