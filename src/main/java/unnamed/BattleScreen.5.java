package unnamed;

public final class BattleScreen extends PlayScreen
{
    public BattleView battleView;
    public int gold = 1000;
    public byte mode = 1;
    public byte listSize;
    public byte cursor = -1;
    public byte screenCounter;
    public byte activeSide = 0;
    /**
     * Static, so the state is shared by every instance and read directly by the other handlers.
     */
    public static int state = 1;
    private byte battlePhase = 0;
    private byte auxState;
    private boolean auxFlag;
    public byte confirmMode = 0;
    private byte pageSize = 8;
    private byte auxIndex = 0;
    public int salePrice = 0;
    private byte listScroll;
    private byte auxCounter = 0;
    private byte[][] boxData;
    private byte[] offsets = {100, 120};
    public byte messageMode;
    public short messageTimer;
    public byte backgroundId;
    public String infoText;
    /**
     * One flag per party slot, all starting as true.
     */
    private boolean[] partyActive = {true, true, true, true, true};
    public byte battleCounter = 0;
    public byte switchCounter = 0;
    public byte[] joinedPetIds;
    public short[][] petStats;
    public BattleUnit playerUnit;
    public BattleUnit enemyUnit;
    public byte[] unitFlags;
    public byte[][] petTable;
    public byte[][] enemyTable;
    private byte[] slotBuffer = new byte[9];
    private byte[][] evolutionTable;

    // Removes the selected pet from the party and closes the gap.
    private void removePartyPet()
    {
        for (byte index = this.pairTable[0][0]; index < this.partyCount - 1; ++index)
        {
            this.party[index] = this.party[index + 1];
            this.partyActive[index] = this.partyActive[index + 1];
        }

        // The loop starts at the count before the decrement, so flags at and past that index are
        // reset to true.
        for (byte index = this.partyCount; index < this.party.length; ++index)
        {
            this.partyActive[index] = true;
        }

        --this.partyCount;

        // When the last entry was removed, the selection moves back one. For example, with 3 pets
        // and slot 2 selected, the count becomes 2 and the selection becomes 1. Line 63 reads
        // party with no size check, so at least one pet must remain.
        if (this.pairTable[0][0] == this.partyCount)
        {
            --this.pairTable[0][0];
        }

        this.loadPetSprite(2, this.petTable[this.party[this.pairTable[0][0]].info[0]][0], 1);
        this.showPetStats(this.party[this.pairTable[0][0]]);
        this.textScrollX = 88;
        this.listSize = this.partyCount;
        this.cursor = -1;
        DataStore.getInstance().setupList(this.pairTable[0], this.listSize, this.pageSize);
    }

    // Exchanges the contents of two pet records.
    private static void swapPets(Pet first, Pet second)
    {
        Pet temp;
        (temp = new Pet()).info = first.info;
        temp.extra = first.extra;
        temp.stats = first.stats;
        first.info = second.info;
        first.extra = second.extra;
        first.stats = second.stats;
        second.info = temp.info;
        second.extra = temp.extra;
        second.stats = temp.stats;
    }

    private void withdrawPet()
    {
        if (this.partyCount < this.slotLimit)
        {
            // Copies the stored pet into the party before removeStoredPet runs. That removal
            // shifts storage left and overwrites the selected slot.
            this.party[this.partyCount] = this.storage[this.pairTable[0][0]];
            this.partyActive[this.partyCount] = true;
            ++this.partyCount;
            this.removeStoredPet();
            return;
        }

        this.showMessage("\u6240\u80fd\u643a\u5e26\u7684\u5ba0\u7269\u5df2\u7ecf\u8fbe\u5230\u4e0a\u9650\uff01", 1);
    }

