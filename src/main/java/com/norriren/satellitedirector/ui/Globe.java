/*
 * Draws a wireframe Earth with OpenGL ES 1.x through one shared instance. Until the country data
 * arrives it shows a latitude grid with outward spokes; after that it shows country outlines at
 * one of three simplification levels, plus satellite footprints, paths and altitude markers.
 * Lon/lat pairs become sphere points (x = -cos lat cos lon, y = sin lat, z = cos lat sin lon), are
 * thinned by simplifyRing or simplifyRingWithMinimum, and are copied into direct native-order
 * float buffers that draw hands to glVertexPointer. loadCountries fills the border buffers and
 * sets the volatile loaded flag last, which switches draw from the grid to the borders. setData
 * builds the satellite buffers once, and draw shows them only after introDivisor has shrunk to 1.
 */
package com.norriren.satellitedirector.ui;

import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;

import com.norriren.satellitedirector.GeoPoint;
import com.norriren.satellitedirector.PrefsHelper;
import com.norriren.satellitedirector.SatelliteTrack;
import com.norriren.satellitedirector.borders.CountryBoundaries;
import com.norriren.satellitedirector.borders.EmptyHolder;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Singleton that draws the globe with OpenGL ES 1.x. Until loaded is set it shows a latitude grid;
 * after that it shows the country borders and, once setData has run, satellite footprints, paths
 * and markers.
 */
public final class Globe {
    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static Globe instance;
    /**
     * Footprint outlines exactly as passed to setData, indexed [satellite][zoom level][lon, lat,
     * lon, lat...]; draw takes each ring's vertex count as its length / 2.
     */
    private double[][][] zoneRings;
    /**
     * One lon/lat ring per satellite, drawn from pathBuffer in the same order.
     */
    private double[][] pathRings;
    private SatelliteTrack[] satellites;
    /**
     * Twenty-five buffers, one per zoom level, each holding every footprint ring for that level
     * back to back.
     */
    private FloatBuffer[] zoneBuffers;
    private FloatBuffer pathBuffer;
    /**
     * Per zoom level, two vertices per satellite: the surface point and the raised point at the
     * satellite's scaled altitude.
     */
    private FloatBuffer[] satelliteBuffers;
    /**
     * Set only by setData; while it is true, setData ignores new tracks until a call with null
     * tracks clears it.
     */
    private boolean ready = false;
    /**
     * Written last in loadCountries, after every border buffer is assigned; as a volatile write,
     * it makes those buffers visible to a thread that reads loaded as true.
     */
    public volatile boolean loaded = false;
    /**
     * Border colour components in the range 0..1, taken from setColor.
     */
    private float red = 1.0f, green = 1.0f, blue = 1.0f;
    private int zoomLevel;
    /**
     * When false, footprints, paths and markers are drawn fully opaque whatever the icon alpha is.
     */
    private boolean useIconAlpha;
    /**
     * Country outlines indexed [field][ring][lon, lat...], filled by loadCountries from static
     * fields.
     */
    double[][][] countryRings;

    /**
     * ringBuffer holds the grid rings as single ground vertices; ringEdgeBuffer holds the grid
     * spokes, two vertices per point.
     */
    private FloatBuffer ringBuffer, ringEdgeBuffer;
    /**
     * Number of ints used in ringRanges, two for each grid ring that kept any vertices.
     */
    private int ringIndexCount = 0;
    private float[] ringVertices = null;
    /**
     * Pairs of (first vertex index, vertex count), one pair per drawn grid ring.
     */
    private int[] ringRanges;
    private float[] ringEdgeVertices = null;
    /**
     * Total spoke vertices in ringEdgeBuffer; this counts vertices, not spokes.
     */
    private int ringEdgeCount = 0;

    /**
     * Same (first vertex, count) pair layout as ringRanges; coarseRangeCount says how many ints
     * are in use.
     */
    int[] coarseRanges;

    int levelCount;

    private Globe() {
        // RingLoader is started with this instance before the grid is built, so the grid exists by
        // the time the constructor returns and draw can show it at once.
        new RingLoader(this).start();
        buildRings();

        // Each float takes 4 bytes. GL reads vertex arrays from direct, native-order storage, and
        // position(0) rewinds after put so glVertexPointer starts at the first vertex.
        ByteBuffer b = ByteBuffer.allocateDirect(ringVertices.length * 4);
        b.order(ByteOrder.nativeOrder());
        ringBuffer = b.asFloatBuffer();
        ringBuffer.put(ringVertices);
        ringBuffer.position(0);

        b = ByteBuffer.allocateDirect(ringEdgeVertices.length * 4);
        b.order(ByteOrder.nativeOrder());
        ringEdgeBuffer = b.asFloatBuffer();
        ringEdgeBuffer.put(ringEdgeVertices);
        ringEdgeBuffer.position(0);
    }

