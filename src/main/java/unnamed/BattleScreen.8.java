package unnamed;

import javax.microedition.lcdui.Image;

public final class BattleScreen extends PlayScreen {

    public BattleView player;
    public byte mode = 1;
    public byte actionPhase;
    public byte activeSide = 0;
    public static int screenId = 1;
    private byte battleState = 0;
    private byte savedState;
    private byte catchType;
    private boolean moveQueued;
    private Image[] battleImages;
    private byte idleCounter = 0;
    private byte[] offsets = {100, 120};
    public byte messageState;
    private Image[] battleImages2;
    public short barWidth;
    public short currentPet;
    private short[] cooldowns = new short[6];
    private short[] delays = new short[6];
    public byte battleResult = 0;
    private byte[] actionCounter = new byte[2];
    private byte[] attackCount = new byte[2];
    public byte actionCount = 0;
    public byte[][] cooldowns2;
    public byte[] levelData;
    public short[][] petStats;
    public BattleUnit playerPet;
    public BattleUnit allyUnit;
    public BattleUnit activeTeam;
    public BattleUnit defender;
    public byte[] bonusRates;
    public byte[][] growthRates;
    private StringBuffer[] skillLabels;
    private byte[] buffer = new byte[9];
    private byte[][] energyCosts;
    public Image[] iconImages;

    private void clearBattleData() {
        this.petStats = (short[][])null;
        this.battleImages = null;
        this.cooldowns2 = (byte[][])null;
        this.playerPet = null;
        this.allyUnit = null;
    }

    private static void resetTurnTimer() {
        screenId = 60;
    }

    private void moveUnit(BattleUnit unit) {
        if (unit.status != 0) {
            return;
        }
        // Slots 25 and above all fall in row 5, where the column is slot - 25. For example, slot
        // 27 gives row 5, column 2, and slot 31 gives row 5, column 6. Nothing happens unless
        // status is 0.
        byte row = (byte)(unit.slot / 5);
        byte col = (byte)(unit.slot % 5);
        if (row > 5) {
            row = 5;
        }
        if (row == 5) {
            col = (byte)(unit.slot - 25);
        }
        if (this.playAnimation(row, row, col, this.getRangeOffset(this.activeSide, unit.slot, true), this.getRangeOffset(this.activeSide, unit.slot, false), this.activeSide ^ 1)) {
            if (this.activeSide == 1) {
                // Only side 1 pays the skill's cost from stats[1], and it is clamped before the
                // turn ends.
                unit.pet().stats[1] -= this.getDamage(unit.pet(), unit.slot);
                BattleScreen.clampStats(unit.pet());
            }
            this.endTurn();
        }
    }

    private static boolean isSpecialType(int type) {
        if (type != 27 && type != 28) {
            return false;
        }
        return true;
    }

    private int getRangeOffset(int side, int id, boolean horizontal) {
        int first = 40;
        int second = 145;
        // Side 1 with an ordinary id, or side 0 with id 27 or 28, uses (130, 70). Every other case
        // uses (40, 145). So slot 28 set by startFlee draws on the opposite side from ordinary
        // skills.
        if (side == 1 && !isSpecialType(id) || side == 0 && BattleScreen.isSpecialType(id)) {
            first = 130;
            second = 70;
        }
        if (horizontal) {
            return first;
        }
        return second;
    }

    private void drawBattleFrame() {
        // The starting stripe height grows with actionPhase.
        BattleScreen.drawGradientBar(0, 0, 176, 208, this.actionPhase + 1, 6, 1, 2, 16777215, 4802889);
    }

