/*
 * Mirrors the fixed-function matrix state of a GL ES 1.0 context in plain float arrays, so that
 * renderers can read the camera back, as Camera3D does through getMatrix. Each call goes to the
 * wrapped GL first; the matrix calls then repeat the same operation on the tracked copy for the
 * current mode, multiplying on the right as GL does. Push and pop keep a separate stack per mode,
 * so state that is saved and restored around a draw, as LabelRenderer does, leaves the tracked
 * matrices as they were. The multiplying calls share two scratch arrays, so one wrapper serves one
 * thread at a time.
 */
package com.norriren.satellitedirector.ui.gl;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL10 that passes every call to the wrapped GL and keeps the current modelview, projection and
 * texture matrices as they are loaded, multiplied and pushed, so that they can be read back: GL
 * ES 1.0 has no call that returns them.
 */
public final class GlTraceWrapper implements GL10 {
    /**
     * The context every call is forwarded to; because the constructor casts, a GL that is not a
     * GL10 fails at construction with ClassCastException.
     */
    private final GL10 gl;
    /** Current matrix of each mode, in the order GL_MODELVIEW, GL_PROJECTION, GL_TEXTURE */
    private final float[][] matrices = new float[3][16];
    /**
     * One stack of saved copies per mode, indexed like matrices; the warning is suppressed because
     * Java cannot create an array of a generic type directly.
     */
    @SuppressWarnings("unchecked")
    private final ArrayDeque<float[]>[] stacks = new ArrayDeque[] {
            new ArrayDeque<float[]>(), new ArrayDeque<float[]>(), new ArrayDeque<float[]>()};
    /**
     * Index into matrices and stacks for the mode set by glMatrixMode; 0 is the modelview, which
     * is also GL's initial mode.
     */
    private int mode = 0;
    /**
     * Scratch matrix that holds the right-hand factor for multiplyCurrent, reused so that no call
     * allocates.
     */
    private final float[] operand = new float[16];
    /**
     * Separate result buffer: Matrix.multiplyMM gives undefined results when the result overlaps
     * an input, so the product cannot be written straight into matrices[mode].
     */
    private final float[] product = new float[16];

    public GlTraceWrapper(GL gl) {
        this.gl = (GL10) gl;
        // All three start as identity, which matches a fresh GL context; the copies agree with GL
        // only if the wrapper sees every matrix call from then on.
        for (float[] matrix : matrices) {
            Matrix.setIdentityM(matrix, 0);
        }
    }

    /** The current matrix of the given mode (GL_MODELVIEW, GL_PROJECTION or GL_TEXTURE) */
    public float[] getMatrix(int matrixMode) {
        // The index is the mode minus GL_MODELVIEW, so GL_PROJECTION gives 1 and GL_TEXTURE gives
        // 2; any other value throws ArrayIndexOutOfBoundsException. The live array is returned and
        // later calls overwrite it in place, which is why Camera3D copies it out.
        return matrices[matrixMode - GL_MODELVIEW];
    }

    /** Multiplies the current matrix by operand, on the right, as GL does */
    private void multiplyCurrent() {
        // Computes current × operand, so for a vertex v the operand acts first, which is the order
        // of GL's own post-multiplication.
        Matrix.multiplyMM(product, 0, matrices[mode], 0, operand, 0);
        // Copying back keeps the same array object in matrices, so a reference obtained from
        // getMatrix stays current.
        System.arraycopy(product, 0, matrices[mode], 0, 16);
    }

    /**
     * Reads 16 floats from the buffer's position with absolute gets, so the position does not
     * move; if fewer than 16 remain, it throws IndexOutOfBoundsException.
     */
    private static void read(FloatBuffer buffer, float[] into) {
        for (int i = 0; i < 16; i++) {
            into[i] = buffer.get(buffer.position() + i);
        }
    }

    @Override public void glMatrixMode(int matrixMode) {
        gl.glMatrixMode(matrixMode);
        // Only the three tracked modes change mode; any other value still goes to GL but leaves
        // the tracked mode as it was.
        if (matrixMode >= GL_MODELVIEW && matrixMode <= GL_TEXTURE) {
            // For example, GL_TEXTURE minus GL_MODELVIEW gives index 2.
            mode = matrixMode - GL_MODELVIEW;
        }
    }

    @Override public void glLoadIdentity() {
        gl.glLoadIdentity();
        // Resets only the tracked matrix of the current mode; the copies saved on the stack are
        // untouched.
        Matrix.setIdentityM(matrices[mode], 0);
    }