    /**
     * The first call constructs the instance, which builds the grid buffers and starts RingLoader.
     */
    public static Globe getInstance() {
        if (instance == null)
            instance = new Globe();
        return instance;
    }

    /**
     * Loads the country outlines from the border data classes and builds their vertex buffers.
     * The finer detail levels are only built while loading has taken less than five seconds.
     */
    static void loadCountries(Globe globe) {
        // Seven groups: CountryBoundaries' declared fields, then six reads of EmptyHolder's. Each
        // field must be a static double[][] holding one ring per row.
        Field[][] groups = {
                CountryBoundaries.class.getDeclaredFields(),
                EmptyHolder.class.getDeclaredFields(),
                EmptyHolder.class.getDeclaredFields(),
                EmptyHolder.class.getDeclaredFields(),
                EmptyHolder.class.getDeclaredFields(),
                EmptyHolder.class.getDeclaredFields(),
                EmptyHolder.class.getDeclaredFields()
        };
        // These fields are stored after all group fields. Their index is then at least
        // countryCount, so they get the larger thresholds used below.
        Field[] extraFields = EmptyHolder.class.getDeclaredFields();
        int fieldCount = extraFields.length;
        for (Field[] group : groups)
            fieldCount += group.length;
        // Sized for every field, even though a failed read leaves fewer entries filled.
        globe.countryRings = new double[fieldCount][][];

        int countryCount = 0;
        for (Field[] group : groups) {
            try {
                for (Field field : group) {
                    // field.get(null) reads a static field. A non-static field or a value that is
                    // not double[][] throws, and the catch logs it and skips the rest of that
                    // group.
                    globe.countryRings[countryCount] = (double[][]) field.get(null);
                    countryCount++;
                }
            } catch (Exception e) {
                Log.e("Globe", "loading countries", e);
            }
        }

        PrefsHelper.checkpoint();
        // Extra outlines start right after the last group field read, so countryCount marks where
        // they begin.
        int extraIndex = countryCount;
        try {
            for (Field field : extraFields) {
                globe.countryRings[extraIndex] = (double[][]) field.get(null);
                extraIndex++;
            }
        } catch (Exception ignored) {
        }

        PrefsHelper.checkpoint();

        int ringCount = 0;
        int vertexCount = 0;
        // A ring of c doubles holds c/2 lon/lat points of 3 floats each, so it needs c + c/2
        // floats. For example, 10 doubles need 15 floats. That is room for every point, since
        // simplification only drops points.
        for (int a = 0; a < globe.countryRings.length; a++) {
            ringCount += globe.countryRings[a].length;
            for (int b = 0; b < globe.countryRings[a].length; b++) {
                int c = globe.countryRings[a][b].length;
                vertexCount += c + (c / 2);
            }
        }
        // The detail array is twice as large because simplifyRing writes two vertices, a spoke,
        // for each kept point.
        globe.coarseVertices = new float[vertexCount];
        globe.coarseRanges = new int[ringCount * 2];
        int coarsePos = 0;
        int coarseTotal = 0;
        globe.detailVertices = new float[vertexCount * 2];
        int linePos = 0;
        int lineTotal = 0;
        // The five-second budget is measured from here, so it also covers the coarse and spoke
        // passes below.
        long start = SystemClock.elapsedRealtime();
        // outlines after the first seven groups are simplified with larger thresholds
        for (int a = 0; a < globe.countryRings.length; a++) {
            for (int b = 0; b < globe.countryRings[a].length; b++) {
                int newPos = simplifyRingWithMinimum(globe.countryRings[a][b], globe.coarseVertices, coarsePos, a >= countryCount ? 60000 : 20000, 6, 1.0);
                // A ring below its minimum makes newPos equal coarsePos and adds no range; the
                // next ring then overwrites the same slots.
                int coordCount = (newPos - coarsePos) / 3;
                if (coordCount > 0) {
                    // For example, rings of 12 and 8 vertices give coarseRanges {0, 12, 12, 8}.
                    globe.coarseRanges[globe.coarseRangeCount++] = coarseTotal;
                    globe.coarseRanges[globe.coarseRangeCount++] = coordCount;
                    coarseTotal += coordCount;
                }
                // Spokes run from the unit sphere out to radius 10.0, and a ring needs at least 5
                // spoke vertices to be kept.
                int lineEnd = simplifyRing(globe.countryRings[a][b], globe.detailVertices, linePos, 200000, 10.0);
                int lineCount = (lineEnd - linePos) / 3;
                if (lineCount > 0) {
                    lineTotal += lineCount;
                    // Total spoke vertices; draw walks lineBuffer two vertices at a time.
                    globe.lineVertexCount = lineTotal;
                }
                linePos = lineEnd;
                coarsePos = newPos;
            }
        }

        // If the coarse and spoke passes took 5 s or more, fineVertices and fineRanges stay null
        // and draw falls back to another level.
        if (SystemClock.elapsedRealtime() - start < 5000L) {
            int finePos = 0;
            int fineTotal = 0;
            globe.fineVertices = new float[vertexCount];
            globe.fineRanges = new int[ringCount * 2];
            for (int a = 0; a < globe.countryRings.length; a++) {
                for (int b = 0; b < globe.countryRings[a].length; b++) {
                    int newPos = simplifyRingWithMinimum(globe.countryRings[a][b], globe.fineVertices, finePos, a >= countryCount ? 30000 : 5000, 5, 1.0);
                    int coordCount = (newPos - finePos) / 3;
                    if (coordCount > 0) {
                        globe.fineRanges[globe.fineRangeCount++] = fineTotal;
                        globe.fineRanges[globe.fineRangeCount++] = coordCount;
                        fineTotal += coordCount;
                    }
                    finePos = newPos;
                }
            }
            PrefsHelper.checkpoint();
        }

        // This check also counts the fine pass. If coarse took 3 s and fine took 2.5 s, the medium
        // level is skipped even though fine was built.
        if (SystemClock.elapsedRealtime() - start < 5000L) {
            int mediumPos = 0;
            int mediumTotal = 0;
            globe.mediumVertices = new float[vertexCount];
            globe.mediumRanges = new int[ringCount * 2];
            for (int a = 0; a < globe.countryRings.length; a++) {
                for (int b = 0; b < globe.countryRings[a].length; b++) {
                    int newPos = simplifyRingWithMinimum(globe.countryRings[a][b], globe.mediumVertices, mediumPos, a >= countryCount ? 1000 : 10, 5, 1.0);
                    int coordCount = (newPos - mediumPos) / 3;
                    if (coordCount > 0) {
                        globe.mediumRanges[globe.mediumRangeCount++] = mediumTotal;
                        globe.mediumRanges[globe.mediumRangeCount++] = coordCount;
                        mediumTotal += coordCount;
                    }
                    mediumPos = newPos;
                }
            }
            PrefsHelper.checkpoint();
        }

        PrefsHelper.checkpoint();
        PrefsHelper.checkpoint();

        // mediumBorders and fineBorders stay null when their passes were skipped, which is what
        // draw's switch checks.
        if (globe.mediumVertices != null) {
            ByteBuffer mb = ByteBuffer.allocateDirect(globe.mediumVertices.length * 4);
            mb.order(ByteOrder.nativeOrder());
            globe.mediumBorders = mb.asFloatBuffer();
            globe.mediumBorders.put(globe.mediumVertices);
            globe.mediumBorders.position(0);
        }
        if (globe.fineVertices != null) {
            ByteBuffer fb = ByteBuffer.allocateDirect(globe.fineVertices.length * 4);
            fb.order(ByteOrder.nativeOrder());
            globe.fineBorders = fb.asFloatBuffer();
            globe.fineBorders.put(globe.fineVertices);
            globe.fineBorders.position(0);
        }
        // The coarse and spoke buffers are built unconditionally, so draw's last fallback always
        // has data.
        ByteBuffer cb = ByteBuffer.allocateDirect(globe.coarseVertices.length * 4);
        cb.order(ByteOrder.nativeOrder());
        globe.coarseBorders = cb.asFloatBuffer();
        globe.coarseBorders.put(globe.coarseVertices);
        globe.coarseBorders.position(0);

        ByteBuffer lb = ByteBuffer.allocateDirect(globe.detailVertices.length * 4);
        lb.order(ByteOrder.nativeOrder());
        globe.lineBuffer = lb.asFloatBuffer();
        globe.lineBuffer.put(globe.detailVertices);
        globe.lineBuffer.position(0);
        // Assigned only after all buffers exist, so draw never sees loaded without the borders.
        globe.loaded = true;
    }

