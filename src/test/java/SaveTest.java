/*
 * Checks the status page, the item list, and saving and continuing through the "singerStar" record
 * store. Since the status figures are drawn from an image strip, the status test puts a strip of
 * ten solid squares in distinct colours into images[6] and reads each digit back by the colour at
 * its centre. The save test reads the record's first shorts and checks that the menu stays locked
 * while the notice shows. The continue test saves twice, changes the game, and checks that the
 * second save comes back. Each save test deletes the store first, so no earlier run's record is
 * left.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** The status page, the item list, saving and continuing. */
public class SaveTest extends GameTestBase {
    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, LEFT_SOFT = -21;
    /**
     * Digit d has red d * 25, green 250 - d * 25 and blue 0x40, so all ten differ: 3 gives
     * 0xff4baf40.
     */
    static final int[] DIGIT_COLOURS = new int[10];

    static {
        // Full alpha matches the opaque pixels the screen returns; the alpha is masked off again
        // when drawing.
        for (int d = 0; d < 10; d++) DIGIT_COLOURS[d] = 0xff000000 | (d * 25) << 16 | (250 - d * 25) << 8 | 0x40;
    }

    /** The number whose digits, 16 pixels wide from (x, y), the screen shows. */
    private static int readNumber(int[] px, int x, int y, int digits) {
        int n = 0;
        for (int i = 0; i < digits; i++) {
            // Samples (x + 16i + 8, y + 8), the centre of digit i's square.
            int rgb = px[(y + 8) * WIDTH + x + 16 * i + 8], d = 0;
            while (d < 10 && DIGIT_COLOURS[d] != rgb) d++;
            // A colour that is no digit fails with the place and the colour found.
            if (d == 10) throw new AssertionError("no digit at " + (x + 16 * i) + "," + y + ": " + Integer.toHexString(rgb));
            // Digits fold from the left: 4, 5, 6 gives 456.
            n = n * 10 + d;
        }
        return n;
    }

    private static void deleteSavedGame() throws Exception {
        try {
            // A store that is not there yet is ignored, so the test starts either way with no
            // saved game.
            RecordStore.deleteRecordStore("singerStar");
        } catch (javax.microedition.rms.RecordStoreNotFoundException e) { /* none yet */ }
    }

    @Test
    public void poundKeyShowsHerFiguresThenTheRivalsAndGoesBack() throws Exception {
        toMainMenu();
        toBoard();
        // A strip of ten 16-pixel digits, each its own colour, so the digits on screen can be read.
        Image digits = Image.createImage(160, 16);
        Graphics g = digits.getGraphics();
        for (int d = 0; d < 10; d++) {
            g.setColor(DIGIT_COLOURS[d] & 0xffffff);
            g.fillRect(16 * d, 0, 16, 16);
        }
        set("images", 6, digits);
        int[] resources = (int[]) get("resources");
        resources[0] = 123; resources[1] = 45678; resources[2] = 90; resources[3] = 305;
        int[] rival = (int[]) get("rivalStats");
        rival[0] = 187; rival[1] = 64;
        // The pound key (35) opens the status page, subState 5.
        tap(35);
        assertEquals(5, getInt("subState"));
        int[] px = screen();
        // Her figures are drawn 32 pixels apart, at y 72, 104, 136 and 168.
        assertEquals("popularity", 123, readNumber(px, 81, 72, 3));
        assertEquals("money", 45678, readNumber(px, 81, 104, 5));
        assertEquals("health", 90, readNumber(px, 81, 136, 3));
        assertEquals("charm", 305, readNumber(px, 81, 168, 3));
        tap(RIGHT);
        px = screen();
        assertEquals("the rival's popularity", 187, readNumber(px, 81, 46, 3));
        assertEquals("the rival's health", 64, readNumber(px, 81, 78, 3));
        tap(LEFT);
        assertEquals(45678, readNumber(screen(), 81, 104, 5));
        // Pound again closes the page.
        tap(35);
        assertEquals("back on the board", 0, getInt("subState"));
    }

    @Test
    public void starKeyItemIsUsedItsEffectAppliedAndItsCountLowered() throws Exception {
        toMainMenu();
        toBoard();
        set("itemCounts", 2, 2);
        // The star key (42) opens the item list, subState 13.
        tap(42);
        assertEquals(13, getInt("subState"));
        tap(DOWN);
        tap(DOWN);
        tap(SELECT);
        assertTrue("asked to confirm", (Boolean) get("confirming"));
        tap(LEFT); // yes
        tap(SELECT);
        assertEquals(1, ((short[]) get("itemCounts"))[2]);
        // The rival's popularity goes from 200 to 190.
        assertEquals("the rival's popularity falls by 10", 190, ((int[]) get("rivalStats"))[0]);
        // subState 14 shows the effect.
        assertEquals(14, getInt("subState"));
        waitForField("subState", 50, 15000); // the effect is shown, then the turn goes on
    }

