/*
 * Plays the music rounds by watching the notes in cardPositions and sending each lane's key while
 * the leading note crosses the hit window. toMap skips the name entry by writing the names
 * directly. toCanvass repeats the tile's walk until the roll gives the canvass. toContestDay sets
 * the weekday so that the next turn is the contest. The tests read lane colours and hit flashes
 * from screen pixels, shorten rounds by moving missCount near its end, and then check lives,
 * votes, resources, the week's entry bars and the final's celebration.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.Test;

/**
 * The music games: the canvass round on tile 33 (scene 2, three lanes), the weekly contest on
 * the seventh day (scene 7, five lanes) and the champion's ending.
 */
public class RhythmTest extends GameTestBase {
    /**
     * Codes as the device sends them, matching those checked in StartTest.
     */
    static final int SELECT = -20, LEFT = -2, RIGHT = -5, UP = -1, DOWN = -6, RIGHT_SOFT = -22;
    /** The key of each note x (12, 28, 44, 60, 76): 4, 1, 5, 3, 6. */
    static final int[] KEYS = {52, 49, 53, 51, 54};
    /** The colour of each key's lane, as the help tells them: blue 4, red 1, yellow 5, green 3, purple 6. */
    static final int[] LANE_COLOURS = {0xff000078, 0xff820000, 0xff787800, 0xff006e00, 0xff5a0078};

    /** A new game, past the name entry (its name set as the entry sets it), on the map's turn. */
    private void toMap() throws Exception {
        toMainMenu();
        press(SELECT); // 开始游戏
        // gameState 20 is the game proper, the state that continuing a saved game also leads to.
        waitForField("gameState", 20, 3000);
        set("playerName", "\u674e\u6625");
        set("rivalName", "\u9648\u4e3d\u4e3d");
        set("subState", 0);
    }

    /** Puts the heroine at the end of a walk on the canvass tile (28,14) until she gets the canvass (60%, else the puzzle). */
    private void toCanvass() throws Exception {
        toMap();
        set("viewX", 128);
        set("viewY", 224);
        // Each try clears subState and sets the steps to zero on the tile, which rolls again. With
        // a 40% chance of the puzzle, twelve misses in a row come about 0.4^12 ≈ 0.000017 of the
        // time.
        for (int i = 0; i < 12 && getInt("subState") != 2; i++) {
            set("subState", 0);
            waitFor(() -> getInt("heroineCol") == 28 && getInt("heroineRow") == 14, 2000);
            set("heroineSteps", 0);
            waitFor(() -> getInt("subState") != 0, 2000);
        }
        assertEquals(2, getInt("subState"));
    }

    private int[][] notes() {
        return (int[][]) get("cardPositions");
    }

    private boolean leadInWindow() {
        int[] lead = notes()[0];
        // The lead note is live when its x is non-zero. The window runs from y 138 to 150,
        // inclusive. noteHit keeps a note from being pressed twice.
        return lead[0] != 0 && lead[1] >= 138 && lead[1] <= 150 && !(Boolean) get("noteHit");
    }

    /** Presses each leading note's key while it crosses the hit line, while the round runs. */
    private void playWhile(BooleanSupplier running, boolean[] lanesSeen) throws Exception {
        // The array is fetched once, so the loop sees changes only while the game keeps writing
        // into this same array.
        int[][] notes = notes();
        while (running.getAsBoolean()) {
            // Notes the lane of every note on screen: a note at x 28 marks lane 1.
            for (int[] n : notes) if (n[0] != 0) lanesSeen[(n[0] - 12) / 16] = true;
            // The key goes straight to the canvas, once for each poll in which the lead note is in
            // the window.
            if (leadInWindow()) canvas.keyPressed(KEYS[(notes[0][0] - 12) / 16]);
            Thread.sleep(10);
        }
    }

    private int lanePixel(int[] screen, int x) {
        // Row 176 lies below the hit line; x + 2 is inside the lane. For x 12 the index is 176 *
        // WIDTH + 14.
        return screen[176 * WIDTH + x + 2]; // below the hit line, where no note is drawn
    }