    /**
     * Sixteen latitude rows, each stored as a single ring of 72 doubles (36 lon/lat points).
     */
    private double[][][] ringGrid;

    private void buildRings() {
        ringGrid = new double[16][1][72];
        PrefsHelper.checkpoint();
        int ring = 0;
        int ringIndex = 0;
        // Latitudes run -80..70 and longitudes -180..170, both in steps of 10; the upper bounds
        // are excluded.
        for (int latitude = -80; latitude < 80; latitude += 10) {
            // An index outside the 72-slot ring would stop the grid at that row instead of failing
            // the constructor.
            try {
                ringIndex = 0;
                for (int longitude = -180; longitude < 180; longitude += 10) {
                    ringGrid[ring][0][ringIndex++] = longitude;
                    ringGrid[ring][0][ringIndex++] = latitude;
                }
            } catch (Exception e) {
                Log.e("Globe", "failed loading rings, ring:" + ring + " coord:" + ringIndex, e);
                break;
            }
            ring++;
        }

        PrefsHelper.checkpoint();

        // Same sizing rule as loadCountries: 72 doubles need 108 floats per row, so 1728 floats
        // for all 16 rows.
        int numRings = 0;
        int vertexCount = 0;
        for (int a = 0; a < ringGrid.length; a++) {
            numRings += ringGrid[a].length;
            for (int b = 0; b < ringGrid[a].length; b++) {
                int c = ringGrid[a][b].length;
                vertexCount += c + (c / 2);
            }
        }
        ringVertices = new float[vertexCount];
        ringRanges = new int[numRings * 2];
        int totalCoordCount = 0;
        int currentPos = 0;
        for (int a = 0; a < ringGrid.length; a++) {
            for (int b = 0; b < ringGrid[a].length; b++) {
                // Grid rings sit on a sphere of radius 0.5, and any ring with at least one kept
                // vertex gets a range. Points with a zero coordinate emit nothing, so the
                // latitude-0 row and each row's longitude-0 point produce no vertices.
                int newPos = simplifyRingWithMinimum(ringGrid[a][b], ringVertices, currentPos, 10, 1, 0.5);
                int coordCount = (newPos - currentPos) / 3;
                if (coordCount > 0) {
                    ringRanges[ringIndexCount++] = totalCoordCount;
                    ringRanges[ringIndexCount++] = coordCount;
                    totalCoordCount += coordCount;
                }
                currentPos = newPos;
            }
        }

        PrefsHelper.checkpoint();

        // Doubled because every kept point becomes a two-vertex spoke.
        vertexCount *= 2;
        ringEdgeVertices = new float[vertexCount];
        currentPos = 0;
        for (int a = 0; a < ringGrid.length; a++) {
            for (int b = 0; b < ringGrid[a].length; b++) {
                // Grid spokes run from radius 1 to 1.05.
                int newPos = simplifyRing(ringGrid[a][b], ringEdgeVertices, currentPos, 10000, 1.05);
                int coordCount = (newPos - currentPos) / 3;
                if (coordCount > 0) {
                    ringEdgeCount += coordCount;
                }
                currentPos = newPos;
            }
        }

        PrefsHelper.checkpoint();
    }