    @Test
    public void starKeyListRefusesEmptyItemsStopsAtItsEndAndGoesBack() throws Exception {
        toMainMenu();
        toBoard();
        set("itemCounts", 1, 1);
        tap(42);
        tap(SELECT);
        // Item 0 has a count of zero, so it is refused without asking.
        assertFalse("none of item 0", (Boolean) get("confirming"));
        tap(DOWN);
        tap(SELECT);
        assertTrue((Boolean) get("confirming"));
        tap(RIGHT); // no
        tap(SELECT);
        assertFalse((Boolean) get("confirming"));
        assertEquals("not used", 1, ((short[]) get("itemCounts"))[1]);
        for (int i = 0; i < 4; i++) tap(DOWN);
        // Four downs from item 1 stop at item 3, the last one.
        assertEquals("the last item", 3, getInt("listIndex"));
        tap(UP);
        assertEquals(2, getInt("listIndex"));
        tap(42);
        assertEquals("back on the board", 0, getInt("subState"));
    }

    @Test
    public void saveWritesTheStoreAndLocksTheMenuUnderItsBanner() throws Exception {
        deleteSavedGame();
        toMainMenu();
        toBoard();
        set("month", 3);
        set("day", 14);
        tap(LEFT_SOFT);
        tap(UP); // save
        tap(SELECT);
        // false opens the store only if it already exists; record 1 holds the save.
        RecordStore store = RecordStore.openRecordStore("singerStar", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // The record begins with week, month and day as shorts.
        assertEquals("week", 0, in.readShort());
        assertEquals("month", 3, in.readShort());
        assertEquals("day", 14, in.readShort());
        int[] px = null;
        for (int i = 0; i < 8; i++) px = screen(); // the banner opens over six frames
        assertEquals("the banner's black band", 0xff000000, px[68 * WIDTH + 2]);
        tap(UP);
        // While the banner shows, UP leaves menuIndex at 5 and LEFT_SOFT leaves gameState at 15.
        assertEquals("locked", 5, getInt("menuIndex"));
        tap(LEFT_SOFT);
        assertEquals("locked", 15, getInt("gameState"));
        waitForField("saveNoticeTimer", 0, 3000);
        // Once the notice ends, the banner's row matches a row below it.
        assertEquals("the banner is gone", screen()[68 * WIDTH + 2], screen()[120 * WIDTH + 2]);
        tap(LEFT_SOFT);
        // After the notice, the same key goes back to the game, state 20.
        assertEquals(20, getInt("gameState"));
    }

    @Test
    public void continueBringsBackTheLastSavedGame() throws Exception {
        deleteSavedGame();
        toMainMenu();
        toBoard();
        tap(LEFT_SOFT);
        tap(UP);
        tap(SELECT); // a first save, at the start
        waitForField("saveNoticeTimer", 0, 3000);
        tap(LEFT_SOFT);
        // Then the game as it stands after some play: another cell, date, purse and items.
        set("viewX", -64); // two cells east of the start: (28, 26)
        set("viewY", 320);
        set("month", 2);
        set("day", 9);
        set("weekday", 3);
        set("resources", 1, 40000); // past the 16-bit range
        set("itemCounts", new short[] {1, 0, 2, 0});
        set("playerName", "\u5f20\u674e");
        tap(LEFT_SOFT);
        tap(UP);
        tap(SELECT); // saved over the first
        waitForField("saveNoticeTimer", 0, 3000);
        tap(LEFT_SOFT);
        // Played on after the save (the die's walk belongs to the board).
        set("viewX", -32);
        set("viewY", 336);
        set("day", 10);
        set("resources", 1, 99);
        set("itemCounts", 0, 0);
        tap(LEFT_SOFT);
        // Four downs reach the main menu entry.
        for (int i = 0; i < 4; i++) tap(DOWN);
        tap(SELECT); // the main menu
        assertEquals(0, getInt("menuPage"));
        tap(DOWN);
        tap(SELECT); // continue
        assertEquals(20, getInt("gameState"));
        // Continuing resumes at subState 98.
        assertEquals(98, getInt("subState"));
        assertEquals(2, getInt("month"));
        assertEquals(9, getInt("day"));
        assertEquals(3, getInt("weekday"));
        assertEquals(40000, ((int[]) get("resources"))[1]);
        assertArrayEquals(new short[] {1, 0, 2, 0}, (short[]) get("itemCounts"));
        assertEquals("\u5f20\u674e", get("playerName"));
        waitForField("animTimer", 9, 3000);
        // Four presses pass the turn's opening lines back to the board.
        for (int i = 0; i < 4; i++) tap(SELECT);
        waitForField("subState", 0, 3000);
        screen(); // the board
        assertEquals(-64, getInt("viewX"));
        assertEquals(320, getInt("viewY"));
        // Cell (28, 26) follows from the restored view, not from the changes made after the save.
        assertEquals("on the saved cell", 28, getInt("heroineCol"));
        assertEquals(26, getInt("heroineRow"));
    }

    @Test
    public void continueWithNoSavedGameStartsANewOne() throws Exception {
        deleteSavedGame();
        toMainMenu();
        tap(DOWN);
        tap(SELECT);
        assertEquals(20, getInt("gameState"));
        assertEquals("the name entry of a new game", 4, getInt("subState"));
        // A new game starts with 1000 money in month 1.
        assertEquals(1000, ((int[]) get("resources"))[1]);
        assertEquals(1, getInt("month"));
    }
}
