/*
 * Plays the start of a new game as a player would, from the name entry through the typed
 * introduction and the tutorial's puzzle and song to the briefing before the board. The entered
 * name is checked on screen by drawing the same text in the same font onto a blank image and
 * comparing the two pixel regions. The tutorial is answered from the canvas fields that hold the
 * puzzle keys and the falling notes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** A new game from the main menu: the name entry, the heroine's introduction, the tutorial, the board. */
public class NewGameTest extends GameTestBase {
    static final String NAME = "敏佳";
    static final int DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20;

    @Test
    public void namedHeroineIntroducesHerselfAndTheBoardOpens() throws Exception {
        newGame();
        press(RIGHT);
        press(SELECT); // 张
        press(DOWN);
        press(SELECT); // 花
        for (int i = 0; i < 4; i++) press(DOWN); // rows 2 to 4, then the buttons
        assertTrue("two characters reach the buttons", (Boolean) get("onButtonRow"));
        press(SELECT); // 否 takes the entry back
        assertEquals(0, getInt("nameLength"));
        assertFalse((Boolean) get("onButtonRow"));
        press(SELECT); // 敏 (row 4, column 1)
        press(LEFT);
        press(SELECT); // 佳
        press(DOWN);
        press(LEFT); // 是
        // (30, 180) is a pixel of the yes button; opaque yellow means that button is lit.
        assertEquals("是 lit", 0xFFFFFF00, screen()[180 * WIDTH + 30]);
        press(SELECT);
        assertEquals(NAME, get("playerName"));
        // "大家好，我的名字叫" fills the first line of nine; the name opens the second, at (4, 163)
        final int[] name = glyphs(NAME);
        // Polled until the region matches pixel for pixel, for up to three seconds.
        waitFor(() -> Arrays.equals(name, nameRegion(screen())), 3000);

        waitForField("subState", 52, 10000); // the tutorial's puzzle
        waitForField("puzzlePhase", 6, 3000);
        spellTitle();
        waitForField("subState", 2, 10000); // the tutorial's song: four notes, each waiting for its key
        for (int i = 0; i < 4; i++) {
            waitFor(() -> waitingNote() != 0 && !(Boolean) get("noteHit"), 15000);
            // The lanes are 32 pixels apart from x 12, so x 12 gives key code 52, the 4 key; x 44
            // gives 53 and x 76 gives 54.
            press(52 + (waitingNote() - 12) / 32);
        }
        waitForField("subState", 98, 10000); // the weekly briefing, with the event lines loaded
        String[] lines = (String[]) get("dialogLines");
        assertNotNull("line 169", lines[168]);
        assertNotEquals("no byte-order mark", '\uFEFF', lines[0].charAt(0));
        assertFalse("no line feed", lines[168].startsWith("\n"));
        waitForField("animTimer", 9, 3000);
        for (int i = 0; i < 4; i++) press(SELECT);
        waitForField("subState", 0, 3000);
        assertEquals(26, getInt("heroineCol"));
        assertEquals(26, getInt("heroineRow"));
    }

    @Test
    public void nameEntryTakesOneToThreeCharacters() throws Exception {
        newGame();
        for (int i = 0; i < 5; i++) press(DOWN);
        assertFalse("no buttons with nothing entered", (Boolean) get("onButtonRow"));
        // With nothing entered, DOWN stops on row 4, the last row of characters.
        assertEquals(4, getInt("charRow"));
        press(SELECT); // picks 佳, confirms nothing
        assertEquals(1, getInt("nameLength"));
        assertFalse((Boolean) get("inDialog"));
        assertEquals("", get("playerName"));
        press(DOWN);
        assertFalse("no buttons with one character", (Boolean) get("onButtonRow"));
        for (int i = 0; i < 3; i++) {
            press(RIGHT);
            press(SELECT); // 敏, 笔, then 一 in place of 笔
        }
        assertEquals(3, getInt("nameLength"));
        assertEquals("佳敏一", new String((char[]) get("nameBuffer")));
    }

    /** The x of the leading note while it waits at the tutorial's hit line, else 0. */
    private int waitingNote() {
        int[] note = (int[]) get("cardPositions", 0);
        // cardPositions[0] holds the leading note as {x, y}; a y of 144 or more means it is at the
        // hit line.
        return note[1] >= 144 ? note[0] : 0;
    }

    static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL); // paint's

    /** text in black on the text box's colour, as the box shows it at (4, 163). */
    private static int[] glyphs(String text) {
        Image image = Image.createImage(WIDTH, HEIGHT);
        Graphics g = image.getGraphics();
        // (245, 153, 177) is the text box's fill, so any blended glyph edges come out as they do
        // on screen.
        g.setColor(245, 153, 177);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(0);
        g.setFont(FONT);
        g.drawString(text, 4, 163, Graphics.TOP | Graphics.LEFT);
        int[] rgb = new int[WIDTH * HEIGHT];
        image.getRGB(rgb, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        return nameRegion(rgb);
    }

    /** The pixels of the introduction's first two characters of its second line. */
    private static int[] nameRegion(int[] rgb) {
        // The region is as wide as the name in this font and one font height tall, copied row by
        // row from (4, 163).
        int w = FONT.stringWidth(NAME), h = FONT.getHeight();
        int[] r = new int[w * h];
        for (int j = 0; j < h; j++) System.arraycopy(rgb, (163 + j) * WIDTH + 4, r, j * w, w);
        return r;
    }
}
