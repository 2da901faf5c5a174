package unnamed;

/**
 * The battle-intro loader: reloads the battle state on its own thread while screen -30 waits
 * for transitionState to return to -1.
 */
final class NextState implements Runnable {

    private final BattleScreen screen;

    NextState(BattleScreen s, int kind) {
        screen = s;
        // Set at once: it is still -1 from the last battle.
        s.transitionState = (byte) kind;
        new Thread(this).start();
    }

    public void run() {
        screen.reloadState();
        // Cleared only after reloadState returns, so screen -30 never moves on with a
        // half-reloaded state.
        screen.transitionState = -1;
    }
}