    private void removeStoredPet()
    {
        for (byte index = this.pairTable[0][0]; index < this.storageCount - 1; ++index)
        {
            this.storage[index] = this.storage[index + 1];
        }

        --this.storageCount;
        this.listSize = this.storageCount;

        // If the stored list has just emptied, this leaves the selection at -1. That is why the
        // sprite and stats refresh below runs only while the list is non-empty.
        if (this.pairTable[0][0] == this.storageCount)
        {
            --this.pairTable[0][0];
        }

        if (this.listSize > 0)
        {
            this.loadPetSprite(2, this.petTable[this.storage[this.pairTable[0][0]].info[0]][0], 1);
            this.showPetStats(this.storage[this.pairTable[0][0]]);
        }

        this.textScrollX = 88;
        this.cursor = -1;
        DataStore.getInstance().setupList(this.pairTable[0], this.listSize, this.pageSize);
    }

    public final void openPetList()
    {
        state = 35;
        this.rank = 0;
        this.selectedIndex = 0;
        this.activeTab = 0;
        // activeSide 6 lists storage; any other value lists the party.
        this.listSize = this.activeSide == 6 ? this.storageCount : this.partyCount;
        this.pairTable[0][1] = 0;
        this.pairTable[0][0] = 0;
        this.cursor = -1;
        this.pageSize = 5;
        this.listScroll = 0;
        this.loadLines("\u751f\u547d#n\u80fd\u91cf#n\u6863\u6b21", 176, 0);
        this.loadLines("\u529b\u91cf#n\u9632\u5fa1#n\u654f\u6377", 176, 1);
        this.spareRecord = this.activeSide == 6 ? this.storage[this.pairTable[0][0]] : this.party[this.pairTable[0][0]];

        if (this.listSize != 0)
        {
            this.showPetStats(this.spareRecord);
            this.loadPetSprite(2, this.petTable[this.spareRecord.info[0]][0], 1);
        }
    }

    private void showPetStats(Pet pet)
    {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append((new StringBuffer()).append(pet.stats[6]).append("#n").toString());
        buffer.append((new StringBuffer()).append(pet.stats[7]).append("#n").toString());
        buffer.append(pet.stats[5]);
        this.loadLines(buffer.toString(), 176, 2);
    }

    private void returnToField()
    {
        this.screenCounter = 0;
        this.cursor = -1;
        System.gc();
        state = -11;
    }

    private void openBag(int tab)
    {
        this.activeSide = 15;
        this.pageSize = 5;
        state = 25;
        this.cursor = -1;
        // Modes other than 1, -1 and 2 keep whatever mmenuOptions already held.
        if (this.mode == 1)
        {
            this.mmenuOptions = new String[] {"\u9053\u5177", "\u8f85\u52a9", "\u5377\u8f74", "\u5b75\u5316"};
        }
        else if (this.mode == -1)
        {
            this.mmenuOptions = new String[] {"\u9053\u5177"};
        }
        else if (this.mode == 2)
        {
            this.mmenuOptions = new String[] {"\u5b75\u5316"};
        }

        this.activeTab = (byte)tab;
        this.selectedIndex = 0;
        // Restores the scroll offset and selection stored for this tab.
        this.pairTable[0][1] = this.pairs[this.activeTab];
        this.pairTable[0][0] = this.pairTable2[this.activeTab];
        DataStore.getInstance().setupList(this.pairTable[0], this.gridSizes[this.activeTab], this.pageSize);
        this.boxData = (byte[][])null;
        DataStore.getInstance();
        // Resets the shared static read position so the table is read from the start of the
        // resource.
        DataStore.readPosition = 0;
        this.boxData = DataStore.getInstance().readTable(DataStore.getInstance().loadResource("data/box.d", -1));
    }

