package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The field (screen -10): the map, the avatar and the actors that lead to the services, wild
 * encounters, the task panel (screen 51) and the field's share of the save (record 7).
 */
public final class BattleView
{
    /** One sprite on the field: a map actor, the avatar or the loading-bar marker. */
    static final class Actor
    {
        /** The map row (map actors only). */
        byte[] params;
        /** The sheet drawAnim plays. */
        Pet2 sheet;
        /** drawAnim's cursor: the frame in the sequence. */
        byte frame;
        /** drawAnim's cursor: ticks spent on the frame. */
        byte ticks;
        /** The step of its action, 0 = none. */
        byte actionIndex;
    }

    /** [0][0] the field sheet (tiles, avatar, actor looks, eggs); [1][0] the marker's sheet. */
    public static Pet2[][] layers;

    private BattleScreen screen;

    public Actor avatar;

    public Actor marker;

    /** actors[0]: this map's actors, one per actorRows row. */
    public Actor[][] actors;

    /** The actor last acted on; the avatar when none. */
    public Actor activeActor;

    /** 2 = free walking. */
    public byte phase;

    /** Choice in a field panel, -1 = none. */
    public byte selection;

    public byte mapId;

    /** The pending map, -2 = none. */
    public byte nextMap;

    /** One row per map: [0] location name, [1] music area, [2] start x, [3] start y. */
    public byte[][] mapData;

    public byte locationIndex;

    public byte areaIndex;

    /** 1 while the repel runs. */
    public byte repelActive;

    /** Result of a scripted battle: 0 won, 1 lost, -1 none. */
    public byte battleOutcome;

    /** Story step. */
    public byte progress;

    /** 1 = a scripted battle started from an actor is pending. */
    public byte battlePending;

    /** The row of that actor. */
    public byte[] battleActorRow;

    /** True while the pet buyer has the storage list open. */
    public boolean buyerListOpen;

    private byte x;

    private byte y;

    /** 0 up, 1 down, 2 left, 3 right. */
    private byte facing = 1;

    private byte[] tiles;

    private short repelSteps;

    private StringBuffer[] taskLines;

    public BattleView(BattleScreen s)
    {
        screen = s;
        // layers is static: it is loaded once and shared by every BattleView. restart() reloads a
        // sheet after release().
        if (layers == null)
        {
            layers = new Pet2[][] {
                { GameUtil.loadSprite("data/npc1/0", true) },
                { GameUtil.loadSprite("data/npc1/1", true) }
            };
        }
        avatar = new Actor();
        avatar.sheet = layers[0][0];
        marker = new Actor();
        marker.sheet = layers[1][0];
        activeActor = avatar;
        // The -2 and -1 here are the "none" values the fields document.
        nextMap = -2;
        battleOutcome = -1;
        phase = 2;
        selection = -1;
    }

    /** Screen -10 logic: the result of a scripted battle once the field has control again. */
    public void update()
    {
        if (battlePending != 1)
        {
            return;
        }
        // The boss file replaced the encounter data: load the map's own again.
        screen.loadMap(mapId, true);
        // Only a won battle against an actor with a story step (row[6] >= 0) moves progress one
        // past that step. Kind 8 also starts scene state 1.
        if (battleActorRow != null && battleOutcome == 0 && battleActorRow[6] >= 0)
        {
            progress = (byte) (battleActorRow[6] + 1);
            if (battleActorRow[2] == 8)
            {
                SceneController.getInstance(screen).setState(1, true);
            }
        }
        // Cleared so the result is applied only once.
        battlePending = 0;
        battleActorRow = null;
        battleOutcome = -1;
    }

    public void paint(Graphics g)
    {
        drawMap();
        screen.updateLabel();
        screen.drawInfoPanel(0);
    }