    @Test
    public void canvassRoundPlayedOnTimeScoresAndRewards() throws Exception {
        toCanvass();
        press(LEFT); // 是
        press(SELECT);
        assertTrue((Boolean) get("inDialog"));
        // A round starts with 20 lives.
        assertEquals(20, getInt("lives"));
        Object mapMusic = get("player");
        waitForField("animTimer", 20, 5000); // her words, then the lanes
        waitFor(() -> get("player") != mapMusic, 3000); // the round's song is loaded
        int group = getInt("selectedGroup"), level = getInt("selectedLevel");
        // The chosen song must be one she has learned: songLevels[group] >= level, and level is at
        // least 1.
        assertTrue("a learned song: " + group + "/" + level, ((int[]) get("songLevels"))[group] >= level && level > 0);
        // The song file is numbered group * 4 + 6 + level: group 1, level 2 gives /12.mid.
        assertNotNull("/" + (group * 4 + 6 + level) + ".mid", getClass().getResource("/" + (group * 4 + 6 + level) + ".mid"));
        int[] lanes = screen();
        // The canvass round shows three lanes, at x 12, 44 and 76: colours 0, 2 and 4.
        for (int x = 12; x <= 76; x += 32) assertEquals("lane at " + x, LANE_COLOURS[(x - 12) / 16], lanePixel(lanes, x));

        // The first note: its key before the hit line, then a wrong key on it, score nothing.
        int[][] notes = notes();
        // Waits for a note between y 120 and 137, just above the window, so the next press comes
        // too early.
        waitFor(() -> notes[0][0] != 0 && notes[0][1] >= 120 && notes[0][1] < 138, 10000);
        int x = notes[0][0];
        // The early press must not score.
        canvas.keyPressed(KEYS[(x - 12) / 16]);
        waitFor(() -> leadInWindow(), 1000);
        // The wrong key is 53 when the right one is 52, and 52 otherwise, so it always differs.
        canvas.keyPressed(KEYS[(x - 12) / 16] == 52 ? 53 : 52);
        assertEquals(0, getInt("hitCount"));
        canvas.keyPressed(KEYS[(x - 12) / 16]);
        assertEquals(1, getInt("hitCount"));
        // Row 160, on the hit line, shows white after a hit.
        assertEquals("the hit flashes on the line", 0xffffffff, screen()[160 * WIDTH + x + 2]);

        boolean[] seen = new boolean[5];
        // Four hits score before the round is cut short.
        playWhile(() -> getInt("hitCount") < 4, seen);
        set("missCount", 190); // the round's last second (it lasts 200 ticks)
        // confirmNo turns true when the round ends.
        playWhile(() -> !(Boolean) get("confirmNo"), seen);
        assertTrue(Arrays.toString(seen), seen[0] || seen[2] || seen[4]);
        // Notes in lanes 1 or 3 would mean the round used five lanes.
        assertFalse("three lanes only: " + Arrays.toString(seen), seen[1] || seen[3]);
        assertTrue(getInt("lives") > 0);
        waitForField("subState", 50, 5000); // the success, then the rival's turn
        assertEquals(1, getInt("smsVotes"));
        // From the new game's 1000 money and 50 popularity and charm: +800 money, and +5 to each
        // of the other two.
        assertEquals(1800, ((Number) get("resources", 1)).intValue());
        assertEquals(55, ((Number) get("resources", 0)).intValue());
        assertEquals(55, ((Number) get("resources", 3)).intValue());
    }

    @Test
    public void canvassRoundWithoutKeysFails() throws Exception {
        toCanvass();
        press(LEFT);
        press(SELECT);
        // With no keys pressed, each missed note costs 2 lives, so ten misses end the round before
        // its 200 ticks.
        waitForField("confirmNo", true, 20000); // each missed note costs 2 of her 20 lives
        assertEquals(0, getInt("lives"));
        assertTrue("ended before its 200 ticks", getInt("missCount") < 200);
        waitForField("subState", 50, 5000);
        assertEquals(0, getInt("smsVotes"));
        assertEquals(1000, ((Number) get("resources", 1)).intValue());
        // Failure takes popularity from 50 to 45 and gives no money.
        assertEquals(45, ((Number) get("resources", 0)).intValue());
    }

