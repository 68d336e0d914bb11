/*
 * Checks each place and some event tiles by landing the heroine on them with the die fixed to 1.
 * walkOnFrom puts her on the cell before the tile through the in-game menu and throws, and enter
 * accepts the place's prompt. The tests then read the stats in resources, her cell from the view
 * origin and the scene in subState. The rival's turn follows in scene 50, and waitForHerDie waits
 * it out before a second landing.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The places and event tiles: the heroine is put one cell before the tile, throws a 1 (the
 * game's random made fixed) and walks onto it; the keys then drive the place to its end.
 */
public class PlacesTest extends GameTestBase {
    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, LEFT_SOFT = -21, RIGHT_SOFT = -22;
    static final int POPULARITY = 0, MONEY = 1, HEALTH = 2, CHARM = 3;

    int stat(int i) { return ((int[]) get("resources"))[i]; }

    /** Sets a stat while the in-game menu holds the game. */
    void setStat(int i, int value) throws Exception {
        press(LEFT_SOFT);
        set("resources", i, value);
        press(SELECT);
    }

    int[] heroine() {
        // Uses the same formula as BoardTest.cellAt: view (192, 448) gives cell (44, 26).
        int a = (getInt("viewX") + 96) / 16, b = (getInt("viewY") + 112) / 8;
        return new int[] {(a + b) / 2, (b - a) / 2};
    }

    /**
     * While she waits for her die: puts her on cell (col, row), makes the game's rolls give
     * roll % n (roll % 6 must be 0: the die shows 1), throws and waits for the tile's scene.
     */
    void walkOnFrom(int col, int row, int roll, int scene) throws Exception {
        // Rolls 0, 42, 84 and 90 are all multiples of 6, so the die always shows 0 + 1 = 1 while
        // the roll can still pick an event.
        fixRandom(roll);
        // With the menu open, the view is set by the inverse of heroine(): cell (44, 26) becomes
        // (18 x 16 - 96, 70 x 8 - 112) = (192, 448).
        press(LEFT_SOFT);
        set("viewX", (col - row) * 16 - 96);
        set("viewY", (col + row) * 8 - 112);
        set("firstFrame", true);
        // The first SELECT closes the menu and the second throws the die.
        press(SELECT);
        press(SELECT);
        waitForField("subState", scene, 5000);
    }

    /** Says yes to the place's "enter?" prompt. */
    void enter() throws Exception {
        // LEFT moves onto yes; in BoardTest RIGHT is sent before SELECT for no.
        press(LEFT);
        press(SELECT);
        waitForField("inDialog", true, 1000);
    }

    /** Waits until the rival's turn is over and the heroine waits for her die. */
    void waitForHerDie() throws Exception {
        waitFor(() -> getInt("subState") == 0 && (Boolean) get("storyActive"), 10000);
    }

    @Test
    public void shopRefusesWhenMoneyIsShortAndSellsWhenNot() throws Exception {
        startOnBoard();
        setStat(MONEY, 100);
        walkOnFrom(44, 26, 0, 8);
        enter();
        waitForField("animTimer", 20, 5000); // the item list
        press(SELECT); // the first item: charm +2 for 200
        press(LEFT);
        press(SELECT); // "not enough money": nothing is sold
        // The charm item costs 200 and she has 100, so the sale is refused and confirming is false
        // again.
        assertEquals(false, get("confirming"));
        press(RIGHT_SOFT); // leave the shop
        waitForField("subState", 50, 5000);
        assertEquals(100, stat(MONEY));
        assertEquals(50, stat(CHARM));

        waitForHerDie();
        setStat(MONEY, 1000);
        walkOnFrom(44, 26, 0, 8);
        enter();
        waitForField("animTimer", 20, 5000);
        press(SELECT);
        press(LEFT);
        press(SELECT);
        waitForField("subState", 50, 5000);
        // Money is 1000 - 200 = 800 and charm is 50 + 2 = 52.
        assertEquals(800, stat(MONEY));
        assertEquals(52, stat(CHARM));
    }