    // Draws stripes that get thinner while the gaps widen, top-down (mode 1) or bottom-up (mode 2)
    private static void drawGradientBar(int x, int y, int width, int height, int step, int count, int delta, int mode, int fill, int color) {
        // Fills only when the top byte is nonzero. The 16777215 passed by drawBattleFrame has a
        // zero top byte, so no background is filled.
        if ((fill & 0xFF000000) != 0) {
            graphics.setColor(fill);
            graphics.fillRect(x, y, width, height);
        }
        graphics.setColor(color);
        int zero = 0;
        int inc = 1;
        // Stripe height falls by delta each stripe and then stays at 1. After that each stripe
        // widens the gap by 1 until inc reaches the decremented count. With step 2, delta 1 and
        // count 6, stripes start at 0, 3, 5, 8 and 12, and later gaps stay at 3.
        if (mode == 1) {
            int end = y + height;
            while (y < end) {
                graphics.fillRect(x, y, width, step);
                int next;
                y = (next = y + step) + inc;
                if ((step -= delta) <= 0) {
                    if (inc < --count) {
                        ++inc;
                    }
                    step = 1;
                }
            }
        } else if (mode == 2) {
            int end = y;
            int top = y + height;
            while (top > end) {
                graphics.fillRect(x, top - step, width, step);
                int next2;
                top = (next2 = top - step) - inc;
                if ((step -= delta) <= 0) {
                    if (inc < --count) {
                        ++inc;
                    }
                    step = 1;
                }
            }
        }
    }

    private void drawUnits() {
        Renderer.get().clear();
        Renderer.get().fillPanel(-2, 77, 180, 5, 0);
        Renderer.get();
        Renderer.drawImage(battleImages2[allyUnit.imageIndex], 0, 0, 0);
        Renderer.get();
        Renderer.drawImageTransformed(battleImages2[playerPet.imageIndex], 0, 82, 0, 8192);
    }

    private void refreshPanels() {
        // The second unit is updated and drawn before the first, so the first unit's panel is
        // drawn over it.
        this.updateSecondUnit();
        this.drawSecondStatus();
        this.updateFirstUnit();
        this.drawFirstStatus();
    }

    private void updateStateUi() {
        switch (battleState) {
            case -5: {
                // A value of -1 shows the no-experience message and sets the timer to 600. Values
                // below -1 draw nothing. The number is drawn just after the label, at its measured
                // width plus 4.
                if (petStats[playerPet.index][2] > -1) {
                    String s = new StringBuffer().append(getPetName(shopEntries[playerPet.index].info[0])).append("\u83b7\u5f97\u7ecf\u9a8c\uff1a").toString();
                    Renderer.get();
                    Renderer.drawString(s, 4, 198, 36, 1, 0);
                    Renderer textRenderer = Renderer.get();
                    String s1 = new StringBuffer().append("").append(petStats[playerPet.index][2]).toString();
                    InputUtil.get();
                    textRenderer.drawSmallText(s1, InputUtil.textWidth(s) + 4, 203, 0, 1);
                    break;
                }
                if (petStats[playerPet.index][2] != -1) break;
                Renderer.get();
                Renderer.drawString("\u60a8\u7684\u5ba0\u7269\u5df2\u7ecf\u65e0\u6cd5\u83b7\u5f97\u7ecf\u9a8c", 4, 177, 36, 7, 0);
                InputUtil.get().timer = 600;
                break;
            }
            case -3: {
                // && short-circuits, so tryAct runs only once moveToward reports arrival. Until
                // then the state repeats every frame.
                if (moveToward(activeTeam, defender, getRangeOffset(activeSide ^ 1, 25, true) - 15, getRangeOffset(activeSide ^ 1, 25, false) - 34)
                        && tryAct(defender, activeTeam, activeSide ^ 1)) {
                    battleState = 9;
                    decrementTimer(defender.pet());
                    break;
                }
                break;
            }
            case -2: {
                // Each step must return true before the next is tried. The three calls repeat
                // every frame until all succeed, and only then do the heal and recovery run once.
                if (moveToward(defender, activeTeam, getRangeOffset(this.activeSide, this.activeTeam.slot, true) - 15, getRangeOffset(this.activeSide, this.activeTeam.slot, false) - 34)
                    && moveToward(activeTeam, defender, getRangeOffset(this.activeSide ^ 1, 25, true) - 15, getRangeOffset(this.activeSide ^ 1, 25, false) - 34)
                    && tryAct(activeTeam, defender, this.activeSide)) {
                    battleState = -3;
                    this.activeTeam.reset();
                    this.applyHealBonus(this.activeTeam);
                    this.applyRecovery(this.activeTeam);
                }
                break;
            }
            case -1: {
                this.moveUnit(this.activeTeam);
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                Renderer.get().fillPanel(10, 26, 156, 94, 0);
                Renderer.get().drawScrollBar(153, 36, 74, pairTable[0][0], buffer[8], false);
                drawSkillList(20, 36, 130, 16, 5, pairTable[0]);
                drawLabel(skillLabels[buffer[pairTable[0][0]]].toString(), 88, 176, 13, 0);
                Renderer.get().drawSoftKeys(true, true);
                break;
            }
            case 4: {
                break;
            }
            case 5: {
                break;
            }
            default:
                break;
        }
    }