    @Test
    public void canvassDeclinedOrGivenToAStar() throws Exception {
        toCanvass();
        press(RIGHT); // 否
        press(SELECT);
        waitForField("subState", 50, 3000);
        assertEquals(0, getInt("smsVotes"));
        assertEquals(1000, ((Number) get("resources", 1)).intValue());

        // A star (popularity and charm over 300, money over 5000) is given the votes unasked.
        set("resources", 0, 301);
        set("resources", 1, 5001);
        set("resources", 3, 301);
        set("viewX", 128);
        set("viewY", 224);
        for (int i = 0; i < 12 && getInt("subState") != 2; i++) {
            set("subState", 0);
            set("heroineSteps", 0);
            waitFor(() -> getInt("subState") != 0, 2000);
        }
        // A star is handed the votes without a round.
        assertTrue((Boolean) get("isStar"));
        press(SELECT);
        assertEquals(50, getInt("subState"));
        assertEquals(1, getInt("smsVotes"));
        // 5001 + 800 = 5801: the same reward as a won round.
        assertEquals(5801, ((Number) get("resources", 1)).intValue());
    }

    /** The seventh day's turn: the contest scene, its entry requirement checked. */
    private void toContestDay() throws Exception {
        set("subState", 0);
        set("weekday", 6);
        // subState 7 is the contest scene, reached on the next turn after weekday 6.
        waitForField("subState", 7, 3000);
    }

    /** Past her words and the week's rules, the first song chosen with yes: the lanes. */
    private void singFirstSong() throws Exception {
        waitForField("animTimer", 20, 5000);
        // Two presses pass her words and the week's rules, LEFT picks yes for the first song, and
        // animTimer 50 means the lanes are running.
        press(SELECT);
        press(SELECT);
        press(LEFT);
        press(SELECT);
        assertEquals(50, getInt("animTimer"));
    }

    @Test
    public void contestRoundReachesJudgesAndNextWeek() throws Exception {
        toMap();
        set("smsVotes", 3); // week 1 asks for 3 (万) votes
        toContestDay();
        assertTrue((Boolean) get("canEnterContest"));
        // The contest scene is reached with day at 2.
        assertEquals(2, getInt("day"));
        press(SELECT);
        waitForField("animTimer", 20, 5000); // her words, then the week's rules
        press(SELECT);
        assertEquals(40, getInt("animTimer")); // the songs
        press(DOWN); // 花裙子, not learned
        press(SELECT);
        // A song she has not learned is refused without asking.
        assertFalse((Boolean) get("confirming"));
        press(UP); // 荡秋千, learned
        press(SELECT);
        assertTrue((Boolean) get("confirming"));
        Object mapMusic = get("player");
        press(LEFT);
        press(SELECT);
        assertEquals(50, getInt("animTimer"));
        // The player object changes once the song has loaded.
        waitFor(() -> get("player") != mapMusic, 3000); // the song (id listIndex + 2) is loaded
        int[] lanes = screen();
        // The contest shows all five lanes, x 12 to 76 in steps of 16.
        for (int x = 12; x <= 76; x += 16) assertEquals("lane at " + x, LANE_COLOURS[(x - 12) / 16], lanePixel(lanes, x));

        boolean[] seen = new boolean[5];
        playWhile(() -> getInt("hitCount") < 2, seen); // the week's streak is 2
        set("missCount", 730); // the round's last second (it lasts 740 ticks)
        // Play goes on until animTimer leaves 50, the end of the lanes.
        playWhile(() -> getInt("animTimer") == 50, seen);
        assertEquals(60, getInt("animTimer")); // the result: squares left, best streak
        assertTrue("notes of five lanes: " + Arrays.toString(seen), seen[1] || seen[3]);
        assertTrue(getInt("bestCombo") >= 2);
        // Lives of at least 20 mean no lives were lost.
        assertTrue(getInt("lives") >= 20);
        int[] result = screen();
        press(SELECT);
        waitFor(() -> getInt("animTimer") < 58, 3000); // the judges' comments
        // The judges' comments must redraw the screen, so the two hashes differ.
        assertNotEquals(Arrays.hashCode(result), Arrays.hashCode(screen()));
        waitForField("subState", 98, 10000); // her thanks, then next week's requirement
        // week goes from 0 to 1, money from 1000 to 2000, and weekday back to 0.
        assertEquals(1, getInt("week"));
        assertEquals(2000, ((Number) get("resources", 1)).intValue());
        assertEquals(0, getInt("weekday"));
    }

