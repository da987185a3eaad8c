/*
 * Draws a turning globe with satellite labels through OpenGL ES 1.0 and lets a tap pick one label.
 * Callers feed it: setSatellites turns latitude, longitude and altitude into 3D points and label
 * texts, rotate and fling change the view angles and speeds, and setFogColor prepares a fog colour
 * buffer. The GL thread then, in onDrawFrame, applies the view, draws the globe, builds label
 * entries when flagged, projects each point to window coordinates for drawing and picking, and
 * advances the angles. A measured frame rate sets a detail level from 0 to 2 that is passed to the
 * globe.
 */
package com.norriren.satellitedirector.ui;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.SystemClock;

import com.norriren.satellitedirector.SatelliteTrack;
import com.norriren.satellitedirector.ui.render.Camera3D;
import com.norriren.satellitedirector.ui.render.LabelRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * One instance is kept; flags such as labelsDirty, fogDirty and touchPending are set by callers
 * and acted on in the next onDrawFrame.
 */
public final class GlRenderer implements GLSurfaceView.Renderer {
    public static final float[] BACKGROUND_COLOR = {0.0F, 0.0F, 0.0F, 0.1F};
    private static GlRenderer instance;
    /**
     * Touch point in window pixels with y counted up from the bottom, set by the touch controller
     * for the next frame's pick.
     */
    float touchX;
    float touchY;
    Drawable icon;
    int iconHalfWidth;
    String[] labels;
    /**
     * One model-space point per labelled track, indexed like labels and shifts.
     */
    float[][] positions;
    boolean selecting;
    int selectedIndex;
    /**
     * Per-label vertical offset, in half icon widths, for labels stacked at one spot; the first
     * label at a spot keeps 0.
     */
    int[] shifts;
    /**
     * True when fewer than 15 labels are shown; only then are stacking keys and shifts used.
     */
    boolean shiftedLabels;
    /**
     * Set when new label texts wait to be turned into renderer entries; labelsReady then says a
     * built set can be drawn.
     */
    boolean labelsDirty;
    boolean labelsReady;
    /**
     * A touch waits to be resolved; while it stays set with selecting true, only the selected
     * label is drawn.
     */
    boolean touchPending;
    int pulseLevel = 0;
    Paint labelPaint;
    private Camera3D camera = new Camera3D();
    private Globe globe;
    private LabelRenderer labelRenderer;
    private float yawAngle = 0.0F;
    private float pitchAngle = 0.0F;
    private float yawSpeed = 0.1F;
    private float pitchSpeed = 0.0F;
    private float zoom = 1.0F;
    private boolean pitchFixed = false;
    private int viewWidth;
    private int viewHeight;
    // Scratch buffer: [0..3] model point, [4..6] projected window coordinates.
    private float[] point = new float[8];
    private FloatBuffer fogBuffer;
    private float[] fogColor;
    private boolean fogDirty;
    /**
     * Ranges over 0, 1 and 2; set from fps by rotate, fling and the once-per-second check, and
     * passed to the globe on every draw.
     */
    private int detailLevel = 0;
    /**
     * Frames per second from the last measured interval; 60 until the first measurement.
     */
    private int fps = 60;
    private long lastFpsTime;
    private int frameCount;
    /**
     * Indexes fogModes; 2 picks linear fog, which uses the start 2 and end 3 set in
     * onSurfaceCreated.
     */
    private int fogModeIndex = 2;
    private int lineWidth = 2;

    private int[] fogModes = {GL10.GL_EXP, GL10.GL_EXP2, GL10.GL_LINEAR};

