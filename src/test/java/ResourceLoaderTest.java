/*
 * Checks ResourceLoader's drawing helpers by drawing into a white off-screen image and reading
 * single pixels back. It also checks the layout of text blocks, loadImage on a missing resource,
 * and the range of randomInRange. The colour strips are built in memory, so each expected pixel
 * follows from the cell it was drawn from.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ResourceLoaderTest extends HostTest {
    private static final int WHITE = 0xFFFFFF;
    private static final int[] COLOURS = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00};

    /**
     * A mutable Image from createImage starts all white, so WHITE marks pixels left untouched.
     * Each test gets a fresh image.
     */
    private final Image target = Image.createImage(ResourceLoader.SCREEN_WIDTH, ResourceLoader.SCREEN_HEIGHT);
    private final Graphics g = target.getGraphics();

    private int at(int x, int y) {
        int[] rgb = new int[1];
        target.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** The columns of row y that hold anything but white, as {first, last}. */
    private int[] inked(int top, int bottom) {
        // Stays at {MAX_VALUE, -1} when no pixel in the band differs from white.
        int[] span = {Integer.MAX_VALUE, -1};
        for (int y = top; y < bottom; ++y) {
            for (int x = 0; x < ResourceLoader.SCREEN_WIDTH; ++x) {
                if (at(x, y) != WHITE) {
                    span[0] = Math.min(span[0], x);
                    span[1] = Math.max(span[1], x);
                }
            }
        }
        return span;
    }

    private static Image strip(int cells, int cellWidth, int height) {
        int[] argb = new int[cells * cellWidth * height];
        for (int i = 0; i < argb.length; ++i) {
            // The pixel's column, divided by the cell width, gives its cell. In a 16-cell strip of
            // 8 px cells, column 60 is cell 7, so it is drawn as 0x70.
            int cell = i % (cells * cellWidth) / cellWidth;
            // A 4-cell strip takes the colours red, green, blue and yellow. Any other strip gets
            // cell times 0x10 in its low byte, so each cell differs.
            argb[i] = 0xFF000000 | (cells == COLOURS.length ? COLOURS[cell] : cell * 0x10);
        }
        return Image.createRGBImage(argb, cells * cellWidth, height, false);
    }

    @Test
    public void drawingCallsPlaceTheirRegionsAndResetTheClip() {
        Image source = strip(4, 1, 1);
        // Copies source cells 1 and 2, green and blue, to x 10 and 11. The pixels on either side
        // stay white.
        ResourceLoader.drawImageRegion(g, source, 1, 0, 2, 1, 10, 5);
        assertEquals(WHITE, at(9, 5));
        assertEquals(0x00FF00, at(10, 5));
        assertEquals(0x0000FF, at(11, 5));
        assertEquals(WHITE, at(12, 5));

        // This call takes the destination first, then the source region, so source x 2 and 3 (blue
        // and yellow) land at x 10 and 11.
        ResourceLoader.drawImageClip(g, source, 10, 6, 2, 0, 2, 1);
        assertEquals(WHITE, at(9, 6));
        assertEquals(0x0000FF, at(10, 6));
        assertEquals(0xFFFF00, at(11, 6));

        // Three pixels are expected in the order blue, green, red, which is source columns 2, 1
        // and 0.
        ResourceLoader.drawTiledStrip(g, source, 10, 7, 0, 0, 3, 1);
        assertEquals(0x0000FF, at(10, 7));
        assertEquals(0x00FF00, at(11, 7));
        assertEquals(0xFF0000, at(12, 7));
        assertEquals(WHITE, at(13, 7));

        Image glyphs = strip(16, 8, 12);
        // Each pair is a code and the cell of the 16-cell strip it is expected to draw from. The
        // check looks at the glyph's top-left and bottom-right corners of its 8 by 12 px and at
        // the white just right of it.
        int[][] cells = {{107, 7}, {112, 2}, {25, 15}, {3, 3}};
        for (int i = 0; i < cells.length; ++i) {
            ResourceLoader.drawGlyph(g, glyphs, cells[i][0], 20 + 10 * i, 20);
            assertEquals(cells[i][1] * 0x10, at(20 + 10 * i, 20));
            assertEquals(cells[i][1] * 0x10, at(27 + 10 * i, 31));
            assertEquals(WHITE, at(28 + 10 * i, 20));
        }

        g.setColor(0);
        // A fill across the full width reaching both edges shows that the earlier calls left no
        // narrow clip behind.
        g.fillRect(0, 200, ResourceLoader.SCREEN_WIDTH, 1);
        assertEquals(0, at(0, 200));
        assertEquals(0, at(ResourceLoader.SCREEN_WIDTH - 1, 200));
    }

    @Test
    public void textBlocksAreCentredAndTLinesStandAlone() {
        int fontHeight = ResourceLoader.SMALL_FONT.getHeight();
        String[] lines = {"HHHHHHHHHH", "HH", "THH", "not drawn"};
        ResourceLoader.drawTextBlock(g, lines, 0, 3, 50, ResourceLoader.SMALL_FONT);
        int width = ResourceLoader.SMALL_FONT.stringWidth(lines[0]);
        int left = (ResourceLoader.SCREEN_WIDTH - width) / 2;
        int[] wide = inked(50, 50 + fontHeight);
        int[] shortLine = inked(50 + fontHeight, 50 + 2 * fontHeight);
        int[] centred = inked(50 + 2 * fontHeight, 50 + 3 * fontHeight);

        // The block is centred as a whole on its widest line, so the ink of that line lies inside
        // the centred span.
        assertTrue(wide[0] >= left && wide[1] > wide[0] && wide[1] < left + width);
        // The block's lines share its left edge; a "T" line is centred alone, without its first
        // character.
        assertEquals(wide[0], shortLine[0]);
        int centredLeft = (ResourceLoader.SCREEN_WIDTH - ResourceLoader.SMALL_FONT.stringWidth("HH")) / 2;
        assertEquals(centredLeft - left, centred[0] - shortLine[0]);
        // A "T" line draws as "HH", so it has the same inked width as the second line but is
        // centred on its own.
        assertEquals(shortLine[1] - shortLine[0], centred[1] - centred[0]);
        assertEquals(-1, inked(50 + 3 * fontHeight, 50 + 4 * fontHeight)[1]);
    }

    @Test
    public void loadImageGivesNullForAMissingImageAndRandomInRangeTakesBothBounds() {
        assertNull(ResourceLoader.loadImage("/missing.png"));

        boolean[] seen = new boolean[3];
        for (int i = 0; i < 300; ++i) {
            // The bounds are given high first, so the method must accept them in either order.
            // Three hundred draws are expected to hit every one of 3, 4 and 5.
            int value = ResourceLoader.randomInRange(5, 3);
            assertTrue(value >= 3 && value <= 5);
            seen[value - 3] = true;
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
        assertEquals(4, ResourceLoader.randomInRange(4, 4));
    }
}
