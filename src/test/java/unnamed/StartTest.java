/*
 * Starts the game and checks that a new game reaches the field (screen -10).
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTitleMenuAndNewGameReachesField() throws Exception {
        Game.start();
        Game.newGame();
        assertEquals(-10, BattleScreen.screenId);
    }
}
