package unnamed;

/**
 * Screen 69: the text pages of data/page.d (1 help, 2 about, 3 more), opened from the title
 * menu or from the game menu's system tab.
 */
public final class AppController {

    private static AppController instance;

    private StringBuffer[] rows;

    private int sheet;

    // The sheet the lines were wrapped from; -1 = none.
    private int wrapped = -1;

    private StringBuffer[] lines;

    // Opened from the title menu (canvas state 29), else from screen 97.
    private boolean fromTitle;

    public static AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    /**
     * Shows text page number page of data/page.d and switches to screen 69; the first sheet is
     * shown first.
     */
    public void open(int page) {
        GameUtil.readOffset = 0;
        byte[] data = GameUtil.loadResource("data/page.d", -1);
        // Each splitFields call reads one table from the shared readOffset and leaves the offset
        // at the next table, so after the loop rows holds table number page. A page of 0 or less
        // leaves rows as it was.
        for (int i = 0; i < page; i++) {
            rows = GameUtil.splitFields(data);
        }
        sheet = 0;
        wrapped = -1;
        lines = null;
        // Kept so that leave() returns to the screen the page was opened from.
        fromTitle = PlayScreen.gameCanvas.screenState == 29;
        BattleScreen.screenId = 69;
    }

    // Per frame: wraps the current sheet when it changed.
    public void update() {
        if (rows != null && wrapped != sheet) {
            // Lines are wrapped at width 160. A sheet index past the end gives no lines.
            lines = sheet < rows.length ? GameUtil.splitLines(rows[sheet].toString(), 160) : new StringBuffer[0];
            wrapped = sheet;
        }
    }

    public void paint() {
        Painter.clear();
        Painter.drawWindow(1, 2, 174, 206, 0);
        if (lines != null) {
            Painter.drawLines(lines, 88, 12, 17, 1, 16, 1, 0);
        }
        Painter.drawSoftKeys(true, true);
    }

    public void handleInput(BattleScreen s) {
        if (GameUtil.isBusy()) {
            return;
        }
        if (GameUtil.isConfirmPressed()) {
            // Confirm moves on one sheet. On the last sheet, or with no rows, confirm closes the
            // screen like back.
            if (rows != null && sheet + 1 < rows.length) {
                sheet++;
            } else {
                leave();
            }
        } else if (GameUtil.isBackPressed()) {
            leave();
        }
        GameUtil.clearKeys();
    }

    private void leave() {
        rows = null;
        lines = null;
        wrapped = -1;
        if (fromTitle) {
            PlayScreen.gameCanvas.screenState = 29;
        } else {
            BattleScreen.screenId = 97;
        }
    }
}