    public void handleInput()
    {
        // battlePending 1: a scripted battle has just returned; update() takes its result this frame.
        if (GameUtil.isBusy() || battlePending == 1)
        {
            return;
        }
        if (activeActor != avatar)
        {
            // Back from the service of an actor.
            activeActor.actionIndex = 0;
            activeActor = avatar;
        }
        int dir = -1;
        if (GameUtil.isMenuPressed())
        {
            screen.openGameMenu(0);
        }
        else if (GameUtil.isConfirmPressed())
        {
            // The tile in front of the avatar: up is y - 1, down y + 1, left x - 1, right x + 1.
            // For example, facing right at (4, 5) looks at (5, 5).
            Actor a = actorAt(x + (facing == 2 ? -1 : facing == 3 ? 1 : 0), y + (facing == 0 ? -1 : facing == 1 ? 1 : 0));
            if (a != null)
            {
                act(a);
            }
        }
        else if (GameUtil.isUpDownPressed())
        {
            dir = GameUtil.isUpPressed() ? 0 : 1;
        }
        else if (GameUtil.isLeftRightPressed())
        {
            dir = GameUtil.isLeftPressed() ? 2 : 3;
        }
        // facing changes even when step() refuses the move, so pushing against a wall still turns
        // the avatar.
        if (dir >= 0)
        {
            facing = (byte) dir;
            step(x + (dir == 2 ? -1 : dir == 3 ? 1 : 0), y + (dir == 0 ? -1 : dir == 1 ? 1 : 0));
        }
        GameUtil.clearKeys();
    }

    /** Moves the avatar onto tile (c, r) when it is inside the map, not a wall and free. */
    private void step(int c, int r)
    {
        if (tiles == null || tiles.length < 2)
        {
            return;
        }
        // tiles layout: [0] width, [1] height, then one code per tile, row by row from index 2.
        // With w 11, tile (3, 2) is at 2 + 22 + 3 = 27. Code 1 blocks the tile; code 2 can start
        // an encounter.
        int w = tiles[0];
        int h = tiles[1];
        if (c < 0 || r < 0 || c >= w || r >= h)
        {
            return;
        }
        byte code = tiles[2 + r * w + c];
        if (code == 1 || actorAt(c, r) != null)
        {
            return;
        }
        x = (byte) c;
        y = (byte) r;
        // The repel counts only completed steps. It is checked before the encounter roll, so the
        // step that uses up the last repel step can already meet a wild pet.
        if (repelActive == 1 && --repelSteps <= 0)
        {
            repelSteps = 0;
            repelActive = 0;
        }
        // A one in ten chance per step on a code 2 tile. It needs a party and encounter data
        // longer than 3.
        if (code == 2 && repelActive == 0 && screen.encounterData != null && screen.encounterData.length > 3
                && screen.partyCount > 0 && GameUtil.random(10) == 0)
        {
            screen.setBattleType(4);
            screen.battleResult = 0;
            screen.initBattle();
            // markSeen reads screen.enemyUnit, so it runs after the battle is set up.
            markSeen();
        }
    }

    /** The shown actor standing on tile (c, r), or null. */
    private Actor actorAt(int c, int r)
    {
        if (actors == null)
        {
            return null;
        }
        for (int i = 0; i < actors[0].length; i++)
        {
            byte[] p = actors[0][i].params;
            // p[0] is x, p[1] is y, p[2] is the kind. A kind 3 row with p[4] 0 is neither found
            // nor blocking. drawMap skips the same rows, so the two tests must stay alike.
            if (p[0] == c && p[1] == r && !(p[2] == 3 && p[4] == 0))
            {
                return actors[0][i];
            }
        }
        return null;
    }

