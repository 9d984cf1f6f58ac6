/*
 * Static helpers shared by the canvases: raw key-code and screen-size constants, image loading
 * that returns null on failure, centred text blocks, partial and mirrored image drawing through a
 * clip, and a bounded random number. Every clipped draw resets the clip to the fixed 176 by 220
 * size afterwards, which replaces any clip the caller had set.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ResourceLoader {
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_FIRE = -5;
    private static final int KEY_MISC = -10;
    
    public static final int KEY_1 = Canvas.KEY_NUM1;
    public static final int KEY_2 = Canvas.KEY_NUM2;
    public static final int KEY_3 = Canvas.KEY_NUM3;
    public static final int KEY_4 = Canvas.KEY_NUM4;
    public static final int KEY_5 = Canvas.KEY_NUM5;
    public static final int KEY_6 = Canvas.KEY_NUM6;
    public static final int KEY_7 = Canvas.KEY_NUM7;
    public static final int KEY_8 = Canvas.KEY_NUM8;
    
    public static final int KEY_SELECT = KEY_FIRE;
    
    private static Random random = new Random();
    
    public static final int SCREEN_WIDTH = 176;
    public static final int SCREEN_HEIGHT = 220;
    
    public static final Font DEFAULT_FONT = Font.getDefaultFont();
    public static final Font SMALL_FONT = Font.getFont(
        Font.FACE_SYSTEM,
        Font.STYLE_PLAIN,
        Font.SIZE_SMALL
    );
    
    public static final byte BYTE_KEY_SOFT_LEFT = -6;
    public static final byte BYTE_KEY_SOFT_RIGHT = -7;
    
    public static final int COLOR_RED = 0xFF0000;
    public static final int HIGHLIGHT_COLOR = 0xFF0000;
    
    public static final String[] EMPTY_LINES = new String[0];

    private ResourceLoader() {}

    /**
     * Returns null after printing the resource name when createImage throws, so callers must allow
     * for a null image.
     */
    public static Image loadImage(String resourceName) {
        Image image = null;
        
        try {
            image = Image.createImage(resourceName);
        } catch (Exception e) {
            System.out.println("path" + resourceName);
        }
        
        return image;
    }
    
    /** Draws lines in a block; a line containing "T" is centred on its own without its first character. */
    public static final void drawTextBlock(
        Graphics g,
        String[] lines,
        int startIndex,
        int endIndex,
        int y,
        Font font)
    {
        // Plain lines share one x taken from the widest plain line, which centres the block on the
        // 176 px width; for example, a widest line of 100 px gives startX = 38. If every line in
        // range contains "T", the width is 0 and startX is 88.
        int maxWidth = measureMaxWidth(lines, startIndex, endIndex, font);
        int startX = (SCREEN_WIDTH - maxWidth) / 2;
        int fontHeight = font.getHeight();
        
        g.setColor(HIGHLIGHT_COLOR);
        g.setFont(font);
        
        int row = 0;
        
        // endIndex is exclusive and capped at lines.length. Rows step by the font height, and
        // anchor 0 means top-left.
        for (int i = startIndex; i < endIndex && i < lines.length; ++i) {
            if (lines[i].indexOf("T") == -1) {
                g.drawString(lines[i], startX, y + row * fontHeight, 0);
    
            } else {
            	int len = lines[i].length();
                String subString = lines[i].substring(1, len);
    
                g.drawString(subString, (SCREEN_WIDTH - font.stringWidth(subString)) / 2, y + row * fontHeight, 0);
            }
            
            ++row;
        }
    }
    
    /**
     * Returns the widest stringWidth among lines in [startIndex, endIndex) that lack "T", which
     * are the lines drawTextBlock places at startX. An empty range gives 0.
     */
    private static final int measureMaxWidth(
        String[] lines,
        int startIndex,
        int endIndex,
        Font font)
    {
        int maxWidth = 0;
        
        for (int i = startIndex; i < endIndex && i < lines.length; ++i) {
            if (lines[i].indexOf("T") == -1) {
                if (maxWidth < font.stringWidth(lines[i])) {
                    maxWidth = font.stringWidth(lines[i]);
                }
            }
        }
        
        return maxWidth;
    }

    /**
     * Shifts the whole image so that source point (clipX, clipY) lands at (screenX, screenY), then
     * clips to the target size. drawImageRegion does the same with its arguments in another order.
     */
    public static final void drawImageClip(
        Graphics g,
        Image image,
        int screenX,
        int screenY,
        int clipX,
        int clipY,
        int clipWidth,
        int clipHeight)
    {
        g.setClip(screenX, screenY, clipWidth, clipHeight);
        g.drawImage(image, screenX - clipX, screenY - clipY, 0);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * Draws one 1-px column at a time with a shifted image, so screen column screenX + i shows
     * source column clipX + width - 1 - i, mirroring the region. For example, width 3 and clipX 0
     * put source columns 2, 1, 0 at screen columns 0, 1, 2.
     */
    public static final void drawTiledStrip(
        Graphics g,
        Image sourceImage,
        int screenX,
        int screenY,
        int clipX,
        int clipY,
        int width,
        int height)
    {
        for (int i = 0; i < width; ++i) {
            g.setClip(screenX + i, screenY, 1, height);
            g.drawImage(
                sourceImage,
                screenX + i - clipX - width + i + 1,
                screenY - clipY,
                0
            );
        }
        
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * Both bounds are inclusive, in either argument order. For example, (5, 2) takes nextInt
     * modulo 4 for 0 to 3, then adds 2, giving 2 to 5.
     */
    public static int randomInRange(int minValue, int maxValue) {
        if (minValue == maxValue) {
            return minValue;
        } else {
            int max = minValue > maxValue ? minValue : maxValue;
            int min = minValue < maxValue ? minValue : maxValue;
            int randomValue = Math.abs(random.nextInt()) % (max - min + 1);
            
            return randomValue + min;
        }
    }

    public static void drawImageRegion(
        Graphics g,
        Image sourceImage,
        int clipX,
        int clipY,
        int width,
        int height,
        int destX,
        int destY)
    {
        int adjustedX = destX - clipX;
        int adjustedY = destY - clipY;
        
        g.setClip(destX, destY, width, height);
        g.drawImage(sourceImage, adjustedX, adjustedY, 0);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * Glyphs are 8 by 12 cells side by side in one row. An index over 100 is reduced by 100, then
     * one over 10 by 10, so 115 becomes 5 and draws the cell at x = 40.
     */
    public static void drawGlyph(Graphics g, Image glyphImage, int index, int destX, int destY) {
        if (index > 100) {
            index -= 100;
        }
        
        if (index > 10) {
            index -= 10;
        }
        
        drawImageRegion(
            g,
            glyphImage,
            8 * index,
            0,
            8,
            12,
            destX,
            destY
        );
    }
}