    @Test
    public void contestRoundBelowTheWeeksBarEndsTheGame() throws Exception {
        toMap();
        set("smsVotes", 3);
        toContestDay();
        press(SELECT);
        singFirstSong();
        set("missCount", 739); // the round over before any note: no streak (the week asks 2)
        waitForField("animTimer", 60, 3000);
        press(SELECT);
        // subState 3 means the game is lost; RIGHT_SOFT then leads to gameState 15, the main menu.
        waitForField("subState", 3, 10000); // the judges' regrets, then the game is lost
        waitForField("animTimer", 40, 5000);
        press(RIGHT_SOFT);
        assertEquals(15, getInt("gameState"));
    }

    @Test
    public void entryRequirementRefusesAContestantBelowIt() throws Exception {
        toMap();
        set("smsVotes", 2); // week 1 asks for 3
        toContestDay();
        assertFalse((Boolean) get("canEnterContest"));
        press(SELECT);
        assertEquals("refused: the game is lost", 3, getInt("subState"));

        // Each week's kind of requirement, just below and at its bar.
        int[][] weeks = {{1, 0, 80}, {2, 3, 95}, {8, 3, 240}}; // week - 1, resource, bar
        for (int[] w : weeks) {
            set("week", w[0]);
            for (int v = w[2] - 1; v <= w[2]; v++) {
                set("resources", w[1], v);
                toContestDay();
                assertEquals("week " + (w[0] + 1) + " at " + v, v >= w[2], get("canEnterContest"));
            }
        }
        set("week", 9); // the final: popularity + charm 550 and 55 (万) votes
        // 100 + 449 = 549 falls short of 550; 54 votes falls short of 55; 100 + 450 with 55 votes
        // enters.
        int[][] finals = {{100, 449, 55, 0}, {100, 450, 54, 0}, {100, 450, 55, 1}};
        for (int[] f : finals) {
            set("resources", 0, f[0]);
            set("resources", 3, f[1]);
            set("smsVotes", f[2]);
            toContestDay();
            assertEquals(Arrays.toString(f), f[3] == 1, get("canEnterContest"));
        }
    }

    @Test
    public void finalContestWonEndsWithTheCelebration() throws Exception {
        toMap();
        set("week", 9);
        set("smsVotes", 55);
        set("resources", 0, 100);
        set("resources", 3, 450);
        set("rivalStats", 0, 100); // rested: she starts with the 40 squares the final asks
        toContestDay();
        int[] confetti = ((int[][]) get("markerPositions"))[1].clone();
        press(SELECT);
        // The final starts her with 40 lives.
        assertEquals(40, getInt("lives"));
        assertFalse("setupFinalStage scatters the confetti", Arrays.equals(confetti, ((int[][]) get("markerPositions"))[1]));
        singFirstSong();
        set("bestCombo", 50); // a flawless final: the streak of 50 it asks
        set("missCount", 739);
        waitForField("animTimer", 60, 3000);
        press(SELECT);
        waitFor(() -> getInt("animTimer") < 30, 10000); // the champion named, then her thanks
        int[] before = screen();
        int[] after = screen();
        // Two frames taken one after the other differ while the confetti falls.
        assertFalse("the confetti falls", Arrays.equals(before, after));
        Thread.sleep(1000);
        // After a second, animTimer is still at 28 or more, so the celebration has not moved on.
        assertTrue("the celebration holds", getInt("animTimer") >= 28);
        assertEquals(7, getInt("subState"));
        press(SELECT);
        assertEquals(15, getInt("gameState")); // the main menu
        // Back at the main menu, week is reset to 0.
        assertEquals(0, getInt("week"));
    }
}
