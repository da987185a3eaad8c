/*
 * Gives the GLSurfaceView a new GlTraceWrapper around each GL object it hands to wrap, and the
 * surface then uses that wrapper in place of the raw GL.
 */
package com.norriren.satellitedirector.activity;

import android.opengl.GLSurfaceView;

import com.norriren.satellitedirector.ui.gl.GlTraceWrapper;

import javax.microedition.khronos.opengles.GL;

/** Factory creating GL wrappers in SatelliteActivity */
final class GlWrapperFactory implements GLSurfaceView.GLWrapper {
    final SatelliteActivity activity;

    GlWrapperFactory(SatelliteActivity activity) {
        this.activity = activity;
    }

    @Override public final GL wrap(GL gl) {
        return new GlTraceWrapper(gl);
    }
}