    private void applyHealBonus(BattleUnit unit) {
        short amount = 0;
        if (unit.pet().hasStatus(2)) {
            // Status 2 takes priority over status 5. For example, stats[0] of 250 gives 25, and
            // level 3 under status 5 gives 13. Ability 3 then adds bonusRates[3] percent,
            // truncated: 25 at 20 percent becomes 30.
            amount = (short)(unit.pet().stats[0] / 10);
        } else if (unit.pet().hasStatus(5)) {
            amount = (short)(unit.level * unit.level + 4);
        }
        if (unit.pet().hasAbility(3)) {
            amount += amount * bonusRates[3] / 100;
        }
        // A zero amount, including an empty ability-3 bonus, skips applyChange.
        if (amount != 0) {
            unit.applyChange(amount, 1, 0);
        }
    }

    private void applyRecovery(BattleUnit unit) {
        // Units with stats[0] below 1 get no effect-4 change. Otherwise it is minus bonusRates[4]
        // percent of stats[2], for example 200 at 15 percent gives -30.
        if (unit.pet().stats[0] < 1) {
            return;
        }
        if (unit.pet().hasEffect(4)) {
            unit.applyChange(-unit.pet().stats[2] * bonusRates[4] / 100, 1, 1);
        }
    }

    private boolean startNextTurn() {
        // Index 0 is never checked, so only entries from 1 upward can continue the battle.
        for (byte index = 1; index < shopCount; ++index) {
            if (shopEntries[index].stats[0] <= 0) continue;
            setActiveSide(1);
            showMainMenu();
            return true;
        }
        return false;
    }

    private boolean hasOtherAlive(int exclude) {
        for (byte index = 0; index < shopCount; ++index) {
            if (index == exclude || shopEntries[index].stats[0] <= 0) continue;
            return true;
        }
        return false;
    }

    /**
     * Steps the index cyclically, skipping the starting index and any unit whose pet has stats[0]
     * below 1. After count + 1 tries it gives up, restores the start index and returns false. With
     * count 0 it fails on the first try.
     */
    private static boolean rotateToAlive(BattleUnit unit, int count) {
        byte tries = 0;
        byte start = unit.index;
        do {
            if (++unit.index >= count) {
                unit.index = 0;
            }
        } while (++tries <= count && (start == unit.index || unit.pet().stats[0] < 1));
        if (tries > count) {
            unit.index = start;
        }
        if (tries <= count) {
            return true;
        }
        return false;
    }

