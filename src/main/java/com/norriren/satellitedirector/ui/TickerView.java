/*
 * A view that scrolls rows of boolean pixels over a translucent black background. With no
 * satellite selected it draws the message from setText, then, unless mode is 2, satellite labels
 * separated by spacer rows. With a satellite selected it draws only that satellite's future label.
 * advance() decrements the scroll offset and redraws. onMeasure gets the start offset,
 * scrollLimit, from the renderer, the setters reset to it, and onDraw rewinds to it when no row is
 * drawn.
 */
package com.norriren.satellitedirector.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.norriren.satellitedirector.SatelliteTrack;
import com.norriren.satellitedirector.ui.ticker.PathRenderer;

public class TickerView extends View {
    
    public int height;
    
    public int width;

    /**
     * Message rows from PathRenderer.parsePixels, each passed whole to drawPixels; while this is
     * null, onDraw draws nothing.
     */
    boolean[][][] pixels;

    /**
     * Scroll position handed to the renderer; it starts at scrollLimit and is decremented by
     * advance().
     */
    int scrollOffset = 0;
    int scrollLimit;
    /**
     * When this is 2, satellite rows are skipped and only the message is drawn.
     */
    int mode;

    /**
     * Passed to computeScrollLimit; nothing in this class changes it from -1.
     */
    int spacing = -1;
    
    private PathRenderer renderer = new PathRenderer();

    private float density;
    
    Handler handler;

    /**
     * Index into satellites of the track whose future label is shown; a negative value shows the
     * message and all labels instead.
     */
    int selectedIndex = -1;
    
    /**
     * #BB000000 is black with alpha 0xBB, about 73% opaque; it is applied in onMeasure.
     */
    public static final int backgroundColor = Color.parseColor("#BB000000");

    public TickerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;

        handler = new Handler();
    }
    
    SatelliteTrack[] satellites;
    
    public final void advance() {
        scrollOffset--;
        invalidate();
    }

    public final void selectSatellite(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // The selected label starts halfway through the scroll range rather than at its beginning.
        this.scrollOffset = scrollLimit / 2;
    }
    
    public final void setText(final int mode, final String text) {
        this.mode = mode;

        pixels = PathRenderer.parsePixels(text);

        // The scroll restarts so the new text enters from the beginning.
        scrollOffset = scrollLimit;
    }

    public final void setSatellites(final SatelliteTrack[] satellites) {
        this.satellites = satellites;

        // reset other display data
        scrollOffset = scrollLimit;
    }
    
    private static int measureSize(final int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }
    
    @Override
    protected void onDraw(final Canvas canvas) {
        try {
            // Without a message nothing is drawn, even when satellites are set.
            if (pixels == null) return;
    
            // One row counter is shared by the message, separators and labels, so each row gets
            // the next position along the strip.
            int offset = 0;
    
            // pathsFinished becomes true once any row reports drawn. pathFinished becomes true at
            // the first undrawn row after that, which marks the end of the visible run.
            boolean pathsFinished = false;
            boolean pathFinished = false;
    
            /*
             * draw messages
             */
            if (selectedIndex < 0) {
                for (boolean[][] pixelRow : pixels) {
                    final boolean drawn = renderer.drawPixels(-1, pixelRow, canvas, scrollOffset, offset++);
    
                    if (!pathsFinished && drawn) {
                        pathsFinished = true;
                    }
    
                    if (pathsFinished && !pathFinished && !drawn) {
                        pathFinished = true;
                    }
                }
            }
    
            /*
             * draw visible paths
             */
            if (satellites != null && mode != 2) {
                if (selectedIndex < 0) {
                    for (int i = 0; i < satellites.length; i++) {
                        // Each track's label is preceded by a separator row, a gap row and another
                        // separator row.
                        renderer.drawPixels(-1, PathRenderer.separator, canvas, scrollOffset, offset++);
                        renderer.drawPixels(-1, PathRenderer.gap, canvas, scrollOffset, offset++);
                        renderer.drawPixels(-1, PathRenderer.separator, canvas, scrollOffset, offset++);
    
                        final boolean[][][] labelRows = satellites[i].getLabelPixels();
                        final int satelliteColor = satellites[i].getMarkerIcon().color;
    
                        for (boolean[][] labelRow : labelRows) {
                            final boolean drawn = renderer.drawPixels(satelliteColor, labelRow, canvas, scrollOffset, offset++);
    
                            if (!pathsFinished && drawn) {
                                pathsFinished = true;
                            }
    
                            if (pathsFinished && !pathFinished && !drawn) {
                                pathFinished = true;
                            }
                        }
    
                        // The loop stops after index 11, so at most 12 tracks are drawn per frame;
                        // with 20 tracks, indexes 12 to 19 are never reached.
                        if (i > 10) {
                            break;
                        }
    
                        // Once an undrawn row has followed a drawn one, later tracks would fall
                        // past the visible run, so they are skipped; this is checked only after a
                        // whole label.
                        if (pathFinished) {
                            break;
                        }
                    }
                }
                else {
                    renderer.drawPixels(-1, PathRenderer.separator, canvas, scrollOffset, offset++);
    
                    // The selected track shows its future label rather than its normal one, in its
                    // marker color, and selectedIndex must be within satellites.
                    final boolean[][][] labelRows = satellites[selectedIndex].getFutureLabelPixels();
                    final int satelliteColor = satellites[selectedIndex].getMarkerIcon().color;
    
                    for (boolean[][] labelRow : labelRows) {
                        final boolean drawn = renderer.drawPixels(satelliteColor, labelRow, canvas, scrollOffset, offset++);
                        // Here only whether anything was drawn matters; the end-of-run flag is not
                        // used.
                        pathsFinished |= drawn;
                    }
                }
            }
    
            /*
             * nothing was drawn on screen:
             * time to scroll back to the beginning
             */
            if (!pathsFinished) {
                // When no row reported drawn, the offset jumps back to scrollLimit to start the
                // cycle again.
                scrollOffset = scrollLimit;
            }
        }
        catch (Exception e) {
            // drawing errors are ignored
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The spec sizes are used whatever their mode, so the view always takes the full size it
        // is offered.
        final int widthSize = measureSize(widthMeasureSpec);
        final int heightSize = measureSize(heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
        setBackgroundColor(backgroundColor);

        height = heightSize;
        width = widthSize;

        // Each measure pass recomputes the limit for the new size and restarts the scroll from it.
        scrollLimit = renderer.computeScrollLimit(heightSize, widthSize, spacing);

        scrollOffset = scrollLimit;
    }

}
