/*
 * Loads a PNG from /trainer/png/ and slices it into frame images, left to right with perRow0
 * frames per row, optionally with per-frame sizes, mirrored copies, and a colour replacement
 * applied to the whole sheet first. drawFrame draws one frame with an anchor taken from an
 * alignment byte, an optional background bar and an optional flip or rotation. When per-frame
 * sizes exist, both slicing and drawing overwrite frameWidth and frameHeight, so these fields
 * describe the last frame handled. TICK accumulates the memory that each construction appeared to
 * use.
 */
package trainer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
    private Image[] frames = null;
    public  int     frameCount;
    public  int     frameWidth;
    public  int     frameHeight;
    public  byte[]  frameWidths;
    public  byte[]  frameHeights;

    /**
     * Filled only when the sheet is built mirrored, with one entry per frame.
     */
    private Image[] mirroredFrames = null;
    private boolean mirrored;

    /**
     * Background bar settings used by drawFrameWithFlags; drawing with the bar needs
     * backgroundColors, frameWidths and frameHeights entries for every frame drawn.
     */
    public boolean drawBackground = false;
    public int[] backgroundColors;
    public int backgroundPadX = 0;
    public int backgroundPadY = 0;
    /**
     * Running sum of free-memory drops measured around each construction, with garbage collection
     * run before each reading; a single difference can be negative.
     */
    public static int TICK = 0;

    public SpriteSheet(String imageName, int frameCount0, int perRow0, int frameWidth0, int frameHeight0, byte[] frameWidths0, byte[] frameHeights0, boolean mirrored0, int[] replacementPalette)
    {
        System.gc();
        long freeBefore = Runtime.getRuntime().freeMemory();
        int  currentX = 0;
        int  currentY = 0;

        int  rowHeight = 0;

        mirrored = mirrored0;
        frameWidth = frameWidth0;
        frameHeight = frameHeight0;

        frameWidths  = frameWidths0;
        frameHeights = frameHeights0;

        frameCount  = frameCount0;

        Image spriteSheet;
        try
        {
        	spriteSheet = Image.createImage("/trainer/png/" + imageName + ".png");
        }
        catch (Exception ex)
        {
        	// A load failure leaves spriteSheet null, so the first getRGB below throws
        	// NullPointerException out of the constructor.
        	spriteSheet = null;
        }

        // Per-frame size arrays override the given frame count, and widths take priority over
        // heights.
        if (frameWidths != null)
        	frameCount = frameWidths.length;
        else if (frameHeights != null)
        	frameCount = frameHeights.length;

        frames = new Image[frameCount];

        if (mirrored)
        {
            mirroredFrames = new Image[frameCount];
        }
        else
        {
            mirroredFrames = null;
        }

        // The last frame, taken from the bottom of the sheet, holds the source colours to replace
        if (replacementPalette != null)
        {
            // Needs both size arrays. The palette frame is read from x 0 at the bottom of the
            // sheet, and its pixel k is the colour replaced by replacementPalette[k]. Recolouring
            // happens before slicing, so every frame, the palette frame included, is cut from the
            // recoloured image.
            int idx = frameCount - 1;

            frameWidth = frameWidths[idx];
            frameHeight = frameHeights[idx];
            int[] pixels = new int[frameWidth * frameHeight];
            spriteSheet.getRGB(pixels, 0, frameWidth, 0, spriteSheet.getHeight() - frameHeight, frameWidth, frameHeight);
            spriteSheet = recolorImage(spriteSheet, pixels, replacementPalette);
        }

        int i = 0;
        int j = 0;

        for (; i < frameCount; i++)
        {
        	if (frameWidths != null)
        	{
        		frameWidth = frameWidths[i];
        	}

        	if (frameHeights != null)
        	{
        		frameHeight = frameHeights[i];
        	}

            int[] pixels = new int[frameWidth * frameHeight];

            spriteSheet.getRGB(pixels, 0, frameWidth, currentX, currentY, frameWidth, frameHeight);
            frames[i] = Image.createRGBImage(pixels, frameWidth, frameHeight, true);

            if (mirrored)
            {
                pixels = mirrorRows(pixels, frameWidth);
                mirroredFrames[i] = Image.createRGBImage(pixels, frameWidth, frameHeight, true);
            }

            // After perRow0 frames, x returns to 0 and y moves down by the tallest frame of that
            // row. With 26 px frames and perRow0 2: frame 0 is at (0, 0), frame 1 at (26, 0), and
            // a third would be at (0, 26).
            currentX += frameWidth;
            rowHeight = Math.max(rowHeight, frameHeight);

            if (j < perRow0 - 1)
            {
                j++;
            }
            else
            {
                currentX = 0;
                currentY += rowHeight;
                j = 0;
                rowHeight = 0;
            }
        }

        System.gc();
        long freeAfter = Runtime.getRuntime().freeMemory();
        int spriteSheetUsed = (int)(freeBefore - freeAfter);
        TICK += spriteSheetUsed;
    }

    /**
     * Each pixel equal to sourcePalette[k] takes replacementPalette[k] for the first matching k.
     * If replacementPalette is longer than sourcePalette and no earlier match is found, the index
     * goes out of range; that exception is caught and printed, and the pixel keeps its colour.
     */
    private static Image recolorImage(Image source, int[] sourcePalette, int[] replacementPalette)
    {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getRGB(pixels, 0, w, 0, 0, w, h);

        int pixelIndex = 0;

        for (; pixelIndex < pixels.length; pixelIndex++)
        {
            int currentColor = pixels[pixelIndex];

            // Transparent, black and white pixels are never recoloured
            if (currentColor != 0 && currentColor != 0xFF000000 && currentColor != 0xFFFFFFFF)
            {
                try
                {
                    for (int k = 0; k < replacementPalette.length; k++)
                    {
                        if (currentColor != sourcePalette[k])
                        {
                            continue;
                        }
                        pixels[pixelIndex] = replacementPalette[k];

                        break;
                    }
                }
                catch (RuntimeException ex)
                {
                    ex.printStackTrace();

                    continue;
                }
            }
        }

        Image recoloredImage;
        recoloredImage = Image.createRGBImage(pixels, w, h, true);

        return recoloredImage;
    }

    public final void drawFrame(Graphics graphics, int frameIndex, int drawX, int drawY, int flip, byte align)
    {
        drawFrameWithFlags(graphics, frameIndex, drawX, drawY, flip, align);
    }

    /**
     * Negative frame numbers draw nothing, and numbers that are too large clamp to the last frame.
     * A nibble value of 0 means LEFT or TOP, 1 centres, and 2 means RIGHT or BOTTOM, so 0x22
     * anchors at RIGHT | BOTTOM and 0x11 at HCENTER | VCENTER.
     */
    private final void drawFrameWithFlags(Graphics graphics, int frameIndex, int drawX, int drawY, int flip, int align)
    {
        if (frameIndex < 0)
        {
        	return;
        }

        if (frameIndex > frameCount - 1)
        {
        	frameIndex = frameCount - 1;
        }

        // High nibble: horizontal alignment, low nibble: vertical alignment
        byte alignHorizontal  = (byte)((align >> 4) & 0x0F);
        byte alignVertical = (byte)(align & 0x0F);

        int anchorX = Graphics.LEFT;
        int anchorY = Graphics.TOP;

        if (frameWidths != null)
        	frameWidth = frameWidths[frameIndex];

        if (frameHeights != null)
        	frameHeight = frameHeights[frameIndex];

        if (alignHorizontal == 1)
        {
            anchorX = Graphics.HCENTER;
        }
        else if (alignHorizontal == 2)
        {
            anchorX = Graphics.RIGHT;
        }

        if (alignVertical == 1)
        {
            anchorY = Graphics.VCENTER;
        }
        else if (alignVertical == 2)
        {
            anchorY = Graphics.BOTTOM;
        }

        // The bar is skipped when either axis is centred. With right alignment it fills from x 0
        // to the frame's left edge minus backgroundPadX; otherwise it starts at drawX plus the
        // frame width minus backgroundPadX and runs 240 px to the right. In both cases it starts
        // at drawY minus the frame height.
        if (drawBackground && alignHorizontal != 1 && alignVertical != 1)
        {
        	int startX = drawX;

            graphics.setColor(backgroundColors[frameIndex]);

            if (alignHorizontal == 2)
            {
                startX -= frameWidths[frameIndex] + backgroundPadX;

                graphics.fillRect(0, drawY - frameHeights[frameIndex], startX, frameHeights[frameIndex] + backgroundPadY);
            }
            else
            {
                startX +=frameWidths[frameIndex] - backgroundPadX;
                graphics.fillRect(startX, drawY - frameHeights[frameIndex], 240, frameHeights[frameIndex] + backgroundPadY);
            }
        }

        try
        {
            // flip -1 uses the pre-mirrored frame, and other non-zero values index flipModes, the
            // MIDP Sprite transforms: 1 rotates 270, 2 rotates 180 and 3 rotates 90 degrees.
            // Exceptions are swallowed, so flip -1 on an unmirrored sheet, or any flip outside -1
            // to 3, draws nothing.
            if (flip == -1 && mirrored)
            {
                graphics.drawImage(mirroredFrames[frameIndex], drawX, drawY, anchorY | anchorX);
            }
            else
            {
            	if (flip == 0)
            	{
            		graphics.drawImage(frames[frameIndex], drawX, drawY, anchorY | anchorX);
            	}
            	else
            	{
            		int[] flipModes = new int[] {0, 6, 3, 5};
            	    graphics.drawRegion(frames[frameIndex], 0, 0, frameWidth, frameHeight,
            	    		flipModes[flip], drawX, drawY, anchorY | anchorX);
            	}
            }
        }
        catch (Exception exception)
        {
        }
    }

    /**
     * Reverses each row of a row-major pixel array: pixel c of a row moves to rowWidth - 1 - c, so
     * [a, b, c] becomes [c, b, a].
     */
    private static int[] mirrorRows(int[] pixels, int rowWidth)
    {
        int rowCount = pixels.length / rowWidth;

        int[] mirroredPixels = new int[pixels.length];

        int rowIndex = 0;

        for(; rowIndex < rowCount; rowIndex++)
        {
            int currentColumn = rowWidth - 1;

            int targetX = 0;

            int segmentLength = rowWidth;

            for (; currentColumn > -1; currentColumn--)
            {
                int sourceIndex = rowIndex * segmentLength + currentColumn;

                int targetIndex = rowIndex * segmentLength + targetX++;

                mirroredPixels[targetIndex] = pixels[sourceIndex];
            }
        }

        int[] result = mirroredPixels;

        return result;
    }

}
