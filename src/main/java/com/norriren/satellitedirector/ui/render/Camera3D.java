package com.norriren.satellitedirector.ui.render;

import android.opengl.Matrix;

import com.norriren.satellitedirector.ui.gl.GlTraceWrapper;

import javax.microedition.khronos.opengles.GL10;

/**
 * Copy of the GL camera (projection, modelview and viewport) that maps model points to window
 * coordinates, as gluProject does.
 */
public final class Camera3D {
    private final float[] projection = new float[16];
    private final float[] modelView = new float[16];
    /** projection × modelView */
    private final float[] transform = new float[16];
    private final float[] clip = new float[4];
    private int viewportWidth;
    private int viewportHeight;

    public Camera3D() {
        Matrix.setIdentityM(projection, 0);
        Matrix.setIdentityM(modelView, 0);
        Matrix.setIdentityM(transform, 0);
    }

    /** Copies the current projection matrix of gl, which must be a GlTraceWrapper */
    public void captureProjection(GL10 gl) {
        System.arraycopy(((GlTraceWrapper) gl).getMatrix(GL10.GL_PROJECTION), 0, projection, 0, 16);
        Matrix.multiplyMM(transform, 0, projection, 0, modelView, 0);
    }

    /** Copies the current modelview matrix of gl, which must be a GlTraceWrapper */
    public void captureModelView(GL10 gl) {
        System.arraycopy(((GlTraceWrapper) gl).getMatrix(GL10.GL_MODELVIEW), 0, modelView, 0, 16);
        Matrix.multiplyMM(transform, 0, projection, 0, modelView, 0);
    }

    public void setViewport(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
    }

    /**
     * Maps the model point in[0..3] to window x, y (from the bottom left) and depth 0..1 in
     * out[4], out[5] and out[6]; in and out may be the same array.
     */
    public void project(float[] in, float[] out) {
        Matrix.multiplyMV(clip, 0, transform, 0, in, 0);
        float w = clip[3];
        out[4] = viewportWidth * (clip[0] / w + 1.0F) / 2.0F;
        out[5] = viewportHeight * (clip[1] / w + 1.0F) / 2.0F;
        out[6] = (clip[2] / w + 1.0F) / 2.0F;
    }
}