    /** Confirm on an actor: what its kind does. */
    private void act(Actor a)
    {
        byte[] p = a.params;
        activeActor = a;
        a.actionIndex = 1;
        switch (p[2])
        {
            case 0:
                screen.loadShop(p[3], 0);
                break;
            case 1:
                screen.loadShop(0, 1);
                break;
            case 2:
                screen.enterBreedMenu(0);
                break;
            case 4:
                screen.showStoreMenu(0);
                break;
            case 5:
                if (!screen.allPetsHealthy() && screen.deductCurrency(p[3], true))
                {
                    screen.healAll(true);
                }
                break;
            case 6:
            {
                int n = screen.checkUpgrade(true);
                if (n == -1)
                {
                    screen.applyLevelLimits(false);
                    screen.showPopup("训练师等级：" + screen.playerData[3], 0);
                }
                else
                {
                    screen.showPopup("收集" + n + "种宠物后可以升级", 0);
                }
                break;
            }
            case 7:
            case 8:
            {
                // A story battle (p[6] >= 0) can be fought only at exactly that progress step. A
                // negative p[6] leaves it always open.
                if (p[6] >= 0 && progress != p[6])
                {
                    screen.showPopup("现在还不能挑战", 0);
                    break;
                }
                if (screen.partyCount == 0)
                {
                    break;
                }
                // Opponents are five bytes each from index 8. A row of 18 bytes gives 2, and a
                // remainder shorter than 5 is ignored.
                int n = (p.length - 8) / 5;
                screen.pendingEnemies = new byte[n][5];
                for (int i = 0; i < n; i++)
                {
                    System.arraycopy(p, 8 + 5 * i, screen.pendingEnemies[i], 0, 5);
                }
                screen.setBattleType(p[5]);
                // battleResult is 2 for a story battle and 1 for a repeatable one.
                screen.battleResult = (byte) (p[6] >= 0 ? 2 : 1);
                battleOutcome = -1;
                // battlePending holds handleInput until update() has taken the result and reloaded
                // the map's own data, which p[3]'s load replaces here.
                battlePending = 1;
                battleActorRow = p;
                screen.loadMap(p[3], false);
                SystemSettings.getInstance().load(6);
                SystemSettings.getInstance().play(true);
                screen.resetBattle();
                markSeen();
                break;
            }
            case 9:
                if (screen.findPet(p[3], p[5]) == -1)
                {
                    screen.showPopup("请带来" + p[5] + "级以上的" + screen.getPetName(p[3]), 0);
                }
                else if (screen.releasePet(screen.findLowestLevelPet(p[3], p[5])) != -1)
                {
                    screen.obtainItem(p[6], 1);
                }
                break;
            case 10:
                if (progress == p[6])
                {
                    // p[5] > 0 gives pet p[3] at level p[5], else one item p[3]. progress moves on
                    // only when the gift arrived, so a failed gift can be taken again.
                    int got = p[5] > 0 ? screen.addPet(p[3], p[5], -1, 0) : screen.obtainItem(p[3], 1);
                    if (got != -1)
                    {
                        progress = (byte) (p[6] + 1);
                    }
                }
                else
                {
                    screen.showPopup("现在没有礼物", 0);
                }
                break;
            case 11:
                // mapId itself is not changed here. The target map waits in nextMap, entered at
                // (p[5], p[6]).
                nextMap = p[3];
                x = p[5];
                y = p[6];
                areaIndex = mapData[p[3]][1];
                screen.enterField();
                break;
            case 12:
                buyerListOpen = true;
                screen.activeSide = 6;
                screen.mode = 1;
                screen.openPetList();
                break;
            default:
                // Kind 3, an egg on the incubator: nothing.
                break;
        }
    }

    /** Gives every opponent species not met yet the book's "seen" mark. */
    private void markSeen()
    {
        if (screen.enemyUnit == null || screen.petBook == null)
        {
            return;
        }
        Pet[] pets = screen.enemyUnit.pets;
        for (int i = 0; i < pets.length; i++)
        {
            if (pets[i] != null)
            {
                int sp = pets[i].info[0];
                // Species ids are 0..101, and index 102 holds the discovered count
                // (registerSpecies). Only 0 entries are set, so a higher mark is never lowered.
                if (sp >= 0 && sp < 102 && screen.petBook[sp] == 0)
                {
                    screen.petBook[sp] = 1;
                }
            }
        }
    }

