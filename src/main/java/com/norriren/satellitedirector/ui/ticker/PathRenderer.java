package com.norriren.satellitedirector.ui.ticker;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.HashMap;

/**
 * Dot-matrix font of the ticker: turns text into glyphs of 7 rows by 5 dots and draws them as
 * dots, scrolled by whole dot columns.
 */
public final class PathRenderer {
    private static final int ROWS = 7;
    private static final int COLUMNS = 5;
    /** Dot columns a glyph takes, the empty one after it included */
    private static final int CELL_WIDTH = COLUMNS + 1;

    /**
     * Each entry is a character and its 7 rows from the top, in hex: bit 4 is the left dot,
     * bit 0 the right one.
     */
    private static final String[] FONT = {
            "A 0E 11 11 1F 11 11 11", "B 1E 11 11 1E 11 11 1E", "C 0E 11 10 10 10 11 0E",
            "D 1C 12 11 11 11 12 1C", "E 1F 10 10 1E 10 10 1F", "F 1F 10 10 1E 10 10 10",
            "G 0E 11 10 17 11 11 0F", "H 11 11 11 1F 11 11 11", "I 0E 04 04 04 04 04 0E",
            "J 07 02 02 02 02 12 0C", "K 11 12 14 18 14 12 11", "L 10 10 10 10 10 10 1F",
            "M 11 1B 15 15 11 11 11", "N 11 11 19 15 13 11 11", "O 0E 11 11 11 11 11 0E",
            "P 1E 11 11 1E 10 10 10", "Q 0E 11 11 11 15 12 0D", "R 1E 11 11 1E 14 12 11",
            "S 0F 10 10 0E 01 01 1E", "T 1F 04 04 04 04 04 04", "U 11 11 11 11 11 11 0E",
            "V 11 11 11 11 11 0A 04", "W 11 11 11 15 15 15 0A", "X 11 11 0A 04 0A 11 11",
            "Y 11 11 11 0A 04 04 04", "Z 1F 01 02 04 08 10 1F",
            "0 0E 11 13 15 19 11 0E", "1 04 0C 04 04 04 04 0E", "2 0E 11 01 02 04 08 1F",
            "3 1F 02 04 02 01 11 0E", "4 02 06 0A 12 1F 02 02", "5 1F 10 1E 01 01 11 0E",
            "6 06 08 10 1E 11 11 0E", "7 1F 01 02 04 08 08 08", "8 0E 11 11 0E 11 11 0E",
            "9 0E 11 11 0F 01 02 0C",
            "! 04 04 04 04 04 00 04", "& 0C 12 14 08 15 12 0D", "' 04 04 08 00 00 00 00",
            "( 02 04 08 08 08 04 02", ") 08 04 02 02 02 04 08", "+ 00 04 04 1F 04 04 00",
            ", 00 00 00 00 0C 04 08", "- 00 00 00 1F 00 00 00", ". 00 00 00 00 00 0C 0C",
            "/ 00 01 02 04 08 10 00", ": 00 0C 0C 00 0C 0C 00", "# 0A 0A 1F 0A 1F 0A 0A",
            "? 0E 11 01 02 04 00 04", "* 00 04 15 0E 15 04 00", "_ 00 00 00 00 00 00 1F"};

    private static final HashMap<Character, boolean[][]> glyphs = new HashMap<>();

    static {
        for (String entry : FONT) {
            String[] rows = entry.substring(2).split(" ");
            boolean[][] glyph = new boolean[ROWS][COLUMNS];
            for (int row = 0; row < ROWS; row++) {
                int bits = Integer.parseInt(rows[row], 16);
                for (int column = 0; column < COLUMNS; column++) {
                    glyph[row][column] = (bits & (1 << (COLUMNS - 1 - column))) != 0;
                }
            }
            glyphs.put(entry.charAt(0), glyph);
        }
    }

    /** Glyph drawn between satellites: a small diamond */
    public static final boolean[][] separator = diamond();
    /** Blank glyph */
    public static final boolean[][] gap = new boolean[ROWS][COLUMNS];

    private static boolean[][] diamond() {
        boolean[][] glyph = new boolean[ROWS][COLUMNS];
        glyph[2][2] = glyph[3][1] = glyph[3][2] = glyph[3][3] = glyph[4][2] = true;
        return glyph;
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float dotPitch;
    private float top;
    private int viewWidth;

    /** One glyph per character of text; letters in either case, unknown characters blank. */
    public static boolean[][][] parsePixels(String text) {
        boolean[][][] pixels = new boolean[text.length()][][];
        for (int i = 0; i < pixels.length; i++) {
            boolean[][] glyph = glyphs.get(Character.toUpperCase(text.charAt(i)));
            pixels[i] = glyph == null ? gap : glyph;
        }
        return pixels;
    }

    /**
     * Sizes the dots for a view of the given size: spacing is the distance between dots in
     * pixels, or -1 to fit the glyph rows and a dot of margin above and below into the height.
     * Returns the scroll offset, in dot columns, at which text starts just past the right edge.
     */
    public int computeScrollLimit(int height, int width, int spacing) {
        dotPitch = spacing > 0 ? spacing : height / (ROWS + 2.0F);
        top = (height - ROWS * dotPitch) / 2.0F;
        viewWidth = width;
        return dotPitch > 0 ? (int) Math.ceil(width / dotPitch) : 0;
    }

    /**
     * Draws glyph number offset of a line that starts scrollOffset dot columns from the left
     * edge, in color (-1 is white). Returns whether any of the glyph lies inside the view.
     */
    public boolean drawPixels(int color, boolean[][] glyph, Canvas canvas, int scrollOffset,
            int offset) {
        float left = (scrollOffset + offset * CELL_WIDTH) * dotPitch;
        if (dotPitch <= 0 || left >= viewWidth || left + CELL_WIDTH * dotPitch <= 0) {
            return false;
        }
        paint.setColor(color);
        float radius = dotPitch * 0.4F;
        for (int row = 0; row < glyph.length; row++) {
            for (int column = 0; column < glyph[row].length; column++) {
                if (glyph[row][column]) {
                    canvas.drawCircle(left + (column + 0.5F) * dotPitch,
                            top + (row + 0.5F) * dotPitch, radius, paint);
                }
            }
        }
        return true;
    }
}
