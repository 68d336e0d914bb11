/*
 * Drives the menus of a live game by key codes and checks each screen through canvas fields and
 * sampled pixels of the painted canvas. Each test reaches the main menu or the board through the
 * base class, moves the highlight, opens a page and comes back, so the order of taps is the path
 * taken through the menus. The music checks read the state of whatever Player the canvas holds at
 * that moment, since the game replaces it when it starts the music again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.sound.midi.MidiSystem;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu, volume, help, credits, exit, the in-game menu, pause and the menu music. */
public class MenusTest extends GameTestBase {
    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, LEFT_SOFT = -21, RIGHT_SOFT = -22;

    private int playerState() {
        // Reads the field afresh each time, because the Player object changes whenever the music
        // is loaded again.
        return ((Player) get("player")).getState();
    }

    /** Opens main-menu item i from the top. */
    private void openItem(int i) {
        // Counts from the top, so it lands on item i only while menuIndex is 0.
        for (int k = 0; k < i; k++) tap(DOWN);
        tap(SELECT);
    }

    @Test
    public void mainMenuHighlightWrapsBothWays() throws Exception {
        toMainMenu();
        for (int i = 1; i <= 6; i++) {
            tap(DOWN);
            assertEquals(i % 6, getInt("menuIndex"));
            assertEquals("the highlighted item", i % 6, highlighted());
        }
        tap(UP);
        assertEquals("up from the first item wraps to the last", 5, getInt("menuIndex"));
        tap(50); // the 2 key moves up as well
        assertEquals(4, getInt("menuIndex"));
        tap(56); // and 8 down
        assertEquals(5, getInt("menuIndex"));
        assertEquals(5, highlighted());
    }

    /** The one menu item whose box differs from all the others (-1 if none does). */
    private int highlighted() {
        int[] px = screen();
        int[] box = new int[6];
        // The point (36, 8 + 31i) lies 3 pixels below the top of box i.
        for (int i = 0; i < 6; i++) box[i] = px[(8 + 31 * i) * WIDTH + 36]; // item i's box starts at y 5 + 31i
        for (int i = 0; i < 6; i++) {
            int same = 0;
            // A box counts itself, so a count of 1 means no other box shares its colour. Example:
            // with boxes 0 to 4 in one colour and box 5 in another, boxes 0 to 4 count 5 each and
            // 5 is returned.
            for (int k = 0; k < 6; k++) if (box[k] == box[i]) same++;
            if (same == 1) return i;
        }
        return -1;
    }

    @Test
    public void exitEndsTheGameLoopAndDestroysTheMidlet() throws Exception {
        toMainMenu();
        Thread loop = (Thread) get("gameThread");
        tap(UP); // wraps to the last item, exit
        tap(SELECT);
        // The join gives the loop up to three seconds to stop before isAlive is asserted.
        loop.join(3000);
        assertFalse("the game loop has ended", loop.isAlive());
        assertNull("the MIDlet is destroyed", MIDletBridge.getMIDletContext(game));
        assertFalse("the music is stopped", playerState() == Player.STARTED);
    }

    @Test
    public void volumeStepsByTwentyBetweenNoneAndFullAndTheBarsShowIt() throws Exception {
        toMainMenu();
        openItem(2);
        assertEquals(2, getInt("menuPage"));
        // Three bars at 60 means one bar per 20: 60 / 20 = 3.
        assertEquals(60, getInt("volume")); // sound turned on at the prompt
        assertEquals(3, redBars());
        tap(RIGHT);
        tap(54); // the 6 key raises it as well
        assertEquals(100, getInt("volume"));
        tap(RIGHT);
        assertEquals("no higher than 100", 100, getInt("volume"));
        assertEquals(5, redBars());
        for (int i = 0; i < 5; i++) tap(LEFT);
        assertEquals(0, getInt("volume"));
        tap(52); // the 4 key lowers it
        assertEquals("no lower than 0", 0, getInt("volume"));
        assertEquals(0, redBars());
        tap(RIGHT);
        assertEquals(1, redBars());
        // Leaving with the left soft key keeps the value: 0 plus one RIGHT is 20.
        tap(LEFT_SOFT);
        assertEquals(15, getInt("gameState"));
        assertEquals("back to the main menu", 0, getInt("menuPage"));
        assertEquals(20, getInt("volume"));
    }

    /** Bars lit red on the volume page: bar i is 8 wide at x 52 + 16i and stands on y 80. */
    private int redBars() {
        int[] px = screen();
        int lit = 0;
        for (int i = 0; i < 5; i++) {
            // Masks off alpha and compares with pure red. The point (54 + 16i, 78) is 2 pixels
            // inside bar i and 2 above its foot.
            if ((px[78 * WIDTH + 54 + 16 * i] & 0xffffff) == 0xff0000) lit++;
        }
        return lit;
    }

