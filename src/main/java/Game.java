/*
 * Boots the game as a MIDlet: the constructor builds a full-screen GameCanvas, makes it current
 * and starts it; destroyApp clears the display, then reports destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Game extends MIDlet {
    /** Primary game canvas. */
    private GameCanvas canvas;

    public Game() {
        canvas = new GameCanvas(this);
        canvas.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(canvas);
        // Started only once the canvas is current on the display.
        canvas.startGame();
    }

    public final void pauseApp() {}

    public final void startApp() {}

    public final void destroyApp(boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }
}