    /**
     * Alpha in the colour is ignored; draw supplies its own alpha for the borders.
     */
    public final void setColor(int color) {
        red = Color.red(color) / 255.0f;
        green = Color.green(color) / 255.0f;
        blue = Color.blue(color) / 255.0f;
    }

    /**
     * Null until their simplification passes have run.
     */
    int[] fineRanges, mediumRanges;
    /**
     * fineBorders and mediumBorders stay null when their passes were skipped; lineBuffer holds the
     * border spokes.
     */
    FloatBuffer fineBorders, mediumBorders, coarseBorders, lineBuffer;
    int lineVertexCount;
    /**
     * How many vertices at the end of each grid ring are left out in the current frame.
     */
    private int undrawnRingVertices = 36;
    /**
     * Intro progress: it starts at 40, and the intro is over once it is at or below 1.
     */
    private float introDivisor = 40.0f;
    /**
     * Stride in vertices between drawn spokes. A stride of 16 draws every eighth spoke, and even
     * strides keep each two-vertex pair aligned.
     */
    private int stepSize = 2;
    /**
     * These values match the grid buildRings generates: 16 latitude rows of 36 points, stored as
     * 72 doubles each.
     */
    final int
            loLat = -80, hiLat = 80, stepLat = 10,
            loLong = -180, hiLong = 180, stepLong = 10,
            sizeLat = 16, sizeLong = 36,
            sizeMap = 72;
    /**
     * First spoke vertex to draw. It stays even, so each segment is a full surface-to-tip pair.
     */
    private int startIndex = 2;
    /**
     * Controls footprints and paths only; the markers are drawn either way.
     */
    boolean showFootprints = true;
    int zoomIndex = 0;

