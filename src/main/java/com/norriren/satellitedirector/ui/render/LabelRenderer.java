package com.norriren.satellitedirector.ui.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws text labels, each an icon followed by its text, from one texture: the labels are
 * added in order, painted into one bitmap and uploaded, then drawn by index at window
 * coordinates.
 */
public final class LabelRenderer {
    private static final int TEXTURE_WIDTH = 1024;

    /** One label: what it shows, its size and its place in the texture */
    private static final class Label {
        final Drawable icon;
        final String text;
        final Paint paint;
        final int width;
        final int height;
        int left;
        int top;

        Label(Drawable icon, String text, Paint paint, int width, int height) {
            this.icon = icon;
            this.text = text;
            this.paint = paint;
            this.width = width;
            this.height = height;
        }
    }

    private final ArrayList<Label> labels = new ArrayList<>();
    private final int[] texture = new int[1];
    private int textureHeight = 1;
    private final FloatBuffer vertices = floatBuffer(8);
    private final FloatBuffer texCoords = floatBuffer(8);

    public LabelRenderer() {
    }

    private static FloatBuffer floatBuffer(int size) {
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /** Creates the texture in the current GL context; labels added before are uploaded again. */
    public void initialize(GL10 gl) {
        gl.glGenTextures(1, texture, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        if (!labels.isEmpty()) {
            endAdding(gl);
        }
    }

    public void shutdown(GL10 gl) {
        gl.glDeleteTextures(1, texture, 0);
    }

    /** Starts a new set of labels; the old ones are dropped. */
    public void beginAdding() {
        labels.clear();
    }

    /** Adds the next label: its index is the number of labels added before it. */
    public void add(Drawable icon, String text, Paint paint, int minWidth, int minHeight) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int textHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
        int textWidth = (int) Math.ceil(paint.measureText(text));
        int iconWidth = icon == null ? 0 : icon.getIntrinsicWidth();
        int iconHeight = icon == null ? 0 : icon.getIntrinsicHeight();
        int width = Math.min(TEXTURE_WIDTH, Math.max(minWidth, Math.max(iconWidth, textWidth)));
        int height = Math.max(minHeight, Math.max(iconHeight, textHeight));
        labels.add(new Label(icon, text, paint, width, height));
    }

    /** Paints the labels, in rows, into one bitmap and uploads it as the texture. */
    public void endAdding(GL10 gl) {
        int left = 0;
        int top = 0;
        int rowHeight = 0;
        for (Label label : labels) {
            if (left + label.width > TEXTURE_WIDTH) {
                left = 0;
                top += rowHeight;
                rowHeight = 0;
            }
            label.left = left;
            label.top = top;
            left += label.width;
            rowHeight = Math.max(rowHeight, label.height);
        }
        textureHeight = 1;
        while (textureHeight < top + rowHeight) {
            textureHeight *= 2;
        }

        Bitmap bitmap = Bitmap.createBitmap(TEXTURE_WIDTH, textureHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Label label : labels) {
            if (label.icon != null) {
                int iconTop = label.top + (label.height - label.icon.getIntrinsicHeight()) / 2;
                label.icon.setBounds(label.left, iconTop, label.left + label.icon.getIntrinsicWidth(),
                        iconTop + label.icon.getIntrinsicHeight());
                label.icon.draw(canvas);
            }
            Paint.FontMetrics metrics = label.paint.getFontMetrics();
            float textHeight = metrics.descent - metrics.ascent;
            canvas.drawText(label.text, label.left,
                    label.top + (label.height - textHeight) / 2 - metrics.ascent, label.paint);
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }

    /** Sets a projection in window pixels, origin at the bottom left, for the draw calls. */
    public void beginDrawing(GL10 gl, float viewWidth, float viewHeight) {
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glOrthof(0.0F, viewWidth, 0.0F, viewHeight, -1.0F, 1.0F);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
    }

    /** Draws label index with its bottom left corner at window x, y. */
    public void draw(GL10 gl, float x, float y, int index) {
        Label label = labels.get(index);
        vertices.put(new float[] {x, y, x + label.width, y, x, y + label.height,
                x + label.width, y + label.height}).position(0);
        float u0 = (float) label.left / TEXTURE_WIDTH;
        float u1 = (float) (label.left + label.width) / TEXTURE_WIDTH;
        // Bitmap rows run down from the top, so the label's bottom is its larger texture row.
        float vBottom = (float) (label.top + label.height) / textureHeight;
        float vTop = (float) label.top / textureHeight;
        texCoords.put(new float[] {u0, vBottom, u1, vBottom, u0, vTop, u1, vTop}).position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** Restores the matrices and state that beginDrawing changed. */
    public void endDrawing(GL10 gl) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPopMatrix();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPopMatrix();
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_DEPTH_TEST);
    }
}
