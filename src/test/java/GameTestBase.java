/*
 * Gives every test a live Game inside MicroEmulator's headless mode, with ways to drive and read
 * it. startGame boots the emulator once, stops any earlier game loop and builds a new MIDlet.
 * toMainMenu, newGame, toBoard and startOnBoard then press keys to reach a known screen. All state
 * is read and written by reflection on canvas fields, and waitFor is the one way to let time pass,
 * since its painting moves screens that only advance on paint.
 */
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.junit.After;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless mode, in the test's JVM, and drives it as a
 * player does: key codes into the canvas, the game thread running, paint onto an Image.
 * The headless emulator paints nothing itself, so waitFor paints the canvas while it waits
 * (the boot screen, state 0, only moves on when painted).
 */
public abstract class GameTestBase {
    /** The device descriptor, a class-path resource: src/main/resources/device/device.xml. */
    static final String DEVICE = "device/device.xml";
    static final int WIDTH = 176, HEIGHT = 204;
    /**
     * The flag is static, so one emulator serves every test class run in the same JVM.
     */
    private static boolean emulatorStarted;

    protected Game game;
    protected GameCanvas canvas;

    /** Starts the emulator once per JVM; it starts a first Game itself. */
    private static synchronized void startEmulator() {
        if (emulatorStarted) return;
        System.setProperty("java.awt.headless", "true");
        // Headless adds "--rms memory" itself: record stores live in memory, per JVM.
        Headless.main(new String[] {"--device", DEVICE, "--appclassloader", "system", "Game"});
        emulatorStarted = true;
    }

    /** Stops the game loop of the running Game, if any, and waits for its thread to end. */
    private static void stopCurrentGame() throws Exception {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        if (!(m instanceof Game)) return;
        Object c = get(m, "canvas");
        Thread t = (Thread) get(c, "gameThread");
        set(c, "isDone", true);
        // The loop is told to stop through isDone. The join gives it up to five seconds and does
        // not fail if the thread runs on.
        if (t != null) t.join(5000);
    }

    /** Starts a fresh Game MIDlet (its constructor makes the canvas, shows it, starts the loop). */
    protected void startGame() throws Exception {
        startEmulator();
        stopCurrentGame();
        // A one-element array lets the lambda hand back the new Game, and join makes it visible to
        // this thread.
        final Game[] made = new Game[1];
        // A new thread has no MIDlet context of its own, so the MIDlet gets a fresh one.
        Thread t = new Thread(() -> made[0] = new Game());
        t.start();
        t.join();
        game = made[0];
        MIDletBridge.setCurrentMIDlet(game);
        waitFor(() -> Display.getDisplay(game).getCurrent() instanceof GameCanvas, 5000);
        canvas = (GameCanvas) Display.getDisplay(game).getCurrent();
    }

    @After
    public void stopGame() throws Exception {
        if (game != null) stopCurrentGame();
    }

    /** Starts a fresh game and takes it through the sound prompt and the title to the main menu. */
    protected void toMainMenu() throws Exception {
        startGame();
        // State 11 is the sound prompt. -22, which the subclasses name the right soft key, first
        // answers it with sound on and then passes the title; state 15 is the menu.
        waitForField("gameState", 11, 30000);
        tap(-22);
        tap(-22);
        waitForField("gameState", 15, 3000);
    }

    /** From the main menu, a new game (name entry and tutorial skipped) to the board, die waiting. */
    protected void toBoard() throws Exception {
        // -20, SELECT in the subclasses, starts a new game from the menu's first item.
        tap(-20);
        set("playerName", "\u674e\u5f20"); // as the name entry leaves it once confirmed
        set("rivalName", "\u9648\u4e3d\u4e3d");
        set("inDialog", true);
        set("animTimer", 130); // past the tutorial's last line: on to the intro, scene 98
        // In scene 98 the four selects go out only once animTimer is 9. The board is reached when
        // subState is 0 and storyActive is set.
        waitForField("subState", 98, 3000);
        waitForField("animTimer", 9, 3000);
        for (int i = 0; i < 4; i++) tap(-20);
        waitForField("subState", 0, 3000);
        waitForField("storyActive", true, 3000);
    }

    /** A new game from the main menu: a two-character name, the tutorial skipped, her first die. */
    protected void startOnBoard() throws Exception {
        newGame();
        // These keys are sent with keyPressed alone, with no release or pause, because the name
        // entry handles them there.
        for (int key : new int[] {-20, -5, -20, -6, -6, -6, -6, -6, -2, -20}) {
            canvas.keyPressed(key); // two characters, down to the buttons, yes
        }
        press(-21); // the in-game menu holds the scene while its timer is moved past the tutorial
        set("animTimer", 130);
        press(-20);
        waitForField("subState", 98, 3000);
        for (int step : new int[] {9, 10, 20, 30}) {
            waitForField("animTimer", step, 3000);
            press(-20);
        }
        waitForField("storyActive", true, 3000);
    }

    /** Makes the game's nextRandom(n) give v % n (a die shows v % 6 + 1) until the test ends. */
    protected void fixRandom(final int v) {
        set("random", new Random() { @Override public int nextInt() { return v; } });
    }

