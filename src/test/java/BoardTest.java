/*
 * Plays whole board turns on a live game and checks them through canvas fields. It checks where
 * the heroine and the rival stand, which tiles they crossed, the clock, the rival's item and a
 * loss on zero health. Cells come from view origins through cellAt and tiles from the 58-wide map.
 * playRound drives one turn of each player by answering scenes from inside a waitFor poll.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The board: the heroine's and the rival's turns along the road, the clock, a lost game. */
public class BoardTest extends GameTestBase {
    static final int SELECT = -20, RIGHT = -5, LEFT_SOFT = -21, RIGHT_SOFT = -22;

    /** The map cell at the view centre of view origin (x, y), when that is a cell centre. */
    static int[] cellAt(int x, int y) {
        // Inverts the placement PlacesTest.walkOnFrom uses, viewX = (col - row) * 16 - 96 and
        // viewY = (col + row) * 8 - 112, so a = col - row and b = col + row. Example: view (-96,
        // 304) gives a 0 and b 52, which is cell (26, 26).
        int a = (x + 96) / 16, b = (y + 112) / 8;
        return new int[] {(a + b) / 2, (b - a) / 2};
    }

    int[] heroine() { return cellAt(getInt("viewX"), getInt("viewY")); }
    int[] rival() { return cellAt(getInt("rivalViewX"), getInt("rivalViewY")); }

    boolean road(int[] cell) {
        // The map is row-major with 58 cells to a row: cell (26, 26) is byte 26 * 58 + 26 = 1534.
        int tile = ((byte[]) get("map"))[cell[1] * 58 + cell[0]];
        return tile > 6 && tile < 16 || tile == 33;
    }

    static int cells(int[] a, int[] b) { return Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]); }

    /** Records the view origin's cell whenever it is a cell centre. */
    void sample(String x, String y, List<int[]> cells) {
        int vx = getInt(x), vy = getInt(y);
        // Only positions on the 16 by 8 grid are kept, so the frames between two cells of a walk
        // are skipped.
        if (vx % 16 == 0 && vy % 8 == 0) cells.add(cellAt(vx, vy));
    }

    /**
     * This is a field rather than a local because the waitFor lambda in playRound assigns it; it
     * stays null until her walk ends.
     */
    int[] landed;

    /**
     * Throws the heroine's die and plays on until she waits for it again: select through event
     * dialogues, no at the places. Returns the number thrown; keeps the cell where her walk ended
     * and both walks' cell centres.
     */
    int playRound(final List<int[]> hers, final List<int[]> rivals) throws Exception {
        press(SELECT);
        waitFor(() -> getInt("heroineSteps") > 0, 2000);
        int thrown = getInt("heroineSteps");
        landed = null;
        // Each poll is one paint plus these checks. While subState is 0 and landed is unset she is
        // still walking, and the first non-zero subState fixes landed. subState 50 is the rival's
        // walk, and keys go in only while no dialog is open. Once landed is set, the die waiting
        // again means the rival's turn is over too.
        waitFor(() -> {
            int s = getInt("subState");
            if (s == 0 && landed == null) sample("viewX", "viewY", hers);
            if (s != 0 && landed == null) landed = heroine();
            if (s == 50) sample("rivalViewX", "rivalViewY", rivals);
            if (!(Boolean) get("inDialog") && s == 6) canvas.keyPressed(SELECT);
            if (!(Boolean) get("inDialog") && (s >= 8 && s <= 12 || s == 2 || s == 52)) {
                // RIGHT before SELECT answers no, so she enters no place, song or puzzle and the
                // round stays a walk.
                canvas.keyPressed(RIGHT);
                canvas.keyPressed(SELECT);
            }
            return s == 0 && (Boolean) get("storyActive");
        }, 30000);
        return thrown;
    }

    @Test
    public void turnsWalkTheRoadAndTheClockRuns() throws Exception {
        startOnBoard();
        assertEquals(6, getInt("hour"));
        for (int round = 0; round < 2; round++) {
            if (round == 1) { // the last turn of 31 January
                press(LEFT_SOFT);
                set("hour", 15);
                set("day", 31);
                press(SELECT);
            }
            int[] from = heroine(), rivalFrom = rival();
            List<int[]> hers = new ArrayList<int[]>(), rivals = new ArrayList<int[]>();
            int thrown = playRound(hers, rivals);
            assertTrue("a die shows " + thrown, thrown >= 1 && thrown <= 6);
            for (int[] c : hers) assertTrue("she stays on the road: " + c[0] + "," + c[1], road(c));
            for (int[] c : rivals) assertTrue("the rival stays on the road: " + c[0] + "," + c[1], road(c));
            assertEquals("cells walked", thrown, cells(from, landed));
            assertTrue(road(landed));
            int walked = cells(rivalFrom, rival());
            assertTrue("the rival walked " + walked, walked >= 1 && walked <= 6);
            if (round == 0) {
                assertEquals("a round is three hours", 9, getInt("hour"));
                assertEquals(1, getInt("day"));
            }
        }
        // One round from 15:00 on day 31 moves the clock to the first turn of the next day, which
        // is also the next month.
        assertEquals(6, getInt("hour"));
        assertEquals(2, getInt("month"));
        assertEquals(1, getInt("day"));
        assertEquals(1, getInt("weekday"));
    }

    @Test
    public void rivalUsesAnItemOnTheHeroine() throws Exception {
        startOnBoard();
        fixRandom(0); // the die shows 1 and the rival's 30% chance comes up
        press(LEFT_SOFT);
        set("rivalItemCounts", 0, 1);
        set("rivalStats", 1, 50); // the heroine is 50 healthier than the rival
        press(SELECT);
        int[] rivalFrom = rival();
        press(SELECT);
        // Scene 14 is reached when the rival spends her turn on the item; the second wait runs
        // until the heroine's die waits again.
        waitForField("subState", 14, 5000);
        waitFor(() -> getInt("subState") == 0 && (Boolean) get("storyActive"), 10000);
        // Her health drops from a new game's 100 to 90, and the rival's only item is spent.
        assertEquals(90, ((int[]) get("resources"))[2]);
        assertEquals(0, ((short[]) get("rivalItemCounts"))[0]);
        assertEquals("she used her turn on it", 0, cells(rivalFrom, rival()));
        assertEquals(9, getInt("hour"));
    }

    @Test
    public void noHealthLosesTheGameAndReturnsToTheMenu() throws Exception {
        startOnBoard();
        press(LEFT_SOFT);
        set("resources", 2, 0);
        set("nextState", 50); // as the end of the rival's turn leaves it
        press(SELECT);
        // The right soft key is sent only after the lost-game scene's timer has reached 40.
        waitForField("subState", 3, 3000);
        waitForField("animTimer", 40, 10000);
        press(RIGHT_SOFT); // the key under "回到菜单", drawn at the bottom right
        waitForField("gameState", 15, 3000);
        assertEquals(0, getInt("menuPage"));
        assertEquals("a new game's health", 100, ((int[]) get("resources"))[2]);
        toBoard();
        assertEquals("a new game's first turn", 6, getInt("hour"));
    }
}
