/*
 * Starts the game through its MIDlet, waits for loading, and follows the soft keys from the sound
 * prompt through the title to the main menu. Another test takes away the heroine's sprite image
 * while the title is painted, and passes as long as painting does not throw. The loaded images,
 * sprites, map size and start tile, and the song names, are checked for completeness. The emulated
 * device's buttons are read by name to confirm they send the key codes the other tests use.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;

/** The MIDlet starts, loads its resources, and the soft keys lead to the main menu. */
public class StartTest extends GameTestBase {
    static final int RIGHT_SOFT = -22;

    @Test
    public void softKeysLeadFromSoundPromptToMenu() throws Exception {
        startGame();
        assertSame(canvas, Display.getDisplay(game).getCurrent());
        // Loading can take a while, hence the 30-second wait before the sound prompt (state 11).
        waitForField("gameState", 11, 30000); // the sound prompt, once loaded
        int[] prompt = screen();
        press(RIGHT_SOFT);
        waitForField("gameState", 10, 3000); // the title
        // A title that differs from the prompt's pixels shows it was painted.
        assertFalse("the title is painted", Arrays.equals(prompt, screen()));
        press(RIGHT_SOFT);
        waitForField("gameState", 15, 3000); // the main menu
        assertEquals(0, getInt("menuPage"));
    }

    @Test
    public void titleFigureSkipsAnUnloadedSpriteImage() throws Exception {
        startGame();
        waitForField("gameState", 11, 30000);
        press(RIGHT_SOFT);
        waitForField("gameState", 10, 3000); // the title draws the heroine through SpriteRenderer
        Image[] images = (Image[]) get("images");
        Image sheet = images[1];
        images[1] = null; // her sprite image not loaded
        // The finally puts the sheet back, so the later frames paint with it again.
        try {
            screen();
        } finally {
            images[1] = sheet;
        }
    }

    @Test
    public void resourcesAreComplete() throws Exception {
        startGame();
        waitForField("gameState", 11, 30000);
        Object[] images = (Object[]) get("images");
        // Exactly 17 images, none of them null.
        assertEquals(17, images.length);
        for (int i = 0; i < images.length; i++) assertNotNull("images[" + i + "]", images[i]);
        assertNotNull("/arrow.png", get("arrowImage"));
        assertNotNull("/t0.png", get("titleImage"));
        assertNotNull("/t1.png", get("backdropImage"));
        Object[] sprites = (Object[]) get("sprites");
        assertNotNull("sprites", sprites);
        assertTrue("sprites", sprites.length > 0);
        for (int i = 0; i < sprites.length; i++) assertNotNull("sprites[" + i + "]", sprites[i]);
        assertEquals(58, getInt("mapWidth"));
        assertEquals(58, getInt("mapHeight"));
        // The map is stored row by row, so (26, 26) is at 26 * 58 + 26 = 1534.
        int start = ((byte[]) get("map"))[26 * 58 + 26];
        // The start tile must be a road tile, 7 to 15, or tile 33.
        assertTrue("road at (26,26): " + start, start > 6 && start < 16 || start == 33);
        // Index 77, so there are at least 78 song names.
        assertNotNull("the 78th song name", get("songNames", 77));
    }

    @Test
    public void deviceSendsTheGameKeyCodes() throws Exception {
        startGame();
        Device device = DeviceFactory.getDevice();
        Map<String, Integer> codes = new HashMap<String, Integer>();
        // Plain and soft buttons go into one map by name.
        for (Object b : device.getButtons()) codes.put(((J2SEButton) b).getName(), ((J2SEButton) b).getKeyCode());
        for (Object b : device.getSoftButtons()) codes.put(((J2SEButton) b).getName(), ((J2SEButton) b).getKeyCode());
        String[] names = {"UP", "DOWN", "LEFT", "RIGHT", "SELECT", "SOFT1", "SOFT2", "0", "5", "9", "ASTERISK", "POUND"};
        int[] expected = {-1, -6, -2, -5, -20, -21, -22, 48, 53, 57, 42, 35};
        // Boxed, so a missing name (null) fails instead of throwing.
        for (int i = 0; i < names.length; i++) assertEquals(names[i], Integer.valueOf(expected[i]), codes.get(names[i]));
    }
}
