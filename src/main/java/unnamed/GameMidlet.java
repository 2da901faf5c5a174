package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start class: shows the game canvas and starts its loop.
 */
public class GameMidlet extends MIDlet {

    private GameCanvas canvas;

    public GameMidlet() {
    }

    protected void startApp() {
        // startApp can run again after a pause. The canvas is kept, and start() returns at once
        // when its thread exists.
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    // The canvas pauses itself on hideNotify.
    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }
        // Sound is stopped even when no canvas was ever made.
        SystemSettings.getInstance().stop();
    }
}