    private void handlePetMenu()
    {
        // Cursor movement is blocked while a two-press confirmation is pending.
        if (this.confirmMode == 0 && DataStore.getInstance().isUpDownPressed())
        {
            this.cursor = DataStore.getInstance().moveCursor(this.cursor, 0, this.menuLabels.length - 1);
            return;
        }

        if (DataStore.getInstance().isConfirmPressed())
        {
            // cursor must be a valid index into menuLabels when confirm is pressed; -1 would throw
            // here.
            if (DataStore.getInstance().matches(this.menuLabels[this.cursor], "\u6280\u80fd")
                    || DataStore.getInstance().matches(this.menuLabels[this.cursor], "\u5929\u8d4b"))
            {
                this.loadPetSkills(this.activeSide == 6 ? this.storage[this.pairTable[0][0]] : this.party[this.pairTable[0][0]]);

                if (this.mode > 0)
                {
                    this.backgroundId = this.activeSide == 6 ? this.storage[this.pairTable[0][0]].info[3] : this.party[this.pairTable[0][0]].info[3];
                }
                else if (this.mode < 0 && null != this.playerUnit)
                {
                    this.backgroundId = this.playerUnit.backgroundId;
                }

                this.openPetDetail(1, DataStore.getInstance().matches(this.menuLabels[this.cursor], "\u6280\u80fd") ? 0 : 1);
                return;
            }

            if (DataStore.getInstance().matches(this.menuLabels[this.cursor], "\u53c2\u6218"))
            {
                // Only a pet whose stats[0] is positive may join.
                if (this.party[this.pairTable[0][0]].stats[0] > 0)
                {
                    if (this.mode < 0)
                    {
                        // Records the pet's id once in the list of pets that joined the battle.
                        for (byte index = 1; index <= this.joinedPetIds[0] && this.joinedPetIds[index] != this.party[this.pairTable[0][0]].info[1]; ++index)
                        {
                            if (index == this.joinedPetIds[0])
                            {
                                this.joinedPetIds[++this.joinedPetIds[0]] = this.party[this.pairTable[0][0]].info[1];
                            }
                        }

                        this.loadPetSkills(this.party[this.pairTable[0][0]]);
                    }

                    // After the swap, slot 0 holds the chosen pet and the selected slot holds the
                    // pet that was in slot 0. The sprite and stats refreshed below are therefore
                    // those of the displaced pet.
                    swapPets(this.party[this.pairTable[0][0]], this.party[0]);
                    this.loadPetSprite(2, this.petTable[this.party[this.pairTable[0][0]].info[0]][0], 1);
                    this.showPetStats(this.party[this.pairTable[0][0]]);

                    if (this.mode < 0)
                    {
                        this.refreshBattleUnits();
                        state = -50;
                        this.battlePhase = 0;

                        if (this.mode == -1)
                        {
                            this.playerUnit.status = 1;
                            this.enemyUnit.status = 1;
                        }

                        this.playerUnit.actionIndex = 0;
                        this.battleCounter = 0;
                    }

                    this.switchCounter = 0;
                }
                else
                {
                    this.showMessage("\u5f53\u524d\u5ba0\u7269\u4e0d\u80fd\u53c2\u6218", 0);
                }

                this.cursor = -1;
                return;
            }

            if (DataStore.getInstance().matches(this.menuLabels[this.cursor], "\u8fdb\u5316"))
            {
                this.showEvolutionPreview(this.party[this.pairTable[0][0]]);
                this.backgroundId = this.party[this.pairTable[0][0]].info[3];
                this.screenCounter = 0;
                this.openPetDetail(2, 0);
                return;
            }

            if (DataStore.getInstance().matches(this.menuLabels[this.cursor], "\u653e\u751f"))
            {
                // The party must keep another pet able to fight, so this check runs before either
                // confirmation press.
                if (!this.hasOtherFighter(this.pairTable[0][0]))
                {
                    this.showMessage("\u8eab\u4e0a\u5fc5\u987b\u643a\u5e26\u4e00\u53ea\u80fd\u53c2\u6218\u7684\u5ba0\u7269\uff01", 0);
                    return;
                }

                // Release takes two presses. The first sets confirmMode and the caption; the
                // second releases. Back clears confirmMode in between.
                if (this.confirmMode == 1)
                {
                    this.confirmMode = 0;
                    this.releasePet(this.pairTable[0][0]);

                    // Clamps the selection after the release shortened the party, the same way
                    // removePartyPet does.
                    if (this.pairTable[0][0] == this.partyCount)
                    {
                        --this.pairTable[0][0];
                    }

                    this.loadPetSprite(2, this.petTable[this.party[this.pairTable[0][0]].info[0]][0], 1);
                    this.showPetStats(this.party[this.pairTable[0][0]]);
                    this.textScrollX = 88;
                    this.listSize = this.partyCount;
                    this.cursor = -1;
                    return;
                }

                this.confirmMode = 1;
                this.caption = "\u653e\u751f\u7684\u5ba0\u7269\u5c06\u4f1a\u6d88\u5931\uff0c\u662f\u5426\u7ee7\u7eed\uff1f";
                return;
            }

            if (DataStore.getInstance().matches(this.menuLabels[this.cursor], "\u5b58\u653e"))
            {
                // In state 35 the list is already open and this acts on the selected pet.
                // Otherwise it opens the party list (side 4) or the storage list (side 6).
                if (state == 35)
                {
                    this.depositPet();
                    return;
                }

                this.activeSide = 4;
                this.mode = 1;
                this.openPetList();
                return;
            }

            if (DataStore.getInstance().matches(this.menuLabels[this.cursor], "\u53d6\u51fa"))
            {
                if (state == 35)
                {
                    this.withdrawPet();
                    return;
                }

                this.activeSide = 6;
                this.mode = 1;
                this.openPetList();
                return;
            }

            if (DataStore.getInstance().matches(this.menuLabels[this.cursor], "\u5356\u5ba0"))
            {
                // The price is fixed on the first press and paid on the second, so the amount
                // shown in the caption is the amount added.
                if (this.confirmMode == 1)
                {
                    this.confirmMode = 0;
                    this.gold += this.salePrice;
                    this.showMessage((new StringBuffer()).append("\u83b7\u5f97\u91d1\u94b1\uff1a").append(this.salePrice).toString(), 0);

                    if (this.activeSide == 6)
                    {
                        this.removeStoredPet();
                        return;
                    }

                    this.removePartyPet();
                    return;
                }

                // Only selling from the party requires another fighter to remain; stored pets skip
                // the check.
                if (this.activeSide == 4 && !this.hasOtherFighter(this.pairTable[0][0]))
                {
                    this.showMessage("\u8eab\u4e0a\u5fc5\u987b\u643a\u5e26\u4e00\u53ea\u80fd\u53c2\u6218\u7684\u5ba0\u7269\uff01", 0);
                    return;
                }

                this.confirmMode = 1;
                this.computeSalePrice(this.activeSide == 4 ? this.party[this.pairTable[0][0]] : this.storage[this.pairTable[0][0]]);
                this.caption = (new StringBuffer()).append("\u83b7\u5f97\u91d1\u94b1\uff1a").append(this.salePrice).append("\uff0c\u662f\u5426\u5356\u51fa\uff1f").toString();
                return;
            }

            if (DataStore.getInstance().matches(this.menuLabels[this.cursor], "\u79bb\u5f00"))
            {
                this.leaveMenu(false);
                return;
            }

            return;
        }

        if (!DataStore.getInstance().isBackPressed())
        {
            return;
        }

        if (this.confirmMode != 0)
        {
            this.confirmMode = 0;
            return;
        }

        if (state == 65)
        {
            this.leaveMenu(false);
            return;
        }

        this.cursor = -1;
    }