    @Test
    public void helpScrollsWithinItsTextAndReturnsToTheMenu() throws Exception {
        toMainMenu();
        openItem(3);
        assertEquals(35, getInt("gameState"));
        int[] top = screen();
        tap(DOWN);
        tap(56);
        // DOWN and the 8 key each add 19: 2 x 19 = 38.
        assertEquals("one line of 19 pixels per key", 38, getInt("helpScroll"));
        assertFalse("the text has moved", Arrays.equals(top, screen()));
        tap(UP);
        tap(50);
        tap(UP);
        // Three steps up from 38 would go below 0, so the scroll clamps at the first line.
        assertEquals("not above the first line", 0, getInt("helpScroll"));
        int lines = ((String[]) get("helpText")).length;
        for (int i = 0; i < lines; i++) tap(DOWN);
        // Eight lines fit on the page, so the scroll stops at 19 for each line beyond the eighth:
        // 20 lines stop at 19 x 12 = 228.
        assertEquals("stops with the last line in view", 19 * (lines - 8), getInt("helpScroll"));
        tap(LEFT_SOFT);
        assertEquals(15, getInt("gameState"));
        assertEquals(0, getInt("menuPage"));
    }

    @Test
    public void creditsShowTheirSecondPageAndReturnToTheMenu() throws Exception {
        toMainMenu();
        openItem(4);
        assertEquals(40, getInt("gameState"));
        int[] first = screen();
        tap(DOWN);
        assertEquals(9, getInt("aboutScroll"));
        int[] second = screen();
        // Rows from 150 down are left out, so the change is judged by the top 150 rows alone.
        assertFalse("the last lines are shown", Arrays.equals(Arrays.copyOf(first, 150 * WIDTH), Arrays.copyOf(second, 150 * WIDTH)));
        tap(DOWN);
        assertEquals("no further page", 9, getInt("aboutScroll"));
        tap(UP);
        assertEquals(0, getInt("aboutScroll"));
        tap(LEFT_SOFT);
        assertEquals(15, getInt("gameState"));
        assertEquals(0, getInt("menuPage"));
    }

    @Test
    public void inGameMenuLeadsBackToTheGameAndToItsPages() throws Exception {
        toMainMenu();
        toBoard();
        tap(LEFT_SOFT);
        assertEquals(15, getInt("gameState"));
        assertEquals(1, getInt("menuPage"));
        // Item 0 of the in-game menu returns to the board.
        tap(SELECT); // back to the game
        assertEquals(20, getInt("gameState"));
        assertEquals(0, getInt("subState"));
        assertEquals(Player.STARTED, playerState());

        tap(LEFT_SOFT);
        tap(DOWN);
        tap(SELECT); // volume
        assertEquals(2, getInt("menuPage"));
        tap(RIGHT);
        // On the volume page opened from this menu, SELECT leaves it, whereas the main menu's
        // pages are left with the left soft key; 60 plus one step gives the 80 below.
        tap(SELECT);
        assertEquals("select returns to the in-game menu", 1, getInt("menuPage"));
        assertEquals(80, getInt("volume"));
        tap(DOWN);
        tap(DOWN);
        tap(SELECT); // help
        assertEquals(35, getInt("gameState"));
        tap(LEFT_SOFT);
        assertEquals(15, getInt("gameState"));
        assertEquals(1, getInt("menuPage"));
        for (int i = 0; i < 3; i++) tap(DOWN);
        tap(SELECT); // credits
        assertEquals(40, getInt("gameState"));
        tap(LEFT_SOFT);
        assertEquals(1, getInt("menuPage"));

        set("resources", 1, 777);
        // resources[1], the money, was just set to 777, so a reset to a new game's 1000 shows the
        // game was dropped.
        for (int i = 0; i < 4; i++) tap(DOWN);
        tap(SELECT); // main menu
        assertEquals(15, getInt("gameState"));
        assertEquals(0, getInt("menuPage"));
        assertEquals("the game is dropped", 1000, ((int[]) get("resources"))[1]);
    }

