/*
 * Draws rectangular regions of the shared sprite image GameCanvas.images[1] on a 176x204 screen.
 * drawClipped trims the source rectangle to the image bounds, skips regions wholly off screen,
 * clips the graphics context to the visible part of the destination and then draws through
 * drawRegion.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRenderer {
    /**
     * Returns the width of GameCanvas.images[1] whatever set is, or -1 while that image is null,
     * which leaves drawClipped nothing to draw.
     */
    public static final int getImageWidth(byte set) {
        if (GameCanvas.images[1] != null)
            return GameCanvas.images[1].getWidth();
        return -1;
    }

    public static final int getImageHeight(byte set) {
        if (GameCanvas.images[1] != null)
            return GameCanvas.images[1].getHeight();
        return -1;
    }

    /** Draws a region of the sprite image, clipped to the 176x204 screen. */
    public static final void drawClipped(Graphics g, int x, int y, int left, int top, int width, int height, int transform, byte set) {
        int imageWidth = getImageWidth(set);
        int imageHeight = getImageHeight(set);
        int clipWidth  = width;
        int clipHeight = height;
        int drawWidth, drawHeight;

        // Sprite transforms 0 to 3 (none, mirror with 180-degree rotation, mirror, 180-degree
        // rotation) keep the region's shape; the others turn it by 90 or 270 degrees, so on-screen
        // width and height swap, e.g. a 16x32 region drawn with TRANS_ROT90 covers 32x16.
        switch (transform) {
        case 0:
        case 1:
        case 2:
        case 3:
            drawWidth = width;
            drawHeight = height;
            break;
        default:
            drawWidth = height;
            drawHeight = width;
        }

        // Limits the source region to the image edge. For example, image width 64, left 60 and
        // width 8 give clipWidth 4; nothing is left to draw while the image is null (width -1).
        if(left+width > imageWidth)
            clipWidth = imageWidth-left;
        if(top+height > imageHeight)
            clipHeight = imageHeight-top;
        if(clipWidth <= 0 || clipHeight <= 0)
            return;
        // Skips regions lying wholly outside the screen, 0 to 176 across and 0 to 204 down.
        if(y+drawHeight < 0 || y > 204)
            return;
        if(x+drawWidth < 0 || x > 176)
            return;
        // Clips to the on-screen part of the destination; for example y -5, x 170 and a 16x16 draw
        // give the clip (170, 0, 6, 11).
        if(y < 0) {
            if(x < 0)
                g.setClip(0, 0, drawWidth+x, drawHeight+y);
            else if(x+drawWidth > 176)
                g.setClip(x, 0, 176-x, drawHeight+y);
            else
                g.setClip(x, 0, drawWidth, drawHeight+y);
        }
        else if(y+drawHeight > 204) {
            if(x < 0)
                g.setClip(0, y, drawWidth+x, 204-y);
            else if(x+drawWidth > 176)
                g.setClip(x, y, 176-x, 204-y);
            else
                g.setClip(x, y, drawWidth, 204-y);
        }
        else {
            if(x < 0)
                g.setClip(0, y, drawWidth+x, drawHeight);
            else if(x+drawWidth > 176)
                g.setClip(x, y, 176-x, drawHeight);
            else
                g.setClip(x, y, drawWidth, drawHeight);
        }

        // Anchor 0 is taken as TOP|LEFT, so x and y give the top-left corner of the drawn region.
        drawRegion(g, GameCanvas.images[1], left, top, clipWidth, clipHeight, transform, x, y, 0);
    }

    private static void drawRegion(Graphics g, Image sourceImage, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        g.drawRegion(sourceImage, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
    }
}