    private void openPetDetail(int view, int initialCursor)
    {
        // Saves the list position into activeTab and selectedIndex before pairTable is zeroed for
        // the detail view. rank 1 and rank 2 route input to the skill and evolution handlers.
        this.activeTab = this.pairTable[0][1];
        this.selectedIndex = this.pairTable[0][0];
        this.rank = (byte)view;
        this.pairTable[0][0] = 0;
        this.pairTable[0][1] = 0;
        this.cursor = (byte)initialCursor;
        this.panelX = 77;
        this.panelStep = -5;
    }

    // Shows the stat gains the pet would get from evolving.
    private void showEvolutionPreview(Pet pet)
    {
        byte species = (byte)(pet.info[0] + 1);
        byte level = pet.info[2];
        boolean canEvolve = false;
        // The next row index is the default target. A positive evolutionTable entry replaces it
        // only when queryItem(-2, 34, true) also returns a positive count.
        if (this.evolutionTable[pet.info[0]][0] > 0 && this.queryItem(-2, 34, true) > 0)
        {
            species = this.evolutionTable[pet.info[0]][0];
            canEvolve = true;
        }

        // The previous array is dropped before the new one is allocated, and line 434 drops this
        // one once the text is built.
        this.petStats = (short[][])null;
        this.petStats = new short[1][6];
        // Each gain is base + growth * level / 10 - current stat, where the growth column is the
        // base column + 7. With base 50, growth 12, level 15 and a current value of 60: 12 * 15 =
        // 180, 180 / 10 = 18, and 50 + 18 - 60 = +8. The multiplication runs before the integer
        // division.
        this.petStats[0][0] = (short)(this.scaledStat(pet, this.enemyTable[species][0] + this.enemyTable[species][7] * level / 10) - pet.stats[2]);
        this.petStats[0][1] = (short)(this.enemyTable[species][1] + this.enemyTable[species][8] * level / 10 - pet.stats[3]);
        this.petStats[0][2] = (short) -(canEvolve ? pet.info[5] : (byte)1);
        // These three rows are cast to byte, so a difference outside -128..127 wraps around before
        // it is stored in the short array.
        this.petStats[0][3] = (byte)(this.enemyTable[species][3] + this.enemyTable[species][10] * level / 10 - pet.stats[6]);
        this.petStats[0][4] = (byte)(this.enemyTable[species][4] + this.enemyTable[species][11] * level / 10 - pet.stats[7]);
        this.petStats[0][5] = (byte)(this.enemyTable[species][2] + this.enemyTable[species][9] * level / 10 - pet.stats[5]);
        this.loadLines((new StringBuffer()).append("\u751f\u547d\uff1a+").append(this.petStats[0][0]).append("#n").append("\u80fd\u91cf").append("\uff1a+").append(this.petStats[0][1]).append("#n").append("\u8fdb\u5316").append("\uff1a").append(this.petStats[0][2]).toString(), 176, 0);
        this.loadLines((new StringBuffer()).append("\u529b\u91cf\uff1a+").append(this.petStats[0][3]).append("#n").append("\u9632\u5fa1").append("\uff1a+").append(this.petStats[0][4]).append("#n").append("\u654f\u6377").append("\uff1a+").append(this.petStats[0][5]).toString(), 176, 1);
        this.petStats = (short[][])null;
    }