    /** The tiles, the shown actors and the avatar. */
    private void drawMap()
    {
        Painter.clear();
        Pet2 sheet = layers[0][0];
        if (tiles == null || tiles.length < 2 || sheet.sequences == null)
        {
            return;
        }
        int w = tiles[0];
        int h = tiles[1];
        for (int r = 0; r < h; r++)
        {
            for (int c = 0; c < w; c++)
            {
                // Each tile is drawn by its bottom-centre: x 16c + 8, y 16r + 16. Tile (0, 0)
                // lands at (8, 16), the same anchor the actors and avatar use.
                Painter.drawSpriteFrame(sheet, tiles[2 + r * w + c], 16 * c + 8, 16 * r + 16, 0);
            }
        }
        if (actors != null)
        {
            for (int i = 0; i < actors[0].length; i++)
            {
                byte[] p = actors[0][i].params;
                if (p[2] == 3 && p[4] == 0)
                {
                    continue;
                }
                Painter.drawSpriteFrame(actors[0][i].sheet, p[7], 16 * p[0] + 8, 16 * p[1] + 16, 0);
            }
        }
        drawAnim(avatar, facing, 16 * x + 8, 16 * y + 16, 0);
    }

    /**
     * Plays sequence seq of a.sheet with a's cursor, as playNpcFrame: wraps, draws the frame with its
     * bottom-centre at (x, y), then counts a tick. flags is not used.
     */
    public void drawAnim(Actor a, int seq, int x, int y, int flags)
    {
        Pet2 sheet = a.sheet;
        if (sheet == null || sheet.sequences == null || seq >= sheet.sequences.length || sheet.frameCount(seq) == 0)
        {
            return;
        }
        // The cursor wraps here, before drawing. A switch to a shorter sequence, such as a new
        // facing, then never reads past its frames.
        if (a.frame >= sheet.frameCount(seq))
        {
            a.frame = 0;
        }
        Painter.drawSpriteFrame(sheet, sheet.frameData(seq, a.frame, 0), x, y, 0);
        // Entry 1 of a frame is its length in ticks. The frame advances after it is drawn.
        if (++a.ticks >= sheet.frameData(seq, a.frame, 1))
        {
            a.ticks = 0;
            a.frame++;
        }
    }

    /** Loads the current map (mapId): tiles, actors, names, and links the eggs to the incubator slots. */
    public void loadMap()
    {
        screen.loadMap(mapId, true);
        tiles = screen.mapLayer;
        byte[][] rows = screen.actorRows;
        actors = new Actor[1][rows.length];
        for (int i = 0; i < rows.length; i++)
        {
            Actor a = new Actor();
            a.params = rows[i];
            a.sheet = layers[0][0];
            actors[0][i] = a;
        }
        locationIndex = mapData[mapId][0];
        areaIndex = mapData[mapId][1];
        // eggActors is rebuilt between the two updateEggMarkers calls. An egg row's p[3] is its
        // incubator slot and must lie within eggActors; the value stored is the actor's index.
        screen.updateEggMarkers(0);
        for (int i = 0; i < rows.length; i++)
        {
            if (rows[i][2] == 3)
            {
                screen.eggActors[rows[i][3]] = (byte) i;
            }
        }
        screen.updateEggMarkers(1);
    }

    /** The repel of items 14 (100 steps) and 15 (200 steps); kind 1 is the only kind. */
    public void addEffect(int kind, int itemId)
    {
        if (kind == 1)
        {
            repelActive = 1;
            // Any item other than 15 gives 100 steps.
            repelSteps = (short) (itemId == 15 ? 200 : 100);
        }
    }

    /** Ends the pet buyer's list: back to the field. */
    public void hide()
    {
        buyerListOpen = false;
        screen.setAction(0);
    }

