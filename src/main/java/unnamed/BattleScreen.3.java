package unnamed;

public final class BattleScreen extends PlayScreen {

    public BattleView player;// 玩家视图
    public int badges = 10;
    public byte mode = 1;// 视图模式
    public byte listSize;// 列表大小
    public byte cursor = -1;// 光标节点
    /**
     * Incubator phase: -2 browsing slots, 1 playing the egg animation, 2 to 13 revealing bars, -1
     * showing the hatched stats until confirm stores the pet.
     */
    public byte actionPhase;
    public byte activeSide = 0;// 交互区域
    public static int screenId = 1;// 界面ID
    public byte confirmMode = 0;// 确认类型
    private byte animFrame = 8;// 列表可见行数
    private byte pageOffset = 0;// 每页开始位置
    private byte[][] pageEntries;// 每页分组
    public int attackPower = 0;// 攻击力
    private byte animTimer2;
    private byte idleCounter = 0;// 计时器
    public byte backgroundId;// 背景ID
    public short barWidth;// 条进度
    public short cursorX;// 光标偏移
    public int frameCounter = 0;// 帧计数器
    public Pet2[] effects = new Pet2[2];
    public byte[][] pendingUnits;
    public byte[][] growthRates;
    public byte[][] enemyTable;// 敌人数据
    private StringBuffer[] locationNames;// 地点缓存数组
    public StringBuffer[] petNames;
    private byte[] table = new byte[9];// 查询数组
    private byte[][] locationIds;// 地点数组
    private byte[][] evolveRecipes;// 进化材料

    private void drawDepositMenu() {
        Renderer.getInstance().drawPanel(54, 70, 68, 94, 0);
        drawOptionList(footLines, 71, 91, 34, 2, 0, cursor);
        Renderer.getInstance().drawString("寄存宠物", 88, 72, 17, 1, 1);
        Renderer.getInstance().drawSoftKeys(true, true);
    }

    public final void enterBreedMenu(int index) {
        screenId = 66;
        activeSide = 16;
        loadLines("查看孵化#n选择蛋#n离开", 176, 3);
        cursor = (byte) index;
        actionPhase = -2;
    }

