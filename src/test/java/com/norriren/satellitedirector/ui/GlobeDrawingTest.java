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

/** Job 10: the globe drawn through the GL wrapper, and the camera that picks labels */
@RunWith(RobolectricTestRunner.class)
public class GlobeDrawingTest {
    private final RecordingGl recording = new RecordingGl();
    private final GL10 gl = new GlTraceWrapper(recording.gl);

    private static SatelliteTrack[] tracks() {
        return new SatelliteTrack[] {
                new SatelliteTrack(0.1, 0.2, 400, "ONE", true, 1000, 10),
                new SatelliteTrack(-0.3, 1.2, 800, "TWO", true, 1000, 10)};
    }

    @Test public void drawsGridUntilLoadedThenBordersSatellitesAndLabels() throws Exception {
        Globe globe = Globe.getInstance();
        GlRenderer renderer = GlRenderer.getInstance(1);
        renderer.setLayerVisible(false);
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 320, 480);
        assertTrue("loader thread done", AppHarness.waitFor(() -> globe.loaded));

        globe.loaded = false;
        recording.calls.clear();
        renderer.onDrawFrame(gl);
        globe.loaded = true;
        // the grid's rings, then every second spoke
        int gridRings = (int) AppHarness.field(globe, "ringIndexCount") / 2;
        int spokeEnds = AppHarness.field(globe, "ringEdgeCount");
        int firstSpoke = AppHarness.field(globe, "startIndex");
        assertEquals(gridRings + (spokeEnds - firstSpoke + 3) / 4, recording.count("glDrawArrays[3, "));

        SatelliteTrack[] tracks = tracks();
        Drawable icon = new ColorDrawable(Color.YELLOW);
        renderer.setSatellites(false, null, null, null, null, 3, 0, icon);
        renderer.setSatellites(true, tracks, SatelliteTrack.computeVisibilityGrids(tracks),
                SatelliteTrack.toCoordinateArrays(tracks, 11), SatelliteTrack.toAltitudeRatios(tracks),
                3, 150, icon);
        recording.calls.clear();
        renderer.onDrawFrame(gl);
        // the finest border set the loader had time to build
        int borders = (globe.mediumBorders != null ? globe.mediumRangeCount
                : globe.fineBorders != null ? globe.fineRangeCount : globe.satelliteRangeCount) / 2;
        // borders, then a footprint, a path and a marker for each satellite
        assertEquals(borders + 3 * tracks.length, recording.count("glDrawArrays[3, "));
        assertTrue(recording.count("glTexImage2D") + recording.count("glBindTexture") > 0);

        // Labels are drawn only for satellites in front of the globe: turn the first one there.
        for (int frame = 0; frame < 3600 && recording.count("glDrawArrays[5, 0, 4]") == 0; frame++) {
            recording.calls.clear();
            renderer.rotate(10, 0);
            renderer.onDrawFrame(gl);
        }
        assertEquals(1, recording.count("glDrawArrays[5, 0, 4]"));
    }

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
        float[] point = {0.3f, -0.7f, 0.6f, 1, 0, 0, 0, 0};
        camera.project(point, point);

        float[] expected = new float[3];
        GLU.gluProject(0.3f, -0.7f, 0.6f, ((GlTraceWrapper) gl).getMatrix(GL10.GL_MODELVIEW), 0,
                ((GlTraceWrapper) gl).getMatrix(GL10.GL_PROJECTION), 0, new int[] {0, 0, 320, 480}, 0,
                expected, 0);
        assertArrayEquals(expected, new float[] {point[4], point[5], point[6]}, 1e-4f);
        float[] rotation = new float[16];
        Matrix.setIdentityM(rotation, 0);
        Matrix.translateM(rotation, 0, 0, 0, -3);
        Matrix.rotateM(rotation, 0, 30, 1, 0, 0);
        Matrix.rotateM(rotation, 0, -50, 0, 1, 0);
        assertArrayEquals(rotation, ((GlTraceWrapper) gl).getMatrix(GL10.GL_MODELVIEW), 1e-5f);
    }
}