    private void drawPetGauge(Pet pet, int x, int y)
    {
        byte grade = pet.info[4];
        // offsets holds 100 and 120, so the row has 5 icons for grade below 4 and 6 otherwise. The
        // filled count is info[6] / 20, for example 65 / 20 = 3.
        drawIconRow((byte)(this.offsets[grade < 4 ? 0 : 1] / 20), (byte)(pet.info[6] / 20), x, y);
    }

    public static void drawIconRow(int count, int filled, int x, int y)
    {
        for (byte index = 0; index < count; ++index)
        {
            // Frame 21 is drawn for every index up to and including filled, so filled 3 lights
            // icons 0 to 3.
            TextRenderer.getInstance().drawFrame(index > filled ? 22 : 21, x + index * 14, y, 0, 0);
        }
    }

    private static void drawRating(byte rating, int x, int y, int anchor)
    {
        for (byte index = 0; index < 5; ++index)
        {
            // Always draws 5 icons. The first `rating` use frame 23 and the rest use frame 24.
            TextRenderer.getInstance().drawFrame(rating > index ? 23 : 24, x + index * 14, y, anchor, 0);
        }
    }

    private void handleQuitPrompt()
    {
        if (DataStore.getInstance().isConfirmPressed())
        {
            if (this.cursor == 1)
            {
                state = 0;
                this.mmenuOptions = null;
                this.openMainMenu();
            }
            else if (this.cursor == 0)
            {
                this.continueGame();
            }

            this.cursor = -1;
        }
        else if (DataStore.getInstance().isUpDownPressed())
        {
            // Toggles between the two options, 0 and 1.
            this.cursor ^= 1;
        }

        // Keys are cleared on every call, whether or not anything was pressed.
        DataStore.getInstance().clearKeys();
    }