    private void drawIncubator() {
        if (activeSide == 16) {
            // Centers the menu vertically. For example, three options start at 104 - 13 = 91.
            drawOptionList(footLines, 49, 104 - (13 * (footLines.length >> 1)), 78, 1, 0, cursor);
        } else {
            Renderer.getInstance().clear();
            drawPanelFrame(backgroundId, 1, 77, 0, 158);
            // Shows the slot as one-based out of five. For example, cursor 0 shows "1/5".
            Renderer.getInstance().drawString(new StringBuffer().append(cursor + 1).append("/").append(5).toString(), 10, 75, 36, 0, 2);
            Renderer.getInstance().drawString((getSlotType(cursor) == -2 ? "此位置目前还是空着的" : new StringBuffer().append(petNames[enemyTable[getSlotLow(cursor)][6]]).append("的宠物蛋").toString()), (getSlotType(cursor) == -2 ? 30 : 45), 79, 0, 1, 0);
            if (getSlotType(cursor) != -2) {
                // Phases below 2 play the egg animation. When the call reports true, the pet
                // sprite is loaded and the bar reveal starts at phase 2.
                if ((actionPhase < 2) && playNpcFrame(1, 1, animTimer2, 130, 70, (actionPhase != 1), 0)) {
                    loadNpcSprite(2, growthRates[getSlotLow(cursor)][0], 1);
                    actionPhase = 2;
                } else if (actionPhase > 1 && actionPhase < 14) {
                    // Reveal step is actionPhase minus 2, so steps run 0 to 11.
                    drawClippedBars(growthRates[getSlotLow(cursor)][1], 1, 130, 70, 80, 77, 15, (actionPhase - 2), 0);
                    // Phase 13 increments to 14 and drops to -1, which switches to the stat view
                    // and hides the right soft key.
                    if (++actionPhase == 14) {
                        actionPhase = -1;
                    }
                    animTimer2 = (byte) (growthRates[getSlotLow(cursor)][1] * 3);
                }
                if (actionPhase != -1) {
                    title = new StringBuffer().append(getSlotField(cursor, 1)).append("/").append(getSlotField(cursor, 3)).toString();
                    Renderer.getInstance().drawProgressBar(20, 103, 116, GameUtil.getInstance().scaleValue(getSlotField(cursor, 1), 114, getSlotField(cursor, 3)), GameUtil.getInstance().scaleValue(getSlotField(cursor, 1), 114, getSlotField(cursor, 3)), 2);
                    // Centers the digits assuming 8 pixels each. For example, "30/60" gives 20 +
                    // (116 - 40) / 2 = 58.
                    Renderer.getInstance().drawDigits(title, 20 + (116 - 8 * title.length() >> 1), 109, 0, 0);
                    Renderer.getInstance().drawString((getSlotField(cursor, 1) == getSlotField(cursor, 3) ? "孵化已完成" : "孵化中..."), 78, 107, 17, 3, 1);
                    Renderer.getInstance().drawString("孵化所需材料", 78, 123, 17, 3, 1);
                    drawEvolveRequirements(getSlotLow(cursor), 25, 138, 14);// 孵化材料
                } else {
                    Renderer.getInstance().drawLines(leftLines, 26, 99, 0, 3, 18, 3, 0);
                    Renderer.getInstance().drawLines(rightLines, 90, 99, 0, 3, 18, 3, 0);
                    Renderer.getInstance().drawString("档次：", 26, 154, 0, 3, 1);
                    drawGauge(enemyTable[getSlotLow(cursor)][5], 60, 157, 0);
                }
                // A slot is finished when field 1 reaches field 3.
                if (getSlotField(cursor, 1) == getSlotField(cursor, 3)) {
                    Renderer.getInstance().drawString("按5键完成孵化", 20, 171, 0, 0, 0);
                }
            }
            if (actionPhase == -2) {
                Renderer.getInstance().drawArrows(88, 89, 78, true, true);
            }
            Renderer.getInstance().drawSoftKeys(false, (actionPhase != -1));
        }
    }