    /**
     * Called once per frame. zLevel picks the footprint and marker buffers (0..24), sdLevel picks
     * the border level (0 medium, 1 fine, 2 coarse), and animStep picks the intro rate. Intro
     * progress lives in fields so it carries from one frame to the next.
     */
    public final void draw(GL10 gl, int zLevel, int sdLevel, int animStep) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // The colour buffer is cleared to black every frame before anything is drawn.
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        if (!loaded) {
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, ringBuffer);
            if (ringRanges != null) {
                gl.glColor4f(1.0f, 1.0f, 1.0f, 0.4f);
                if (undrawnRingVertices <= 0)
                    undrawnRingVertices = 36;
                gl.glColor4f(1.0f, 1.0f, 1.0f, 0.9f);
                // As undrawnRingVertices counts down from 36 to 1 and then wraps, one more vertex
                // of each ring is drawn per frame.
                for (int a = 0; a < ringIndexCount; a += 2)
                    gl.glDrawArrays(GL10.GL_LINE_STRIP, ringRanges[a], ringRanges[a + 1] - undrawnRingVertices);
            }
            undrawnRingVertices--;
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, ringEdgeBuffer);
            gl.glColor4f(1.0f, 1.0f, 1.0f, 0.6f);
            // From startIndex, one 2-vertex segment is drawn every 4 vertices, which is every
            // other grid spoke. startIndex is not advanced while the grid is shown.
            for (int a = startIndex; a < ringEdgeCount; a += 4)
                gl.glDrawArrays(GL10.GL_LINE_STRIP, a, 2);
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        } else {
            gl.glColor4f(red, green, blue, 0.95f);
            int i;
            // Case 0 breaks only when mediumBorders exists, and case 1 only when fineBorders
            // exists. A missing level therefore falls through to the next one, ending at coarse,
            // which loadCountries always builds.
            switch (sdLevel) {
                case 0:
                    if (mediumBorders != null) {
                        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mediumBorders);
                        if (mediumRanges != null) {
                            // While introDivisor > 1, only the first count/introDivisor vertices
                            // of each ring are drawn, so the outlines grow as introDivisor
                            // shrinks toward 1.
                            if (introDivisor > 1.0f) {
                                gl.glColor4f(red, green, blue, 1.0f);
                                // For example, a 120-vertex ring shows 3 vertices at introDivisor
                                // 40 and 12 at introDivisor 10.
                                for (int a = 0; a < mediumRangeCount; a += 2)
                                    gl.glDrawArrays(GL10.GL_LINE_STRIP, mediumRanges[a], (int) (mediumRanges[a + 1] / introDivisor));
                            } else {
                                for (int a = 0; a < mediumRangeCount; a += 2)
                                    gl.glDrawArrays(GL10.GL_LINE_STRIP, mediumRanges[a], mediumRanges[a + 1]);
                            }
                        }
                        if (introDivisor > 1.0f) {
                            if (animStep < 30) {
                                // Each frame keeps 9/10 of introDivisor. Starting from 40, it
                                // reaches 1 after about 35 frames. With the /100 rate it takes
                                // about 370 frames.
                                introDivisor -= introDivisor / 10.0f;
                                stepSize = 16;
                            } else if (animStep < 55) {
                                introDivisor -= introDivisor / 40.0f;
                                stepSize = 10;
                            } else {
                                introDivisor -= introDivisor / 100.0f;
                                stepSize = 6;
                            }
                            gl.glLineWidth(1.0f);
                            gl.glColor4f(red, green, blue, 0.8f);
                            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, lineBuffer);
                            // startIndex moves one spoke (2 vertices) per frame, so the spoke
                            // field empties from the front while the outlines grow.
                            if (startIndex < lineVertexCount)
                                startIndex += 2;
                            for (i = startIndex; i < lineVertexCount; i += stepSize)
                                gl.glDrawArrays(GL10.GL_LINE_STRIP, i, 2);
                        }
                        break;
                    }
                case 1:
                    if (fineBorders != null) {
                        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fineBorders);
                        if (fineRanges != null) {
                            if (introDivisor > 1.0f) {
                                gl.glColor4f(red, green, blue, 1.0f);
                                for (int a = 0; a < fineRangeCount; a += 2)
                                    gl.glDrawArrays(GL10.GL_LINE_STRIP, fineRanges[a], (int) (fineRanges[a + 1] / introDivisor));
                            } else {
                                for (int a = 0; a < fineRangeCount; a += 2)
                                    gl.glDrawArrays(GL10.GL_LINE_STRIP, fineRanges[a], fineRanges[a + 1]);
                            }
                        }
                        // Same schedule and spoke drawing as case 0, applied to the fine borders.
                        if (introDivisor > 1.0f) {
                            if (animStep < 30) {
                                introDivisor -= introDivisor / 10.0f;
                                stepSize = 16;
                            } else if (animStep < 55) {
                                introDivisor -= introDivisor / 40.0f;
                                stepSize = 10;
                            } else {
                                introDivisor -= introDivisor / 100.0f;
                                stepSize = 6;
                            }
                            gl.glLineWidth(1.0f);
                            gl.glColor4f(red, green, blue, 0.8f);
                            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, lineBuffer);
                            if (startIndex < lineVertexCount)
                                startIndex += 2;
                            for (i = startIndex; i < lineVertexCount; i += stepSize)
                                gl.glDrawArrays(GL10.GL_LINE_STRIP, i, 2);
                        }
                        break;
                    }
                case 2:
                    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, coarseBorders);
                    if (coarseRanges != null) {
                        if (introDivisor > 1.0f) {
                            gl.glColor4f(red, green, blue, 1.0f);
                            for (int a = 0; a < coarseRangeCount; a += 2)
                                gl.glDrawArrays(GL10.GL_LINE_STRIP, coarseRanges[a], (int) (coarseRanges[a + 1] / introDivisor));
                        } else {
                            for (int a = 0; a < coarseRangeCount; a += 2)
                                gl.glDrawArrays(GL10.GL_LINE_STRIP, coarseRanges[a], coarseRanges[a + 1]);
                        }
                    }
                    // Coarse uses a fixed 1/10 rate and a stride of 16 whatever animStep is.
                    if (introDivisor > 1.0f) {
                        introDivisor -= introDivisor / 10.0f;
                        gl.glLineWidth(1.0f);
                        gl.glColor4f(red, green, blue, 0.8f);
                        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, lineBuffer);
                        if (startIndex < lineVertexCount)
                            startIndex += 2;
                        for (i = startIndex; i < lineVertexCount; i += 16)
                            gl.glDrawArrays(GL10.GL_LINE_STRIP, i, 2);
                    }
            }
            // Footprints, paths and markers appear only after the intro has finished
            // (introDivisor at or below 1) and setData has built the buffers.
            if (ready && (introDivisor <= 1.0f)) {
                if (showFootprints) {
                    // zLevel must lie in 0..24, the levels setData built.
                    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, zoneBuffers[zLevel]);
                    int offset = 0;
                    // Each footprint's vertices follow the previous one in the buffer, so offset
                    // accumulates vc. satellites[i] supplies the colour, so there must be at least
                    // as many tracks as footprints.
                    for (i = 0; i < zoneRings.length; i++) {
                        MarkerIcon icon = satellites[i].getMarkerIcon();
                        gl.glColor4f(icon.red, icon.green, icon.blue, useIconAlpha ? icon.alpha : 1.0f);
                        int vc = zoneRings[i][zLevel].length / 2;
                        gl.glDrawArrays(GL10.GL_LINE_STRIP, offset, vc);
                        offset += vc;
                    }
                    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, pathBuffer);
                    offset = 0;
                    // Paths use the same back-to-back layout, with one ring per satellite.
                    for (i = 0; i < pathRings.length; i++) {
                        MarkerIcon icon = satellites[i].getMarkerIcon();
                        gl.glColor4f(icon.red, icon.green, icon.blue, useIconAlpha ? icon.alpha : 1.0f);
                        int vc = pathRings[i].length / 2;
                        gl.glDrawArrays(GL10.GL_LINE_STRIP, offset, vc);
                        offset += vc;
                    }
                }
                // Each satellite has two vertices, so its segment starts at 2·i.
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, satelliteBuffers[zLevel]);
                int offset = 0;
                for (i = 0; i < satellites.length; i++) {
                    MarkerIcon icon = satellites[i].getMarkerIcon();
                    gl.glColor4f(icon.red, icon.green, icon.blue, useIconAlpha ? icon.alpha : 1.0f);
                    gl.glDrawArrays(GL10.GL_LINE_STRIP, offset, 2);
                    offset += 2;
                }
            }
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        }
    }

    /**
     * Restarts the intro from introDivisor = 40 with spokes from index 2. When false, it jumps to
     * the final state.
     */
    public final void setAnimating(boolean animating) {
        // Turning animation off leaves startIndex where it was.
        if (animating) {
            introDivisor = 40.0f;
            startIndex = 2;
        } else
            introDivisor = 1.0f;
    }

    /**
     * Builds the footprint, path and marker buffers once. While ready is true, a later call with
     * non-null tracks only updates zoomLevel and levelCount, so new data needs a call with null
     * tracks first.
     */
    public final synchronized void setData(SatelliteTrack[] satelliteTracks,
                                           double[][][] footprintRings,
                                           double[][] paths,
                                           int zoomLevel,
                                           double[] altitudeRatios) {
        this.zoomLevel = zoomLevel;
        // Matches the 25 per-level buffers built below.
        levelCount = 25;
        if (satelliteTracks == null)
            ready = false;

        else if (!ready) {
            zoomIndex = zoomLevel;

            // buffered FootPrint zones
            zoneRings = footprintRings;
            zoneBuffers = new FloatBuffer[25];
            float[] tmpBuffer;
            // One buffer per zoom level, 0..24. footprintRings[i] must have at least 25 levels,
            // and altitudeRatios needs one entry per footprint and per path.
            for (int level = 0; level < 25; level++) {
                int offset = 0;
                int nVertices = 0;

                // count vertices
                for (int index = 0; index < footprintRings.length; index++) {
                    // Ring length in doubles, counted per footprint at this zoom level.
                    int vertexCount = footprintRings[index][level].length;
                    nVertices += vertexCount + (vertexCount / 2);
                }

                tmpBuffer = new float[nVertices];

                // fill buffer values
                for (int index = 0; index < footprintRings.length; index++)
                    offset = putRingVertices(footprintRings[index][level], tmpBuffer, offset, level, altitudeRatios[index]);

                ByteBuffer zoneBuff = ByteBuffer.allocateDirect(tmpBuffer.length * 4);
                zoneBuff.order(ByteOrder.nativeOrder());
                zoneBuffers[level] = zoneBuff.asFloatBuffer();
                zoneBuffers[level].put(tmpBuffer);
                zoneBuffers[level].position(0);
            }

            // buffered paths
            pathRings = paths;
            int nVertices = 0;

            // count vertices
            for (int index = 0; index < paths.length; index++) {
                int vCount = paths[index].length;
                nVertices += vCount + (vCount / 2);
            }

            tmpBuffer = new float[nVertices];
            int offset = 0;

            // fill buffer values
            for (int index = 0; index < paths.length; index++)
                offset = putRingVertices(paths[index], tmpBuffer, offset, 25.0f, altitudeRatios[index]);

            ByteBuffer zoneBuff = ByteBuffer.allocateDirect(tmpBuffer.length * 4);
            zoneBuff.order(ByteOrder.nativeOrder());
            pathBuffer = zoneBuff.asFloatBuffer();
            pathBuffer.put(tmpBuffer);
            pathBuffer.position(0);

            // buffered Satellites
            satellites = satelliteTracks;
            satelliteBuffers = new FloatBuffer[25];

            for (int level = 0; level < 25; level++) {
                float[] verts = new float[satelliteTracks.length * 6];
                int vi = 0;
                for (int i = 0; i < satelliteTracks.length; i++) {
                    // The first vertex of each marker lies on the unit sphere below the satellite.
                    double longit = satelliteTracks[i].getLongitude() * Math.PI / 180.0;
                    double latit = satelliteTracks[i].getLatitude() * Math.PI / 180.0;
                    verts[vi++] = (float) (-1.0 * Math.cos(latit) * Math.cos(longit));
                    verts[vi++] = (float) (1.0 * Math.sin(latit));
                    verts[vi++] = (float) (1.0 * Math.cos(latit) * Math.sin(longit));

                    // For example, 400000 m gives 0.0627. At level 25 the factor is 1, so the
                    // radius is 1.0627; at level 0 the factor is 1.05, so the radius is about
                    // 1.116.
                    double distanceFromGround = satelliteTracks[i].getAltitudeMeters() / 6378000.0;
                    double radius = (1.0 + distanceFromGround) * (1.0f + (float) (25 - level) / 500.0f);
                    // Below 1 m both vertices coincide, giving a zero-length marker.
                    if (satelliteTracks[i].getAltitudeMeters() < 1.0)
                        radius = 1.0;
                    verts[vi++] = (float) (-radius * Math.cos(latit) * Math.cos(longit));
                    verts[vi++] = (float) (radius * Math.sin(latit));
                    verts[vi++] = (float) (radius * Math.cos(latit) * Math.sin(longit));
                }
                ByteBuffer sb = ByteBuffer.allocateDirect(verts.length * 4);
                sb.order(ByteOrder.nativeOrder());
                satelliteBuffers[level] = sb.asFloatBuffer();
                satelliteBuffers[level].put(verts);
                satelliteBuffers[level].position(0);
            }
            ready = true;
        }
    }

    /**
     * Writes 3 floats per lon/lat pair at radius 1 + ratio·level/25 and returns the next free
     * index. For example, ratio 0.1 at level 10 gives radius 1.04. The ring must hold an even
     * number of doubles.
     */
    private static int putRingVertices(double[] ring, float[] vertices, int offset, float level, double distanceFromGround) {
        double radius = 1.0 + ((distanceFromGround * level) / 25);
        for (int i = 0; i < ring.length; i += 2) {
            double lng = ring[i] * Math.PI / 180.0;
            double lat = ring[i + 1] * Math.PI / 180.0;
            vertices[offset++] = (float) (-radius * Math.cos(lat) * Math.cos(lng));
            vertices[offset++] = (float) (radius * Math.sin(lat));
            vertices[offset++] = (float) (radius * Math.cos(lat) * Math.sin(lng));
        }
        return offset;
    }

    /**
     * Thins a ring and writes two vertices per kept point, from the unit sphere out to radius. It
     * returns the new write position, or offset when fewer than 5 vertices were written.
     */
    private static int simplifyRing(double[] verts, float[] vertices, int offset, int threshold, double radius) {
        int nv = verts.length;
        GeoPoint last = new GeoPoint();
        GeoPoint curr = new GeoPoint();
        GeoPoint next = new GeoPoint();
        int currentPos = offset;
        // A window of last, curr and next slides along the points, starting from zero points. Each
        // step emits last, so the real points begin on the third step.
        for (int i = 0; i < nv - 1; i += 2) {
            last.longitude = curr.longitude;
            last.latitude = curr.latitude;
            curr.longitude = next.longitude;
            curr.latitude = next.latitude;
            next.longitude = verts[i];
            next.latitude = verts[i + 1];
            currentPos = putSpokeVertices(last, currentPos, vertices, radius);
            // While GeoPoint.isWithinRange accepts the triple, curr is dropped and replaced by
            // next, and the next point is read without emitting anything. Reaching the end of the
            // ring stops the loop.
            while (GeoPoint.isWithinRange(last, curr, next, threshold)) {
                curr.longitude = next.longitude;
                curr.latitude = next.latitude;
                i += 2;
                if (i < (nv - 1)) {
                    next.longitude = verts[i];
                    next.latitude = verts[i + 1];
                } else {
                    break;
                }
            }
        }
        // The last two window points are never emitted inside the loop, so they are written here.
        currentPos = putSpokeVertices(curr, currentPos, vertices, radius);
        currentPos = putSpokeVertices(next, currentPos, vertices, radius);
        // Five vertices means fewer than 3 kept points at 2 vertices each. Returning offset lets
        // the next ring overwrite what was written.
        if (((currentPos - offset) / 3) < 5)
            return offset;
        return currentPos;
    }

    /**
     * Same window as simplifyRing, but each kept point is one vertex at the given radius. A ring
     * with fewer than maxUnconditional vertices is dropped by returning offset.
     */
    static int simplifyRingWithMinimum(double[] verts, float[] vertices, int offset, int threshold, int maxUnconditional, double radius) {
        int nv = verts.length;
        GeoPoint last = new GeoPoint();
        GeoPoint curr = new GeoPoint();
        GeoPoint next = new GeoPoint();
        int currentPos = offset;
        for (int i = 0; i < nv - 1; i += 2) {
            last.longitude = curr.longitude;
            last.latitude = curr.latitude;
            curr.longitude = next.longitude;
            curr.latitude = next.latitude;
            next.longitude = verts[i];
            next.latitude = verts[i + 1];
            currentPos = putGroundVertices(last, currentPos, vertices, radius);
            // A threshold of 0 or less skips the dropping, so every point is kept.
            if (threshold > 0)
                while (GeoPoint.isWithinRange(last, curr, next, threshold)) {
                    curr.longitude = next.longitude;
                    curr.latitude = next.latitude;
                    i += 2;
                    if (i < (nv - 1)) {
                        next.longitude = verts[i];
                        next.latitude = verts[i + 1];
                    } else
                        break;
                }
        }
        currentPos = putGroundVertices(curr, currentPos, vertices, radius);
        currentPos = putGroundVertices(next, currentPos, vertices, radius);
        if (((currentPos - offset) / 3) < maxUnconditional)
            return offset;
        return currentPos;
    }

    /**
     * Writes one spoke as two vertices, from radius 1 to the given radius, along the point's
     * direction.
     */
    private static int putSpokeVertices(GeoPoint geoPoint, int offset, float[] vertices, double radius) {
        // A point with either coordinate exactly 0 is skipped. This also covers the zero points
        // that fill the window at the start.
        if ((geoPoint.longitude != 0.0) && (geoPoint.latitude != 0.0)) {
            double lng = geoPoint.longitude * (Math.PI / 180.0);
            double lat = geoPoint.latitude * (Math.PI / 180.0);
            vertices[offset++] = (float) (-1.0 * Math.cos(lat) * Math.cos(lng));
            vertices[offset++] = (float) (1.0 * Math.sin(lat));
            vertices[offset++] = (float) (1.0 * Math.cos(lat) * Math.sin(lng));
            vertices[offset++] = (float) (-radius * Math.cos(lat) * Math.cos(lng));
            vertices[offset++] = (float) (radius * Math.sin(lat));
            vertices[offset++] = (float) (radius * Math.cos(lat) * Math.sin(lng));
        }
        return offset;
    }

    /**
     * Writes a single vertex at the given radius, skipping points with a zero coordinate in the
     * same way as putSpokeVertices.
     */
    private static int putGroundVertices(GeoPoint geoPoint, int offset, float[] vertices, double radius) {
        if ((geoPoint.longitude != 0.0) && (geoPoint.latitude != 0.0)) {
            double lng = geoPoint.longitude * (Math.PI / 180.0);
            double lat = geoPoint.latitude * (Math.PI / 180.0);
            vertices[offset++] = (float) (-radius * Math.cos(lat) * Math.cos(lng));
            vertices[offset++] = (float) (radius * Math.sin(lat));
            vertices[offset++] = (float) (radius * Math.cos(lat) * Math.sin(lng));
        }
        return offset;
    }

    /**
     * Ints in use in fineRanges, mediumRanges and coarseRanges, two per kept ring.
     */
    int fineRangeCount = 0, mediumRangeCount = 0, coarseRangeCount = 0;
    /**
     * These staging arrays stay referenced after loadCountries copies them into buffers.
     */
    float[] fineVertices = null, mediumVertices = null, coarseVertices = null;
    float[] detailVertices = null;
    private float[] tmpVertices = null;
    private int tmpVertexCount = 0;
}
