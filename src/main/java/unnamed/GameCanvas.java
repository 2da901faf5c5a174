package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and game loop. It owns the BattleScreen, feeds keys into GameUtil,
 * draws the start-up loading bar and the title menu (state 29) itself, and drives the
 * BattleScreen in every other state.
 */
public class GameCanvas extends Canvas implements Runnable {

    // Frame period in ms.
    public static int frameDelay = 30;

    // BattleScreen.screenId saved by the pause.
    public static int previousState;

    // 29 = title menu, 0 = game (BattleScreen drives).
    public int screenState;

    // A disposable per-screen reference; returnToTitle drops it.
    public Object currentScreen;

    private final GameMidlet midlet;

    final BattleScreen screen;

    private Thread thread;

    private volatile boolean running;

    private volatile boolean pauseRequested;

    // The start-up loading bar, 0..60; -1 once the title is shown.
    private int loadValue;

    public GameCanvas(GameMidlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        // The constructor sets PlayScreen.gameCanvas, loads the images and the player data.
        screen = new BattleScreen(this);
    }

    public void start() {
        if (thread != null) {
            return;
        }
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        running = false;
        // The join is skipped when the loop thread itself calls stop, since waiting on itself
        // would never end.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // stopped
            }
        }
    }

    // On the way back to the title.
    public void resetState() {
        SystemSettings.getInstance().stop();
        GameUtil.inputDelay = 0;
        GameUtil.locked = false;
        frameDelay = 30;
    }

    // Prepares state 29; returnToTitle then sets menuOptions and selectedIndex.
    public void initMenu() {
        GameUtil.clearKeys();
    }

    // Logic-time refresh after a screen change.
    public static void flushScreen() {
        GameUtil.clearKeys();
        if (PlayScreen.gameCanvas != null) {
            PlayScreen.gameCanvas.repaint();
        }
    }

    // Render-time blank of the 176x208 screen.
    public static void clearScreen() {
        Painter.clear();
    }

    // Opens text page 1 help, 2 about or 3 more on screen 69.
    public static void showScreen(int page) {
        AppController.getInstance().open(page);
        PlayScreen.gameCanvas.screenState = 0;
    }

    // Reloads the save and enters the field.
    public static void resume() {
        GameCanvas canvas = PlayScreen.gameCanvas;
        BattleScreen s = canvas.screen;
        SceneController.getInstance(s).defeatedOnce = false;
        GameUtil.inputDelay = 0;
        GameUtil.clearKeys();
        // returnToTitle released the tables; loadPets needs speciesTable.
        s.loadData();
        s.loadPlayerData();
        s.loadPetBook();
        s.loadBag();
        s.loadPets(0, s.speciesTable);
        s.loadPets(1, s.speciesTable);
        s.loadSettings();
        s.loadEggSlots();
        s.field.loadState(true);
        canvas.screenState = 0;
        s.enterField();
    }

    // Feedback after an item use and the full collection.
    public static void vibrate() {
        try {
            Display.getDisplay(PlayScreen.gameCanvas.midlet).vibrate(200);
        } catch (RuntimeException e) {
            // no vibration
        }
    }

    public void run() {
        while (running) {
            long t0 = System.currentTimeMillis();
            try {
                frame();
                repaint();
                serviceRepaints();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // The sleep covers the rest of the frame period, at least 1 ms. With frameDelay 30, a
            // frame that took 12 ms sleeps 18.
            long wait = frameDelay - (System.currentTimeMillis() - t0);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
                // next frame
            }
        }
    }

    // One frame of logic: the keys of this frame, then the screen's update.
    void frame() {
        if (loadValue >= 0) {
            stepLoading();
        } else {
            // hideNotify only sets the flag, so the pause itself runs here on the loop thread
            // between frames.
            if (pauseRequested) {
                pauseRequested = false;
                pause();
            }
            if (screenState == 29) {
                titleInput();
            } else {
                screen.handleInput();
            }
            // Keys are cleared after input and before updateLogic, so each press is handled by
            // input only once.
            GameUtil.clearKeys();
            if (screenState != 29) {
                screen.updateLogic();
            }
        }
        // inputDelay drops by one frame period per frame. A delay of 100 gives 70, 40, 10, then 0,
        // so input is held for 4 frames.
        int timer = GameUtil.inputDelay - frameDelay;
        GameUtil.inputDelay = timer > 0 ? timer : 0;
    }

    // The start-up frames: the bar rises to 60, then the title menu.
    private void stepLoading() {
        if (loadValue == 0) {
            // The first loading frame creates the SystemSettings instance.
            SystemSettings.getInstance();
        }
        if (loadValue >= 60) {
            loadValue = -1;
            // A hide that arrived while loading is dropped.
            pauseRequested = false;
            GameUtil.clearKeys();
            screen.returnToTitle();
            return;
        }
        // 4 per frame reaches 60 after 15 frames; the next frame shows the title.
        loadValue += 4;
        if (loadValue > 60) {
            loadValue = 60;
        }
    }

    private void pause() {
        // Not on the title, and not twice. A second pause would store 98 as the screen to return
        // to.
        if (screenState != 29 && BattleScreen.screenId != 98) {
            previousState = BattleScreen.screenId;
            BattleScreen.screenId = 98;
            SystemSettings.getInstance().stop();
        }
    }

    private void titleInput() {
        if (GameUtil.isUpDownPressed()) {
            // The cursor wraps through all options.
            screen.selectedIndex = GameUtil.moveCursor(screen.selectedIndex, 0, screen.menuOptions.length - 1);
        } else if (GameUtil.isConfirmPressed()) {
            switch (screen.selectedIndex) {
                case 0:
                    resume();
                    break;
                case 1:
                    // The intro from its first page; its end starts the new game.
                    BattleScreen.screenId = -20;
                    screenState = 0;
                    break;
                case 2:
                    SystemSettings.getInstance().stepVolume(0);
                    break;
                case 3:
                    showScreen(1);
                    break;
                case 4:
                    showScreen(2);
                    break;
                case 5:
                    showScreen(3);
                    break;
                case 6:
                    // The loop ends after this frame.
                    running = false;
                    SystemSettings.getInstance().stop();
                    midlet.notifyDestroyed();
                    break;
                default:
                    break;
            }
        }
    }

    private void paintTitle() {
        Painter.clear();
        Painter.drawWindow(1, 2, 174, 206, 0);
        PlayScreen.drawOptionList(screen.menuOptions, 48, 20, 80, 2, 0, screen.selectedIndex);
        // The volume gauge to the right of the 音量 label on row 2.
        Painter.drawValueBar(90, 20 + 2 * 23 + 5, SystemSettings.getInstance().volume, screen.selectedIndex == 2);
    }

    protected void paint(Graphics g) {
        PlayScreen.setGraphics(g);
        int w = getWidth();
        int h = getHeight();
        // On a larger display, the area outside 176x208 is painted black once. Drawing is then
        // clipped to that area.
        if (w > 176 || h > 208) {
            g.setClip(0, 0, w, h);
            g.setColor(0);
            g.fillRect(0, 0, w, h);
        }
        g.setClip(0, 0, 176, 208);
        if (loadValue >= 0) {
            screen.drawLoadingBar(true, loadValue, 58, 150, 60);
        } else if (screenState == 29) {
            paintTitle();
        } else {
            screen.render(g);
        }
    }

    protected void keyPressed(int code) {
        int bit;
        // Codes -6 and -7 set bits 32 and 64, the menu and back keys of GameUtil. Bits are ORed,
        // so every key pressed before the next clearKeys counts.
        if (code == -6) {
            bit = 32;
        } else if (code == -7) {
            bit = 64;
        } else if (code == KEY_NUM2) {
            bit = 1;
        } else if (code == KEY_NUM8) {
            bit = 2;
        } else if (code == KEY_NUM4) {
            bit = 4;
        } else if (code == KEY_NUM6) {
            bit = 8;
        } else if (code == KEY_NUM5) {
            bit = 16;
        } else {
            int action = 0;
            try {
                action = getGameAction(code);
            } catch (RuntimeException e) {
                action = 0;
            }
            if (action == UP) {
                bit = 1;
            } else if (action == DOWN) {
                bit = 2;
            } else if (action == LEFT) {
                bit = 4;
            } else if (action == RIGHT) {
                bit = 8;
            } else if (action == FIRE) {
                bit = 16;
            } else {
                bit = 128;
            }
        }
        GameUtil.keys |= bit;
    }

    protected void hideNotify() {
        pauseRequested = true;
    }
}