    private void handleInput() {
        if (GameUtil.getInstance().isDelaying()) {//控制延时
            return;
        }
        if (activeSide == 16) {
            if (GameUtil.getInstance().isVerticalKey()) {
                cursor = GameUtil.getInstance().moveCursor(cursor, 0, footLines.length - 1);
            } else {
                GameUtil.getInstance();
                if (GameUtil.isConfirmKey()) {
                    // Options are matched by their text, so these labels must stay identical to
                    // the ones passed to loadLines in enterBreedMenu.
                    if (GameUtil.getInstance().textEquals(footLines[cursor], "查看孵化")) {
                        activeSide = 17;
                        cursor = 0;
                        loadNpcSprite(0, 56, 1);
                        if (getSlotType(cursor) == -2) {
                            // An empty slot uses its own index as the background.
                            backgroundId = cursor;// 无孵化蛋时
                        } else {
                            backgroundId = enemyTable[getSlotLow(cursor)][6];
                            animTimer2 = (byte) (23 + backgroundId);// 孵化时
                        }
                    } else if (GameUtil.getInstance().textEquals(footLines[cursor], "选择蛋")) {
                        mode = 2;
                        openItemMenu(3);
                    } else if (GameUtil.getInstance().textEquals(footLines[cursor], "离开")) {
                        exitScreen();
                    }
                } else {
                    GameUtil.getInstance();
                    if (GameUtil.isBackKey()) {
                        exitScreen();
                    }
                }
            }
        } else {
            if (actionPhase == -2) {
                if (GameUtil.getInstance().isHorizontalKey()) {
                    cursor = GameUtil.getInstance().moveCursor(cursor, 0, 4);
                    if (getSlotType(cursor) == -2) {
                        backgroundId = cursor;// 无孵化蛋时
                    } else {
                        backgroundId = enemyTable[getSlotLow(cursor)][6];
                        animTimer2 = (byte) (23 + backgroundId);// 孵化时
                    }
                    // Returns so the same key press is not also handled as confirm.
                    return;
                }
            }
            GameUtil.getInstance();
            if (GameUtil.isConfirmKey()) {
                if (getSlotType(cursor) == -2) {
                    return;
                }
                if (actionPhase == -2 && getSlotField(cursor, 1) == getSlotField(cursor, 3)) {
                    // The pet-space popup only appears when both itemCount equals itemLimit and
                    // shopCount equals slotLimit; either store having room lets hatching proceed.
                    if (itemCount != itemLimit || shopCount != slotLimit) {
                        if (canEvolve(getSlotLow(cursor)) == 0) {// 材料足够
                            animTimer2 = (byte) (28 + backgroundId);
                            actionPhase = 1;
                            // Fills the stat lines now, because phase -1 draws them after the
                            // animation ends.
                            drawPetStats(getSlotLow(cursor), 1);
                            applyEvolveRewards(getSlotLow(cursor));
                            return;
                        } else {
                            showPopup("材料不足，不能孵化", 0);
                            return;
                        }
                    } else {
                        showPopup("宠物空间已满", 0);
                        return;
                    }
                } else if (actionPhase == -1) {
                    actionPhase = -2;
                    addPet(getSlotLow(cursor), getSlotHigh(cursor), -2, -1);// 把宠物存入宠物仓库
                    removeSlot(cursor);// 从宠物蛋队伍里去除新孵化出的宠物
                    loadNpcSprite(0, 56, 1);
                } else {
                    // Confirm is ignored while the hatch animation runs.
                    return;
                }
            } else {
                // Back only exits while browsing slots, not during or after a hatch.
                if (actionPhase == -2) {
                    GameUtil.getInstance();
                    if (GameUtil.isBackKey()) {
                        exitScreen();
                    }
                }
            }
        }
    }

    // 退出
    private void exitScreen() {
        // Refreshes the map actors' egg markers on the way out, so they match the slots after
        // hatching.
        screenId = -10;
        effects[1] = null;
        updateSlotFlags(1);
    }

    private void drawPetStats(int index, int scale) {
        StringBuffer stringBuffer;
        (stringBuffer = new StringBuffer()).append(new StringBuffer().append("生命：").append(enemyTable[index][0] + (enemyTable[index][7] * scale / 10)).append("#n").toString());
        stringBuffer.append(new StringBuffer().append("能量：").append(enemyTable[index][1] + (enemyTable[index][8] * scale / 10)).append("#n").toString());
        stringBuffer.append(new StringBuffer().append("进化：").append(enemyTable[index][12]).toString());
        loadLines(stringBuffer.toString(), 176, 0);
        stringBuffer.delete(0, stringBuffer.length());
        stringBuffer.append(new StringBuffer().append("力量：").append(enemyTable[index][3] + (enemyTable[index][10] * scale / 10)).append("#n").toString());
        stringBuffer.append(new StringBuffer().append("防御：").append(enemyTable[index][4] + (enemyTable[index][11] * scale / 10)).append("#n").toString());
        stringBuffer.append(new StringBuffer().append("敏捷：").append(enemyTable[index][4] + (enemyTable[index][11] * scale / 10)).toString());
        loadLines(stringBuffer.toString(), 176, 1);
    }

    /**
     * extraData holds one actor index per slot, five in all, with -1 meaning no actor. Flag 0
     * resets every entry. Any other flag updates each linked actor's egg marker: params[4] is 1
     * when an egg is present, and params[7] is 17 plus the egg type.
     */
    public final void updateSlotFlags(int flag) {
        byte i;
        if (null == extraData) {
            extraData = new byte[5];
        }
        i = 0;
        if (flag == 0) {
            for (; i < extraData.length; i++) {
                extraData[i] = (byte) -1;
            }
        } else {
            for (; i < extraData.length; i++) {
                if (extraData[i] != -1) {
                    if (getSlotType(i) != -2) {
                        player.actors[0][extraData[i]].params[4] = 1;// 有孵化蛋
                        player.actors[0][extraData[i]].params[7] = (byte) (17 + enemyTable[getSlotLow(i)][6]);
                    } else {
                        player.actors[0][extraData[i]].params[4] = 0;// 无孵化蛋
                    }
                }
            }
        }
    }

