package unnamed;

/**
 * The text scenes of data/scene.d: the intro (screen -20, scene 0, then a new game) and the
 * outro (screen -21: scene 1 the ending, scene 3 game over, then the title). Also holds the
 * defeatedOnce flag of the defeat path.
 */
public final class SceneController {

    private static SceneController instance;

    private BattleScreen screen;

    // Set at a party wipe in a wild battle; cleared by resume and a new game.
    public boolean defeatedOnce;

    // The outro's scene: 1 unless setState chose another.
    private int scene = 1;

    // The scene whose rows are loaded; -1 = none.
    private int loaded = -1;

    private StringBuffer[] rows;

    private int sheet;

    private StringBuffer[] lines;

    private SceneController(BattleScreen s) {
        screen = s;
    }

    public static SceneController getInstance(BattleScreen s) {
        if (instance == null) {
            instance = new SceneController(s);
        }
        return instance;
    }

    public void updateIntro() {
        load(0);
    }

    public void paintIntro() {
        load(0);
        paintSheet();
    }

    public void handleIntroKeys() {
        load(0);
        if (GameUtil.isConfirmPressed() && !nextSheet()) {
            startNewGame();
        }
    }

    public void updateOutro() {
        load(scene);
    }

    public void paintOutro() {
        load(scene);
        paintSheet();
    }

    public void handleOutroKeys() {
        load(scene);
        if (GameUtil.isConfirmPressed() && !nextSheet()) {
            // Resets to the ending, so the next outro shows scene 1 unless setState picks another.
            scene = 1;
            screen.returnToTitle();
        }
    }

    public void setState(int scene, boolean show) {
        this.scene = scene;
        // Forces the next load to reread, even if the scene number is unchanged.
        drop();
        if (show) {
            BattleScreen.screenId = -21;
        }
    }

    private void load(int n) {
        if (loaded == n && rows != null) {
            return;
        }
        // The file is read from its start on every load.
        GameUtil.readOffset = 0;
        byte[] data = GameUtil.loadResource("data/scene.d", -1);
        // Scene n is the (n+1)-th record; the records before it are read and discarded.
        for (int i = 0; i <= n; i++) {
            rows = GameUtil.splitFields(data);
        }
        loaded = n;
        sheet = 0;
        wrap();
    }

    private void wrap() {
        // An empty scene gives no lines. Text is wrapped to 160 pixels to fit the 174-pixel
        // window.
        lines = rows.length > 0 ? GameUtil.splitLines(rows[sheet].toString(), 160) : new StringBuffer[0];
    }

    // Turns the page; false after the last one (the rows are then dropped).
    private boolean nextSheet() {
        if (sheet + 1 < rows.length) {
            sheet++;
            wrap();
            return true;
        }
        // Dropping the rows makes a later load of the same scene reread the file.
        drop();
        return false;
    }

    private void drop() {
        rows = null;
        lines = null;
        loaded = -1;
        sheet = 0;
    }

    private void paintSheet() {
        Painter.clear();
        Painter.drawWindow(1, 2, 174, 206, 0);
        // Anchor 17 centres each line on x=88, 16 pixels apart.
        Painter.drawLines(lines, 88, 12, 17, 1, 16, 1, 0);
        Painter.drawSoftKeys(true, false);
    }

    // The end of the intro: the new-game state, then the field.
    private void startNewGame() {
        BattleScreen s = screen;
        s.loadData();
        s.resetPlayerData();
        s.applyLevelLimits(true);
        s.petBook = new byte[105];
        s.bagCounts = new byte[4];
        // Four pockets of 16, 19, 23 and 12 slots, two bytes each.
        s.bagItems = new byte[][][] { new byte[16][2], new byte[19][2], new byte[23][2], new byte[12][2] };
        s.eggSlots = new byte[25];
        // Five records of five bytes each; every record starts with -2 and has 10 in bytes 3 and
        // 4.
        for (int i = 0; i < 25; i += 5) {
            s.eggSlots[i] = -2;
            s.eggSlots[i + 3] = 10;
            s.eggSlots[i + 4] = 10;
        }
        s.partyPets = new Pet[5];
        s.partyCount = 0;
        // 5 party slots plus 95 stored slots.
        s.storedPets = new Pet[95];
        s.storedCount = 0;
        s.field.loadState(false);
        defeatedOnce = false;
        s.enterField();
    }
}
