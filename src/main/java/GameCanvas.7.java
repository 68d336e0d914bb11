import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Isometric map view. Floor tiles are drawn into a back buffer that wraps around, and only the
 * newly exposed edges are redrawn. Objects and the player are painted on top of the buffer copy.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public byte mode;
    private boolean paused = false;
    private boolean canStart = false;
    private static final short[][] pairTable = {{0, 3}, {1, 80}, {2, 95}, {1, 110}, {2, 125}, {1, 150}, {2, 175}, {1, 200}, {2, 240}, {0, 0}};
    private static final String[] labels = {"短信支持", "人气", "魅力"};
    private boolean cooldown = false;
    private boolean feverMode = false;
    private boolean autoPlay = false;
    private byte difficulty2 = 3;
    private int cursorRow = 26;
    private int cursorCol = 26;
    private int cursorX2;
    private int cursorY2;
    public byte[] mapData;
    public byte[] map;
    public Image backBuffer;
    public Graphics backGraphics;
    public int mapWidth = 58;
    public int mapHeight = 58;
    public int buttonWidth = 32;
    public int tileWidth = 16;
    public int tileHeight = 8;
    public byte defaultIndex = -1;
    public int animWidth;
    public int animHeight;
    private int[] resources = {50, 1000, 100, 50};
    public static Image[] images;
    private int frame;
    public boolean firstFrame = true;
    public int cameraX;
    public int cameraY;
    public int width;
    public int height;

    public final void paintViewAt(Graphics graphics, int px, int py) {
        renderView(graphics, px, py);
    }

    public final void paintView(Graphics graphics) {
        renderView(graphics, cursorX2, cursorY2);
    }

    public final void renderView(Graphics graphics, int px, int py) 
    {
        // The view is 176 by 204 pixels. With 16 by 8 tiles it spans 12 columns and 26 rows past
        // the first, so col 3 gives colEnd 15.
        int col = floorDiv(px, tileWidth);
        int colEnd = col + 176 / tileWidth + 1;
        int row = floorDiv(py, tileHeight);
        int rowEnd = row + 204 / tileHeight + 1;
        // The first call fills the whole buffer and later calls only patch its edges. Setting
        // firstFrame to true again forces a full redraw.
        if (firstFrame) {
            firstFrame = false;
            drawTiles(col, row, colEnd + 1, rowEnd);
            cameraX = col;
            cameraY = row;
        }
        // Redraw only the column or row of tiles that scrolled into view
        if (cameraX != col) {
            int startX;
            int endX;
            // Only one column is refreshed, so the origin may move at most one tile column per
            // call or the buffer keeps stale columns.
            if (cameraX < col) {
                startX = colEnd;
                endX = colEnd + 1;
            } else {
                startX = col;
                endX = col + 1;
            }
            drawTiles(startX, row, endX, rowEnd);
            cameraX = col;
        }
        if (cameraY != row) {
            int startY;
            int startY2;
            // Likewise only one row is refreshed, so vertical moves must stay within one tile row
            // per call.
            if (cameraY < row) {
                startY = rowEnd;
                startY2 = rowEnd;
            } else {
                startY = row;
                startY2 = row;
            }
            // startY and startY2 are equal, so exactly one row is redrawn.
            drawTiles(col, startY2, colEnd + 1, startY);
            cameraY = row;
        }
        // The back buffer wraps around, so the view may be copied in up to four pieces
        int left = mod(px, width);
        int top = mod(py, height);
        int right = mod(px + 176, width);
        int bottom = mod(py + 204, height);
        // With a 208-pixel-wide buffer and px 100, left is 100 and right is 68. The strip is then
        // split into 108 pixels from buffer x 100 and 68 pixels from buffer x 0.
        if (right > left) {
            if (bottom > top) {
                drawClipped(graphics, 0, 0, 176, 204, left, top);
            } else {
                drawClipped(graphics, 0, 0, 176, 204 - bottom, left, top);
                drawClipped(graphics, 0, 204 - bottom, 176, bottom, left, 0);
            }
        } else if (bottom > top) {
            drawClipped(graphics, 0, 0, 176 - right, 204, left, top);
            drawClipped(graphics, 176 - right, 0, right, 204, 0, top);
        } else {
            drawClipped(graphics, 0, 0, 176 - right, 204 - bottom, left, top);
            drawClipped(graphics, 0, 204 - bottom, 176 - right, bottom, left, 0);
            drawClipped(graphics, 176 - right, 0, right, 204 - bottom, 0, top);
            drawClipped(graphics, 176 - right, 204 - bottom, right, bottom, 0, 0);
        }
    }

    /**
     * Copies the buffer so that buffer pixel (srcX, srcY) lands on screen (x, y). Anchor 20 is TOP
     * | LEFT, and the clip limits the copy to the w by h piece.
     */
    public final void drawClipped(Graphics graphics, int x, int y, int w, int h, int srcX, int srcY) {
        graphics.setClip(x, y, w, h);
        graphics.drawImage(backBuffer, x - srcX, y - srcY, 20);
    }

    /**
     * Renders map cells into the back buffer, with both bounds inclusive. Buffer positions wrap by
     * width and height.
     */
    public final void drawTiles(int startCol, int startRow, int endCol, int endRow) {
        int screenY = mod(startRow * tileHeight, this.height);
        for (int row = startRow; row <= endRow; row++) {
            int screenX = mod(startCol * tileWidth, width);
            for (int col = startCol; col <= endCol; col++) {
                boolean isFirst = col == startCol;
                boolean isLast = col == endCol;
                int pixX = col * tileWidth;
                int pixY = row * tileHeight;
                int mapCol = pixelToCol(pixX, pixY);
                int mapRow = pixelToRow(pixX, pixY);
                // Cells outside the map, or with a type above 32, are passed as tile 0 with no
                // shade.
                if (mapCol < 0 || mapCol > mapWidth - 1 || mapRow < 0 || mapRow > mapHeight - 1) {
                    // screenX can reach width as it grows by tileWidth. A tile there straddles the
                    // buffer's right edge, so it is drawn once past the edge and once wrapped to
                    // the left side.
                    if (screenX >= width) {
                        drawCell(backGraphics, screenX, screenY, 0, isGridPoint(pixX, pixY), isFirst, isLast, 0);
                        screenX -= width;
                    }
                    drawCell(backGraphics, screenX, screenY, 0, isGridPoint(pixX, pixY), isFirst, isLast, 0);
                } else if (tileType(mapRow * mapWidth + mapCol) <= 32) {
                    if (tileType(mapRow * mapWidth + mapCol) != 63) {
                        if (screenX >= width) {
                            drawCell(backGraphics, screenX, screenY, tileType(mapRow * mapWidth + mapCol), isGridPoint(pixX, pixY), isFirst, isLast, map[mapRow * mapWidth + mapCol]);
                            screenX -= width;
                        }
                        drawCell(backGraphics, screenX, screenY, tileType(mapRow * mapWidth + mapCol), isGridPoint(pixX, pixY), isFirst, isLast, map[mapRow * mapWidth + mapCol]);
                    }
                } else {
                    if (screenX >= width) {
                        drawCell(backGraphics, screenX, screenY, 0, isGridPoint(pixX, pixY), isFirst, isLast, 0);
                        screenX -= width;
                    }
                    drawCell(backGraphics, screenX, screenY, 0, isGridPoint(pixX, pixY), isFirst, isLast, 0);
                }
                screenX += tileWidth;
            }
            screenY += tileHeight;
            if (screenY >= this.height) {
                screenY -= this.height;
            }
        }
    }

    /**
     * Paints objects and markers over the view row by row, so sprites in later rows overlap those
     * in earlier ones. The scan reaches 3 columns left, 14 right and 30 rows down from the origin,
     * so tall or wide sprites anchored off screen still show.
     */
    public final void drawObjects(Graphics graphics, int offsetX, int offsetY, boolean useSelection) {
        int startCol = floorDiv(offsetX, tileWidth);
        int startRow;
        int row = startRow = floorDiv(offsetY, tileHeight);
        while (row <= startRow + 29) {
            for (int col = startCol - 3; col <= startCol + 14; col++) {
                int pixX = col * tileWidth;
                int pixY = row * tileHeight;
                int mapCol = pixelToCol(pixX, pixY);
                int mapRow = pixelToRow(pixX, pixY);
                if (mapCol >= 0 && mapCol <= mapWidth - 1 && mapRow >= 0 && mapRow <= mapHeight - 1) {
                    // Only screen cells whose col and row differ in parity are used.
                    if (col % 2 == 0 ? row % 2 != 0 : row % 2 == 0) {
                        // Map values of 20 and above are object codes. drawCell skips shades of 16
                        // and above, so these never show as floor overlays.
                        if (map[mapRow * mapWidth + mapCol] >= 20) {
                            int drawX = toScreenX(mapCol, mapRow) - offsetX;
                            int drawY = toScreenY(mapCol, mapRow) - offsetY;
                            switch (map[mapRow * mapWidth + mapCol]) {
                                case 20:
                                    // Type 20 switches to its alternate frame on even frames, but
                                    // only inside rows 11 to 17 and columns 4 to 10 from the
                                    // origin.
                                    if (frame % 2 == 0 && row >= startRow + 11 && row <= startRow + 17 && col >= startCol + 4 && col <= startCol + 10) {
                                        // More parts of this sprite appear as resources[0] rises:
                                        // one more above 100, another above 200.
                                        if (resources[0] > 200) {
                                            // Each setClip selects one part, and the drawImage
                                            // offset shifts the sheet so that part lands under the
                                            // clip.
                                            graphics.setClip(drawX - 10 + 2, drawY - 12, 9, 25);
                                            graphics.drawImage(images[9], drawX - 10 + 2 - 10, drawY - 12, 0);
                                        }
                                        if (resources[0] > 100) {
                                            graphics.setClip(drawX - 2 + 2, drawY - 4, 9, 19);
                                            graphics.drawImage(images[9], drawX - 2 + 2 - 47, drawY - 4, 0);
                                        }
                                        graphics.setClip(drawX - 16 + 2, drawY - 8, 9, 19);
                                        graphics.drawImage(images[9], drawX - 16 + 2 - 19, drawY - 8, 0);
                                        break;
                                    } else {
                                        if (resources[0] > 200) {
                                            graphics.setClip(drawX - 10 + 2, drawY - 12, 9, 25);
                                            graphics.drawImage(images[9], drawX - 10 + 2, drawY - 12, 0);
                                        }
                                        if (resources[0] > 100) {
                                            graphics.setClip(drawX - 2 + 2, drawY - 4, 9, 19);
                                            graphics.drawImage(images[9], drawX - 2 + 2 - 38, drawY - 4, 0);
                                        }
                                        graphics.setClip(drawX - 16 + 2, drawY - 8, 9, 19);
                                        graphics.drawImage(images[9], drawX - 16 + 2 - 28, drawY - 8, 0);
                                        break;
                                    }
                                case 21:
                                    graphics.setClip(drawX, drawY - 17, 20, 25);
                                    graphics.drawImage(images[8], drawX, drawY - 17, 0);
                                    break;
                                case 22:
                                    graphics.setClip(drawX - 8, drawY - 16 + 4, 16, 24);
                                    graphics.drawImage(images[8], drawX - 8 - 20, drawY - 16 + 4, 0);
                                    break;
                                case 23:
                                    graphics.setClip(drawX - 16, drawY - 23 + 8, 18, 31);
                                    graphics.drawImage(images[8], drawX - 36 - 16, drawY - 23 + 8, 0);
                                    break;
                                case 24:
                                    graphics.setClip(drawX - 8, drawY - 16, 18, 28);
                                    graphics.drawImage(images[8], drawX - 56 - 8, drawY - 16, 0);
                                    break;
                                case 25:
                                    graphics.setClip(drawX - 16, drawY - 32, 32, 48);
                                    graphics.drawImage(images[8], drawX - 16, drawY - 32 - 32, 0);
                                    break;
                                case 26:
                                    graphics.setClip(drawX - 16, drawY - 32, 32, 48);
                                    graphics.drawImage(images[8], drawX - 32 - 16, drawY - 32 - 32, 0);
                                    break;
                                case 27:
                                    graphics.setClip(drawX - 16, drawY - 32, 32, 48);
                                    graphics.drawImage(images[8], drawX - 64 - 16, drawY - 32 - 32, 0);
                                    break;
                                case 28:
                                    graphics.setClip(drawX - 32, drawY - 28, 41, 52);
                                    graphics.drawImage(images[8], drawX - 96 - 32, drawY - 28 - 28, 0);
                                    break;
                                case 29:
                                    graphics.setClip(drawX - 32 + 8, drawY - 30 + 4, 80, 49);
                                    graphics.drawImage(images[8], drawX - 32 + 8, drawY - 110 + 4, 0);
                                    break;
                                case 30:
                                    graphics.setClip(drawX - 16, drawY - 47 + 8, 55, 55);
                                    graphics.drawImage(images[8], drawX - 80 - 16, drawY - 80 - 47 + 8, 0);
                                    break;
                                case 31:
                                    graphics.setClip(drawX - 32, drawY - 62, 77, 83);
                                    graphics.drawImage(images[8], drawX - 32, drawY - 129 - 62, 0);
                                    break;
                                case 32:
                                    graphics.setClip(drawX - 16, drawY - 48 + 8, 61, 77);
                                    graphics.drawImage(images[8], drawX - 77 - 16, drawY - 135 - 48 + 8, 0);
                                    break;
                            }
                        }
                        if (useSelection) {
                            if (animHeight == mapRow && animWidth == mapCol) {
                                int drawX = toScreenX(mapCol, mapRow) - offsetX;
                                int drawY = toScreenY(mapCol, mapRow) - offsetY;
                                // Cases 2 and 3 mirror the frames of cases 1 and 0 (transform 2 is
                                // Sprite.TRANS_MIRROR), giving four facings from two frames.
                                switch (defaultIndex) {
                                    case 0:
                                        graphics.setClip(drawX - 16, drawY - 16, 21, 28);
                                        graphics.drawImage(images[2], drawX - 16, drawY - 28 - 16, 0);
                                        break;
                                    case 1:
                                        graphics.setClip(drawX - 16, drawY - 16, 21, 28);
                                        graphics.drawImage(images[2], drawX - 16, drawY - 16, 0);
                                        break;
                                    case 2:
                                        graphics.setClip(drawX - 16, drawY - 16, 21, 28);
                                        graphics.drawRegion(images[2], 0, 0, 21, 28, 2, drawX - 16, drawY - 16, 0);
                                        break;
                                    case 3:
                                        graphics.setClip(drawX - 16, drawY - 16, 21, 28);
                                        graphics.drawRegion(images[2], 0, 28, 21, 28, 2, drawX - 16, drawY - 16, 0);
                                        break;
                                }
                            }
                        } else if (cursorCol == mapCol && cursorRow == mapRow) {
                            int drawX = toScreenX(mapCol, mapRow) - offsetX;
                            int drawY = toScreenY(mapCol, mapRow) - offsetY;
                            switch (difficulty2) {
                                case 0:
                                    graphics.setClip(drawX - 16, drawY - 16, 17, 28);
                                    graphics.drawImage(images[14], drawX - 16, drawY - 28 - 16, 0);
                                    break;
                                case 1:
                                    graphics.setClip(drawX - 16, drawY - 16, 15, 28);
                                    graphics.drawImage(images[14], drawX - 16, drawY - 16, 0);
                                    break;
                                case 2:
                                    graphics.setClip(drawX - 16, drawY - 16, 15, 28);
                                    graphics.drawRegion(images[14], 0, 0, 15, 28, 2, drawX - 16, drawY - 16, 0);
                                    break;
                                case 3:
                                    graphics.setClip(drawX - 16, drawY - 16, 17, 28);
                                    graphics.drawRegion(images[14], 0, 28, 17, 28, 2, drawX - 16, drawY - 16, 0);
                                    break;
                            }
                        }
                    }
                }
            }
            // The player frame is painted after row 15, so objects in lower rows are drawn over it
            // and those above lie beneath it.
            if (row == startRow + 15) {
                if (useSelection) {
                    drawPlayerFrame(graphics, difficulty2, useSelection);
                } else {
                    drawPlayerFrame(graphics, defaultIndex, useSelection);
                }
            }
            row++;
        }
        // Resets the clip to the whole view for later drawing.
        graphics.setClip(0, 0, 176, 204);
    }

    /**
     * Draws one half of a 32 by 16 diamond from images[7] into a tileHeight-high cell centred on
     * x. The first column shows only the right half and the last only the left half, so edge
     * columns stay within the requested range.
     */
    public final void drawCell(Graphics graphics, int x, int y, int tile, boolean gridPoint, boolean isFirst, boolean isLast, int shade) {
        if (isFirst) {
            graphics.setClip(x, y, tileWidth, tileHeight);
        } else if (isLast) {
            graphics.setClip(x - tileWidth, y, tileWidth, tileHeight);
        } else {
            graphics.setClip(x - tileWidth, y, buttonWidth, tileHeight);
        }
        // Grid points show the top half of the diamond. Other cells lift the image by tileHeight
        // to show its bottom half.
        if (gridPoint) {
            if (tile != 0 && tile < 33) {
                // Tile n sits at column (n - 1) % 6 and row (n - 1) / 6 of 32 by 16 sheet cells,
                // so tile 7 is column 0, row 1.
                graphics.drawImage(images[7], x - tileWidth - ((tile % 6 != 0 ? tile % 6 : 6) - 1) * buttonWidth, y - ((tile % 6 != 0 ? tile / 6 : tile / 6 - 1) << 4), 20);
            }
            if (shade == 0) {
                return;
            }
            // Shade 7 and shades of 16 or more are not drawn as overlays.
            if (shade >= 16 || shade == 7) {
                return;
            }
            graphics.drawImage(images[7], x - tileWidth - ((shade % 6 != 0 ? shade % 6 : 6) - 1) * buttonWidth, y - ((shade % 6 != 0 ? shade / 6 : shade / 6 - 1) << 4), 20);
        } else {
            if (tile != 0 && tile < 33) {
                graphics.drawImage(images[7], x - tileWidth - ((tile % 6 != 0 ? tile % 6 : 6) - 1) * buttonWidth, y - tileHeight - ((tile % 6 != 0 ? tile / 6 : tile / 6 - 1) << 4), 20);
            }
            if (shade == 0) {
                return;
            }
            if (shade >= 16 || shade == 7) {
                return;
            }
            graphics.drawImage(images[7], x - tileWidth - ((shade % 6 != 0 ? shade % 6 : 6) - 1) * buttonWidth, y - tileHeight - ((shade % 6 != 0 ? shade / 6 : shade / 6 - 1) << 4), 20);
        }
    }

    /**
     * Keeps the remainder non-negative for negative values with a positive divisor, so mod(-5, 16)
     * is 11.
     */
    public final int mod(int value, int divisor) {
        if (value >= 0) {
            return value - (value / divisor) * divisor;
        }
        return value - ((value / divisor) - 1) * divisor;
    }

    /**
     * Rounds down for negative values: floorDiv(-5, 16) is -1 where -5 / 16 is 0.
     */
    public final int floorDiv(int value, int divisor) {
        if (value >= 0) {
            return value / divisor;
        }
        return (value / divisor) - 1;
    }

    /**
     * True only on exact tile corners where corner column plus corner row is even, which forms a
     * checkerboard.
     */
    public final boolean isGridPoint(int x, int y) {
        if (x % tileWidth == 0 && y % tileHeight == 0) {
            return ((x / tileWidth) + (y / tileHeight)) % 2 == 0;
        }
        return false;
    }

    // Converts a pixel position to the isometric map column
    public final int pixelToCol(int x, int y) {
        int tileX = x / tileWidth;
        int tileY = y / tileHeight;
        // toScreenX and toScreenY give tileX = col - row and tileY = col + row, so col is their
        // half-sum. Pixel (32, 32) is tileX 2, tileY 4, col 3.
        int mid = (tileX + tileY) / 2;
        if (isGridPoint(x, y)) {
            return mid;
        }
        int baseX = tileX * tileWidth;
        int baseY = tileY * tileHeight;
        int dx = Math.abs(x % tileWidth);
        int dy = Math.abs(y % tileHeight);
        // Off a corner the diamond edge has a 1:2 slope, so dy is compared with half of dx to
        // choose the neighbouring column.
        if (isGridPoint(baseX, baseY)) {
            if (x > 0) {
                return mid;
            }
            return dy > dx / 2 ? mid : mid - 1;
        }
        int alt = (tileX + tileY - 1) / 2;
        if (x > 0) {
            return dy > (tileWidth - dx) / 2 ? alt + 1 : alt;
        }
        return alt;
    }

    // Converts a pixel position to the isometric map row
    public final int pixelToRow(int x, int y) {
        int tileX = x / tileWidth;
        int tileY = y / tileHeight;
        // Row is the half-difference. For pixel (32, 32) this is (4 - 2) / 2 = 1, matching
        // toScreenX(3, 1) and toScreenY(3, 1).
        int mid = (tileY - tileX) / 2;
        if (isGridPoint(x, y)) {
            return mid;
        }
        int baseX = tileX * tileWidth;
        int baseY = tileY * tileHeight;
        int dx = Math.abs(x % tileWidth);
        int dy = Math.abs(y % tileHeight);
        if (isGridPoint(baseX, baseY)) {
            if (x > 0) {
                return dy > dx / 2 ? mid : mid - 1;
            }
            return mid;
        }
        int alt = (tileY - tileX - 1) / 2;
        if (x > 0) {
            return alt;
        }
        return dy > (tileWidth - dx) / 2 ? alt + 1 : alt;
    }

    /**
     * Each column step moves the position right and down by one tile, each row step left and down,
     * so (3, 1) maps to (32, 32).
     */
    public final int toScreenX(int col, int row) {
        return (col - row) * tileWidth;
    }

    public final int toScreenY(int col, int row) {
        return (col + row) * tileHeight;
    }

    /**
     * The low six bits of mapData hold the tile type, 0 to 63, even for negative bytes, so 0x45
     * gives 5.
     */
    public final int tileType(int index) {
        return mapData[index] & 63;
    }
}