    private void drawCaptureInfo() {
        Renderer.getInstance().clear();
        drawFrame(24, 25);
        // Discovery is counted in tenths of a percent. For example, 51 found gives 51 * 1000 / 102
        // = 500.
        Renderer.getInstance().drawString(new StringBuffer().append("发现度 ").append(GameUtil.getInstance().formatTenths(stats[102] * 1000 / 102)).append("%").toString(), 164, 23, 24, 3, 1);
        Renderer.getInstance().drawString(petNames[spareFlag].toString(), 28, 23, 0, 1, 2);
        Renderer.getInstance().drawString(new StringBuffer().append("捕捉种类 ").append(stats[103]).append("/").append(100).toString(), 88, 200, 33, 3, 1);
        byte i;
        for (i = 0; i < 5; i++) {
            // Five category tabs; the selected one uses image i + 5. Positions run from x 43 for i
            // 0 to x 143 for i 4.
            Renderer.getInstance().drawImage(i + (spareFlag == i ? 5 : 0), (i + 1) * 150 / 6 + 18, 12, 6, 0);
        }
        drawPageList(32, 37, 126, 24, animFrame, listSize, pairTable[0]);
        Renderer.getInstance().drawArrows(98, 12, 75, true, true);
        Renderer.getInstance().drawSoftKeys((stats[getCurrentPetId()] != 0), true);
    }

    private static void drawFrame(int x, int band) {
        // The middle area spans 208 minus two bands in height. For example, band 25 leaves 158.
        Renderer.getInstance().fillRect(0, 0, band, x, 208 - (band << 1));
        graphics.fillRect(0, 0, 176, band);
        graphics.fillRect(0, 208 - band, 176, band);
        graphics.fillRect(0, band - 2, 176, band);
        Renderer.getInstance().fillRect(15400191, 2, band, x - 4, 208 - (band << 1));
        graphics.fillRect(0, 2, 176, band - 4);
        graphics.fillRect(0, (208 - band) + 2, 176, band - 4);
        graphics.fillRect(x, band, 176, band - 4);
        Renderer.getInstance().fillArc(5422575, -25, 85, 50, 70, 270, 180);
        Renderer.getInstance().drawImage(31, 2, 120, 36, 0);
        Renderer.getInstance().drawImage(31, 2, 120, 0, 6);
        Renderer.getInstance().drawImage(68, 0, 0, 0, 0);
        Renderer.getInstance().drawImage(68, 0, 208, 36, 6);
    }