    @After
    public void restoreRandom() {
        // Runs after every test, so a value fixed by fixRandom ends with that test; a test that
        // never made a canvas is skipped.
        if (canvas != null) set("random", new Random());
    }

    /** A key press and release, then a short pause for the game loop. */
    protected void press(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        // The 150 ms lets the game thread act on a key it handles in its loop before the next step
        // reads a field.
        Thread.sleep(150);
    }

    /** A key press and release with no pause, for keys that keyPressed handles by itself. */
    protected void tap(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    /** Paints the canvas (if there is one) until the condition holds; fails after timeoutMs. */
    protected void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The condition is checked after each paint, about every 50 ms. The timeout is tested only
        // after a failed check, so a condition already true on the first poll passes even with a
        // timeout of 0.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            if (canvas != null) screen();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms");
            Thread.sleep(50);
        }
    }

    /** Waits until the canvas field holds the value (numbers compared as long). */
    protected void waitForField(final String name, final Object value, long timeoutMs) throws InterruptedException {
        try {
            waitFor(() -> same(get(name), value), timeoutMs);
        } catch (AssertionError e) {
            // The new message gives the field's value at the moment of failure, e.g. "subState is
            // 13, not 14".
            throw new AssertionError(name + " is " + get(name) + ", not " + value + ": " + e.getMessage());
        }
    }

    private static boolean same(Object a, Object b) {
        // Boxed values keep their own type, so a short 14 is not equal to an Integer 14 under
        // equals, but both are 14 as long. Other values, Booleans included, use equals, and null
        // matches only null.
        if (a instanceof Number && b instanceof Number) return ((Number) a).longValue() == ((Number) b).longValue();
        return a == null ? b == null : a.equals(b);
    }

    /** Paints the canvas onto a 176x204 mutable Image and returns its ARGB pixels. */
    protected int[] screen() {
        Image image = Image.createImage(WIDTH, HEIGHT);
        // Each call makes a new image, so no pixels carry over from an earlier screen.
        canvas.paint(image.getGraphics());
        int[] rgb = new int[WIDTH * HEIGHT];
        image.getRGB(rgb, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        return rgb;
    }

    /** From a fresh start, the main menu's first item, 开始游戏: the name entry (scene 4). */
    protected void newGame() throws Exception {
        toMainMenu();
        press(-20);
        waitForField("subState", 4, 3000);
    }

    /** Spells the title shown over the puzzle: for each character, the first unpicked key that holds it. */
    protected void spellTitle() throws InterruptedException {
        // Only the first puzzleLength characters of the title are typed.
        String title = (String) get("songNames", getInt("puzzleSongIndex"));
        int length = getInt("puzzleLength");
        // 49 is the key code of '1', so key index k goes out as key k + 1.
        for (int i = 0; i < length; i++) press(49 + keyOf(title.charAt(i)));
    }

    /** The index (key - 1) of the first unpicked key of the puzzle that holds c, or -1. */
    protected int keyOf(char c) {
        for (int k = 0; k < 9; k++) {
            // A picked key has a zero digit. The arrays are read again on every call, so when a
            // title repeats a character, the key picked for its first use is passed over.
            if (((byte[]) get("puzzleDigits"))[k] != 0 && ((int[]) get("puzzleValues"))[k] == c) return k;
        }
        return -1;
    }

    // Fields of the canvas (private or static alike), by name.
    protected Object get(String name) { return get(canvas, name); }
    protected int getInt(String name) { return ((Number) get(name)).intValue(); }
    protected Object get(String name, int index) { return Array.get(get(name), index); }
    protected void set(String name, Object value) { set(canvas, name, value); }
    protected void set(String name, int index, Object value) {
        // Array.set only widens, so an Integer put into a short[] such as rivalItemCounts would
        // throw; coerce first turns it into a short.
        Object array = get(name);
        Array.set(array, index, coerce(array.getClass().getComponentType(), value));
    }

    static Object get(Object target, String name) {
        try { return field(target, name).get(target); }
        catch (IllegalAccessException e) { throw new RuntimeException(e); }
    }

    static void set(Object target, String name, Object value) {
        Field f = field(target, name);
        try { f.set(target, coerce(f.getType(), value)); }
        catch (IllegalAccessException e) { throw new RuntimeException(e); }
    }

    private static Field field(Object target, String name) {
        // Looks in the target's class and then each superclass in turn, taking the first field
        // declared with the name. setAccessible opens private fields.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) { /* look in the superclass */ }
        }
        throw new IllegalArgumentException("no field " + name + " in " + target.getClass());
    }

    /** Turns a number into the field's primitive type (so set("gameState", 15) works). */
    private static Object coerce(Class<?> type, Object v) {
        // Booleans, Strings, arrays, a Random and null pass through unchanged.
        if (!(v instanceof Number)) return v;
        Number n = (Number) v;
        if (type == byte.class) return n.byteValue();
        if (type == short.class) return n.shortValue();
        if (type == int.class) return n.intValue();
        if (type == long.class) return n.longValue();
        if (type == char.class) return (char) n.intValue();
        return v;
    }
}
