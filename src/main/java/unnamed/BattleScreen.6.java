package unnamed;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends PlayScreen {
    public BattleView player;
    public static int screenId = 1;
    public int gold = 1000, badges = 10;
    public byte mode = 1;
    public byte activeSide = 0, actionPhase, cursorRow, menuState;
    private byte catchType, animTimer = 0;
    private boolean moveQueued;
    public byte cursorIndex, confirmMode = 0, learnIndex;
    public byte[][] cooldowns2, enemyTable, growthRates;
    private byte[] offsets = {100, 120};
    public byte[] deltaTable = {
        -6, -4, -3, -2, -1, 0, 1, 2, 3, 4, 8, -3, 2, -1, 1, 1
    };
    public BattleUnit playerPet;
    public BattleUnit allyUnit;
    public short actionTimer;
    public short enemyHpMax;
    public short barWidth;
    public String statusText;
    public short currentPet;
    public int frameCounter = 0;
    public Pet2[] effects = new Pet2[2];
    private short[] cooldowns = new short[6];
    public byte[][] pendingUnits;
    public byte[] bonusRates, bgmIds;
    private boolean[] enabledButtons = {true, true, true, true, true};
    public short[][] petStats;
    private StringBuffer[] locationNames, hintStrings, atkLabels, defLabels, itemLabels, attrNames;
    private Image[] badgeImages, battleImages2;
    private byte[] buffer = new byte[9];

    // action 0：计算本场获得的经验；1：把经验加到宠物身上；2：升级
    private boolean applyAction(int slot, int action) {
        // Action 1 leaves leftover exp for another round, or sets exp to -1 when none is left.
        // Action 2 levels up only while exp is 0 or more and returns false otherwise.
        if (action == 0) {
            byte level = shopEntries[slot].info[2];
            byte difficulty = (byte) (level - DataStore.getInstance().enemyLevel);
            short mult = 0;
            DataStore.getInstance().exp = currentPet;
            if (shopEntries[slot].hasSkill(36)) {
                mult = 100;
            }
            if (shopEntries[slot].hasSkill(37)) {
                mult += 200;
            }
            // Gaps above 4 jump straight to 5, whose factor 9 - 10 is negative. The result then
            // drops below 1 and takes the random fallback below.
            if (difficulty < 0) difficulty = 0;
            else if (difficulty > 4) difficulty = 5;

            // The product is computed in int and narrowed to short only at the end. The factor is
            // (9 - 2*difficulty)/10 times (100 + mult)/100. For example, 200 exp at difficulty 1
            // with neither skill gives 200*7*100/1000 = 140, and skill 36 alone doubles that to
            // 280.
            DataStore.getInstance().exp = (short) (DataStore.getInstance().exp * (9 - (2 * difficulty)) * (100 + mult) / 1000);
            if (DataStore.getInstance().exp < 1) {
                DataStore.getInstance().exp = DataStore.random(6) + 5;
            }
            if (catchType == 3 || catchType == 0) {
                DataStore.getInstance().exp = (short) (DataStore.getInstance().exp * 3 / 2);
            }
            petStats[slot][2] = (short) DataStore.getInstance().exp;
        } else if (action == 1) {
            // Pets at level 60 or above, or with nothing gained, get no exp. exp becomes -1 and
            // the earned amount in petStats is cleared.
            if (shopEntries[slot].info[2] < 60 && DataStore.getInstance().exp > 0) {
                short maxExp = calcMaxStat(shopEntries[slot]);
                short curExp = shopEntries[slot].attrs[4];
                short newExp = (short) (curExp + DataStore.getInstance().exp);
                // Reaching the cap stores exactly maxExp and keeps the surplus in exp. For
                // example, 90 + 30 against a cap of 100 leaves 20 for after the level-up.
                if (newExp >= maxExp) {
                    playerPet.prevExp = shopEntries[slot].attrs[4];
                    shopEntries[slot].attrs[4] = maxExp;
                    DataStore.getInstance().exp = (short) (newExp - maxExp);
                    return true;
                } else {
                    playerPet.prevExp = shopEntries[slot].attrs[4];
                    shopEntries[slot].attrs[4] += DataStore.getInstance().exp;
                    DataStore.getInstance().exp = -1;
                    return true;
                }
            }
            DataStore.getInstance().exp = -1;
            petStats[slot][2] = 0;
        } else if (action == 2) {
            if (DataStore.getInstance().exp <= -1) {
                return false;
            }
            refreshStats(slot, false);
            fillSkillSlots(shopEntries[slot]);
            cooldowns2[shopEntries[slot].info[1]][0] = 1;
            cooldowns2[shopEntries[slot].info[1]][1] = learnIndex;
            // Exp restarts from 0 on the new level, and any leftover stays in exp for the next
            // action 1.
            shopEntries[slot].attrs[4] = 0;
        }
        return true;
    }

    public final void refreshStats(int slot, boolean rebalance) {
        // For each stat, this stores how far the current value sits above base + growth*level/10
        // at the level in petStats[slot][6]. Columns map as 0 to attrs[2], 1 to attrs[3], 3 to
        // attrs[6], 4 to attrs[7] and 5 to attrs[5]; column 2 holds earned exp.
        if (rebalance) {
            SaveRecord pet = shopEntries[slot];
            byte level = (byte) petStats[slot][6];
            byte[] baseStats = enemyTable[shopEntries[slot].info[0]];
            // Integer division applies: base 20, growth 15 and level 7 give 20 + 105/10 = 30. Only
            // this stat receives the bonus.
            short newHp = (short) (baseStats[0] + (baseStats[7] * level / 10));
            newHp = applyBonus(pet, newHp);
            petStats[slot][0] = (short) (shopEntries[slot].attrs[2] - newHp);
            short newAtk = (short) (baseStats[1] + (baseStats[8] * level / 10));
            petStats[slot][1] = (short) (shopEntries[slot].attrs[3] - newAtk);
            short newMAtk = (short) (baseStats[3] + (baseStats[10] * level / 10));
            petStats[slot][3] = (short) (shopEntries[slot].attrs[6] - newMAtk);
            short newMDef = (short) (baseStats[4] + (baseStats[11] * level / 10));
            petStats[slot][4] = (short) (shopEntries[slot].attrs[7] - newMDef);
            short newDef = (short) (baseStats[2] + (baseStats[9] * level / 10));
            petStats[slot][5] = (short) (shopEntries[slot].attrs[5] - newDef);
        } else {
            // The level goes up first so every stat below uses the new level.
            shopEntries[slot].info[2]++;
            byte[] baseStats = enemyTable[shopEntries[slot].info[0]];
            shopEntries[slot].attrs[2] = (short) (baseStats[0] + (baseStats[7] * shopEntries[slot].info[2] / 10));
            shopEntries[slot].attrs[3] = (short) (baseStats[1] + (baseStats[8] * shopEntries[slot].info[2] / 10));
            // These three pass through a byte cast, so their values must stay within -128..127.
            shopEntries[slot].attrs[6] = (byte) (baseStats[3] + (baseStats[10] * shopEntries[slot].info[2] / 10));
            shopEntries[slot].attrs[7] = (byte) (baseStats[4] + (baseStats[11] * shopEntries[slot].info[2] / 10));
            shopEntries[slot].attrs[5] = (byte) (baseStats[2] + (baseStats[9] * shopEntries[slot].info[2] / 10));
            shopEntries[slot].onLevelUp(this);
            // This fills the current values to the new maxima and resets status to 7.
            resetPetStatus(shopEntries[slot]);
        }
    }

    /**
     * Bonus 2 wins over bonus 1, so they never stack. A rate of 10 on 150 gives 165.
     */
    private short applyBonus(SaveRecord pet, int baseStat) {
        short newStat;
        if (pet.hasBonus(2)) {
            newStat = (short) (baseStat + ((bonusRates[2] * baseStat) / 100));
        } else {
            if (pet.hasBonus(1)) {
                newStat = (short) (baseStat + ((bonusRates[1] * baseStat) / 100));
            } else {
                newStat = (short) baseStat;
            }
        }
        return newStat;
    }

    private void updateBattlePhase() {
        switch (actionPhase) {
            case 1:
                drawEvolveResult(0, playerPet.index, false);
                break;
        }
    }

    public final byte releasePet(int slot) {
        // The species is read before removal because removePet shifts later pets into this slot.
        byte speciesId = shopEntries[slot].info[0];
        if (removePet(slot) == -1) {
            showPopup("\u8eab\u4e0a\u5fc5\u987b\u643a\u5e26\u4e00\u53ea\u80fd\u53c2\u6218\u7684\u5ba0\u7269\uff01", 0);
            return -1;
        }
        showPopup("\u5931\u53bb\u5ba0\u7269\uff1a" + getPetName(speciesId), 0);
        return 1;
    }

    private byte removePet(int slot) {
        // The last carried pet can never be removed; -1 signals that.
        if (shopCount > 1) {
            shopEntries[slot] = null;
            // The shift keeps carried pets contiguous from 0 and moves each button flag along with
            // its pet.
            for (int i = slot; i < shopCount - 1; i++) {
                shopEntries[i] = shopEntries[i + 1];
                enabledButtons[i] = enabledButtons[i + 1];
            }
            for (int i = shopCount; i < shopEntries.length; i++) {
                enabledButtons[i] = true;
            }
            shopCount--;
            return 1;
        } else {
            return -1;
        }
    }

    // 状态 7 为正常，并把两项当前值回满
    public static void resetPetStatus(SaveRecord pet) {
        pet.status = 7;
        pet.attrs[1] = pet.attrs[3];
        pet.attrs[0] = pet.attrs[2];
    }

    public final boolean allPetsReplied() {
        // The result is true, with a popup, only when every carried pet is full on both pairs.
        // With no pets it also returns true.
        for (int i = 0; i < shopCount; i++) {
            if (shopEntries[i].attrs[1] < shopEntries[i].attrs[3]
                    || shopEntries[i].attrs[0] < shopEntries[i].attrs[2]) {
                return false;
            }
        }
        showPopup("\u60a8\u7684\u5ba0\u7269\u4e0d\u9700\u8981\u56de\u590d\uff01", -1);
        return true;
    }

    public final void replyAll(boolean showMessage) {
        for (int i = 0; i < shopCount; i++) {
            resetPetStatus(shopEntries[i]);
        }
        if (showMessage) {
            showPopup("\u60a8\u643a\u5e26\u7684\u5ba0\u7269\u5df2\u56de\u590d\u3002", 0);
        }
    }

    public final byte findPet(int speciesId, int level) {
        for (byte i = 0; i < shopCount; i++) {
            // This returns the first match, not the lowest-level one.
            if (shopEntries[i].info[0] == speciesId && shopEntries[i].info[2] >= level) {
                return i;
            }
        }
        return -1;
    }

    public final byte findLowestLevelPet(int speciesId, int minLevel) {
        byte best = -1;
        // The scan runs from the end and replaces only on a strictly lower level, so among equal
        // levels the highest index wins.
        for (byte i = (byte) (shopCount - 1); i > -1; i--) {
            if (shopEntries[i].info[0] == speciesId && shopEntries[i].info[2] >= minLevel) {
                if (best == -1 || shopEntries[i].info[2] < shopEntries[best].info[2]) {
                    best = i;
                }
            }
        }
        return best;
    }

    public final byte addPet(int speciesId, int level, int mode, int variant) {
        SaveRecord pet = new SaveRecord(this, speciesId, level, variant);
        // Adding is refused only when both the carried list and storage are full. The record is
        // built before this check.
        if (itemCount == itemLimit && shopCount == slotLimit) {
            showPopup("\u5ba0\u7269\u7a7a\u95f4\u5df2\u6ee1", 0);
            return -1;
        }
        // insertPet returns 1 when the pet went to storage instead of the carried list.
        if (insertPet(pet, mode, true) == 1) {
            showPopup("\u643a\u5e26\u5df2\u6ee1\uff0c" + getPetName(pet.info[0]) + "\u5df2\u8f6c\u5165\u5bc4\u653e\u5904", 0);
        } else {
            showPopup("\u83b7\u5f97\u5ba0\u7269\uff1a" + getPetName((byte) speciesId), 0);
        }
        return 1;
    }

    private byte insertPet(SaveRecord p, int tier, boolean isBoss) {
        // Marking stats[id] as 2 makes the collection counters advance once per species.
        if (stats[p.info[0]] != 2) {
            stats[p.info[0]] = 2;
            checkCollectionProgress();
            player.registerSpecies(p.info[0]);
        }
        if (shopCount < slotLimit) {
            shopEntries[shopCount] = p;
            // The record gets initialize(this, tier) only when isBoss is set.
            if (isBoss) {
                shopEntries[shopCount].initialize(this, tier);
            }
            shopCount++;
            return 0;
        }
        if (itemCount < itemLimit) {
            showPopup("携带已满，" + getPetName(p.info[0]) + "已转入寄放处", 0);
            itemEntries[itemCount] = p;
            if (isBoss) {
                itemEntries[itemCount].initialize(this, tier);
            }
            itemCount++;
            return 1;
        }
        return -1;
    }

    public final void checkCollectionProgress() {
        stats[104]++;
        stats[103]++;
        // This is an equality check, so it fires on the step that reaches 102.
        if (stats[103] == 102) {
            showPopup("恭喜您把所有的宠物都收集齐了", 0);
            Game.playEffect();
            DataStore.getInstance().effectTime = 600;
        }
    }

    // 按道具编号划分道具类别
    private static byte getTier(int itemId) {
        // Ids 0..15 map to 0, 16..34 to 1, 35..57 to 2, and 58 and up to 3. Negative ids fall into
        // 0.
        if (itemId < 0x10) {
            return 0;
        }
        if (itemId < 0x23) {
            return 1;
        }
        if (itemId < 0x3A) {
            return 2;
        }
        return 3;
    }

    public final byte findItemSlot(int tier, int itemType, boolean wantCount) {
        // -2 means the tier is derived from the item id.
        if (tier == -2) {
            tier = getTier(itemType);
        }
        // With wantCount the result is the stored quantity or 0; otherwise it is the row index or
        // -1.
        byte result = wantCount ? (byte) 0 : (byte) -1;
        for (byte i = 0; i < recordCounts[tier]; i++) {
            if (records[tier][i][0] == itemType) {
                return wantCount ? records[tier][i][1] : i;
            }
        }
        return result;
    }

    public final byte obtainItem(int itemId, int quantity) {
        if (addItemCount(itemId, quantity) == -1) {
            return -1;
        }
        showPopup("\u83b7\u5f97\uff1a\u201c" + getItemName((byte) itemId) + "\u201dx" + quantity, 0);
        return 1;
    }

    public final byte addItemCount(int itemId, int count) {
        byte tier = getTier(itemId);
        byte slot = findItemSlot(tier, itemId, false);
        if (slot != -1) {
            records[tier][slot][1] += count;
            // Quantities cap at 99. On overflow the cap is kept and -1 is returned, so obtainItem
            // shows no gain message.
            if (records[tier][slot][1] > 99) {
                records[tier][slot][1] = 99;
                showPopup(getItemName(records[tier][slot][0]) + "\u6570\u91cf\u5df2\u5230\u4e0a\u9650", 0);
                return -1;
            }
        } else {
            records[tier][recordCounts[tier]][0] = (byte) itemId;
            records[tier][recordCounts[tier]][1] = (byte) count;
            recordCounts[tier]++;
        }
        return 1;
    }

    public final void removeItemCount(int itemId, int count) {
        byte tier = getTier(itemId);
        byte slot = findItemSlot(tier, itemId, false);
        if (slot != -1) {
            // If fewer than count are held, nothing is subtracted. The row is dropped only when it
            // reaches exactly 0.
            if (records[tier][slot][1] >= count) {
                records[tier][slot][1] -= count;
            }
            if (records[tier][slot][1] == 0) {
                removeItemAt(tier, slot);
            }
        }
    }

    private void removeItemAt(int tier, int slot) {
        for (int i = slot; i < recordCounts[tier] - 1; i++) {
            records[tier][i] = records[tier][i + 1];
        }
        recordCounts[tier]--;
        records[tier][recordCounts[tier]] = null;
        // After the shift, the last two positions share one row array. A fresh {0,0} row breaks
        // that link, so later writes to the freed slot cannot change the moved entry.
        records[tier][recordCounts[tier]] = new byte[2];
    }

    private void afterItemUse(int classIndex, int slot) {
        Game.playEffect();
        DataStore.getInstance().effectTime = 200;
        if (mode == -1) {
            playerPet.state = 0;
            initActionNames();
            animTimer = 9;
            loadNpcSprite(2, growthRates[shopEntries[0].info[0]][0], 1);
        } else {
            openItemMenu(classIndex);
        }
        // The item id is read from the slot here, so this must run while the slot still holds the
        // used item; removal may shift later rows down.
        removeItemCount(records[classIndex][slot][0], 1);
    }

    private void useHealItem(int healPercent) {
        int healAmount;
        if (shopEntries[pairTable[0][0]].attrs[1] < shopEntries[pairTable[0][0]].attrs[3]
                && shopEntries[cursorRow].attrs[0] > 0) {
            // Restoring 50% of an attrs[3] of 120 adds 60 to attrs[1].
            healAmount = (healPercent * shopEntries[pairTable[0][0]].attrs[3]) / 100;
            addCurrentHp(healAmount, shopEntries[pairTable[0][0]]);
            afterItemUse(0, slotBuffer[0]);
        } else if (shopEntries[pairTable[0][0]].attrs[1] < 1) {
            showPopup(getPetName(shopEntries[pairTable[0][0]].info[0]) + "已经死亡，无法使用！", 0);
        } else {
            showPopup(getPetName(shopEntries[pairTable[0][0]].info[0]) + "不需要使用这个道具", 0);
        }
    }

    private void useHpItem(int healPercent, int extraMp) {
        int healAmount;
        if (shopEntries[pairTable[0][0]].attrs[0] < shopEntries[pairTable[0][0]].attrs[2]
                && shopEntries[pairTable[0][0]].attrs[0] > 0) {
            int mpDelta = extraMp;
            // This is a percent of attrs[2] plus a flat amount: 35% of 200 is 70, plus 30 gives
            // 100.
            healAmount = (healPercent * shopEntries[pairTable[0][0]].attrs[2]) / 100;
            healAmount += mpDelta;
            addCurrentMp(healAmount, shopEntries[pairTable[0][0]]);
            afterItemUse(0, slotBuffer[0]);
        } else if (shopEntries[pairTable[0][0]].attrs[0] < 1) {
            showPopup(getPetName(shopEntries[pairTable[0][0]].info[0]) + "已经死亡，无法使用！", 0);
        } else {
            showPopup(getPetName(shopEntries[pairTable[0][0]].info[0]) + "不需要使用这个道具", 0);
        }
    }

    private void useMixedItem(int healPercent) {
        int healAmount;
        boolean healedStat = false, healedHp = false;
        // A pet with attrs[0] below 1 is refused before anything is restored.
        if (shopEntries[pairTable[0][0]].attrs[0] < 1) {
            showPopup(getPetName(shopEntries[pairTable[0][0]].info[0]) + "已经死亡，无法使用！", 0);
            return;
        }
        if (shopEntries[pairTable[0][0]].attrs[1] < shopEntries[pairTable[0][0]].attrs[3]
                && shopEntries[pairTable[0][0]].attrs[0] > 0) {
            healAmount = (healPercent * shopEntries[pairTable[0][0]].attrs[3]) / 100;
            addCurrentHp(healAmount, shopEntries[pairTable[0][0]]);
            healedStat = true;
        }
        if (shopEntries[pairTable[0][0]].attrs[0] < shopEntries[pairTable[0][0]].attrs[2]
                && shopEntries[pairTable[0][0]].attrs[0] > 0) {
            healAmount = (healPercent * shopEntries[pairTable[0][0]].attrs[2]) / 100;
            addCurrentMp(healAmount, shopEntries[pairTable[0][0]]);
            healedHp = true;
        }
        // Each value is restored on its own, and the item is spent if either one changed.
        if (!healedHp && !healedStat) {
            showPopup(getPetName(shopEntries[pairTable[0][0]].info[0]) + "不需要使用这个道具", 0);
        } else {
            afterItemUse(0, slotBuffer[0]);
        }
    }

    private void useCureItem() {
        if (shopEntries[pairTable[0][0]].status != 7) {
            shopEntries[pairTable[0][0]].status = 7;
            afterItemUse(0, slotBuffer[0]);
        } else {
            showPopup(getPetName(shopEntries[pairTable[0][0]].info[0]) + "没有异常！", 0);
        }
    }

    private void useReviveItem(int healPercent) {
        // This applies only when attrs[0] is below 1. Both values are restored by a percent of
        // their maxima and status is set to 7.
        if (shopEntries[pairTable[0][0]].attrs[0] < 1) {
            int healAmount = (healPercent * shopEntries[pairTable[0][0]].attrs[3]) / 100;
            addCurrentHp(healAmount, shopEntries[pairTable[0][0]]);
            healAmount = (healPercent * shopEntries[pairTable[0][0]].attrs[2]) / 100;
            addCurrentMp(healAmount, shopEntries[pairTable[0][0]]);
            shopEntries[pairTable[0][0]].status = 7;
            afterItemUse(0, slotBuffer[0]);
        } else {
            showPopup(getPetName(shopEntries[pairTable[0][0]].info[0]) + "没有死亡！", 0);
        }
    }

    private void useMoodItem(int delta) {
        // The cap index is info[4] / 4: values 0..3 pick 100 and 4..7 pick 120, so info[4] must
        // stay below 8.
        byte maxLove = offsets[(shopEntries[pairTable[0][0]].info[4] / 4)];
        // A dead pet returns silently and keeps the item; a living pet already at the cap gets a
        // message.
        if (shopEntries[pairTable[0][0]].info[6] >= maxLove || shopEntries[pairTable[0][0]].attrs[0] <= 0) {
            if (shopEntries[pairTable[0][0]].attrs[0] > 0) {
                showPopup(getPetName(shopEntries[pairTable[0][0]].info[0]) + "兴奋度已满",0);
                return;
            }
            return;
        }
        // A delta of -1 fills to the cap, and other deltas are clamped to it.
        if (delta == -1) {
            shopEntries[pairTable[0][0]].info[6] = maxLove;
        } else {
            if (shopEntries[pairTable[0][0]].info[6] + delta > maxLove) {
                shopEntries[pairTable[0][0]].info[6] = maxLove;
            } else {
                shopEntries[pairTable[0][0]].info[6] += delta;
            }
        }
        afterItemUse(0, slotBuffer[0]);
        if (mode == -1) {
            applyUnitEffects(playerPet, playerPet.getPet(), allyUnit.getPet());
        }
    }

    private void useItemByType() {
        // Item ids 9, 10, 11 and anything above 13 do nothing here.
        switch (records[0][slotBuffer[0]][0]) {
            case 0:
                useHpItem(35, 30);
                return;
            case 1:
                useHpItem(0x41, 30);
                return;
            case 2:
                useHpItem(100, 0);
                return;
            case 3:
                useHealItem(50);
                return;
            case 4:
                useHealItem(100);
                return;
            case 5:
                useMixedItem(50);
                return;
            case 6:
                useMixedItem(100);
                return;
            case 7:
                useReviveItem(30);
                return;
            case 8:
                useCureItem();
                return;
            case 12:
                useMoodItem(0x1E);
                return;
            case 0xd:
                useMoodItem(-1);
                return;
        }
    }

    public final void startGame(int savedSlot) {
        screenId = 97;
        activeTab = 0;
        selectedIndex = (byte) savedSlot;
        loadMenuLabels(0);
        MenuState.getInstance().stop();
        cursorIndex = 0;
        mode = 1;
        activeSide = 3;
        confirmMode = 0;
        caption = "金属克野兽，野兽克植物，植物克飞行，飞行克海洋，海洋克金属";
    }

    public final void loadMenuLabels(int level) {
        if (level == 0) {
            menuOptions = new String[]{"\u67e5\u770b\u5ba0\u7269", "\u4eba\u7269\u80cc\u5305",
                "\u5ba0\u7269\u56fe\u9274", "\u67e5\u770b\u4efb\u52a1", "\u8fd4\u56de\u6e38\u620f"};
        } else {
            menuOptions = new String[]{"\u4fdd\u5b58\u6e38\u620f", "\u8bfb\u53d6\u8fdb\u5ea6",
                "\u97f3\u91cf      ", "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355"};
        }
    }

    private void resetGame(boolean isGameStart) {
        selectedIndex = 0;
        activeTab = 0;
        pairTable[0][1] = 0;
        activeSide = 0;
        mode = 0;
        Game.frameDelay = 30;
        player.avatar.frame = 0;
        MenuState.getInstance().load(bgmIds[player.areaIndex]);
        MenuState.getInstance().play(isGameStart);
        screenId = -10;
        menuState = 0;
        moveQueued = false;
    }

    public final String getAttrName(int typeId) {
        return attrNames[typeId].toString();
    }

    public final String getItemName(int itemId) {
        return hintStrings[itemId].toString();
    }

    public final String getSkillName(int skillId) {
        return locationNames[skillId].toString();
    }

    public final String getPetName(int speciesId) {
        return atkLabels[speciesId].toString();
    }

    private String getStatusName(byte slot) {
        return itemLabels[slot].toString();
    }

    private String getRankName(int level) {
        // All values below 1 map to entry 0.
        if (level < 1) {
            level = 0;
        }
        return defLabels[level].toString();
    }

}
