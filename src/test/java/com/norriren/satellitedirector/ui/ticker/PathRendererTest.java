/*
 * Checks the ticker font and its drawing: text becomes one glyph per character, with lower case
 * matching upper case and a space and '~' both mapping to the shared gap glyph, and PathRenderer
 * sizes dots from the view height and only draws glyphs that land inside the view.
 */
package com.norriren.satellitedirector.ui.ticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The ticker font's rules: glyphs, dot size and what lands in the view */
@RunWith(RobolectricTestRunner.class)
public class PathRendererTest {

    /**
     * Counts the set dots of a glyph; an all-empty glyph counts 0.
     */
    private static int dots(boolean[][] glyph) {
        int count = 0;
        for (boolean[] row : glyph) {
            for (boolean dot : row) {
                count += dot ? 1 : 0;
            }
        }
        return count;
    }

    @Test public void textBecomesOneGlyphPerCharacter() {
        boolean[][][] glyphs = PathRenderer.parsePixels("Iss 25544 ~");
        assertEquals(11, glyphs.length);
        assertArrayEquals(PathRenderer.parsePixels("I")[0], glyphs[0]);
        assertTrue(Arrays.deepEquals(glyphs[1], glyphs[2]));
        assertTrue(Arrays.deepEquals(PathRenderer.parsePixels("S")[0], glyphs[1]));
        // Index 3 is the space and index 10 the '~'; both are the very same gap array.
        assertSame(PathRenderer.gap, glyphs[3]);
        assertSame(PathRenderer.gap, glyphs[10]);
        // Index 4 is the digit 2 and index 6 the digit 5.
        assertFalse(Arrays.deepEquals(glyphs[4], glyphs[6]));
        assertEquals(0, dots(PathRenderer.gap));
        assertTrue(dots(PathRenderer.separator) > 0);
        for (char c : "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!&'()+,-./:".toCharArray()) {
            assertTrue("glyph for " + c, dots(PathRenderer.parsePixels("" + c)[0]) > 0);
        }
    }

    @Test public void dotsAreSizedFromTheHeightAndClippedToTheView() {
        PathRenderer renderer = new PathRenderer();
        // A 90 px height and 300 px width give 30, which matches 30 columns at the 10 px dot
        // spacing seen below.
        assertEquals(30, renderer.computeScrollLimit(90, 300, -1));
        boolean[][] glyph = PathRenderer.parsePixels("T")[0];

        DotCanvas canvas = new DotCanvas();
        // Column 24 puts the glyph's left edge at 24 × 10 = 240 px, inside the 300 px view, so it
        // draws and returns true.
        assertTrue(renderer.drawPixels(-1, glyph, canvas, 30 - 6, 0));
        assertEquals(dots(glyph), canvas.dots.size());
        assertEquals(Color.WHITE, (int) canvas.colors.get(0));
        // T's top row: five dots 10 px apart, from the glyph's left edge at 240 px, 10 px down
        assertArrayEquals(new float[] {245, 15, 4}, canvas.dots.get(0), 0.01f);

        // At column 30 the glyph starts at the right edge and at -6 it ends before the left edge,
        // so neither draws.
        assertFalse(renderer.drawPixels(-1, glyph, canvas, 30, 0));
        assertFalse(renderer.drawPixels(-1, glyph, canvas, -6, 0));
        assertTrue(renderer.drawPixels(Color.RED, glyph, canvas, -12, 2));
        assertEquals(Color.RED, (int) canvas.colors.get(canvas.colors.size() - 1));

        assertEquals(60, renderer.computeScrollLimit(90, 300, 5));
    }
}