    @Override public void glLoadMatrixf(float[] m, int offset) {
        gl.glLoadMatrixf(m, offset);
        // Takes m[offset] to m[offset+15] in column-major order, the layout that both GL and
        // android.opengl.Matrix use, so no transpose is needed.
        System.arraycopy(m, offset, matrices[mode], 0, 16);
    }

    @Override public void glLoadMatrixf(FloatBuffer m) {
        gl.glLoadMatrixf(m);
        // GL starts reading at the buffer's position, and read takes the same 16 values from
        // there.
        read(m, matrices[mode]);
    }

    @Override public void glMultMatrixf(float[] m, int offset) {
        gl.glMultMatrixf(m, offset);
        // The caller's matrix is copied into operand because multiplyCurrent always multiplies by
        // that array; the caller's array is never kept.
        System.arraycopy(m, offset, operand, 0, 16);
        multiplyCurrent();
    }

    @Override public void glMultMatrixf(FloatBuffer m) {
        gl.glMultMatrixf(m);
        // Works as the array form does, taking the operand from the buffer's position.
        read(m, operand);
        multiplyCurrent();
    }

    @Override public void glTranslatef(float x, float y, float z) {
        gl.glTranslatef(x, y, z);
        // translateM on a single array updates it in place as current × translation, the order GL
        // applies, so no operand is needed.
        Matrix.translateM(matrices[mode], 0, x, y, z);
    }

    @Override public void glRotatef(float angle, float x, float y, float z) {
        gl.glRotatef(angle, x, y, z);
        // setRotateM builds the rotation by angle degrees about the axis x, y, z into operand,
        // which is then multiplied on the right.
        Matrix.setRotateM(operand, 0, angle, x, y, z);
        multiplyCurrent();
    }

    @Override public void glScalef(float x, float y, float z) {
        gl.glScalef(x, y, z);
        // scaleM in place scales the first three columns by x, y and z, which equals current ×
        // scale as in GL.
        Matrix.scaleM(matrices[mode], 0, x, y, z);
    }

    @Override public void glFrustumf(float left, float right, float bottom, float top, float zNear,
            float zFar) {
        gl.glFrustumf(left, right, bottom, top, zNear, zFar);
        // frustumM builds the same perspective matrix as glFrustumf; like GL, it is multiplied
        // onto the current matrix rather than replacing it, so a projection that was not reset
        // with glLoadIdentity combines both.
        Matrix.frustumM(operand, 0, left, right, bottom, top, zNear, zFar);
        multiplyCurrent();
    }

    @Override public void glOrthof(float left, float right, float bottom, float top, float zNear,
            float zFar) {
        gl.glOrthof(left, right, bottom, top, zNear, zFar);
        // orthoM builds the parallel projection that glOrthof defines; LabelRenderer.beginDrawing
        // loads identity before this call, so the tracked projection becomes the pixel projection
        // alone.
        Matrix.orthoM(operand, 0, left, right, bottom, top, zNear, zFar);
        multiplyCurrent();
    }

    @Override public void glPushMatrix() {
        gl.glPushMatrix();
        // A clone is saved because later calls overwrite matrices[mode] in place; pushing the
        // array itself would let the saved copy change while on the stack.
        stacks[mode].push(matrices[mode].clone());
    }

    @Override public void glPopMatrix() {
        gl.glPopMatrix();
        // On an empty stack GL reports GL_STACK_UNDERFLOW and keeps its matrix; the tracked copy
        // likewise stays as it is.
        if (!stacks[mode].isEmpty()) {
            // The popped values are copied into the existing array rather than replacing it, so
            // references from getMatrix stay valid.
            System.arraycopy(stacks[mode].pop(), 0, matrices[mode], 0, 16);
        }
    }

    // Every other call only passes through.

    @Override public void glActiveTexture(int texture) {
        gl.glActiveTexture(texture);
    }

    @Override public void glAlphaFunc(int func, float ref) {
        gl.glAlphaFunc(func, ref);
    }

    @Override public void glAlphaFuncx(int func, int ref) {
        gl.glAlphaFuncx(func, ref);
    }

    @Override public void glBindTexture(int target, int texture) {
        gl.glBindTexture(target, texture);
    }

    @Override public void glBlendFunc(int sfactor, int dfactor) {
        gl.glBlendFunc(sfactor, dfactor);
    }

    @Override public void glClear(int mask) {
        gl.glClear(mask);
    }

    @Override public void glClearColor(float red, float green, float blue, float alpha) {
        gl.glClearColor(red, green, blue, alpha);
    }

    @Override public void glClearColorx(int red, int green, int blue, int alpha) {
        gl.glClearColorx(red, green, blue, alpha);
    }

