package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTitleMenuAndNewGameReachesField() throws Exception {
        Game.start();
        Game.title();
        assertEquals(29, Game.canvas.screenState);
        assertEquals("读取进度", Game.screen.menuOptions[0].toString());
        Game.newGame();
        assertEquals(-10, BattleScreen.screenId);
    }
}