    private void drawPageList(int x, int y, int width, int rowHeight, int rows, int barId, byte[] state) {
        int top = y - 50;
        Renderer.getInstance().drawBox(x + 19 + 2, (top + (totalScore / 8) + (state[0] * rowHeight) - 2), (width - 13 - 2), rowHeight + 2, 4);
        graphics.setClip(0, y + rowHeight - 12, 176, ((rows - 2) * rowHeight) - 10);
        byte row = 0;
        byte idx = state[1];
        byte offset, color;
        while (row < rows) {
            // The list is a ring, so drawing past the last entry continues from entry 0.
            if (idx >= listSize) {
                idx = 0;
            }
            // The selected row is pushed right by 23 and its neighbours by 15.
            if (row == state[0] - 1) {
                offset = 15;
            } else if (row == state[0]) {
                offset = 23;
            } else if (row == state[0] + 1) {
                offset = 15;
            } else {
                offset = 0;
            }
            if (timer < 6) {
                if (coins == 0 && row > state[0] - 3 && row < state[0] + 2) {
                    // While timer is below 6, offsets come from layoutTable. Direction 0 uses rows
                    // 0 to 3 for rows state[0]-2 to state[0]+1. Direction 1 uses rows 4 to 7 for
                    // rows state[0]-1 to state[0]+2.
                    offset = layoutTable[row - state[0] + 2][timer];
                } else if (coins == 1 && row > state[0] - 2 && row < state[0] + 3) {
                    offset = layoutTable[row - state[0] + 5][timer];
                }
            }
            Renderer.getInstance().drawImage((stats[pageEntries[spareFlag][idx]] == 2 ? 25 : 48), (x + offset - 12), (top - totalScore) + (row) * rowHeight + 4, 24, 0);
            // The selected row is black only once the scroll slide has finished. Known entries are
            // colour 3, and unknown ones -1.
            color = (byte) ((state[0] == row && totalScore == 0) ? 0 : (stats[pageEntries[spareFlag][idx]] != 0 ? 3 : -1));// 黑色，橙色
            // Numbers below 10 get a leading zero. For example, entry 7 shows "07".
            Renderer.getInstance().drawString(new StringBuffer().append(pageOffset + idx + 1 < 10 ? "0" : "").append(pageOffset + idx + 1).append(" ").append(stats[pageEntries[spareFlag][idx]] != 0 ? getPetName(pageEntries[spareFlag][idx]) : "未知宠物").toString(), x + offset, (top - totalScore) + (row) * rowHeight, 0, color, 0);
            Renderer.getInstance().drawString(getTypeName(locationIds[pageEntries[spareFlag][idx]][0]), (x + offset + 104), (top - totalScore) + (row) * rowHeight, 24, color, 0);
            row++;
            idx++;
        }
        Renderer.getInstance().drawString(new StringBuffer().append(pageOffset + getCurrentEntry() + 1 < 10 ? "0" : "").append(pageOffset + getCurrentEntry() + 1).toString(), 1, (top + (state[0] * rowHeight) + 1), 0, 0, 2);
        // totalScore is the slide offset; it closes in steps of 4 from the ±17 set on a vertical
        // key.
        totalScore = GameUtil.getInstance().stepToward(totalScore, 0, 4, false);
        timer = GameUtil.getInstance().stepToward(timer, 6, 1, false);
        Renderer.getInstance().drawScrollBar((x + width + 5), (y + 13 + 10), ((rows - 2) * 16) - 4, state[1], barId, false);
        // Restores the full 176 by 208 clip so later drawing is not cut to the list area.
        graphics.setClip(0, 0, 176, 208);
    }

    private static String getTypeName(int typeId) {
        if (typeId == -1) {
            return "任务";
        } else if (typeId == -2) {
            return "进化";
        } else if (typeId == -3) {
            return "异化";
        } else if (typeId == -4) {
            return "竞技场";
        } else if (typeId == -5) {
            return "孵化";
        }
        // Any code other than -1 to -5 counts as capture.
        return "捕获";
    }

    private byte getCurrentEntry() {
        // Wraps only once, so pairTable[0][0] plus pairTable[0][1] must stay below twice listSize.
        // For example, row 5, top 18 and 20 entries gives 23, then 3.
        byte entry = (byte) (pairTable[0][0] + pairTable[0][1]);
        if (entry >= listSize) {
            entry -= listSize;
        }
        return entry;
    }

    private byte getCurrentPetId() {
        return pageEntries[spareFlag][getCurrentEntry()];
    }