    private void updateBattleLogic() {
        // Both units' pos[0] is recomputed before the switch, so it also runs in the states that
        // return early.
        byte[] pos = this.playerPet.pos;
        InputUtil.get();
        pos[0] = (byte)InputUtil.approach(this.playerPet.pos[0], this.playerPet.pos[1], 1, false);
        byte[] allyPos = this.allyUnit.pos;
        InputUtil.get();
        allyPos[0] = (byte)InputUtil.approach(this.allyUnit.pos[0], this.allyUnit.pos[1], 1, false);
        switch (battleState) {
            case -5: {
                if (actionPhase == 0 && selected >= levelData[0]) {
                    prepareNextStage();
                    resetBattle(currentPet);
                    return;
                }
                // levelData[0] holds the entry count and the entries start at index 1, so selected
                // is offset by one.
                byte id = levelData[selected + 1];
                if (actionPhase == 0) {
                    // Entries whose stats[0] is not above 0 are skipped by advancing selected
                    // without changing actionPhase.
                    if (shopEntries[id].stats[0] > 0) {
                        if (!shopEntries[id].hasAbility(40)) {
                            shopEntries[id].info[6]--;
                        }
                        this.playerPet.index = id;
                        this.playerPet.hp = shopEntries[id].stats[0];
                        this.playerPet.statusKey = shopEntries[id].stats[4];
                        this.loadNpcSprite(2, this.growthRates[shopEntries[id].info[0]][0], 1);
                        if (applyAction(id, 0)) {
                            actionPhase = 1;
                        }
                    } else {
                        ++selected;
                    }
                } else if (actionPhase == 1) {
                    applyAction(id, 1);
                    actionPhase = 2;
                } else if (actionPhase == 2 && this.playerPet.statusKey == shopEntries[id].stats[4]) {
                    if (!applyAction(id, 2)) {
                        actionPhase = 15;
                    } else {
                        actionPhase = 1;
                    }
                } else if (actionPhase > 2 && actionPhase < 21 & this.playerPet.statusKey == shopEntries[id].stats[4] && --actionPhase == 3) {
                    actionPhase = 0;
                    ++selected;
                }
                BattleUnit unit = this.playerPet;
                InputUtil.get();
                // statusKey is recomputed toward stats[4] every frame with a step of 8.
                // drawPetInfo shows this value in state -5 rather than stats[4].
                unit.statusKey = InputUtil.approach(this.playerPet.statusKey, shopEntries[id].stats[4], 8, false);
                return;
            }
            case -4: {
                if (this.messageState != 0) break;
                // lineIndex is incremented before use. After the last line, topLines is cleared
                // and the battle finishes.
                if (++lineIndex >= topLines.length) {
                    topLines = null;
                    this.finishBattle(true);
                    return;
                }
                this.showPopup(topLines[this.lineIndex].toString(), 0);
                break;
            }
            case -3: {
                return;
            }
            case 1: {
                if (BattleScreen.isDead(allyUnit.pet())) {
                    this.chooseAttackType();
                    if (allyUnit.pet().type == 6 && this.toTableIndex(allyUnit.slot) > 3) {
                        return;
                    }
                    beginTurnFor(allyUnit);
                    return;
                }
                allyUnit.ready = 0;
                battleState = -2;
                return;
            }
            case 9: {
                // A new round starts only when neither unit is ready. Only the first matching
                // status among 2, 3, 4 and 5 gets a popup.
                if (playerPet.ready == 0 && allyUnit.ready == 0) {
                    playerPet.ready = 1;
                    allyUnit.ready = 1;
                    if (playerPet.pet().hasStatus(0)) {
                        playerPet.ready = 0;
                        showPopup("\u77f3\u5316\u6548\u679c\u65e0\u6cd5\u884c\u52a8\uff0c\u53d7\u5230\u7684\u4f24\u5bb3\u51cf\u5c1130%", -1);
                    } else {
                        setActiveSide(1);
                        initActionNames();
                        String s = "";
                        if (playerPet.pet().hasStatus(2)) {
                            s = "\u6495\u88c2\u6548\u679c\uff0c\u51cf\u5c11\u5f53\u524d\u8840\u91cf\u768410%";
                        } else if (playerPet.pet().hasStatus(3)) {
                            s = "\u9b45\u60d1\u6548\u679c\uff0c\u4e0d\u80fd\u9003\u8dd1\uff0c\u589e\u52a0\u6355\u83b7\u5ba0\u7269\u7684\u51e0\u7387";
                        } else if (playerPet.pet().hasStatus(4)) {
                            s = "\u7981\u9522\u6548\u679c\uff0c\u4e0d\u80fd\u9003\u8dd1\uff0c\u4e0d\u80fd\u6362\u602a\uff0c\u4e0d\u80fd\u4f7f\u7528\u9053\u5177";
                        } else if (playerPet.pet().hasStatus(5)) {
                            s = "\u8150\u8680\u6548\u679c\uff0c\u6bcf\u56de\u5408\u53d7\u5230\u4e00\u5b9a\u4f24\u5bb3";
                        }
                        if (!s.equals("")) {
                            showPopup(s, -1);
                        }
                        return;
                    }
                }
                // When both are ready, the higher stats[5] goes first and a tie goes to side 1.
                if (playerPet.ready != 0 && allyUnit.ready != 0) {
                    setActiveSide(playerPet.pet().stats[5] >= allyUnit.pet().stats[5] ? 1 : 0);
                } else {
                    setActiveSide(playerPet.ready != 0 ? 1 : 0);
                }
                if (activeSide == 1) {
                    playerPet.ready = 0;
                    // With info[6] below 41 there is a 25 in 100 chance to lose the turn. ready
                    // has already been cleared, so the turn is used up.
                    if (playerPet.pet().info[6] < 41) {
                        InputUtil.get();
                        if (InputUtil.nextInt(100) < 25) {
                            showPopup("\u5fe0\u8bda\u5ea6\u8fc7\u4f4e\uff0c\u5ba0\u7269\u4e0d\u670d\u4ece\u4e3b\u4eba\u547d\u4ee4", -1);
                            return;
                        }
                    }
                    if (playerPet.pet().hasStatus(0)) {
                        showPopup("\u77f3\u5316\u6548\u679c\u65e0\u6cd5\u884c\u52a8\uff0c\u53d7\u5230\u7684\u4f24\u5bb3\u51cf\u5c1130%", -1);
                        return;
                    }
                    beginTurnFor(playerPet);
                    return;
                }
                if (messageState == 0) {
                    allyUnit.ready = 0;
                    if (!allyUnit.pet().hasStatus(0)) {
                        battleState = 1;
                        return;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private boolean tryAct(BattleUnit actor, BattleUnit target, int type) {
        // Returns true only while the target still has stats[0] above 0. Every knocked-out path
        // returns false, so callers stay in their current state.
        if (target.pet().stats[0] > 0) {
            return true;
        }
        if (target.fallen == 1) {
            // When the target is fallen, ability 38 gives an energyCosts[38][1] percent chance to
            // bring it back through startFlee before any defeat handling.
            if (target.pet().hasAbility(38)) {
                InputUtil.get();
                if (InputUtil.nextInt(100) < energyCosts[38][1]) {
                    startFlee(actor, target);
                    return false;
                }
            }
            if (type != 0) {
                // Type 1 moves on to the next living ally unit. When there is none, items are
                // rewarded and battleResult is cleared, with a result of 2 first setting hintRow
                // to 0. Types above 1 do nothing here.
                if (type == 1) {
                    if (BattleScreen.rotateToAlive(allyUnit, allyUnit.team.length)) {
                        setupRound();
                        allyUnit.ready = 0;
                        BattleScreen.screenId = -50;
                        savedState = battleState;
                        battleState = 0;
                    } else {
                        rewardItems();
                        if (battleResult == 2) {
                            player.hintRow = 0;
                        }
                        battleResult = 0;
                    }
                }
            } else {
                // Type 0 first looks for another living entry from index 1 on. Only when there is
                // none does battleResult decide between leaving the battle and the paused/state-3
                // path.
                allyUnit.ready = 1;
                if (startNextTurn()) {
                    return false;
                }
                if (battleResult != 0) {
                    if (battleResult == 2) {
                        player.hintRow = 1;
                    }
                    battleResult = 0;
                    sortUnits();
                    clearBattleData();
                    collectGarbage();
                    replyAll(false);
                    return false;
                }
                if (GameState.stateOf(this).paused) {
                    GameState.stateOf(this).setState(3, true);
                } else {
                    GameState.stateOf(this).paused = true;
                    BattleScreen.resetTurnTimer();
                }
            }
        } else if (target.status != 2) {
            target.status = 2;
            actionCounter[activeSide] = 0;
            attackCount[activeSide] = 0;
            if (!target.pet().hasAbility(40)) {
                target.pet().info[6] -= 10;
            }
        }
        return false;
    }

    private void startFlee(BattleUnit actor, BattleUnit target) {
        target.reset();
        // Applies minus energyCosts[38][0] percent of stats[2]. Slot 28 falls in row 5, which
        // matches resetSlot(5).
        target.applyChange(-target.pet().stats[2] * this.energyCosts[38][0] / 100, 1, 1);
        target.slot = 28;
        target.fallen = 0;
        target.status = 0;
        target.fled = true;
        target.ready = 0;
        battleState = -1;
        resetSlot(5);
        tryStatusEffect(target, target.pet(), actor.pet());
        setActiveSide(activeSide ^ 1);
    }

    private void beginTurnFor(BattleUnit unit) {
        unit.status = 1;
        actionCounter[activeSide] = 0;
        attackCount[activeSide] = 0;
        battleState = -1;
        resetSlot(unit.slot / 5);
    }

    public final void resetSlot(int slot) {
        // cooldowns and delays hold 6 rows, so rows above 5 share row 5, as in moveUnit.
        if (slot > 5) {
            slot = 5;
        }
        loadBattleSprites(slot);
        this.cooldowns[slot] = 0;
        this.delays[slot] = 0;
    }

    private void handleInput2() {
        InputUtil.get();
        if (InputUtil.isLocked()) {
            return;
        }
        switch (battleState) {
            case 2: {
                InputUtil.get();
                if (InputUtil.upPressed()) {
                    InputUtil.get();
                    cursorIndex = InputUtil.clampIndex(this.cursorIndex, 0, menuOptions.length - 1);
                    break;
                }
                InputUtil.get();
                if (InputUtil.firePressed()) {
                    if (this.cursorIndex == 0) {
                        if (playerPet.pet().info[6] == 0) {
                            showPopup("\u5ba0\u7269\u5fe0\u8bda\u5ea6\u4e3a0\uff0c\u8bf7\u7acb\u523b\u8865\u5145\uff01", -1);
                            break;
                        }
                        battleState = 3;
                        // Skips passive entries (ids above 30) starting from the last used
                        // position.
                        while (buffer[this.actionCount] > 30) {
                            ++this.actionCount;
                        }
                        pairTable[0][0] = this.actionCount;
                        // Keeps the selected skill as the bottom row of a five-row window. For
                        // example, selection 6 gives a top of 2, and selections below 4 give 0.
                        pairTable[0][1] = (byte)(pairTable[0][0] - 4);
                        if (pairTable[0][1] < 1) {
                            pairTable[0][1] = 0;
                        }
                        break;
                    }
                    if (this.cursorIndex == 1) {
                        if (playerPet.pet().type == 4) {
                            showPopup("\u7981\u9522\u4e2d\u65e0\u6cd5\u4f7f\u7528\u9053\u5177\uff01", -1);
                            break;
                        }
                        openItemMenu(0);
                        break;
                    }
                    if (this.cursorIndex == 2) {
                        if (playerPet.pet().type == 4) {
                            showPopup("\u7981\u9522\u4e2d\u65e0\u6cd5\u66f4\u6362\u5ba0\u7269\uff01", -1);
                            break;
                        }
                        mode = -2;
                        showMainMenu();
                        break;
                    }
                    if (this.cursorIndex == 3) {
                        loadShop(0, 0);
                        break;
                    }
                    if (this.cursorIndex == 4) {
                        if (this.catchType == 4) {
                            // The escape chance is 60 plus the level-style difference of info[2].
                            // For example, 12 against 15 gives 57, so a roll of 57 to 99 fails.
                            // Ability 42 then forces success, and traits 3 or 4 force the blocked
                            // result.
                            short chance = (short)(playerPet.pet().info[2] - allyUnit.pet().info[2] + 60);
                            int result = 0;
                            InputUtil.get();
                            if (InputUtil.nextInt(100) >= chance) {
                                result = 1;
                            }
                            if (playerPet.pet().hasAbility(42)) {
                                result = 0;
                            } else if (playerPet.pet().hasTrait(3) || playerPet.pet().hasTrait(4)) {
                                result = 2;
                            }
                            if (result == 0) {
                                sortUnits();
                                clearBattleData();
                                collectGarbage();
                            } else if (result == 1) {
                                showPopup("\u9003\u8dd1\u5931\u8d25\uff01", 1);
                                playerPet.ready = 0;
                                // A failed escape hands the round to the other side by clearing
                                // the player's ready flag.
                                allyUnit.ready = 1;
                                battleState = 9;
                            } else {
                                String s = new StringBuffer().append("\u88ab\u602a\u7269").append(playerPet.pet().hasTrait(4) ? "\u7981\u9522\u4e2d" : "\u7684\u7535\u773c\u9b45\u60d1\u4e86").append("\uff0c").append("\u65e0\u6cd5\u9003\u8dd1\uff01").toString();
                                showPopup(s, 1);
                            }
                            break;
                        }
                        showPopup("\u65e0\u6cd5\u9003\u8dd1\uff01", 0);
                        break;
                    }
                }
                break;
            }
            case 3: {
                InputUtil.get();
                if (InputUtil.downPressed()) {
                    InputUtil.get().scrollBy(this.pairTable[0], 0, buffer[8], 5);
                    this.actionCount = this.pairTable[0][0];
                    break;
                }
                InputUtil.get();
                if (InputUtil.firePressed()) {
                    // Ids above 30 are passive. Type 6 blocks table indexes above 3, and stats[1]
                    // must cover getDamage for the skill.
                    if (buffer[this.pairTable[0][0]] > 30) {
                        showPopup("\u88ab\u52a8\u6280\u80fd\u65e0\u6cd5\u4f7f\u7528!", -1);
                        break;
                    }
                    if (playerPet.pet().type == 6 && this.toTableIndex(buffer[this.pairTable[0][0]]) > 3) {
                        showPopup("\u5c01\u95ed\u6548\u679c\uff0c\u4e0d\u80fd\u4f7f\u75284\u7ea7\u4ee5\u4e0a\u6280\u80fd", -1);
                        break;
                    }
                    if (playerPet.pet().stats[1] >= this.getDamage(playerPet.pet(), buffer[this.pairTable[0][0]])) {
                        // The chosen skill id is stored as the unit's slot, so moveUnit and
                        // beginTurnFor split it into row = id / 5 and column = id % 5. For
                        // example, id 12 gives row 2, column 2.
                        playerPet.slot = buffer[this.pairTable[0][0]];
                        battleState = 9;
                        break;
                    }
                    showPopup("\u9700\u8981\u7684\u6280\u80fd\u503c\u4e0d\u591f\uff01", -1);
                    break;
                }
                InputUtil.get();
                if (InputUtil.backPressed()) {
                    battleState = 2;
                    break;
                }
                break;
            }
            case 4: {
                InputUtil.get();
                if (InputUtil.downPressed()) {
                    InputUtil.get().scrollBy(this.pairTable[0], 0, 6, this.buffer[8]);
                    break;
                }
                InputUtil.get();
                if (InputUtil.firePressed()) {
                    break;
                }
                InputUtil.get();
                if (InputUtil.backPressed()) {
                    battleState = 2;
                    break;
                }
                break;
            }
            case 5: {
                InputUtil.get();
                if (InputUtil.downPressed()) {
                    InputUtil.get().scrollBy(this.pairTable[0], 0, 6, this.buffer[8]);
                    break;
                }
                InputUtil.get();
                if (InputUtil.firePressed()) {
                    break;
                }
                InputUtil.get();
                if (InputUtil.backPressed()) {
                    battleState = 2;
                    break;
                }
                break;
            }
            default:
                break;
        }
    }

    private void drawPetInfo(Pet pet, int y) {
        Renderer.get().fillPanel(-2, y, 180, 10, 0);
        drawPetCard(pet, 37, y + 3, 131, 2, 2, battleState == -5 ? (int)playerPet.statusKey : (int)pet.stats[4]);
        Renderer.get().drawSmallText(new StringBuffer().append(pet.info[2]).append("\u7ea7").toString(), 6, y + 9, 0, 0);
    }
}
