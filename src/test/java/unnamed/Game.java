package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test driver: starts the MIDlet once in MicroEmulator (headless), stops the canvas thread and
 * then steps the game frame by frame, feeding keys the way GameCanvas gets them from the host.
 */
final class Game {

    static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4,
            RIGHT = Canvas.KEY_NUM6, OK = Canvas.KEY_NUM5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static GameCanvas canvas;
    static BattleScreen screen;
    private static Image image;

    private Game() {
    }

    /** Starts the host and the MIDlet once per JVM and brings the game to the title menu. */
    static synchronized BattleScreen start() throws Exception {
        // Runs only on the first call; later calls reuse the stopped canvas, so game state carries
        // over between tests and each test must reset what it relies on.
        if (canvas == null) {
            // Set before the emulator thread starts, so the host comes up without opening a
            // window.
            System.setProperty("java.awt.headless", "true");
            Thread host = new Thread(new Runnable() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "unnamed.GameMidlet"});
                }
            });
            // A daemon thread, so the emulator does not keep the JVM alive after the tests end.
            host.setDaemon(true);
            host.start();
            // Waits up to 30 seconds, polling every 50 ms, for the game canvas to be shown.
            long end = System.currentTimeMillis() + 30000;
            while (PlayScreen.gameCanvas == null || !PlayScreen.gameCanvas.isShown()) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("the MIDlet did not start");
                }
                Thread.sleep(50);
            }
            Thread.sleep(300);
            canvas = PlayScreen.gameCanvas;
            // With the canvas thread stopped, frames advance only through step(), so every key
            // press lands on a known frame.
            canvas.stop();
            image = Image.createImage(176, 208);
            // At most 100 frames; the assertion below fails the start if the title menu is not
            // reached by then.
            for (int i = 0; i < 100 && canvas.screenState != 29; i++) {
                step(1); // the start-up loading bar ends on the title menu
            }
            assertEquals("the start-up reaches the title menu", 29, canvas.screenState);
        }
        screen = canvas.screen;
        return screen;
    }

    /** Runs n frames, each one drawn as the host would draw it. */
    static void step(int n) {
        for (int i = 0; i < n; i++) {
            canvas.frame();
            paint();
        }
    }

    static void paint() {
        Graphics g = image.getGraphics();
        canvas.paint(g);
    }

    /** One key press, then the frames that let it act and settle. */
    static void key(int code) {
        canvas.keyPressed(code);
        // The first frame lets the key act, and the next twelve let what it opened settle.
        step(1);
        step(12);
    }

    static void keys(int code, int times) {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    /** Back to the title menu (state 29), as 回主菜单 does. */
    static void title() {
        screen.returnToTitle();
        GameUtil.clearKeys();
        GameUtil.inputDelay = 0;
    }

    /** From the title: 新游戏, through the intro, to the field (screen -10), carrying the given pets (species, level pairs). */
    static void newGame(int... pets) {
        title();
        screen.selectedIndex = 1;
        key(OK);
        // At most 20 presses through the intro, stopping as soon as the field screen (-10) is
        // reached.
        for (int i = 0; i < 20 && BattleScreen.screenId != -10; i++) {
            key(OK);
        }
        for (int i = 0; i < pets.length; i += 2) {
            // Pets come as (species, level) pairs, so an odd count throws on the last species.
            screen.addPet(pets[i], pets[i + 1], -1, 0);
        }
        settle();
    }

    /** Lets a popup run out (or confirms a held one). */
    static void settle() {
        for (int i = 0; i < 400 && screen.popupTimer != 0; i++) {
            // A negative timer with no fade running is a popup that waits for OK; any other
            // nonzero timer runs out frame by frame. The assertion fails after 400 rounds.
            if (screen.popupTimer < 0 && screen.fadeTimer == 0) {
                key(OK);
            } else {
                step(1);
            }
        }
        assertEquals(0, screen.popupTimer);
    }
}
