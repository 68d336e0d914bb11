/*
 * Draws one rectangle of the sprite sheet held in GameCanvas.images[1] into a fixed 128x116 area.
 * drawClipped trims the source rectangle to the sheet's size, drops regions that are empty or
 * fully outside that area, and clips drawing to the visible part. It then calls
 * Graphics.drawRegion with anchor 0, which places the top-left corner at x, y.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteDrawer {
    /**
     * The byte argument is not read; the width always comes from images[1], or -1 when that slot
     * is null.
     */
    public static final int getImageWidth(byte b) {
        if (GameCanvas.images[1] != null) {
            return GameCanvas.images[1].getWidth();
        }
        return -1;
    }

    /**
     * Mirrors getImageWidth: the argument is not read, and a null sheet gives -1.
     */
    public static final int getImageHeight(byte b) {
        if (GameCanvas.images[1] != null) {
            return GameCanvas.images[1].getHeight();
        }
        return -1;
    }

    public static final void drawClipped(Graphics g, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, int transform, byte b) {
        int imageWidth = getImageWidth(b);
        int imageHeight = getImageHeight(b);
        int width = srcWidth;
        int height = srcHeight;
        int drawWidth;
        int drawHeight;
        // Rotated transforms swap the on-screen width and height
        switch (transform) {
            // In MIDP Sprite transforms, 0 to 3 are none, mirror-rot180, mirror and rot180, and
            // none of these rotate by 90 degrees.
            case 0:
            case 1:
            case 2:
            case 3:
                drawWidth = srcWidth;
                drawHeight = srcHeight;
                break;
            default:
                drawWidth = srcHeight;
                drawHeight = srcWidth;
                break;
        }
        // For example, a 64-wide sheet with srcX 50 and srcWidth 20 trims width to 14. A null
        // sheet reports -1, so for a non-negative srcX the width becomes negative and nothing is
        // drawn.
        if (srcX + srcWidth > imageWidth) {
            width = imageWidth - srcX;
        }
        if (srcY + srcHeight > imageHeight) {
            height = imageHeight - srcY;
        }
        // Skip empty regions and anything outside the 128x116 drawing area
        if (width <= 0 || height <= 0 || y + drawHeight < 0 || y > 116 || x + drawWidth < 0 || x > 128) {
            return;
        }

        // For example, x = -10 with drawWidth 30 gives a clip from 0 that is 20 wide. setClip
        // replaces the caller's clip, and it stays set after this method returns.
        if (y < 0) {
            if (x < 0) {
                g.setClip(0, 0, drawWidth + x, drawHeight + y);
            } else if (x + drawWidth > 128) {
                g.setClip(x, 0, 128 - x, drawHeight + y);
            } else {
                g.setClip(x, 0, drawWidth, drawHeight + y);
            }
        } else if (y + drawHeight > 116) {
            if (x < 0) {
                g.setClip(0, y, drawWidth + x, 116 - y);
            } else if (x + drawWidth > 128) {
                g.setClip(x, y, 128 - x, 116 - y);
            } else {
                g.setClip(x, y, drawWidth, 116 - y);
            }
        } else if (x < 0) {
            g.setClip(0, y, drawWidth + x, drawHeight);
        } else if (x + drawWidth > 128) {
            g.setClip(x, y, 128 - x, drawHeight);
        } else {
            g.setClip(x, y, drawWidth, drawHeight);
        }

        drawImageRegion(g, GameCanvas.images[1], srcX, srcY, width, height, transform, x, y, 0);
    }

    private static void drawImageRegion(Graphics g, Image img, int srcX, int srcY, int width, int height, int transform, int dstX, int dstY, int anchor) {
        g.drawRegion(img, srcX, srcY, width, height, transform, dstX, dstY, anchor);
    }
}