    private void handleBookInput() {
        if (GameUtil.getInstance().isDelaying()) {//控制延时
            return;
        }
        GameUtil.getInstance();
        if (GameUtil.isConfirmKey()) {
            if (stats[getCurrentPetId()] != 0) {
                startHatch(getCurrentPetId());
            }
        } else {
            GameUtil.getInstance();
            if (GameUtil.isBackKey()) {
                // Dropping pageEntries forces loadBook to read the book file again next time.
                bookCache = null;
                pageEntries = null;
                setAction(0);
                startGame(3);// 开始游戏
            } else {
                GameUtil.getInstance();
                if (GameUtil.isHorizontalKey()) {
                    spareFlag = GameUtil.getInstance().moveCursor(spareFlag, 0, 4);
                    pageOffset = 0;
                    if (spareFlag > 0) {
                        // Entry numbers run across tabs, so the offset is the sum of earlier tab
                        // lengths. For example, tabs of 20 and 15 give offset 35 on tab 2.
                        for (byte i = 0; i < spareFlag; i++) {
                            pageOffset += pageEntries[i].length;
                        }
                    }
                    listSize = (byte) pageEntries[spareFlag].length;
                    // Sets the top index so row plus top equals listSize, which wraps to entry 0.
                    // For example, row 5 with 20 entries gives top 15, so the first entry sits on
                    // the highlighted row.
                    pairTable[0][1] = (byte) (listSize - pairTable[0][0]);
                } else {
                    GameUtil.getInstance();
                    if (GameUtil.isVerticalKey()) {
                        pairTable[0][1] = GameUtil.getInstance().moveCursor(pairTable[0][1], 0, listSize - 1);
                        // Starts a 17-pixel slide and restarts the layout animation in the key's
                        // direction.
                        totalScore = (short) (GameUtil.getInstance().isUpPressed() ? 17 : -17);
                        timer = 0;
                        coins = (byte) (GameUtil.getInstance().isUpPressed() ? 1 : 0);
                    }
                }
            }
        }
    }

    private void loadBook(boolean reset) {
        screenId = 68;
        if (null == pageEntries) {
            byte[] buffer = GameUtil.getInstance().loadFile("data/book.d", -1);
            GameUtil.getInstance();
            // readOffset is a shared static read position, so it must be zeroed before parsing the
            // freshly loaded buffer.
            GameUtil.readOffset = 0;
            pageEntries = GameUtil.getInstance().readByteTable(buffer);
        }
        if (reset) {
            byte i = 0;
            pageOffset = 0;
            spareFlag = i;
            coins = i;
            timer = 6;
            totalScore = 0;
            listSize = (byte) pageEntries[spareFlag].length;
            // A reset puts the highlight on row 5, with entry 0 on it.
            pairTable[0][0] = 5;
            pairTable[0][1] = (byte) (listSize - pairTable[0][0]);
        }
        animFrame = 8;
    }

    private void startHatch(int index) {
        screenId = 67;
        loadNpcSprite(2, growthRates[index][0], 1);// 加载宠物簿npc
    }

    private void drawBookEntry(int index) {
        Renderer.getInstance().clear();
        Renderer.getInstance().drawPanel(1, 2, 174, 206, 0);
        Renderer.getInstance().drawBox(16, 6, 136, 17, 4);
        Renderer.getInstance().drawBox(12, 35, 90, 70, 1);
        Renderer.getInstance().drawBox(37, 109, 129, 78, 1);
        Renderer.getInstance().drawBox(12, 109, 17, 78, 3);
        Renderer.getInstance().drawSoftKeys(false, true);
        Renderer.getInstance().drawImage(spareFlag + 5, 14, 37, 0, 0);
        Renderer.getInstance().drawString(new StringBuffer().append(getPetName(index)).
                append("（").append(stats[index] == 2 ? "已捕获" : "未捕获").append("）").toString(),
                88, 6, 17, 0, 0);
        if (playNpcFrame(1, 1, animTimer2 + (growthRates[index][1] * 3), 57, 95, animTimer2 != 1, 0)) {
            animTimer2 = 0;
        }
        Renderer.getInstance().drawString("发现地点", 107, 30, 0, 1, 1);
        // A negative first entry marks no listed places, so "未知" is shown instead.
        if (locationIds[index][0] > -1) {
            for (byte loc = 0; loc < locationIds[index].length; loc++) {
                Renderer.getInstance().drawString(locationNames[locationIds[index][loc]].toString(), 107, 35 + (13 * (loc + 1)) - 5, 0, 1, 0);
            }
        } else {
            Renderer.getInstance().drawString("未知", 107, 48, 0, 1, 0);
        }
        Renderer.getInstance().drawString("进", 20, 125, 17, 3, 1);
        Renderer.getInstance().drawString("化", 20, 150, 17, 3, 1);
        Renderer.getInstance().drawGrid(3, 37, 115, 129, 3, 21, 0, -1, 4, 2);
        // Recipe items sit at indexes 2, 4 and 6, each followed by its count, and are drawn on
        // three rows 21 pixels apart.
        for (byte slot = 2, line = 0; slot < 7; slot += 2) {
            Renderer.getInstance().drawString(new StringBuffer().append("材料：").append(evolveRecipes[index].length == 0 ? "" : (slot < evolveRecipes[index].length ? new StringBuffer().append(getItemName(evolveRecipes[index][slot])).append(" x").append(evolveRecipes[index][slot + 1]).toString() : "")).toString(), 43, 117 + line * 21, 0, 3, 0);
            line++;
        }
        drawMarquee(getAttrName(index), 189, 23, 0, 1, 2);//属性显示
        // Every 51 frames, animTimer2 is set to 1 to replay the pet animation.
        if (++idleCounter > 50) {
            idleCounter = 0;
            animTimer2 = 1;
        }
    }