    @Override public void glClearDepthf(float depth) {
        gl.glClearDepthf(depth);
    }

    @Override public void glClearDepthx(int depth) {
        gl.glClearDepthx(depth);
    }

    @Override public void glClearStencil(int s) {
        gl.glClearStencil(s);
    }

    @Override public void glClientActiveTexture(int texture) {
        gl.glClientActiveTexture(texture);
    }

    @Override public void glColor4f(float red, float green, float blue, float alpha) {
        gl.glColor4f(red, green, blue, alpha);
    }

    @Override public void glColor4x(int red, int green, int blue, int alpha) {
        gl.glColor4x(red, green, blue, alpha);
    }

    @Override public void glColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        gl.glColorMask(red, green, blue, alpha);
    }

    @Override public void glColorPointer(int size, int type, int stride, Buffer pointer) {
        gl.glColorPointer(size, type, stride, pointer);
    }

    @Override public void glCompressedTexImage2D(int target, int level, int internalformat, int width, int height, int border, int imageSize, Buffer data) {
        gl.glCompressedTexImage2D(target, level, internalformat, width, height, border, imageSize, data);
    }

    @Override public void glCompressedTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int imageSize, Buffer data) {
        gl.glCompressedTexSubImage2D(target, level, xoffset, yoffset, width, height, format, imageSize, data);
    }

    @Override public void glCopyTexImage2D(int target, int level, int internalformat, int x, int y, int width, int height, int border) {
        gl.glCopyTexImage2D(target, level, internalformat, x, y, width, height, border);
    }

    @Override public void glCopyTexSubImage2D(int target, int level, int xoffset, int yoffset, int x, int y, int width, int height) {
        gl.glCopyTexSubImage2D(target, level, xoffset, yoffset, x, y, width, height);
    }

    /**
     * The parameter named mode shadows the tracked mode field here; only the face reaches GL, and
     * the tracked matrix mode is not touched.
     */
    @Override public void glCullFace(int mode) {
        gl.glCullFace(mode);
    }

    /**
     * LabelRenderer.shutdown deletes its texture through this form.
     */
    @Override public void glDeleteTextures(int n, int[] textures, int offset) {
        gl.glDeleteTextures(n, textures, offset);
    }

    @Override public void glDeleteTextures(int n, IntBuffer textures) {
        gl.glDeleteTextures(n, textures);
    }

    @Override public void glDepthFunc(int func) {
        gl.glDepthFunc(func);
    }

    @Override public void glDepthMask(boolean flag) {
        gl.glDepthMask(flag);
    }

    @Override public void glDepthRangef(float zNear, float zFar) {
        gl.glDepthRangef(zNear, zFar);
    }

    @Override public void glDepthRangex(int zNear, int zFar) {
        gl.glDepthRangex(zNear, zFar);
    }

    @Override public void glDisable(int cap) {
        gl.glDisable(cap);
    }

    @Override public void glDisableClientState(int array) {
        gl.glDisableClientState(array);
    }

    /**
     * Drawing uses GL's own matrices; the tracked copies serve only readers such as Camera3D and
     * never feed a draw.
     */
    @Override public void glDrawArrays(int mode, int first, int count) {
        gl.glDrawArrays(mode, first, count);
    }

    @Override public void glDrawElements(int mode, int count, int type, Buffer indices) {
        gl.glDrawElements(mode, count, type, indices);
    }

    @Override public void glEnable(int cap) {
        gl.glEnable(cap);
    }

    /**
     * LabelRenderer enables the vertex and texture-coordinate arrays through this call in
     * beginDrawing and disables them again in endDrawing.
     */
    @Override public void glEnableClientState(int array) {
        gl.glEnableClientState(array);
    }

    @Override public void glFinish() {
        gl.glFinish();
    }

    @Override public void glFlush() {
        gl.glFlush();
    }

    @Override public void glFogf(int pname, float param) {
        gl.glFogf(pname, param);
    }

    @Override public void glFogfv(int pname, float[] params, int offset) {
        gl.glFogfv(pname, params, offset);
    }

    @Override public void glFogfv(int pname, FloatBuffer params) {
        gl.glFogfv(pname, params);
    }

    @Override public void glFogx(int pname, int param) {
        gl.glFogx(pname, param);
    }

    @Override public void glFogxv(int pname, int[] params, int offset) {
        gl.glFogxv(pname, params, offset);
    }

    @Override public void glFogxv(int pname, IntBuffer params) {
        gl.glFogxv(pname, params);
    }

    /**
     * The mode parameter shadows the field here as well, and its value goes only to GL.
     */
    @Override public void glFrontFace(int mode) {
        gl.glFrontFace(mode);
    }

    @Override public void glFrustumx(int left, int right, int bottom, int top, int zNear, int zFar) {
        gl.glFrustumx(left, right, bottom, top, zNear, zFar);
    }

    /**
     * LabelRenderer.initialize generates its single texture name through this form.
     */
    @Override public void glGenTextures(int n, int[] textures, int offset) {
        gl.glGenTextures(n, textures, offset);
    }

    @Override public void glGenTextures(int n, IntBuffer textures) {
        gl.glGenTextures(n, textures);
    }

    /**
     * Errors come from the wrapped context, including a stack underflow from a glPopMatrix that
     * left the tracked copy unchanged.
     */
    @Override public int glGetError() {
        return gl.glGetError();
    }

    /**
     * Queries are answered by the wrapped context alone; getMatrix is the wrapper's only addition.
     */
    @Override public void glGetIntegerv(int pname, int[] params, int offset) {
        gl.glGetIntegerv(pname, params, offset);
    }

    @Override public void glGetIntegerv(int pname, IntBuffer params) {
        gl.glGetIntegerv(pname, params);
    }

    @Override public String glGetString(int name) {
        return gl.glGetString(name);
    }

    /**
     * Here the hint's mode parameter also shadows the field.
     */
    @Override public void glHint(int target, int mode) {
        gl.glHint(target, mode);
    }

    @Override public void glLightModelf(int pname, float param) {
        gl.glLightModelf(pname, param);
    }

    @Override public void glLightModelfv(int pname, float[] params, int offset) {
        gl.glLightModelfv(pname, params, offset);
    }

    @Override public void glLightModelfv(int pname, FloatBuffer params) {
        gl.glLightModelfv(pname, params);
    }

    @Override public void glLightModelx(int pname, int param) {
        gl.glLightModelx(pname, param);
    }

    @Override public void glLightModelxv(int pname, int[] params, int offset) {
        gl.glLightModelxv(pname, params, offset);
    }

    @Override public void glLightModelxv(int pname, IntBuffer params) {
        gl.glLightModelxv(pname, params);
    }

    @Override public void glLightf(int light, int pname, float param) {
        gl.glLightf(light, pname, param);
    }

    @Override public void glLightfv(int light, int pname, float[] params, int offset) {
        gl.glLightfv(light, pname, params, offset);
    }

    @Override public void glLightfv(int light, int pname, FloatBuffer params) {
        gl.glLightfv(light, pname, params);
    }

    @Override public void glLightx(int light, int pname, int param) {
        gl.glLightx(light, pname, param);
    }

    @Override public void glLightxv(int light, int pname, int[] params, int offset) {
        gl.glLightxv(light, pname, params, offset);
    }

    @Override public void glLightxv(int light, int pname, IntBuffer params) {
        gl.glLightxv(light, pname, params);
    }

    @Override public void glLineWidth(float width) {
        gl.glLineWidth(width);
    }

    @Override public void glLineWidthx(int width) {
        gl.glLineWidthx(width);
    }

    @Override public void glLoadMatrixx(int[] m, int offset) {
        gl.glLoadMatrixx(m, offset);
    }

    @Override public void glLoadMatrixx(IntBuffer m) {
        gl.glLoadMatrixx(m);
    }

    @Override public void glLogicOp(int opcode) {
        gl.glLogicOp(opcode);
    }

    @Override public void glMaterialf(int face, int pname, float param) {
        gl.glMaterialf(face, pname, param);
    }

    @Override public void glMaterialfv(int face, int pname, float[] params, int offset) {
        gl.glMaterialfv(face, pname, params, offset);
    }

    @Override public void glMaterialfv(int face, int pname, FloatBuffer params) {
        gl.glMaterialfv(face, pname, params);
    }

    @Override public void glMaterialx(int face, int pname, int param) {
        gl.glMaterialx(face, pname, param);
    }

    @Override public void glMaterialxv(int face, int pname, int[] params, int offset) {
        gl.glMaterialxv(face, pname, params, offset);
    }

    @Override public void glMaterialxv(int face, int pname, IntBuffer params) {
        gl.glMaterialxv(face, pname, params);
    }

    @Override public void glMultMatrixx(int[] m, int offset) {
        gl.glMultMatrixx(m, offset);
    }

    @Override public void glMultMatrixx(IntBuffer m) {
        gl.glMultMatrixx(m);
    }

    @Override public void glMultiTexCoord4f(int target, float s, float t, float r, float q) {
        gl.glMultiTexCoord4f(target, s, t, r, q);
    }

    @Override public void glMultiTexCoord4x(int target, int s, int t, int r, int q) {
        gl.glMultiTexCoord4x(target, s, t, r, q);
    }

    @Override public void glNormal3f(float nx, float ny, float nz) {
        gl.glNormal3f(nx, ny, nz);
    }

    @Override public void glNormal3x(int nx, int ny, int nz) {
        gl.glNormal3x(nx, ny, nz);
    }

    @Override public void glNormalPointer(int type, int stride, Buffer pointer) {
        gl.glNormalPointer(type, stride, pointer);
    }

    @Override public void glOrthox(int left, int right, int bottom, int top, int zNear, int zFar) {
        gl.glOrthox(left, right, bottom, top, zNear, zFar);
    }

    @Override public void glPixelStorei(int pname, int param) {
        gl.glPixelStorei(pname, param);
    }

    @Override public void glPointSize(float size) {
        gl.glPointSize(size);
    }

    @Override public void glPointSizex(int size) {
        gl.glPointSizex(size);
    }

    @Override public void glPolygonOffset(float factor, float units) {
        gl.glPolygonOffset(factor, units);
    }

    @Override public void glPolygonOffsetx(int factor, int units) {
        gl.glPolygonOffsetx(factor, units);
    }

    @Override public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        gl.glReadPixels(x, y, width, height, format, type, pixels);
    }

    @Override public void glRotatex(int angle, int x, int y, int z) {
        gl.glRotatex(angle, x, y, z);
    }

    @Override public void glSampleCoverage(float value, boolean invert) {
        gl.glSampleCoverage(value, invert);
    }

    @Override public void glSampleCoveragex(int value, boolean invert) {
        gl.glSampleCoveragex(value, invert);
    }

    @Override public void glScalex(int x, int y, int z) {
        gl.glScalex(x, y, z);
    }

    @Override public void glScissor(int x, int y, int width, int height) {
        gl.glScissor(x, y, width, height);
    }

    /**
     * The mode parameter shadows the field; the shading model has no effect on the tracked
     * matrices.
     */
    @Override public void glShadeModel(int mode) {
        gl.glShadeModel(mode);
    }

    @Override public void glStencilFunc(int func, int ref, int mask) {
        gl.glStencilFunc(func, ref, mask);
    }

    @Override public void glStencilMask(int mask) {
        gl.glStencilMask(mask);
    }

    @Override public void glStencilOp(int fail, int zfail, int zpass) {
        gl.glStencilOp(fail, zfail, zpass);
    }

    /**
     * LabelRenderer passes its direct texture-coordinate buffer here, and the buffer reaches GL
     * unchanged.
     */
    @Override public void glTexCoordPointer(int size, int type, int stride, Buffer pointer) {
        gl.glTexCoordPointer(size, type, stride, pointer);
    }

    @Override public void glTexEnvf(int target, int pname, float param) {
        gl.glTexEnvf(target, pname, param);
    }

    @Override public void glTexEnvfv(int target, int pname, float[] params, int offset) {
        gl.glTexEnvfv(target, pname, params, offset);
    }

    @Override public void glTexEnvfv(int target, int pname, FloatBuffer params) {
        gl.glTexEnvfv(target, pname, params);
    }

    @Override public void glTexEnvx(int target, int pname, int param) {
        gl.glTexEnvx(target, pname, param);
    }

    @Override public void glTexEnvxv(int target, int pname, int[] params, int offset) {
        gl.glTexEnvxv(target, pname, params, offset);
    }

    @Override public void glTexEnvxv(int target, int pname, IntBuffer params) {
        gl.glTexEnvxv(target, pname, params);
    }

    @Override public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
        gl.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
    }

    @Override public void glTexParameterf(int target, int pname, float param) {
        gl.glTexParameterf(target, pname, param);
    }

    @Override public void glTexParameterx(int target, int pname, int param) {
        gl.glTexParameterx(target, pname, param);
    }

    @Override public void glTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int type, Buffer pixels) {
        gl.glTexSubImage2D(target, level, xoffset, yoffset, width, height, format, type, pixels);
    }

    @Override public void glTranslatex(int x, int y, int z) {
        gl.glTranslatex(x, y, z);
    }

    /**
     * Vertex buffers pass straight through; points that Camera3D projects on the CPU use the
     * tracked matrices instead.
     */
    @Override public void glVertexPointer(int size, int type, int stride, Buffer pointer) {
        gl.glVertexPointer(size, type, stride, pointer);
    }

    /**
     * The viewport is not recorded here; Camera3D gets the window size through its own
     * setViewport.
     */
    @Override public void glViewport(int x, int y, int width, int height) {
        gl.glViewport(x, y, width, height);
    }
}