    public final void handleInput()
    {
        // In state 98 any key restores Game.previousState.
        if (state == 98)
        {
            if (DataStore.getInstance().isAnyKeyPressed())
            {
                this.buildMenu(0);
                state = Game.previousState;
                Options.getInstance().setActive(true);
            }

            DataStore.getInstance().clearKeys();
            return;
        }

        // A positive messageMode swallows all input. A negative one waits until messageTimer
        // reaches 0 and confirm is pressed.
        if (this.messageMode > 0)
        {
            DataStore.getInstance().clearKeys();
            return;
        }

        if (this.messageMode < 0)
        {
            if (this.messageTimer == 0 && DataStore.getInstance().isConfirmPressed())
            {
                this.messageMode = 0;
            }

            DataStore.getInstance().clearKeys();
            return;
        }

        switch (state)
        {
            case -31:
                this.handleSpecialState();
                break;
            case -21:
                SubScreen.of(this).update();
                break;
            case -20:
                SubScreen.of(this).handleKeys();
                break;
            case -15:
                if (DataStore.getInstance().isBusy())
                {
                    return;
                }

                if (this.screenCounter == 1 && this.messageTimer == 0)
                {
                    this.screenCounter = 0;
                }
                break;
            case -10:
                this.battleView.handleInput();
                break;
            case 18:
                this.handleListInput();
                break;
            case 25:
                this.handleBagInput();
                break;
            case 35:
                if (DataStore.getInstance().isBusy())
                {
                    return;
                }

                if (this.rank == 0)
                {
                    this.handlePetListInput(this.activeSide == 6 ? this.storage : this.party);
                }
                else if (this.rank == 1)
                {
                    this.handleSkillViewInput();
                }
                else if (this.rank == 2)
                {
                    this.handleEvolutionInput();
                }
                break;
            case 51:
                if (DataStore.getInstance().isAnyKeyPressed())
                {
                    this.battleView.activeUnit.actionIndex = 0;
                    this.battleView.phase = 2;
                    DataStore.getInstance().clearKeys();
                    this.battleView.selection = -1;
                    this.returnToField();
                }
                break;
            case 60:
                DataStore.getInstance().clearKeys();
                // State 60 only sets up the two-option prompt and hands over to state 61, starting
                // on option 0.
                state = 61;
                this.mmenuOptions = new String[] {"\u7ee7\u7eed", "\u653e\u5f03"};
                this.cursor = 0;
                break;
            case 61:
                this.handleQuitPrompt();
                break;
            case 65:
                if (DataStore.getInstance().isBusy())
                {
                    return;
                }

                this.handlePetMenu();
                break;
            case 66:
                this.handleDialogInput();
                break;
            case 67:
                if (DataStore.getInstance().isBackPressed())
                {
                    this.openRecord(false);
                    DataStore.getInstance().clearKeys();
                }
                break;
            case 68:
                this.handleStoreInput();
                break;
            case 69:
                Overlay.getInstance().handleInput(this);
                break;
            case 97:
                if (DataStore.getInstance().isBusy())
                {
                    return;
                }

                if (DataStore.getInstance().isConfirmPressed())
                {
                    if (this.activeTab == 0)
                    {
                        if (this.selectedIndex == 0)
                        {
                            this.openPetList();
                        }
                        else if (this.selectedIndex == 1)
                        {
                            this.openBag(0);
                        }
                        else if (this.selectedIndex == 2)
                        {
                            this.openRecord(true);
                        }
                        else if (this.selectedIndex == 3)
                        {
                            this.battleView.showPanel(0, true);
                        }
                        else if (this.selectedIndex == 4)
                        {
                            this.leaveMenu(true);
                            this.mmenuOptions = null;
                        }
                        break;
                    }

                    if (this.selectedIndex == 0)
                    {
                        // Options 0, 1 and 4 each need two presses. confirmMode records which
                        // option is pending (1, 2 or 3), so pressing a different option arms that
                        // one instead.
                        if (this.confirmMode == 1)
                        {
                            state = 100;
                            this.screenCounter = 0;
                            this.confirmMode = 0;
                            break;
                        }

                        this.confirmMode = 1;
                    }
                    else if (this.selectedIndex == 1)
                    {
                        if (this.confirmMode == 2)
                        {
                            this.continueGame();
                            break;
                        }

                        this.confirmMode = 2;
                    }
                    else if (this.selectedIndex == 2)
                    {
                        Options.getInstance().show(0);
                    }
                    else if (this.selectedIndex == 3)
                    {
                        Game.showScreen(1);
                    }
                    else if (this.selectedIndex == 4)
                    {
                        if (this.confirmMode == 3)
                        {
                            state = 0;
                            this.mmenuOptions = null;
                            this.openMainMenu();
                            this.confirmMode = 0;
                            break;
                        }

                        this.confirmMode = 3;
                    }
                    break;
                }

                if (DataStore.getInstance().isBackPressed())
                {
                    // Back with nothing pending leaves the menu; with a confirmation pending it
                    // only rebuilds the menu and clears the pending state.
                    if (this.confirmMode == 0)
                    {
                        this.mmenuOptions = null;
                        this.leaveMenu(true);
                        break;
                    }

                    this.buildMenu(0);
                    state = 97;
                    this.confirmMode = 0;
                    break;
                }

                if (this.confirmMode == 0)
                {
                    if (DataStore.getInstance().isLeftRightPressed())
                    {
                        // Toggles between the two tabs and resets the selection to the top.
                        this.activeTab ^= 1;
                        this.selectedIndex = 0;
                        this.switchTab(this.activeTab);
                        break;
                    }

                    if (DataStore.getInstance().isUpDownPressed())
                    {
                        this.selectedIndex = DataStore.getInstance().moveCursor(this.selectedIndex, 0, this.mmenuOptions.length - 1);
                    }
                }
                break;
            default:
                break;
        }

        // Clears confirm and back here so a single press is not handled again by the next state.
        if (DataStore.getInstance().isConfirmPressed() || DataStore.getInstance().isBackPressed())
        {
            DataStore.getInstance().clearKeys();
        }
    }