    @Test
    public void inGameMenuOffersSaveOnlyWhileTheDieWaits() throws Exception {
        toMainMenu();
        toBoard();
        tap(LEFT_SOFT);
        tap(UP);
        assertEquals("save, the last item", 5, getInt("menuIndex"));
        tap(DOWN);
        assertEquals(0, getInt("menuIndex"));
        tap(SELECT);
        // 42 is the character code of '*'.
        tap(42); // the item list: no die waiting
        assertEquals(13, getInt("subState"));
        tap(LEFT_SOFT);
        assertEquals(1, getInt("menuPage"));
        tap(UP);
        // With scene 13 under the menu it has five items, so UP from 0 gives 4 and DOWN from 4
        // wraps to 0.
        assertEquals("save is skipped", 4, getInt("menuIndex"));
        tap(DOWN);
        assertEquals(0, getInt("menuIndex"));
    }

    @Test
    public void rightSoftKeyPausesTheBoardAndResumesIt() throws Exception {
        toMainMenu();
        toBoard();
        Player boardMusic = (Player) get("player");
        assertEquals(Player.STARTED, boardMusic.getState());
        tap(RIGHT_SOFT);
        assertEquals(45, getInt("gameState"));
        // Under MMAPI, stopping a Player takes it from STARTED back to PREFETCHED.
        assertEquals("the music stops", Player.PREFETCHED, boardMusic.getState());
        assertEquals("the pause screen is black", 0xff000000, screen()[100 * WIDTH + 5]);
        tap(SELECT);
        tap(LEFT_SOFT);
        // SELECT and the left soft key were both sent above, and neither left the pause screen.
        assertEquals("only the right soft key resumes", 45, getInt("gameState"));
        tap(RIGHT_SOFT);
        assertEquals(20, getInt("gameState"));
        assertEquals(0, getInt("subState"));
        assertNotSame("the board music is loaded again", boardMusic, get("player"));
        assertEquals(Player.STARTED, playerState());
    }

    @Test
    public void hidingTheGamePausesItOnceAndResumesWhereItWas() throws Exception {
        toMainMenu();
        Display display = Display.getDisplay(game);
        Form call = new Form("call");
        // Showing a Form hides the canvas. The game answers by pausing in state 45 and remembering
        // the menu, state 15, as the screen to resume.
        display.setCurrent(call);
        waitForField("gameState", 45, 3000);
        assertEquals(15, getInt("pausedScreen"));
        display.setCurrent(canvas);
        waitFor(() -> display.getCurrent() == canvas, 3000);
        display.setCurrent(call); // hidden again while paused: the menu stays the state to resume
        waitFor(() -> display.getCurrent() == call, 3000);
        // A second hide while already paused leaves the remembered screen at 15 instead of the
        // pause state.
        assertEquals(15, getInt("pausedScreen"));
        display.setCurrent(canvas);
        waitFor(() -> display.getCurrent() == canvas, 3000);
        // Resuming leaves the pause for the remembered menu and starts its music again.
        tap(RIGHT_SOFT);
        assertEquals(15, getInt("gameState"));
        assertEquals(0, getInt("menuPage"));
        assertEquals(Player.STARTED, playerState());
    }

    @Test
    public void titleMusicPlaysThroughTheMenuStopsForItsPagesAndFollowsTheVolume() throws Exception {
        // Reads /0.mid through Java Sound, so the file must be on the class path and parse as a
        // MIDI sequence.
        assertNotNull("the title and menu music", MidiSystem.getSequence(GameCanvas.class.getResourceAsStream("/0.mid")));
        startGame();
        waitForField("gameState", 11, 30000);
        // The first right soft key answers the sound prompt and starts the title music.
        tap(RIGHT_SOFT);
        Player title = (Player) get("player");
        assertEquals(Player.STARTED, title.getState());
        // iLoopCount is read by reflection from the Player object; in MMAPI a loop count of -1
        // means looping without end.
        assertEquals("it loops", -1, get(title, "iLoopCount"));
        tap(RIGHT_SOFT);
        assertEquals(15, getInt("gameState"));
        assertSame("the title music carries on in the menu", title, get("player"));
        assertEquals(Player.STARTED, title.getState());
        // Items 2 to 4 are volume, help and credits. Each page stops the music, and leaving it
        // starts a new looping Player.
        for (int item = 2; item <= 4; item++) {
            Player menu = (Player) get("player");
            openItem(item);
            assertEquals("stopped by page " + item, Player.PREFETCHED, menu.getState());
            tap(LEFT_SOFT);
            assertEquals(0, getInt("menuPage"));
            assertNotSame(menu, get("player"));
            assertEquals("played again after page " + item, Player.STARTED, playerState());
            assertEquals(-1, get(get("player"), "iLoopCount"));
        }
        set("volumeControl", null);
        // volumeControl was cleared just above, so a non-null value after LEFT shows the volume
        // change fetched the control from the player again.
        openItem(2);
        tap(LEFT);
        assertNotNull("the new volume reaches the player's volume control", get("volumeControl"));
    }
}