    private GlRenderer(float density){
        // Shares the array with BACKGROUND_COLOR.
        fogColor = BACKGROUND_COLOR;
        fogDirty = false;
        labelPaint = new Paint();
        lineWidth = 1;
        // glFogfv reads the colour from a direct float buffer in native byte order.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(fogColor.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        fogBuffer = byteBuf.asFloatBuffer();
        fogBuffer.put(fogColor);
        fogBuffer.position(0);
        globe = Globe.getInstance();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.WHITE);
        // Text is 12 scaled pixels tall, e.g. 24 px at density 2.
        labelPaint.setTextSize(12 * density);
        labelPaint.setFakeBoldText(true);
    }

    /**
     * Only the first call creates the renderer, so the density of any later call is ignored.
     */
    public static GlRenderer getInstance(float density) {
        if(instance == null){
            instance = new GlRenderer(density);
        }
        return instance;
    }

    public final void clearSelection() {
        selecting = false;
        touchPending = false;
    }

    /**
     * Drag deltas in pixels turn the view by 0.1 degree per pixel divided by zoom, so a 100 px
     * drag at zoom 2 turns 5 degrees; pitch is clamped to -90..90 and any fling spin stops.
     */
    public final void rotate(float turnX, float turnY) {
        yawAngle += 0.1F / zoom * turnX;
        pitchAngle += 0.1F / zoom * turnY;

        if(pitchAngle > 90.0F) {
            pitchAngle = 90.0F;
        }

        if(pitchAngle < -90.0F) {
            pitchAngle = -90.0F;
        }

        yawSpeed = 0.0F;
        pitchSpeed = 0.0F;
        // Detail follows the last measured frame rate: below 30 gives 2, 30 to 39 gives 1,
        // otherwise 0.
        if(fps < 30) {
            detailLevel = 2;
        } else if(fps < 40) {
            detailLevel = 1;
        } else {
            detailLevel = 0;
        }
    }

    public final void setGlobeColor(int color) {
        globe.setColor(color);
    }

    /**
     * Transparent mode stores a third of each channel, e.g. red 255 becomes 0.333; otherwise the
     * fog turns black. The alpha entry is left as it is.
     */
    public final void setFogColor(int color, boolean transparent) {
        if(transparent) {
            fogColor[0] = Color.red(color) / 255.0F / 3.0F;
            fogColor[1] = Color.green(color) / 255.0F / 3.0F;
            fogColor[2] = Color.blue(color) / 255.0F / 3.0F;
        } else {
            fogColor[0] = 0.0F;
            fogColor[1] = 0.0F;
            fogColor[2] = 0.0F;
        }

        // A fresh buffer holds the new colour, and fogDirty makes the next frame send it to GL
        // from the render thread, where the GL context is current.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(fogColor.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        fogBuffer = byteBuf.asFloatBuffer();
        fogBuffer.put(fogColor);
        fogBuffer.position(0);
        fogDirty = true;
    }

    public final void setAnimating(boolean animating) {
        globe.setAnimating(animating);
    }

    /**
     * When rebuildLabels is false, the arrays from the last call are overwritten in place and labels
     * are kept, so maxLabels must not exceed their length.
     */
    public final synchronized void setSatellites(boolean rebuildLabels, SatelliteTrack[] tracks, double[][][] footprints, double[][] paths, double[] altitudeRatios, int zoomLevel, int labelMax, Drawable iconDrawable) {
        // iconDrawable must not be null, since its width is read here; half of it shifts labels
        // left and spaces stacked ones.
        globe.setData(tracks, footprints, paths, zoomLevel, altitudeRatios);
        icon = iconDrawable;
        iconHalfWidth = iconDrawable.getIntrinsicWidth() / 2;
        if(tracks != null) {
            int maxLabels = Math.min(labelMax, tracks.length);
            // Without arrays from an earlier call, a rebuild is forced whatever the caller passed.
            if(positions == null) {
                rebuildLabels = true;
            }

            // Counts labels per position key within this call only.
            HashMap<String, Integer> positionMap = new HashMap<>();
            String[] newLabels = null;
            if(rebuildLabels) {
                positions = new float[maxLabels][3];
                shifts = new int[maxLabels];
                newLabels = new String[maxLabels];
                // A selection beyond the new label count is dropped so later frames don't index
                // past the new arrays.
                if(selectedIndex >= maxLabels) {
                    clearSelection();
                }
            }

            shiftedLabels = maxLabels < 15;
            String key = "";

            for(int i = 0; i < maxLabels; ++i) {
                // Spherical to Cartesian: the radius is 1 plus altitude divided by 6378000, so
                // 637800 m gives 1.1; latitude 0, longitude 0 maps to (-r, 0, 0) and latitude 90
                // to (0, r, 0).
                double longRad = tracks[i].getLongitude() * Math.PI / 180.0D;
                double latRad = tracks[i].getLatitude() * Math.PI / 180.0D;
                float altBase = (float)(1.0D + tracks[i].getAltitudeMeters() / 6378000.0D);
                double x = (-altBase) * Math.cos(latRad) * Math.cos(longRad);
                double y = altBase * Math.sin(latRad);
                double z = altBase * Math.cos(latRad) * Math.sin(longRad);
                positions[i][0] = (float) x;
                positions[i][1] = (float) y;
                positions[i][2] = (float) z;
                if(rebuildLabels) {
                    // Labels at the same spot are stacked by counting them per position key.
                    if(shiftedLabels) {
                        // The key uses whole degrees and whole thousands of altitude units, so
                        // only near neighbours share a key.
                        key = (int) tracks[i].getLatitude() + "," + (int) tracks[i].getLongitude() + "," + (int)(tracks[i].getAltitudeMeters()/1000.0D);
                    }

                    // Trace: the first track at a key keeps shift 0 and stores count 1; the second
                    // reads 1, stores 2 and gets shift 2; a third gets 3.
                    if(shiftedLabels && positionMap.containsKey(key)) {
                        int count = positionMap.get(key);
                        newLabels[i] = "   " + tracks[i].getName();
                        if(shiftedLabels) {
                            ++count;
                            positionMap.put(key, count);
                        }

                        shifts[i] = count;
                    } else {
                        newLabels[i] = "   " + tracks[i].getName();
                        if(shiftedLabels) {
                            positionMap.put(key, 1);
                        }
                    }
                }
            }

            // Only a rebuild swaps in new texts and asks the next frame to rebuild label entries;
            // otherwise only positions were refreshed.
            if(rebuildLabels) {
                labels = newLabels;
                labelsDirty = true;
            }
        } else if(rebuildLabels) {
            labelsReady = false;
        }
    }

    public final int getSelectedIndex() {
        // -1 when nothing is selected.
        return selecting? selectedIndex : -1;
    }

    public final void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * Speeds are degrees added each frame; the vertical speed is taken only when pitchFixed is
     * true, otherwise the current pitch speed stays.
     */
    public final void fling(float xSpeed, float ySpeed) {
        this.yawSpeed = xSpeed;
        if(pitchFixed) {
            pitchSpeed = ySpeed;
        }

        // Detail only rises here: below 30 fps gives 2, below 55 raises 0 to 1, and a higher level
        // is kept.
        if(fps < 30) {
            detailLevel = 2;
        } else if(fps < 55 && detailLevel <= 0) {
            detailLevel = 1;
        }
    }

    public final void setShowFootprints(boolean showFootprints) {
        globe.showFootprints = showFootprints;
    }

    public final boolean setLayerIndex(int index) {
        globe.zoomIndex = index;
        return globe.loaded;
    }

    public final void setPitchFixed(boolean pitchFixed) {
        this.pitchFixed = pitchFixed;
    }

    public final boolean setPulseLevel(int level) {
        pulseLevel = level;
        return globe.loaded;
    }

    @Override
    public final synchronized void onDrawFrame(GL10 gl10) {
        // The view is rebuilt each frame: moved back 3 units, scaled by zoom, tilted about x, then
        // turned about y, so yaw spins the globe about its own axis before the tilt.
        gl10.glMatrixMode(GL10.GL_MODELVIEW);
        gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl10.glLoadIdentity();
        gl10.glTranslatef(0.0F, 0.0F, -3.0F);
        gl10.glScalef(zoom, zoom, zoom);
        gl10.glRotatef(pitchAngle, 1.0F, 0.0F, 0.0F);
        gl10.glRotatef(yawAngle, 0.0F, 1.0F, 0.0F);
        // A fog colour from setFogColor is applied here, on the GL thread.
        if(fogDirty) {
            gl10.glFogfv(GL10.GL_FOG_COLOR, this.fogBuffer);
            fogDirty = false;
        }

        gl10.glLineWidth(lineWidth);
        globe.draw(gl10, pulseLevel, detailLevel, fps);
        // New texts become renderer entries here because endAdding needs the GL context; each gets
        // the icon and an upper-cased name padded with nine spaces, added in labels order, and
        // draw later refers to them by that index.
        if(labelsDirty) {
            Drawable iconDrawable = icon;
            labelRenderer.beginAdding();

            for(int it = 0; it < labels.length; ++it) {
                String label = labels[it].toUpperCase();
                labelRenderer.add(iconDrawable, "         " + label, labelPaint, 0, 0);
            }

            labelRenderer.endAdding(gl10);
            labelsDirty = false;
            labelsReady = true;
        }

        if(labelsReady) {
            // Captures the modelview just set, so projected points line up with the drawn globe.
            camera.captureModelView(gl10);
            labelRenderer.beginDrawing(gl10, viewWidth, viewHeight);
            // A touch sets touchPending, and the next frame picks the nearest projected label.
            if(touchPending && !selecting) {
                // Pick the visible label nearest to the touch point.
                float minDistance = Float.MAX_VALUE;

                for(int i = 0; i < labels.length; ++i) {
                    point[0] = positions[i][0];
                    point[1] = positions[i][1];
                    point[2] = positions[i][2];
                    point[3] = 1.0F;
                    camera.project(point, point);
                    float x = point[4];
                    float y = point[5];
                    float z = point[6];
                    // Only points with window depth below 0.96 take part in picking.
                    if(z < 0.96D) {
                        float d = touchY - y;
                        float d2 = touchX - x;
                        float distance = (float)Math.sqrt(d * d + d2 * d2);
                        if(distance < minDistance) {
                            selectedIndex = i;
                            minDistance = distance;
                        }
                    }
                }

                // A pick counts only within 200 pixels, e.g. a nearest label 150 px away is
                // selected; otherwise the touch is dropped.
                if(minDistance < 200.0F) {
                    selecting = true;
                } else {
                    clearSelection();
                }
            }

            // While the touch stays pending and a selection exists, only the selected label is
            // drawn, with the same 0.96 depth limit as picking; clearSelection brings back all
            // labels.
            if(touchPending && selecting) {
                point[0] = positions[selectedIndex][0];
                point[1] = positions[selectedIndex][1];
                point[2] = positions[selectedIndex][2];
                point[3] = 1.0F;
                camera.project(point, point);
                float x = point[4];
                float y = point[5];
                if(point[6] < 0.96D) {
                    float shiftedY = y;
                    if(shiftedLabels) {
                        // Stacked labels move down by shift times half the icon width, e.g. shift
                        // 2 with a 16 px half width moves 32 px.
                        shiftedY = y - shifts[selectedIndex] * iconHalfWidth;
                    }

                    labelRenderer.draw(gl10, x - iconHalfWidth, shiftedY, selectedIndex);
                }
            } else {
                // Without a selection, each label whose depth is below 0.95 is drawn, shifted left
                // by half the icon width.
                for(int i = 0; i < labels.length; ++i) {
                    point[0] = positions[i][0];
                    point[1] = positions[i][1];
                    point[2] = positions[i][2];
                    point[3] = 1.0F;
                    camera.project(point, point);
                    float x = point[4];
                    float y = point[5];
                    float z = point[6];
                    if(z < 0.95D) {
                        if(shiftedLabels) {
                            y -= shifts[i] * iconHalfWidth;
                        }

                        labelRenderer.draw(gl10, x - iconHalfWidth, y, i);
                    }
                }
            }

            labelRenderer.endDrawing(gl10);
        }

        // Fling speeds keep turning the view by a fixed step per frame.
        pitchAngle += pitchSpeed;
        yawAngle += yawSpeed;
        ++frameCount;
        long now = SystemClock.elapsedRealtime();
        // After more than a second, fps is frames divided by whole elapsed seconds, e.g. 58 frames
        // over 1500 ms gives 58; a view with no spin resets detail to 0.
        if(now - lastFpsTime > 1000L) {
            fps = (int)(frameCount / ((now - lastFpsTime) / 1000L));
            if(pitchSpeed == 0.0F && yawSpeed == 0.0F){
                detailLevel = 0;
            }else if(fps < 30){
                detailLevel = 2;
            }else if(fps < 55 && detailLevel <= 0) {
                detailLevel = 1;
            }

            lastFpsTime = now;
            frameCount = 0;
        }

    }

    @Override
    public final void onSurfaceChanged(GL10 gl10, int width, int height) {
        // A zero height would make the aspect ratio infinite, so it is raised to 1.
        if(height == 0) {
            height = 1;
        }

        viewWidth = width;
        viewHeight = height;
        gl10.glViewport(0, 0, width, height);
        gl10.glMatrixMode(GL10.GL_PROJECTION);
        gl10.glLoadIdentity();
        // The camera gets the same viewport and, after gluPerspective, the projection matrix, so
        // its project calls match GL's own transform.
        camera.setViewport(width, height);
        GLU.gluPerspective(gl10, 45.0F, (float)width / (float)height, 0.1F, 100.0F);
        gl10.glMatrixMode(GL10.GL_MODELVIEW);
        gl10.glLoadIdentity();
        camera.captureProjection(gl10);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        gl10.glEnable(GL10.GL_BLEND);
        gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        if(lineWidth > 1) {
            gl10.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_DONT_CARE);
            gl10.glEnable(GL10.GL_LINE_SMOOTH);
        }

        gl10.glEnable(GL10.GL_DIFFUSE);
        gl10.glShadeModel(GL10.GL_SMOOTH);
        gl10.glClearColor(0.0F, 0.0F, 0.0F, 0.2F);
        gl10.glClearDepthf(1.0F);
        gl10.glEnable(GL10.GL_DEPTH_TEST);
        gl10.glDepthFunc(GL10.GL_LEQUAL);
        // Fog settings are fixed here except the colour, which setFogColor can change later.
        gl10.glFogf(GL10.GL_FOG_MODE, fogModes[fogModeIndex]);
        gl10.glFogfv(GL10.GL_FOG_COLOR, fogBuffer);
        gl10.glFogf(GL10.GL_FOG_DENSITY, 1.0F);
        gl10.glHint(GL10.GL_FOG_HINT, GL10.GL_DONT_CARE);
        gl10.glFogf(GL10.GL_FOG_START, 2.0F);
        gl10.glFogf(GL10.GL_FOG_END, 3.0F);
        gl10.glEnable(GL10.GL_FOG);
        gl10.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl10.glLineWidth(lineWidth);
        // On a recreated surface the existing label renderer is shut down and reused; the first
        // call creates it, and either way it is then initialized with the current context.
        if(labelRenderer != null) {
            labelRenderer.shutdown(gl10);
        } else {
            labelRenderer = new LabelRenderer();
        }

        labelRenderer.initialize(gl10);
    }
}