    @Test
    public void stationRefusesWhenMoneyIsShortAndRidesForTheFare() throws Exception {
        startOnBoard();
        setStat(MONEY, 40);
        walkOnFrom(38, 26, 0, 9);
        enter();
        waitForField("animTimer", 30, 5000); // the destination cursor, one cell ahead: (40, 26)
        press(SELECT);
        assertEquals("one cell's fare", 50, getInt("moveCost"));
        press(LEFT);
        press(SELECT); // "not enough money": no ride
        assertEquals(false, get("confirming"));
        press(SELECT); // the fare again
        press(RIGHT_SOFT); // back: she walks on
        waitForHerDie();
        assertEquals(40, stat(MONEY));
        // Refused at 40 against a fare of 50, she ends her turn on the station's column, 39, with
        // her money unchanged.
        assertEquals(39, heroine()[0]);

        setStat(MONEY, 1000);
        set("heroineFacing", 3); // from the east, the way round the loop away from the spur
        walkOnFrom(40, 26, 0, 9);
        enter();
        waitForField("animTimer", 30, 5000); // the cursor one cell ahead: (38, 26)
        press(UP); // (38, 25) is no road: the cursor stays
        press(DOWN);
        press(DOWN); // (38, 28), the end of the spur to the rest-day home
        press(SELECT);
        // From the station at (39, 26) to (38, 28) is 1 + 2 = 3 cells, at 50 each.
        assertEquals("three cells' fare", 150, getInt("moveCost"));
        press(LEFT);
        press(SELECT);
        waitForField("inputLocked", true, 5000); // she rides
        waitForField("subState", 50, 5000);
        // 1000 - 150 = 850.
        assertEquals(850, stat(MONEY));
        assertEquals(38, heroine()[0]);
        assertEquals(28, heroine()[1]);
        waitForHerDie();
        press(SELECT); // a 1 from the dead end: back up the spur, not off the road
        // The step count rises when the die is thrown and falls back to 0 when the walk ends.
        waitFor(() -> getInt("heroineSteps") > 0, 2000);
        waitFor(() -> getInt("heroineSteps") == 0, 5000);
        assertEquals(27, heroine()[1]);
    }

    @Test
    public void schoolTeachesASongForItsPrice() throws Exception {
        startOnBoard();
        walkOnFrom(41, 26, 0, 10);
        enter();
        waitForField("animTimer", 20, 5000); // the song list
        press(SELECT); // the first song is learned already: no prompt
        assertEquals(false, get("confirming"));
        press(DOWN);
        press(SELECT);
        press(LEFT);
        press(SELECT);
        waitForField("subState", 50, 5000);
        // The second song costs 200: 1000 - 200 = 800.
        assertEquals(800, stat(MONEY));
        assertEquals(1, ((int[]) get("songLevels"))[1]);
    }

    @Test
    public void hospitalCuresForTheTierOfHerHealth() throws Exception {
        startOnBoard();
        setStat(HEALTH, 50);
        walkOnFrom(44, 20, 0, 11);
        enter();
        waitForField("animTimer", 40, 5000); // the diagnosis: health 40 to 59 costs 800
        press(LEFT);
        press(SELECT);
        waitForField("subState", 50, 5000);
        // 1000 - 800 = 200, and the cure brings her health back to 100.
        assertEquals(200, stat(MONEY));
        assertEquals(100, stat(HEALTH));
    }

    @Test
    public void parkVisitIsFreeAndRestoresHealth() throws Exception {
        startOnBoard();
        setStat(HEALTH, 90);
        walkOnFrom(44, 23, 0, 12);
        enter();
        waitForField("subState", 50, 5000);
        assertEquals(92, stat(HEALTH));
        assertEquals(1000, stat(MONEY));
    }

    @Test
    public void eventTileAppliesItsEffect() throws Exception {
        startOnBoard();
        walkOnFrom(26, 19, 90, 6); // tile 8 at (26, 18); a roll of 90 picks its event 2
        press(SELECT);
        waitForField("subState", 50, 5000);
        // A fifth of 1000 is 200, which leaves 800; charm goes from 50 to 70.
        assertEquals("money -3: a fifth off", 800, stat(MONEY));
        assertEquals(70, stat(CHARM));
    }

    @Test
    public void weekdayEventMakesHerSkipHerNextTurn() throws Exception {
        startOnBoard();
        walkOnFrom(26, 16, 42, 6); // tile 7 at (26, 15); a roll of 42 picks its event 19
        press(SELECT);
        waitForField("subState", 50, 5000);
        waitForHerDie();
        // Two rounds of three hours from 6:00 end at 12:00, so one of her turns was skipped.
        assertEquals("her turn at 9:00 went to the rival", 12, getInt("hour"));
    }

    @Test
    public void restDayTakesHerHomeOntoTheRoad() throws Exception {
        startOnBoard();
        setStat(HEALTH, 20);
        walkOnFrom(26, 22, 84, 6); // tile 9 at (26, 21); a roll of 84 picks its event 1, a day's rest
        press(SELECT);
        waitForField("subState", 50, 5000);
        // The day's rest moves the clock to day 2 and puts her at (38, 28), the end of the spur
        // that the station test rides to.
        assertEquals(2, getInt("day"));
        assertEquals(38, heroine()[0]);
        assertEquals(28, heroine()[1]);
        waitForHerDie();
        // With the die still fixed at 1, she takes one step from home.
        press(SELECT);
        waitForField("subState", 50, 5000);
        int[] at = heroine();
        // Tile 15 is one of the road tiles, 7 to 15, that BoardTest.road accepts.
        int tile = ((byte[]) get("map"))[at[1] * 58 + at[0]];
        assertEquals("a road cell next to home: " + at[0] + "," + at[1], 15, tile);
    }
}