    private void drawPetDetail(Pet[] pets) {
        Renderer.getInstance().clear();
        Renderer.getInstance().drawPanel(1, 2, 174, 206, 0);
        Renderer.getInstance().drawBox(6, 11, 90, 70, 1);
        // With an empty list, every pets[] access is skipped.
        if (listSize != 0) {
            drawStatLines(pets[pairTable[0][0]], 36, 5, 46, 2, 2, pets[pairTable[0][0]].state[4]);
            Renderer.getInstance().drawDigits(new StringBuffer().append(pets[pairTable[0][0]].info[2]).append("级").toString(), 8, 15, 0, 0);// 等级
            Renderer.getInstance().drawImage(pets[pairTable[0][0]].info[3] + 5, 15, 16, 17, 0);// 类型
            if (playNpcFrame(1, 1, animTimer2 + (growthRates[pets[pairTable[0][0]].info[0]][1] * 3), 53, 75, animTimer2 != 1, 0)) {
                animTimer2 = 0;
            }
        }
        Renderer.getInstance().drawBox(6, 97, 164, 106, 1);
        Renderer.getInstance().drawStrip(14, 100, 148, 17, 3);// 画背景1
        Renderer.getInstance().drawStrip(14, 181, 148, 17, 3);// 画背景2
        if (listSize != 0) {
            drawMarquee(getAttrName(pets[pairTable[0][0]].info[0]), 181, 14, 0, 1, 2);
            drawLevelBars(pets[pairTable[0][0]], 8, 83);
            Renderer.getInstance().drawString(petNames[pets[pairTable[0][0]].info[3]].toString(), 31, 99, 0, 0, 1);
            if (pets[pairTable[0][0]].info[5] == 0) {
                Renderer.getInstance().drawString("不可进化", 86, 99, 0, 0, 1);
            } else {
                Renderer.getInstance().drawString(new StringBuffer().append("可进化").append(pets[pairTable[0][0]].info[5]).append("次").toString(), 86, 99, 0, 0, 1);
            }
        }
        drawStatusPanel(pets, (short) 6, (short) 97);
        if (listSize != 0) {
            drawEntryList(pets, 139, 13, animFrame, listSize, pairTable[0]);
        }
        Renderer.getInstance().drawScrollBar(159, 12, 76, pairTable[0][0], listSize, true);
        // Capacity shown is itemLimit when activeSide is 6, otherwise slotLimit.
        Renderer.getInstance().drawDigits(new StringBuffer().append(listSize).append("/").append(activeSide == 6 ? itemLimit : slotLimit).toString(), 136, 12, 0, 0);
        if (cursor != -1) {
            drawOptionList(footLines, 75, 30, 39, 2, 0, cursor);
            if (confirmMode == 1) {
                drawTitledBox(caption, 91, 0);
            }
        }
        Renderer.getInstance().drawSoftKeys(listSize != 0, true);
    }
}