    private void continueGame()
    {
        this.battleView.stage = 0;
        this.confirmMode = 0;
        // Releases the scene data before the collection hint so it can be reclaimed.
        this.battleView.sceneData = null;
        System.gc();
        Game.resume();
    }

    // Draws a bar with its value text; kinds below 2 read current and maximum from the pet's stats.
    private void drawStatBar(Pet pet, int x, int y, int width, int kind, int textMode, int preview)
    {
        short value;
        short max;
        if (kind < 2)
        {
            // Kinds 0 and 1 use stats[kind] as the current value and stats[kind + 2] as the
            // maximum.
            value = pet.stats[0 + kind];
            max = pet.stats[2 + kind];
        }
        else
        {
            // A preview of 0 means "no preview", so the bar falls back to stats[4].
            if (preview == 0)
            {
                preview = pet.stats[4];
            }

            value = (short)preview;
            max = evolutionCap(pet);
        }

        TextRenderer renderer = TextRenderer.getInstance();
        // Lengths are scaled to width - 2, the interior of the bar.
        short previewLength = DataStore.getInstance().scaleValue(preview, width - 2, max);
        renderer.drawBar(x, y, width, previewLength, DataStore.getInstance().scaleValue(value, width - 2, max), kind);

        if (textMode != 2)
        {
            String text = (new StringBuffer()).append(value).append("/").append(max).toString();
            // Centres the text assuming 8 pixels per character. For width 80 and "45/120" (6
            // characters): (80 - 48) >> 1 = 16. textMode 1 lowers the text by 5 pixels and
            // textMode 2 hides it.
            TextRenderer.getInstance().drawString(text, x + (width - 8 * text.length() >> 1), y + (textMode == 1 ? 5 : 0), 0, 0);
        }
    }

    private static short evolutionCap(Pet pet)
    {
        // Level 15 gives 210 * 15 / 10 - 2 = 315 - 2 = 313.
        return (short)(210 * pet.info[2] / 10 - 2);
    }
}
