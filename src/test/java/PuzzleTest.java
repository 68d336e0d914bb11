/*
 * Drives the song-title puzzle with key presses and reads the game's fields to check each outcome.
 * startPuzzle puts the heroine at the end of a walk on the canvass tile and pins the roll so that
 * the puzzle is offered, then accepts it. The tests then spell the title right, spell it wrong,
 * let the clock run out or undo a pick, and compare resources and votes before and after. A digit
 * key k is pressed as code 49 + k; puzzleValues holds the character behind each key and
 * puzzleDigits marks, with 1, the keys still unused.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import org.junit.Test;

/** The song-title puzzle of scene 52, on the canvass tile and in the tutorial. */
public class PuzzleTest extends GameTestBase {
    /**
     * Codes as the device sends them (StartTest checks the same values); UNDO is the code of the 0
     * key.
     */
    static final int DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, UNDO = 48;

    /**
     * A new game with the heroine at the end of a walk on the canvass tile (44,16), where the game,
     * its roll fixed past 60, offers the puzzle instead of the canvass; yes, then its keys are open.
     */
    private void startPuzzle() throws Exception {
        newGame();
        enterName();
        // A roll of 99 is past the 60 at which the tile gives the puzzle instead of the canvass,
        // so this one walk always ends in the puzzle.
        fixRandom(99);
        set("viewX", 352); // (44 - 16) * 16 - 96
        set("viewY", 368); // (44 + 16) * 8 - 112
        set("heroineCol", 44);
        set("heroineRow", 16);
        set("heroineSteps", 0);
        set("subState", 0);
        // subState 52 is the puzzle scene; it is reached once the zero-step walk is handled on the
        // tile set above.
        waitForField("subState", 52, 3000);
        set("random", new Random());
        // LEFT moves to yes and SELECT confirms it.
        press(LEFT);
        press(SELECT);
        // The digit keys are pressed only once both markers show the keys are open.
        waitFor(() -> getInt("animTimer") == 20 && getInt("puzzlePhase") == 6, 5000);
    }

    /** Enters the name 李张 and confirms it: the introduction begins. */
    private void enterName() throws InterruptedException {
        press(SELECT);
        press(RIGHT);
        press(SELECT);
        for (int i = 0; i < 5; i++) press(DOWN);
        press(LEFT);
        press(SELECT);
    }

    private String title() {
        // Only the first puzzleLength characters count: for a 6-character song name with length 4,
        // the title is its first 4 characters.
        return ((String) get("songNames", getInt("puzzleSongIndex"))).substring(0, getInt("puzzleLength"));
    }

    /** Picks a key not holding the title's first character, then any keys till the title is full. */
    private void spellWrong() throws InterruptedException {
        char first = title().charAt(0);
        int length = getInt("puzzleLength");
        int k = 0;
        while (((int[]) get("puzzleValues"))[k] == first) k++;
        press(49 + k);
        for (int i = 1; i < length; i++) {
            k = 0;
            while (((byte[]) get("puzzleDigits"))[k] == 0) k++;
            press(49 + k);
        }
    }

    @Test
    public void titleSpelledInOrderSucceeds() throws Exception {
        startPuzzle();
        // The copy keeps the starting figures, whatever the game then writes into its own array.
        int[] before = ((int[]) get("resources")).clone();
        int score = getInt("smsVotes");
        spellTitle();
        assertEquals(title(), new String((char[]) get("puzzleInput")));
        waitForField("subState", 50, 5000);
        assertEquals(2, getInt("puzzleResult"));
        int[] after = (int[]) get("resources");
        // Success: +5 popularity, +800 money, +5 charm and one vote; index 2 is not checked.
        assertEquals("popularity", before[0] + 5, after[0]);
        assertEquals("money", before[1] + 800, after[1]);
        assertEquals("charm", before[3] + 5, after[3]);
        assertEquals(score + 1, getInt("smsVotes"));
    }

    @Test
    public void wrongPickFails() throws Exception {
        startPuzzle();
        int[] before = ((int[]) get("resources")).clone();
        spellWrong();
        waitForField("subState", 50, 5000);
        assertEquals(1, getInt("puzzleResult"));
        int[] after = (int[]) get("resources");
        // Failure costs 5 popularity and leaves money and charm as they were.
        assertEquals("popularity", before[0] - 5, after[0]);
        assertEquals("money", before[1], after[1]);
        assertEquals("charm", before[3], after[3]);
    }

    @Test
    public void timeRunningOutFails() throws Exception {
        startPuzzle();
        int popularity = ((int[]) get("resources"))[0];
        set("lives", 1); // the clock's last mark: it loses one each ten frames
        waitForField("subState", 50, 5000);
        assertEquals(1, getInt("puzzleResult"));
        assertEquals(popularity - 5, ((int[]) get("resources"))[0]);
    }

    @Test
    public void undoPutsTheDigitBackOnItsKey() throws Exception {
        startPuzzle();
        int k = keyOf(title().charAt(0));
        press(49 + k);
        // A pick sets its key's mark to 0 and moves the cursor on by one.
        assertEquals(0, ((byte[]) get("puzzleDigits"))[k]);
        assertEquals(1, getInt("puzzleCursor"));
        press(UNDO);
        // Undo sets the mark back to 1, moves the cursor back and clears the slot to '\0'.
        assertEquals(1, ((byte[]) get("puzzleDigits"))[k]);
        assertEquals(0, getInt("puzzleCursor"));
        assertEquals('\0', ((char[]) get("puzzleInput"))[0]);
        press(49 + k); // the key can be picked again
        assertEquals(title().charAt(0), ((char[]) get("puzzleInput"))[0]);
    }

    @Test
    public void tutorialPuzzleStartsAgainUntilSpelledThenReturnsToTheIntroduction() throws Exception {
        newGame();
        enterName();
        waitForField("subState", 52, 10000);
        waitForField("puzzlePhase", 6, 3000);
        int[] resources = ((int[]) get("resources")).clone();
        spellWrong();
        // In the tutorial a wrong spelling starts the puzzle again: phase 6 with the cursor at 0,
        // and all nine keys marked 1.
        waitFor(() -> getInt("puzzlePhase") == 6 && getInt("puzzleCursor") == 0, 3000);
        assertEquals("a new puzzle", 52, getInt("subState"));
        assertArrayEquals(new byte[] {1, 1, 1, 1, 1, 1, 1, 1, 1}, (byte[]) get("puzzleDigits"));
        assertArrayEquals("no result", resources, (int[]) get("resources"));
        spellTitle();
        waitForField("subState", 4, 3000);
        int t = getInt("animTimer");
        // A range rather than one value, since the timer keeps running during the wait.
        assertTrue("the line after the puzzle: " + t, t > 60 && t < 80);
    }
}