    /** A species is owned for the first time: the book's discovered count. */
    public void registerSpecies(int species)
    {
        screen.petBook[102]++;
    }

    /** Kind 0, the task: the row of data/task.d for the current progress. */
    public void showPanel(int kind, boolean show)
    {
        if (kind != 0)
        {
            return;
        }
        byte[] data = GameUtil.loadResource("data/task.d", -1);
        // loadResource leaves readOffset alone, so it must be reset before the table is read.
        GameUtil.readOffset = 0;
        StringBuffer[] rows = GameUtil.splitFields(data);
        // A progress past the last row shows the last row; a negative one shows row 0.
        int row = progress < rows.length ? progress : rows.length - 1;
        if (row < 0)
        {
            row = 0;
        }
        taskLines = GameUtil.splitLines(rows[row].toString(), 150);
        if (show)
        {
            BattleScreen.screenId = 51;
        }
    }

    /** Screen 51: the map without banner and HUD, and the task text from top. */
    public void paintOverlay(Graphics g, int top, boolean framed)
    {
        drawMap();
        if (taskLines != null)
        {
            screen.drawTextLines(taskLines, top, 0, framed ? 1 : 0);
        }
    }

    public void release()
    {
        layers[0][0].release();
        layers[1][0].release();
    }

    public void restart()
    {
        // A sheet whose sequences are null is not drawn by drawMap or drawAnim, so only such
        // sheets are reloaded.
        if (layers[0][0].sequences == null)
        {
            GameUtil.reloadSprite(layers[0][0], "data/npc1/0", true);
        }
        if (layers[1][0].sequences == null)
        {
            GameUtil.reloadSprite(layers[1][0], "data/npc1/1", true);
        }
        phase = 2;
        selection = -1;
        activeActor = avatar;
        avatar.actionIndex = 0;
    }

    /** Record 7: map, position, facing, gold, badges, progress, battlePending. */
    public void saveState()
    {
        // 14 bytes: gold and badges take 4 bytes each, low byte first. Gold 1000 (0x3E8) is stored
        // as 0xE8, 0x03, 0, 0.
        byte[] d = new byte[14];
        d[0] = mapId;
        d[1] = x;
        d[2] = y;
        d[3] = facing;
        for (int i = 0; i < 4; i++)
        {
            d[4 + i] = (byte) (screen.gold >> (8 * i));
            d[8 + i] = (byte) (screen.badges >> (8 * i));
        }
        d[12] = progress;
        d[13] = battlePending;
        GameUtil.accessRecord(7, d, 2);
    }

    /** Record 7 when saved and present, else the new-game state. */
    public void loadState(boolean saved)
    {
        byte[] d = saved ? GameUtil.accessRecord(7, null, 1) : null;
        // A missing record reads as {-1}, so d[0] == -1 means a new game. Shorter records are also
        // treated as new.
        if (d != null && d.length >= 14 && d[0] != -1)
        {
            mapId = d[0];
            x = d[1];
            y = d[2];
            facing = d[3];
            int gold = 0;
            int badges = 0;
            for (int i = 0; i < 4; i++)
            {
                // The & 0xFF stops a byte such as 0xE8 from sign-extending and setting every
                // higher bit.
                gold |= (d[4 + i] & 0xFF) << (8 * i);
                badges |= (d[8 + i] & 0xFF) << (8 * i);
            }
            screen.gold = gold;
            screen.badges = badges;
            progress = d[12];
            battlePending = d[13];
        }
        else
        {
            mapId = 0;
            x = mapData[0][2];
            y = mapData[0][3];
            facing = 1;
            screen.gold = 1000;
            screen.badges = 10;
            progress = 0;
            battlePending = 0;
        }
        // The repel is not saved, so every load ends it.
        nextMap = mapId;
        areaIndex = mapData[mapId][1];
        battleActorRow = null;
        battleOutcome = -1;
        repelActive = 0;
        repelSteps = 0;
    }
}
