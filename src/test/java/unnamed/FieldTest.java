/*
 * Drives a fresh game through simulated keys and frame steps from Game, then checks tile position,
 * screen ids and restored state on BattleScreen and its field. Each test starts by calling start,
 * directly or through field, which reassigns the shared static s. Private numeric fields are read
 * by reflection through get. The volume setting is a SystemSettings singleton, so it carries over
 * between tests; volumeHelpAboutMore therefore compares against the value it read, not against a
 * fixed level.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** Field, save/load, game menu, system menu, pause, outro, quit. */
public class FieldTest {

    /**
     * Same value as MIDP Canvas.KEY_NUM0; the task panel and the pause screen close on it.
     */
    static final int KEY0 = 48;

    static BattleScreen s;

    /**
     * getDeclaredField looks only at o's own runtime class, not its superclasses; going through
     * Number lets byte, short and int fields all come back as int.
     */
    static int get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return ((Number) f.get(o)).intValue();
    }

    static int x() throws Exception {
        return get(s.field, "x");
    }

    static int y() throws Exception {
        return get(s.field, "y");
    }

    static BattleScreen start() throws Exception {
        s = Game.start();
        return s;
    }

    /** A new game at the start tile with one pet in the party and no popup. */
    static void field() throws Exception {
        start();
        // One pet, species 0 at level 5, placed on the start tile (5,7).
        Game.newGame(0, 5);
    }

    /** Game menu, system tab, row r, confirm (twice where the row asks for it). */
    static void system(int r, int presses) {
        // SOFT_LEFT opens the game menu (screen 97) and RIGHT moves to the system tab, whose rows
        // run from 保存游戏 at 0 to 回主菜单 at 4.
        Game.key(Game.SOFT_LEFT);
        Game.key(Game.RIGHT);
        Game.keys(Game.DOWN, r);
        Game.keys(Game.OK, presses);
    }

    @Test
    public void walkField() throws Exception {
        field();
        assertEquals(5, x());
        assertEquals(7, y());
        // From (5,7), one RIGHT and one UP reach (6,6); each press moves one tile.
        Game.key(Game.RIGHT);
        Game.key(Game.UP);
        assertEquals(6, x());
        assertEquals(6, y());
        Game.keys(Game.RIGHT, 6);
        assertEquals(8, x()); // the trainer at (9, 6) blocks
        Game.keys(Game.LEFT, 10);
        assertEquals(2, x()); // the door at (1, 6) blocks
        Game.keys(Game.UP, 10);
        assertEquals(2, y()); // the shop at (2, 1) blocks
        Game.keys(Game.LEFT, 3);
        assertEquals(1, x()); // the wall
        // Walking about has let the map name slide away and the info panel slide in.
        assertEquals(-20, s.labelTimer); // the map name slid away
        assertEquals(0, s.panelSlideX); // the info panel slid in
        assertEquals(-10, BattleScreen.screenId);
    }

    @Test
    public void saveThenLoadFromTitleAndSystemTab() throws Exception {
        field();
        // Saving at (6,7) rather than the start tile means the load check on x below proves the
        // position came from the save.
        Game.key(Game.RIGHT);
        s.gold = 70000;
        s.badges = 300;
        s.field.progress = 2;
        s.obtainItem(14, 3);
        Game.settle();
        s.partyPets[0].stats[4] = 300;
        s.storedPets[0] = new Pet(s, 3, 12, 0); // a stored pet
        s.storedCount = 1;
        system(0, 1);
        assertEquals(97, BattleScreen.screenId);
        Game.key(Game.OK);
        assertEquals(-10, BattleScreen.screenId);
        assertEquals(2, s.playerData[0]);
        // Each pass wipes money, progress, pets and bag slot 0 in memory, then loads: the first
        // pass from the title's row 0, the second through system row 1, which asks for
        // confirmation and so takes two OKs.
        for (int i = 0; i < 2; i++) {
            s.gold = 5;
            s.badges = 0;
            s.field.progress = 0;
            s.partyCount = 0;
            s.storedCount = 0;
            s.bagCounts[0] = 0;
            // Steps back to x 5, so finding x 6 after loading shows the saved position was
            // restored.
            Game.key(Game.LEFT);
            if (i == 0) {
                Game.title();
                assertEquals(0, s.selectedIndex);
                Game.key(Game.OK);
            } else {
                system(1, 2);
            }
            assertEquals(-10, BattleScreen.screenId);
            assertEquals(0, Game.canvas.screenState);
            assertEquals(70000, s.gold);
            assertEquals(300, s.badges);
            assertEquals(2, s.field.progress);
            assertEquals(6, x());
            assertEquals(7, y());
            assertEquals(1, s.partyCount);
            assertEquals(5, s.partyPets[0].info[2]);
            assertEquals(300, s.partyPets[0].stats[4]);
            assertEquals(12, s.storedPets[0].info[2]);
            // Here findItemSlot reports the count of item 14, matching the three obtained before
            // saving.
            assertEquals(3, s.findItemSlot(-2, 14, true));
        }
    }

    @Test
    public void volumeHelpAboutMore() throws Exception {
        start();
        SystemSettings v = SystemSettings.getInstance();
        // Pages per title row 2..5; row 2 steps the volume instead of opening a page, so its entry
        // is unused.
        int[] pages = {0, 3, 1, 1};
        for (int row = 2; row <= 5; row++) {
            Game.title();
            s.selectedIndex = (byte) row;
            int vol = v.volume;
            Game.key(Game.OK);
            if (row == 2) {
                // stepVolume wraps, so 5 goes back to 0.
                assertEquals((vol + 1) % 6, v.volume);
                continue;
            }
            assertEquals(69, BattleScreen.screenId);
            assertEquals(0, Game.canvas.screenState);
            // All OKs but the last keep the page screen open; the last returns to the title (state
            // 29).
            Game.keys(Game.OK, pages[row - 2] - 1);
            assertEquals(0, Game.canvas.screenState);
            Game.key(Game.OK);
            assertEquals(29, Game.canvas.screenState);
        }
        Game.newGame();
        int vol = v.volume;
        system(2, 1);
        assertEquals((vol + 1) % 6, v.volume);
        Game.key(Game.DOWN);
        Game.key(Game.OK);
        assertEquals(69, BattleScreen.screenId);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(97, BattleScreen.screenId);
        assertEquals(0, Game.canvas.screenState);
    }

    @Test
    public void gameMenuTabsAndLeaving() throws Exception {
        field();
        Game.key(Game.SOFT_LEFT);
        assertEquals(97, BattleScreen.screenId);
        assertEquals("查看宠物", s.menuOptions[0]);
        // Changing tabs resets the selected row to 0, whatever row was selected before.
        Game.key(Game.DOWN);
        Game.key(Game.RIGHT);
        assertEquals(1, s.activeTab);
        assertEquals(0, s.selectedIndex);
        assertEquals("保存游戏", s.menuOptions[0]);
        // UP from row 0 wraps to the last row.
        Game.key(Game.UP);
        assertEquals(4, s.selectedIndex); // wraps to 回主菜单
        Game.key(Game.OK);
        Game.key(Game.SOFT_RIGHT); // cancels the question only
        assertEquals(97, BattleScreen.screenId);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(-10, BattleScreen.screenId);
        Game.key(Game.SOFT_LEFT);
        Game.key(Game.UP);
        Game.key(Game.OK);
        assertEquals(-10, BattleScreen.screenId); // 返回游戏
        system(4, 2);
        assertEquals(29, Game.canvas.screenState); // 回主菜单
    }

    @Test
    public void taskPanelShowsTheStepAndAnyKeyCloses() throws Exception {
        field();
        s.field.progress = 1;
        Game.key(Game.SOFT_LEFT);
        Game.keys(Game.DOWN, 3);
        Game.key(Game.OK);
        assertEquals(51, BattleScreen.screenId);
        // taskLines is declared on BattleView, so it is read through that class; get would look
        // only at the runtime class of s.field.
        Field f = BattleView.class.getDeclaredField("taskLines");
        f.setAccessible(true);
        assertEquals("打败村子右边的训练师。", ((StringBuffer[]) f.get(s.field))[0].toString());
        Game.key(KEY0); // 按0键结束
        assertEquals(-10, BattleScreen.screenId);
        // y goes from 7 to 6, so after KEY0 the field takes movement keys again.
        Game.key(Game.UP);
        assertEquals(6, y());
    }

    @Test
    public void pauseWhenHiddenAndResumeOnAnyKey() throws Exception {
        field();
        Game.key(Game.SOFT_LEFT);
        // Hiding the canvas pauses on the next frame (screen 98), and the pause holds through
        // later frames until a key is pressed.
        Game.canvas.hideNotify();
        Game.step(1);
        assertEquals(98, BattleScreen.screenId);
        Game.step(20);
        assertEquals(98, BattleScreen.screenId);
        Game.key(KEY0); // 按0键返回
        assertEquals(97, BattleScreen.screenId);
        Game.key(Game.SOFT_RIGHT);
        Game.canvas.hideNotify();
        // Any key resumes the game, and the unchanged x shows that this key did not also move the
        // player.
        Game.key(Game.OK);
        assertEquals(-10, BattleScreen.screenId);
        assertEquals(5, x());
    }

    @Test
    public void doorAndRepel() throws Exception {
        field();
        Game.key(Game.UP);
        // Four LEFT presses from x 6 stop at 2 because the door tile at (1,6) blocks.
        Game.keys(Game.LEFT, 4);
        assertEquals(2, x());
        Game.key(Game.OK); // the door at (1, 6) leads to map 1 at (5, 10)
        assertEquals(-10, BattleScreen.screenId);
        assertEquals(1, s.field.mapId);
        assertEquals(5, x());
        assertEquals(10, y());
        Game.key(Game.DOWN);
        Game.key(Game.OK); // its door at (5, 11) leads back to (2, 6)
        assertEquals(0, s.field.mapId);
        assertEquals(2, x());
        assertEquals(6, y());
        // From (2,6), three RIGHT and one DOWN return to (5,7), next to the grass.
        Game.keys(Game.RIGHT, 3);
        Game.key(Game.DOWN);
        s.obtainItem(14, 1);
        Game.settle();
        Game.key(Game.SOFT_LEFT);
        Game.key(Game.DOWN);
        Game.keys(Game.OK, 3); // 人物背包, the repel, 使用
        Game.settle();
        assertEquals(0, s.findItemSlot(-2, 14, true));
        assertEquals(1, s.field.repelActive);
        Game.key(Game.SOFT_RIGHT);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(-10, BattleScreen.screenId);
        for (int i = 0; i < 100; i++) {
            assertEquals(1, s.field.repelActive);
            // i = 0 and odd i below 99 press DOWN, the other presses UP, moving on and off the
            // grass; the repel still reads 1 before the last press and 0 after the loop.
            Game.key(i == 0 || i % 2 == 1 && i < 99 ? Game.DOWN : Game.UP); // 99 steps on the grass
            assertEquals(-10, BattleScreen.screenId);
        }
        assertEquals(0, s.field.repelActive);
    }

    @Test
    public void endingAndGameOverGoBackToTitle() throws Exception {
        field();
        // Queues a won battle against the last boss's actor row; the next frame handles it, sets
        // progress to 4 and shows the ending screen.
        s.field.battleActorRow = s.field.actors[0][19].params; // the last boss, step 3
        s.field.battleOutcome = 0;
        s.field.battlePending = 1;
        Game.step(1);
        assertEquals(-21, BattleScreen.screenId);
        assertEquals(4, s.field.progress);
        Game.key(Game.OK);
        assertEquals(-21, BattleScreen.screenId); // the ending has two pages
        Game.key(Game.OK);
        assertEquals(29, Game.canvas.screenState);
        field();
        // Forces the scene state that this test expects to end at the title after one OK.
        SceneController.getInstance(s).setState(3, true);
        Game.step(2);
        Game.key(Game.OK);
        assertEquals(29, Game.canvas.screenState);
    }

    @Test
    public void quitEndsTheMidletAndTheLoop() throws Exception {
        start();
        Object midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        Field running = GameCanvas.class.getDeclaredField("running");
        running.setAccessible(true);
        // The test driver keeps the loop stopped, so running is set to true here to check that
        // quitting clears it.
        running.set(Game.canvas, true); // as while the loop runs (the driver stopped it)
        Game.title();
        // Row 6 of the title menu quits the game, which clears running and destroys the MIDlet.
        s.selectedIndex = 6; // 退出游戏
        Game.key(Game.OK);
        assertEquals(false, running.get(Game.canvas));
        Field destroyed = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertEquals(true, destroyed.get(midlet));
    }
}
