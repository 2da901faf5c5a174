package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Battle screen: fields, constructor, lifecycle hooks, the per-frame update and draw
// dispatch, and the helpers for status effects, HP/energy changes and shop prices.
public final class BattleScreen extends PlayScreen
{
    public byte statusCode = 0;

    /**
     * Overworld map view. It is built with a back reference to this screen, drives the -10 state,
     * and owns the map progress, actors, egg markers and avoid-monster effect that the menus here
     * read and change.
     */
    public BattleView field;

    /**
     * Main currency, starting at 1000. Purchases outside shop tab 2 and deductCurrency take from
     * it; selling items and pets adds to it.
     */
    public int gold = 1000;

    /**
     * Second currency, starting at 10. It pays for shop tab 2 while buying, and it is shown in
     * place of gold there and on bag tab 2.
     */
    public int badges = 10;

    /**
     * Context flag read by the shared menus. resetBattle and updateEntry set -1 while a battle
     * runs, the battle pet tab sets -2, openGameMenu sets 1, the incubator's egg choice sets 2 and
     * resetGame sets 0. Bag tabs, usable items, shop prices and the target of the back key all
     * depend on it.
     */
    public byte mode = 1;

    public byte menuState;

    public byte transitionState;

    public byte cursorRow = 0;

    /**
     * Row count of the current list (pets, book entries) outside battle. In the shop's quantity
     * mode it holds instead the largest quantity the player may pick, from maxAffordable.
     */
    public byte listSize;

    public byte subPhase;

    /**
     * -1 means no option menu or quantity panel is open. Otherwise it is the highlighted row of
     * the open option list, the shop quantity (starting at 1), the skill or talent tab on detail
     * pages, or the incubator slot 0 to 4.
     */
    public byte cursor = -1;

    /**
     * Sub-step counter whose meaning depends on screenId: the level-up review phase, the ball
     * throw result, the save progress, the incubator and evolution animation frames, or the
     * per-pet experience steps of battle step -5.
     */
    public byte actionPhase;

    /**
     * In battle, 1 means the player's unit acts and 0 the enemy's, kept in step with attacker and
     * defender by setActiveSide. Outside battle it records who opened the pet and bag screens: 6
     * is storage, 4 the party at the deposit desk, 13 skill learning, 15 item use, 16 the
     * incubator menu and 17 its slot view.
     */
    public byte activeSide = 0;

    /**
     * Static so that static helpers such as showDefeatPrompt can switch screens. updateLogic,
     * render and handleInput all switch on it.
     */
    public static int screenId = 1;

    /**
     * Battle sub-state read by updateBattleLogic, updateStateUi, drawEntry and handleBattleInput:
     * 0 entry, 1 enemy choice, 2 action menu, 3 skill list, 9 turn order, -1 skill animation, -2
     * hit resolution, -3 end-of-turn effects, -4 reward popups and -5 experience.
     */
    private byte battleStep = 0;

    /**
     * Set by setBattleType. Capture works only for types 1 and 4 and escape only for 4. Types 0
     * and 3 give 1.5 times the experience and configure enemies from the extra pending-enemy
     * columns, and types above 2 slide the enemy in instead of throwing a ball.
     */
    private byte battleType;

    /**
     * Holds battleStep while a replacement enemy makes its entry, so updateEntry can resume at -3
     * or -2 instead of starting a fresh turn. It is cleared to 0 after use.
     */
    private byte savedStep;

    /**
     * Keeps state 100 from saving twice: updateLogic saves once and sets it, render then shows the
     * success text, and resetGame clears it.
     */
    private boolean saveDone;

    /**
     * Frames counted after the save; above 10 the screen returns to the field.
     */
    public byte idleTicks = 0;

    /**
     * Seven status icons indexed by Pet.status, loaded once per battle by resetBattle and dropped
     * by clearBattleData.
     */
    private Image[] statusIcons;

    /**
     * One row of item ids per shop tab, read from data/shop.d by loadShop and set to null when the
     * shop closes.
     */
    private byte[][] shopItems;

    /**
     * Row 0 is the base price indexed by item id; row 1 holds badge prices indexed by the row in
     * tab 2. Selling reads row 0 only.
     */
    private short[][] itemPrices;

    public byte menuIndex;

    /**
     * 0 means no confirmation is pending. 1 is a pending yes/no in the shop and pet menus. In the
     * pause menu 1, 2 and 3 mark pending save, load and return-to-title prompts, and a second
     * confirm carries them out.
     */
    public byte confirmMode = 0;

    /**
     * Sheet holding every item icon, drawn by drawItemIcon.
     */
    private Image itemIconSheet;

    /**
     * Four values per icon from data/item_m.d, passed to drawSprite as the source area in the
     * sheet.
     */
    private byte[][] itemIconRects;

    /**
     * Number of visible list rows. openBag, openPetList and loadShop set 5 and loadBook sets 8; it
     * also sizes the list boxes and scroll bars.
     */
    private byte listRows = 8;

    /**
     * Sum of the entry counts of the book tabs before tabIndex, so numbering continues across
     * tabs: with tabs of 20 and 22 entries, the third tab starts at 43.
     */
    private byte pageOffset = 0;

    /**
     * Horizontal indents for the pet book's slide animation, indexed by slideX 0 to 5. Rows 0 to 3
     * serve a downward move and rows 4 to 7 an upward one, each easing toward the indent its book
     * row has once the slide ends.
     */
    private byte[][] layoutTable =
    {
        {
            15, 14, 10, 6, 3, 1
        }, {
            23, 23, 22, 21, 20, 18
        }, {
            15, 18, 20, 21, 22, 23
        }, {
            0, 0, 1, 5, 9, 12
        }, {
            0, 1, 3, 6, 11, 14
        }, {
            15, 18, 20, 21, 22, 23
        }, {
            23, 23, 22, 21, 20, 18
        }, {
            15, 14, 10, 6, 3, 1
        }
    };

    /**
     * Pet species ids for each of the five element tabs of the book, read once from data/book.d
     * and set to null when the book closes.
     */
    private byte[][] pageEntries;

    /**
     * Price of one unit during a shop quantity choice, or the full sale price of a pet while its
     * sale is being confirmed.
     */
    public int unitPrice = 0;

    /**
     * Extra sequence number added to NPC animations. 1 plays a pet's one-shot sequence, and the
     * draw code resets it to 0 when that ends. The incubator stores whole egg sequences here
     * instead (23 or 28 plus the element).
     */
    private byte npcSequence;

    /**
     * Frame counter for the idle replay in the pet list and book entry; past 50 it sets
     * npcSequence to 1.
     */
    private byte idleCounter = 0;

    /**
     * Treasure tables from data/box.d, one row per box level; each row holds pairs of item id and
     * cumulative percent threshold.
     */
    private byte[][] boxData;

    /**
     * Loyalty (info[6]) caps: 100 for grades below 4 and 120 otherwise.
     */
    private byte[] loyaltyCaps = { 100, 120 };

    /**
     * Popup state: positive values count the frames left after the text has slid in, -1 keeps the
     * popup until confirm, 0 means none. handleInput swallows keys while it is nonzero.
     */
    public byte popupTimer;

    /**
     * 1 draws the popup near the bottom (y 164) instead of centred.
     */
    public byte popupLowered;

    /**
     * Extra x offset of the enemy sprite during a slide-in entry, run down from 46 to 0 in steps
     * of 4.
     */
    public short enemySlideX;

    /**
     * Shared slide offset. Popups slide in from 176 and the level-up overlay from 52, each counted
     * down to 0 before input is accepted again.
     */
    public short fadeTimer;

    /**
     * Location label timer. While positive the label sits at y 0; below that its y equals the
     * timer, so the label slides up one pixel a frame, and at -20 updateLabel stops drawing.
     */
    public byte labelTimer;

    /**
     * Index into battleBackgrounds for the detail and incubator pages, usually the pet's element
     * or the battle terrain.
     */
    public byte backgroundId;

    /**
     * [0] is the capture ball image (data/ball), used by the throw and the entry; [1] is the
     * level-up overlay (data/ll).
     */
    private Image[] overlayImages;

    /**
     * Five backgrounds indexed by terrain or element.
     */
    private Image[] battleBackgrounds;

    /**
     * Ball throw state: ballOffsetX slides the ball in horizontally, and ballY moves by
     * ballSpeedY, which starts at -20 so the ball rises before it falls.
     */
    public short ballOffsetX;

    public short ballSpeedY;

    public short ballY;

    /**
     * Scratch text for the hit mark being drawn in applyEffects.
     */
    public String markText;

    /**
     * Vertical step of hit marks 0 and 1 per animation step. Its length, 16, is also how many
     * steps each mark lives.
     */
    public byte[] deltaTable = {
        -6, -4, -3, -2, -1, 0, 1, 2, 3, 4,
        8, -3, 2, -1, 1, 1
    };

    /**
     * For each element, column 0 is the foe element against which elementAdvantage gives +30.
     */
    private byte[][] counterTable = {
        {
            2, 3
        }, {
            3, 4
        }, {
            4, 0
        }, {
            0, 1
        }, {
            1, 2
        }
    };

    /**
     * Percent to hit, computed fresh in performAttack.
     */
    private int hitChance = 0;

    /**
     * Experience earned by the battle before per-pet scaling, set by computeBattleExp.
     */
    public short battleExp;

    public byte selectionRow = -2;

    public int frameCounter = 0;

    public int eventCount = 0;

    /**
     * Two animated sprite slots: slot 0 the enemy, slot 1 the player's pet or the pet or egg shown
     * in menus. loadNpcSprite fills them.
     */
    public Pet2[] npcSprites = new Pet2[2];

    /**
     * Skill and effect sheets, one per row 0 to 5, loaded only when first needed.
     */
    public Pet2[] battleSprites = new Pet2[6];

    /**
     * Current frame and tick per battle sprite row, reset by resetSlot.
     */
    private short[] frameIndices = new short[6];

    private short[] frameTicks = new short[6];

    /**
     * Nonzero marks a battle whose loss does not end the game: defeat returns to the field with
     * the party healed. With 2 the outcome is also written to field.battleOutcome, 1 for a loss
     * and 0 for a win.
     */
    public byte battleResult = 0;

    /**
     * Enemy rows consumed by createEnemyUnit: [0] species, [1] level and, for battle types 0 and
     * 3, [2] to [4] configuration values.
     */
    public byte[][] pendingEnemies;

    /**
     * One flag per party slot, so a pet that becomes able to evolve is announced only once. It
     * shifts with the party and is reset to true for freed slots.
     */
    private boolean[] evolveNoticePending = {
        true, true, true, true, true
    };

    /**
     * Frame and tick per NPC sprite slot, used by playNpcFrame.
     */
    private byte npcFrameIndices[] = new byte[2];

    private byte npcFrameTicks[] = new byte[2];

    public String[] tipTexts =
    {
        "\u654C\u4EBA\u51FA\u73B0\u4E86\uFF0C\u6218\u6597\u5427\uFF01", "\u8003\u9A8C\u7684\u65F6\u523B\u6765\u4E86\uFF0C\u8BAD\u7EC3\u5E08\uFF01", "\u5C3D\u60C5\u6355\u6349\u5BA0\u7269\u5427\uFF01"
    };

    /**
     * Read together from data/map/m<id>.d or boss<id>.d by loadMap.
     */
    public byte[] mapLayer;

    public byte[][] actorRows;

    /**
     * encounterData[0] is the default terrain, [1] the base level and [2] the level spread of wild
     * enemies, [3] to [5] their possible types; a length above 6 also allows type 6.
     */
    public byte[] encounterData;

    /**
     * Set once per battle, so the low-excitement warning appears only once.
     */
    public byte excitementWarned = 0;

    /**
     * Last skill row chosen, reused as the starting row when the skill list opens again.
     */
    public byte lastSkillRow = 0;

    /**
     * Per battle-start slot: [0] is 1 while a level-up has not yet been reviewed, [1] the skill
     * learned, or -1.
     */
    public byte[][] levelUpSkills;

    /**
     * Pets that took part in the battle: [0] is the count, followed by their battle-start slot
     * numbers (info[1]). Experience is split and awarded using it.
     */
    public byte[] joinedSlots;

    /**
     * Per battle-start slot: columns 0, 1, 3, 4 and 5 hold stat gains, 2 the earned experience and
     * 6 the level at battle start.
     */
    public short[][] statGains;

    /**
     * Battle units for the party and the enemy; attacker and defender point at them according to
     * activeSide.
     */
    public BattleUnit playerUnit;

    public BattleUnit enemyUnit;

    public BattleUnit attacker;

    public BattleUnit defender;

    /**
     * Skill id taught by a scroll, or the skill produced by fillSkillSlots (-1 when none).
     */
    public byte learnSkillId;

    /**
     * Percent values per trait id, added to chances or used as bonus percentages.
     */
    public byte[] talentRates;

    /**
     * Per species: [0] the sprite file id for loadNpcSprite, [1] the sequence group, multiplied by
     * 3 and plus a pose to pick an animation.
     */
    public byte[][] speciesSprites;

    /**
     * Tier per skill from id 26, indexed by id - 26; items from 35 reuse it as id - 35. It gives
     * the trainer level needed to learn and the icon offset.
     */
    public byte[] skillTiers;

    /**
     * Music id per field area, passed to SystemSettings.load by resetGame.
     */
    public byte[] bgmIds;

    /**
     * Ids checked by isUnusedSlot; the result is passed to loadSprite when a kind 2 sprite loads.
     */
    public byte[] skillIds;

    /**
     * Per species: [0] to [4] base HP, energy, agility, strength and defence, [5] rating, [6]
     * element, [7] to [11] growth for the same stats in tenths per level, [12] evolution count.
     */
    public byte[][] speciesTable;

    /**
     * Text tables from loadData, indexed by id; releaseData drops some of them.
     */
    private StringBuffer[] locationNames;

    private StringBuffer[] itemDescs;

    private StringBuffer[] itemNames;

    private StringBuffer[] petNames;

    private StringBuffer[] talentNames;

    private StringBuffer[] talentDescs;

    private StringBuffer[] skillDescs;

    private StringBuffer[] skillNames;

    private StringBuffer[] petDescs;

    public StringBuffer[] elementNames;

    /**
     * Skill ids of the shown pet, sorted by loadSortedSkills, with the count in [8].
     */
    private byte skillList[] = new byte[9];

    /**
     * Per skill id: [0] power, [1] energy cost, [2] status chance percent, [3] status id. For
     * passive ids such as 31, 33, 34, 38 and 48 the code reads [0] and [1] as effect parameters.
     */
    private byte[][] skillTable;

    /**
     * Skill learned per unlock slot 1 to 5 (row slot - 1) and element (column).
     */
    private byte[][] elementSkills;

    /**
     * Per species: location ids where it is found; a negative [0] instead names how it is obtained
     * (see getSourceName).
     */
    private byte[][] locationIds;

    /**
     * Per species: [0] an alternative target species that needs item 34 (0 if none), [1] the
     * normal target species, then item id and count pairs from index 2.
     */
    private byte[][] evolveRecipes;

    /**
     * Two slide-in panel images for drawInfoPanel.
     */
    public Image[] panelImages;

    /**
     * x offset of those panels: -124 is hidden, 0 fully shown.
     */
    public byte panelSlideX = -124;

    /**
     * Builds the field view first, then loads images, initialises the painter and reads the player
     * data.
     */
    public BattleScreen(GameCanvas canvas)
    {
        gameCanvas = canvas;
        field = new BattleView(this);
        loadImages();
        Painter.getInstance().init();
        loadPlayerData();
    }

    /**
     * Leaves the game for the title menu: canvas state 29, resources and data tables released, pet
     * arrays dropped and garbage collected before the menu is rebuilt. The cursor starts on the
     * first option when playerData[0] is not -1, which saveGame sets from field progress, and on
     * the second otherwise.
     */
    public final void returnToTitle()
    {
        gameCanvas.screenState = 29;
        gameCanvas.currentScreen = null;
        releaseResources(true);
        partyPets = null;
        storedPets = null;
        System.gc();
        gameCanvas.resetState();
        gameCanvas.initMenu();
  		menuOptions = new String[]
        {
            "读取进度", "新游戏", "音量      ", "游戏帮助", "关   于", "更多精彩", "退出游戏"
        };
		activeTab = selectedIndex = (byte)(playerData[0] != -1 ? 0 : 1);
    }

    /**
     * A nonzero phase is stored in actionPhase; 0 instead switches to the field screen (-10).
     * Either way the canvas is flushed.
     */
    public final void setAction(int phase)
    {
        if(phase != 0)
        {
            actionPhase = (byte)phase;
        } else
        {
            screenId = -10;
        }
        gameCanvas.flushScreen();
    }

    /**
     * Releases the field and both NPC sprites; withData also drops the text and data tables, so
     * loadData must run before they are read again.
     */
    public final void releaseResources(boolean withData)
    {
		if(field != null)
        {
            field.release();
		}
		if(null != npcSprites[0])
		{
		    npcSprites[0].release();
		}
		if(null != npcSprites[1])
		{
            npcSprites[1].release();
		}
		if(withData)
        {
            releaseData();
        }
    }

    /**
     * Returns to the field after a menu or battle: resetGame(true) restarts the music, labelTimer
     * 25 shows the location name, and a queued map (nextMap not -2) is loaded and the queue
     * cleared.
     */
    public final void enterField()
    {
        resetGame(true);
		field.restart();
		subPhase = 2;
        labelTimer = 25;
        if(field.nextMap != -2)
        {
            field.mapId = field.nextMap;
			field.nextMap = -2;
			field.loadMap();
		}
    }

    /**
     * Writes the whole game: field state, party (0) and storage (1), bag and pet book, then the
     * progress value into playerData[0] and the player and egg records. Progress is copied before
     * record 10 is written, so the record carries it.
     */
    public final void saveGame()
    {
        field.saveState();
        savePets(0);
        savePets(1);
		saveBag();
        savePetBook();
        playerData[0] = field.progress;
        GameUtil.getInstance().accessRecord(10, playerData, 2);
        GameUtil.getInstance().accessRecord(3, eggSlots, 2);
		GameUtil.getInstance().accessRecord(0, null, 4);
    }

    /**
     * Per-frame logic switched on screenId; render and handleInput cover the same states.
     */
    public final void updateLogic()
    {
		switch(screenId)
        {
			case -87 :
				return;

			// State -86 has no code of its own and runs the -15 handling.
			case -86 :
            // Walks playerUnit.index over the carried pets, one pet per frame. When a pet's flag is
            // set, the flag is cleared and the stat popups are shown, and the same index is
            // examined again after the fade.
            case -15 :
			{
				if(actionPhase == 0)
				{
					// levelUpSkills is indexed by battle-start slot (info[1]), the value
					// restorePartyOrder sorts the party by.
					if(levelUpSkills[playerUnit.getPet().info[1]][0] == 1) {
						levelUpSkills[playerUnit.getPet().info[1]][0] = 0;
						actionPhase = 1;
						fadeTimer = 52;
						// refreshStats with gainsOnly compares the new stats against the start
						// level kept in statGains[index][6]. The two loadLines calls then fill the
						// panels drawEvolveResult shows, and fadeTimer 52 slides the level-up
						// overlay in.
						refreshStats(playerUnit.index, true);
						loadLines(new StringBuffer().append("\u751F\u547D\uFF1A+").append(statGains[playerUnit.index][0]).append("#n").append("\u80FD\u91CF").append("\uFF1A+").append(statGains[playerUnit.index][1]).toString(), 176, 0);
						loadLines(new StringBuffer().append("\u529B\u91CF\uFF1A+").append(statGains[playerUnit.index][3]).append("#n").append("\u9632\u5FA1").append("\uFF1A+").append(statGains[playerUnit.index][4]).append("#n").append("\u654F\u6377").append("\uFF1A+").append(statGains[playerUnit.index][5]).toString(), 176, 1);
						loadNpcSprite(2, speciesSprites[playerUnit.getPet().info[0]][0], 1);
					} else
					{
						playerUnit.index++;
					}
					// After the last pet, two notices are gathered into one popup: pets that may
					// now evolve and eggs whose experience is full.
					if(playerUnit.index >= partyCount)
					{
						int evolved = 0;
						StringBuffer message = new StringBuffer("");
						// evolveNoticePending holds five entries and is cleared per slot, so partyCount
						// must stay at most 5, and each slot is announced only once.
						for(byte slot = 0; slot < partyCount; slot++)
							if(partyPets[slot].info[5] > 0 && evolveNoticePending[slot] && checkEvolveRequirement(partyPets[slot].info[4], partyPets[slot].info[2]) == -1)
							{
								if(!GameUtil.textEquals(message, ""))
                                {
                                    message.append("\u3001");
                                }
                                message.append(getPetName(partyPets[slot].info[0]));
								evolveNoticePending[slot] = false;
								evolved = 1;
							}

						if(evolved != 0)
                        {
                            message.append("\u53EF\u4EE5\u8FDB\u5316\u4E86");
                        }
						StringBuffer eggMessage = new StringBuffer("");
						int hatchable = 0;
						// Egg slots are checked by progress only: getEggType -2 is an empty slot,
						// and field 1 equal to field 3 means the egg's experience is full.
						for(byte slot = 0; slot < 5; slot++)
							if(getEggType(slot) != -2 && getEggField(slot, 1) == getEggField(slot, 3))
							{
								if(!GameUtil.textEquals(eggMessage, ""))
                                {
                                    eggMessage.append("\u3001");
                                }
                                eggMessage.append(elementNames[speciesTable[getEggSpecies(slot)][6]]).append("\u7684\u5BA0\u7269\u86CB");
								hatchable = 1;
							}

						if(hatchable != 0)
						{
							eggMessage.append("\u7ECF\u9A8C\u5DF2\u6EE1\uFF0C\u53EF\u4EE5\u5B75\u5316\u4E86\u3002");
							if(!GameUtil.textEquals(message, ""))
                            {
                                message.append("#n");
                            }
                            message.append(eggMessage.toString());
						}
						// The notice, if any, waits for confirm, and the battle data is cleared
						// before the field takes over again.
						if(!GameUtil.textEquals(message, ""))
                        {
                            showPopup(message.toString(), -1);
                        }
                        clearBattleData();
						returnToField();
						return;
					}
					break;
				}
                // While the stat panel is up, fadeTimer runs down by 4 a frame. handleInput puts
                // actionPhase back to 0 once it reaches 0, and the same pet index is examined
                // again.
                if(actionPhase == 1)
                {
                    fadeTimer = GameUtil.countDown(fadeTimer, 4, true);
                    return;
				}
				break;
			}

			case -50 :
				updateEntry();
				return;

			case -31 :
				updateBattleLogic();
				return;

			case -30 :
				// Once transitionState is -1, eight more frames of stripes run before the entry
				// starts.
				if(transitionState == -1 && ++actionPhase >= 8)
				{
					startEntry();
					return;
				}
				break;

			case -21 :
				SceneController.getInstance(this).updateOutro();
				break;

			case -20 :
				SceneController.getInstance(this).updateIntro();
				return;

			case -19 :
			{
				// Acts only once render has run ballOffsetX down to 0, so the roll waits for the
				// slide-in animation.
				if(ballOffsetX == 0 && actionPhase == 0)
				{
					// The ball used is the selected bag row of the current tab.
					byte itemId = bagItems[activeTab][listCursor[0][0]][0];
					removeItemCount(itemId, 1);
					// capture chance depends on the ball used, the target's level, remaining HP and grade
					short catchChance = (short)(50 + (new byte[] {
						1, 3, 14
					})[itemId - 9] * 30 - enemyUnit.getPet().info[2] + 60 / enemyUnit.getPet().info[2] - (enemyUnit.getPet().stats[0] * 100) / enemyUnit.getPet().stats[2]);
					// Grade scaling: info[5] = 1 keeps 7/10, so 26 becomes 18; info[5] = 2 keeps
					// 5/10. From info[5] = 4 the factor is negative, and the roll can then only
					// succeed through the bonus below.
					catchChance = (short)((catchChance * (7 - 2 * (enemyUnit.getPet().info[5] - 1))) / 10);
					if(enemyUnit.getPet().hasStatus(3))
					  catchChance += 30;
					// The ball has already left the bag at this point. With both stores full the
					// throw ends and the enemy takes its turn.
					if(storedCount == storageLimit && partyCount == partyLimit)
					{
						showPopup("\u6240\u80FD\u643A\u5E26\u7684\u5BA0\u7269\u5DF2\u7ECF\u8FBE\u5230\u4E0A\u9650\uFF01", -1);
						enemyUnit.readyToAct = 1;
						playerUnit.readyToAct = 0;
						screenId = -31;
                        battleStep = 9;
                        break;
					}
					// On success the enemy falls (pose 2, defeated 1), and insertPet runs without
					// initialize so the caught pet keeps its battle stats. When it lands in the
					// party it gets the last battle slot number, so restorePartyOrder keeps it at
					// the end.
					if(GameUtil.random(100) < catchChance)
					{
						enemyUnit.pose = 2;
						enemyUnit.defeated = 1;
                        showPopup(new StringBuffer().append("\u6355\u83B7").append(getPetName(enemyUnit.getPet().info[0])).append("\u5DF2\u6210\u529F\uFF01").toString(), 0);
						if(insertPet(enemyUnit.getPet(), -1, false) == 0)
                        {
                            partyPets[partyCount - 1].info[1] = (byte)(partyCount - 1);
                        }
						screenId = -31;
						// finishBattle(false) halves the experience for a catch.
						finishBattle(false);
						break;
					}
					actionPhase = 1;
					StringBuffer failMessage = new StringBuffer().append("\u6CA1\u6709\u6355\u83B7\u5230").append(getPetName(enemyUnit.getPet().info[0]));
					// The enemy flees unless the lead pet has skill 41 or the enemy has status 3
					// or 4; then it stays and takes its turn.
					if(!playerUnit.getPet().hasSkill(41) && !enemyUnit.getPet().hasStatus(4) && !enemyUnit.getPet().hasStatus(3))
					{
						String escapeTexts[] = {
							"\u6D41\u7740\u6CEA\u9003\u8DD1\u4E86\uFF01", "\u62FC\u4E86\u547D\u7684\u9003\u8DD1\u4E86\uFF01", "\u76EF\u4E86\u4F60\u4E00\u773C\uFF0C\u9003\u8D70\u4E86\uFF01"
						};
						StringBuffer escapeMessage = new StringBuffer().append("#n").append(getPetName(enemyUnit.getPet().info[0]));
                        failMessage.append(escapeMessage.append(escapeTexts[GameUtil.random(3)]).toString());
					} else
					{
						enemyUnit.readyToAct = 1;
						playerUnit.readyToAct = 0;
						screenId = -31;
                        battleStep = 9;
					}
                    showPopup(failMessage.toString(), -1);
                    return;
				}
				// Waits for popupTimer to clear, so the failure popup drawn by render stays up
				// before the battle data is cleared.
				if(actionPhase == 1 && popupTimer == 0)
				{
					restorePartyOrder();
                    clearBattleData();
					returnToField();
					return;
				}
				break;
			}

			case -11 :
				resetGame(false);
				return;

			case -10 :
				field.update();
				return;

			case 35 :// '#'
			{
				// Every 51 frames, npcSequence is set to 1.
				if(++idleCounter > 50)
                {
					idleCounter = 0;
					npcSequence = 1;
				}
				if(subView == 2 && actionPhase == -1 && fadeTimer == 0)
                {
					closePetDetail();
					return;
				}
				break;
			}

			case 69 : // 'E'
				AppController.getInstance().update();
				return;

			case 100 :
		    {
				// Render has already shown the saving text and set actionPhase to 1, so the save
				// runs on the frame after that text is on screen.
				if(actionPhase == 1 && !saveDone)
                {
				    saveGame();
					saveDone = true;
					return;
				}
				// About ten frames after the save the success text gives way to the field.
				if(actionPhase == 1 && saveDone && ++idleTicks > 10)
                {
			        actionPhase = 0;
					idleTicks = 0;
					resetGame(true);
					return;
				}
				break;
			}

			default :
				break;
        }
    }

    public final void render(Graphics g)
    {
        // Per-frame drawing switched on screenId. Several battle states advance here too, because
        // the unit and state helpers update animations and battle steps while they draw.
        switch(screenId)
        {
			case -50 :
			{
			    drawBattleBackground();
				drawActionMenu(true, 159);
        		// Each shutter gets true when its side has no terrain change pending
        		// (shutterSteps[2] for the enemy, [3] for the player).
        		drawShutter(g, 0, 93, 10, false, shutterSteps[2] == 0);
        		drawShutter(g, 85, 93, 10, true, shutterSteps[3] == 0);
				drawEntry();
				break;
			}

			case -31:
			{
				drawBattleBackground();
				refreshPanels();
				// The full action menu is drawn only in battleStep 2.
				drawActionMenu(battleStep != 2, 159);
				// Draws and advances the current battle step.
				updateStateUi();
				break;
			}

			case -30 :
			{
				drawBattleFrame();
				break;
			}

			case -21 :
			{
				SceneController.getInstance(this).paintOutro();
				break;
			}

			case -20 :
			{
				SceneController.getInstance(this).paintIntro();
				break;
			}

			case -19 :
			{
				drawBattleBackground();
				drawActionMenu(true, 159);
				updatePlayerUnit();
				updateEnemyUnit();
				if(ballSpeedY < 17)
				{
					// ballY advances by the current ballSpeedY each frame, while ballSpeedY steps by
					// 2 toward 17.
					ballY += ballSpeedY;
					ballSpeedY = GameUtil.moveToward(ballSpeedY, 17, 2, false);
				}
				// Falls by 8 per frame to 0. The badge is drawn at 130 - ballOffsetX, so it slides
				// in until it rests at x 130.
				ballOffsetX = GameUtil.moveToward(ballOffsetX, 0, 8, false);
				Painter.drawImage(overlayImages[0], 130 - ballOffsetX, ballY, 33);
				break;
			}

            case -15 :
			{
				updateBattlePhase();
				break;
			}

			case -10 :
			{
				field.paint(g);
				break;
			}

			case 18 : // '\022'
			{
				drawShop();
				break;
			}

			case 25 : // '\031'
				drawBag(0, 0, 176, 208);
				break;

			case 35 : // '#'
			{
				if(subView == 0)
                {
                    // activeSide 6 shows storage; any other value shows the party.
                    drawPetList(activeSide == 6 ? storedPets : partyPets);
                    break;
                }
                if(subView == 1)
                {
                    drawSkillPage(activeSide == 6 ? storedPets[selectedIndex] : partyPets[selectedIndex]);
                    break;
                }
                if(subView == 2)
                {
					drawEvolveResult(1, selectedIndex, false);
                }
				break;
			}

			case 51 : // '3'
			{
				field.paintOverlay(g, 30, true);
				drawPrompt("结束", 198);
				break;
			}

			case 60 : // '<'
			{
				GameCanvas.clearScreen();
				drawTextBox("战斗失败了,训练师的梦想不能实现了!", 104, 0);
				break;
			}

			case 61 : // '='
			{
				GameCanvas.clearScreen();
				drawTextBox("你要继续游戏，确定吗？", 182, 0);
				drawOptionList(menuOptions, 62, 78, 52, 2, 0, cursor);
				break;
			}

			case 65 : // 'A'
			    drawDepositMenu();
				break;

			case 66 : // 'B'
				drawIncubator();
				break;

			case 67 : // 'C'
				drawBookEntry(getCurrentPetId());
				break;

			case 68 : // 'D'
				drawBookList();
				break;

			case 69 : // 'E'
				AppController.getInstance().paint();
				break;

			case 97 : // 'a'
			{
				Painter.getInstance().drawWindow(-2, 0, 180, 21, 0);
				Painter.drawText((new StringBuffer().append("训练师等级：").append(playerData[3])).toString(), 88, 2, 17, 1, 2);
				drawMainMenu(36, 23, 104, 135);
				Painter.getInstance().drawWindow(-2, 187, 180, 21, 0);
				drawMarquee(caption, 189, 16, 3, 0, 2);
				// confirmMode picks which yes/no question covers the pause menu.
				if(confirmMode != 0)
				{
					String s = "是否保存游戏?";
					if(confirmMode == 2)
						s = "是否读取进度?";
					else
					if(confirmMode == 3)
						s = "之前未保存的部分将会丢失，是否继续？";
					drawTextBox(s, 60, 0);
				}
				Painter.getInstance().drawSoftKeys(true, true);
				break;
			}

			case 98 : // 'b'
			{
				GameCanvas.clearScreen();
                Painter.drawFrame(-5, 169, 186, 39, 3);
				drawWrappedText("游戏暂停，按0键返回。", 88, 180, 12, 3);
				break;
			}

            case 100 :
            {
                // Marks the save screen as shown, so updateLogic may save on the next frame.
                actionPhase = 1;
                if(!saveDone)
                {
					drawTextBox("保存游戏中", 20, 0);
					break;
                }
                if(saveDone)
				{
					drawTextBox("游戏保存成功！", 20, 0);
                }
				break;
            }

			default :
				break;
        }

        // Popups are drawn last, over any screen.
        if(popupTimer != 0)
        {
            updatePopup();
        }
    }

    /**
     * Rolls the skill's status onto the target. A target trait adjusts the chance for its status
     * (5 or 6 for status 0, 7 or 8 for status 4, 11 or 12 for statuses 2 and 5), the first match
     * only: chance 20 with talentRates[5] at 10 gives 30. Durations are 4 turns, 2 for status 0,
     * and 5 for status 2 when the source has skill 32.
     */
    private boolean tryStatusEffect(BattleUnit unit, Pet source, Pet target, int skill)
    {
        // Status 7 means no status; countDownStatus sets it and drawPetIcon ignores it. A target
        // that already has a status is never given another.
        if(target.status != 7)
        {
            return false;
        }
        byte status = skillTable[skill][3];
        byte chance = skillTable[skill][2];
		if(chance == 0)
            return false;
		if(status == 0)
        {
            if(target.hasTrait(5))
            {
                chance = (byte)(chance + talentRates[5]);
            } else
            if(target.hasTrait(6))
            {
                chance = (byte)(chance + talentRates[6]);
            }
		} else if(status == 4)
        {
            if(target.hasTrait(7))
            {
                chance = (byte)(chance + talentRates[7]);
            } else
            if(target.hasTrait(8))
            {
                chance = (byte)(chance + talentRates[8]);
            }
		} else if(status == 2 || status == 5)
        {
            if(target.hasTrait(11))
            {
                chance = (byte)(chance + talentRates[11]);
            } else
            if(target.hasTrait(12))
            {
                chance = (byte)(chance + talentRates[12]);
            }
		}
		if(GameUtil.random(100) < chance)
		{
            target.status = status;
            if(status == 3 || status == 4 || status == 5)
            {
                target.statusTurns = 4;
            } else if(status == 2)
            {
                target.statusTurns = (byte)(source.hasSkill(32) ? 5 : 4);
            } else if(status == 0)
            {
                target.statusTurns = 2;
            } else if(status == 6)
            {
                // When info[3] is -1, status 6 is reverted to 7. The method still returns true,
                // because the roll itself succeeded.
                if(target.info[3] == -1)
                {
                    target.status = 7;
                    showPopup("封闭效果，对幽暗鬼王不起作用", -1);
				} else
                {
                    target.statusTurns = 4;
                }
            }
			if(status == 5)
            {
                // Status 5 (corrode) sets this side's corrode level to the skill id plus either
                // skillTable[31][0] or 1.
                unit.corrodeLevel = (byte)(skill + (source.hasSkill(31) ? skillTable[31][0] : 1));
            }
            return true;
        }
        return false;
    }

    /**
     * Adds value to current energy (stats[1]) and caps it at stats[3]: 80 plus 60 with a cap of
     * 120 gives 120. There is no floor, so a negative value is applied as given.
     */
    private static void addEnergy(int value, Pet pet)
    {
        int delta = value;
		if((delta += pet.stats[1]) > pet.stats[3])
        {
			pet.stats[1] = pet.stats[3];
		} else
		{
			pet.stats[1] = (short)delta;
        }
    }

    /**
     * Same as addEnergy for HP (stats[0]), capped at stats[2].
     */
    private static void addHp(int value, Pet pet)
    {
        int delta = value;
		if((delta += pet.stats[0]) >= pet.stats[2])
        {
			pet.stats[0] = pet.stats[2];
		} else
		{
			pet.stats[0] = (short)delta;
        }
    }

    private void drawPetIcon(Pet pet, int x, int y)
    {
        // Only statuses 0 to 6 with turns left are drawn, so statusIcons needs at least 7
        // entries.
        if(pet.status > -1 && pet.status < 7 && pet.statusTurns > 0)
        {
			Painter.drawImage(statusIcons[pet.status], x, y, 40);
            Painter.getInstance().drawSmallText(new StringBuffer().append(pet.statusTurns).toString(), x, y, 40, 0);
        }
    }

    /**
     * Uses up one turn of the status; at 0 turns it becomes 7, so a status with no turns left is
     * cleared at once.
     */
    private static void countDownStatus(Pet pet)
    {
        if(pet.statusTurns > 0)
        {
            pet.statusTurns--;
        }
        if(pet.statusTurns == 0)
        {
            pet.status = 7;
        }
    }

    /**
     * Opens the shop. shopMode 1 is selling from the bag, with bag tab labels; other modes buy.
     * The shared readOffset is reset before the two tables are read in order from one buffer.
     */
    public final void loadShop(int tab, int shopMode)
    {
        if(shopMode != 1)
        {
            menuOptions = new String[]
            {
                "道具", "矿石", "徽章"
            };
        } else
        {
            menuOptions = (new String[] {
                "道具", "辅助", "卷轴"
            });
        }
        tabIndex = (byte)tab;
        subMode = (byte)shopMode;
		listCursor[0][0] = (listCursor[0][1] = 0);
        screenId = 18;
        listRows = 5;
        confirmMode = 0;
        cursor = -1;

        byte[] shopData = GameUtil.getInstance().loadResource("data/shop.d", -1);
        GameUtil.readOffset = 0;
        shopItems = GameUtil.getInstance().readByteTable(shopData);
        itemPrices = GameUtil.getInstance().readShortTable(shopData, 0);
    }

    /**
     * Price of one unit. Buying uses a row of shopItems (or the badge row on tab 2), selling uses
     * the item id.
     */
    private short lookupPrice(int tab, int index, boolean buying)
    {
        short price;
		if(buying)
        {
            // For tab 2, index indexes itemPrices[1] directly. Otherwise index is a position in shop
            // row tabIndex, and shopItems maps it to the item id used in itemPrices[0].
            price = (tab == 2 ? itemPrices[1][index] : itemPrices[0][shopItems[tabIndex][index]]);
			// In battle (mode -1) buying costs a fifth more: 100 becomes 120.
			if(mode == -1)
                price = (short)(price * 12 / 10);
		} else
        {
            // selling returns a fifth of the base price
            price = (short)(itemPrices[0][index] / 5);
        }
        return price;
    }

    /**
     * Largest quantity allowed. Buying takes the smaller of what the currency covers and 99 minus
     * the amount held: 1000 gold at 150 each allows 6, but with 97 held only 2. unitPrice must be
     * nonzero here. Selling allows the whole stack.
     */
    private int maxAffordable(int tab, int row, boolean buying) {
		if (buying) {
			int maxByMoney = tab == 2 ? badges / this.unitPrice : gold / this.unitPrice;
			int maxByBag = 99 - this.findItemSlot(-2, this.shopItems[tabIndex][row], true);
			if (maxByBag < 0) {
				maxByBag = 0;
			}
			return maxByMoney > maxByBag ? maxByBag : maxByMoney;
		}
		return bagItems[tabIndex][row][1];
	}
    
    private void drawShop() {
        // The local listSize shadows the field: it holds the row count first and the selected item
        // id later, while the field keeps the maximum quantity for drawItemDetail.
        byte listSize;
        Painter.getInstance().clear();
        Painter.getInstance().drawWindow(1, 2, 174, 206, 0);
        
        // Buying shows only its tab's title; selling shows all three tabs with arrows.
        if (subMode == 0) {
            Painter.getInstance().drawBox(71, 6, 34, 16, 4);
            Painter.getInstance().drawText(menuOptions[tabIndex], 88, 5, 17, 0, 0);
        } else {
            Painter.getInstance().drawBox(19 + tabIndex * 49, 6, 38, 16, 4);
            for (byte i = 0; i < 3; i++) {
                Painter.getInstance().drawText(menuOptions[i], 29 + i * 49, 5, 0, tabIndex == i ? 0 : 4, 0);
            }
            Painter.getInstance().drawArrows(88, 15, 82, true, true);
        }
        
        // listRows is used as the number of visible rows. The description panel is placed right
        // below the list.
        Painter.getInstance().drawBox(6, 25, 150, this.listRows * 18 + 6, 1);
        Painter.getInstance().drawBox(6, 25 + this.listRows * 18 + 16, 164, 54, 2);
        
        if (subMode == 1) {
            listSize = bagCounts[tabIndex];
        } else {
            listSize = (byte) shopItems[tabIndex].length;
        }
        
        drawItemList(10, 28, 150, this.listRows, listCursor[0], tabIndex, listSize, subMode == 1 ? 2 : 1);
        Painter.getInstance().drawScrollBar(161, 30, this.listRows * 18 - 6, listCursor[0][0], listSize, true);
        
        if (listSize > 0) {
            // 列表非空时改存选中道具的id
            if (subMode == 1) {
                // Item ids here index itemDescs and drawItemDetail, not list rows.
                listSize = bagItems[tabIndex][listCursor[0][0]][0];
            } else {
                listSize = shopItems[tabIndex][listCursor[0][0]];
            }
            
            drawWrappedText(itemDescs[listSize].toString(), 88, 25 + this.listRows * 18 + 18, 13, 3);
        }
        
        // Badges are shown only while buying on tab 2.
        drawCurrency(88, 206, 0, subMode != 1 && tabIndex == 2);
        
        if (this.cursor != -1) {
            // For item ids 35 and up, skillTiers[id - 35] is the trainer level needed to learn the
            // item. If playerData[3] is below it, the level message replaces the quantity panel.
            if (this.confirmMode == 1 && subMode != 1 && shopItems[tabIndex][listCursor[0][0]] >= 35 && this.skillTiers[shopItems[tabIndex][listCursor[0][0]] - 35] > playerData[3]) {
            	Painter.getInstance().drawPanel(-5, 78, 186, 60);
            	drawWrappedText(new StringBuffer().append("需要训练师").append(skillTiers[shopItems[tabIndex][listCursor[0][0]] - 35]).append("级才能学习！").toString(), 88, 91, 12, 3);
            	drawTextBox("是否购买？", 117, 0);
            } else {
                this.drawItemDetail(listSize, 88, 91, 65, 32, subMode == 1 ? 1 : (tabIndex == 2 ? 16 : 17));
            }
        }
        Painter.getInstance().drawSoftKeys(true, true);
    }
    /**
     * Quantity panel. Bit 16 of flags marks buying (cost and held count shown), bit 1 marks gold;
     * drawShop passes 17 for gold buys, 16 for badge buys and 1 for sales. The total is unitPrice
     * times the quantity in cursor.
     */
    private void drawItemDetail(int itemId, int centerX, int centerY, int halfWidth, int halfHeight, int flags) {
        Painter.getInstance().drawPanel(centerX - halfWidth, centerY - halfHeight, halfWidth << 1, halfHeight << 1);
        // Buying shows a third line, so the text starts higher.
        int textY = centerY - halfHeight + ((flags & 16) != 0 ? 2 : 12);
        Painter.getInstance().drawText(new StringBuffer().append("数量：").append(this.cursor).append("/").append(this.listSize).toString(), centerX, textY, 17, 3, 0);
        StringBuffer stringBuffer = new StringBuffer();
        if ((flags & 16) != 0) {
        	stringBuffer.append("需要：");
        } else {
        	stringBuffer.append("获得：");
        }
        stringBuffer.append(this.unitPrice * this.cursor);
        if ((flags & 1) != 0) {
        	stringBuffer.append("金");
        } else {
        	stringBuffer.append("徽章");
        }
        Painter.getInstance().drawText(stringBuffer.toString(), centerX, textY + 13 + 4, 17, 6, 0);
        if ((flags & 16) != 0) {
            Painter.getInstance().drawText(new StringBuffer().append("现有：").append(findItemSlot(-2,itemId,true)).toString(), centerX, textY + 34, 17, 3, 0);
        }
        Painter.getInstance().drawArrows(centerX, centerY - 2, halfWidth, true, subMode != 2);
        if (this.confirmMode == 1) {
            StringBuffer stringBuffer2 = new StringBuffer();
            stringBuffer2.append("是否");
            stringBuffer2.append((flags & 16) != 0 ? "购买" : "卖出");
            stringBuffer2.append("？");
            drawTextBox(stringBuffer2.toString(), 117, 0);
        }
    }
    /**
     * Two modes keyed by cursor: -1 browses tabs and rows, any other value picks a quantity. In
     * quantity mode the first confirm raises the yes/no box (confirmMode 1) and the second carries
     * out the deal.
     */
    private void handleShopInput() {
        if (GameUtil.isBusy()) {
            return;
        }
        if (this.cursor == -1) {
            if (GameUtil.isLeftRightPressed() && subMode != 0) {
                tabIndex = GameUtil.moveCursor(tabIndex, 0, 2);
                listCursor[0][0] = 0;
                listCursor[0][1] = 0;
                return;
            }
            if (GameUtil.isUpDownPressed()) {
                GameUtil.getInstance().scrollBy(listCursor[0], 0, subMode == 1 ? bagCounts[tabIndex] : shopItems[tabIndex].length, this.listRows);
                return;
            }
            if (GameUtil.isConfirmPressed()) {
                this.cursor = 1;
                // Fire switches the shop into quantity mode. cursor becomes the quantity, starting
                // at 1, unitPrice the unit price and listSize the maximum quantity.
                // lookupPrice takes the list row when buying and the item id when selling, the
                // same as drawItemList.
                this.unitPrice = lookupPrice(tabIndex, subMode != 1 ? listCursor[0][0] : bagItems[tabIndex][listCursor[0][0]][0], subMode != 1);
                this.listSize = (byte)maxAffordable(tabIndex, listCursor[0][0], subMode != 1);
                return;
            }
            if (GameUtil.isBackPressed()) {
                // Leaving drops the shop tables; inside a battle it returns to the action menu,
                // elsewhere to the field.
                this.shopItems = null;
                this.itemPrices = null;
                if (mode == -1) {
                    initActionNames();
                    return;
                } else {
                	returnToField();
                	return;
                }
            }
        } else {
            // The quantity can change only before the yes/no box is up.
            if (this.confirmMode == 0) {
                if (GameUtil.isLeftRightPressed()) {
                    this.cursor = GameUtil.moveCursor(this.cursor, 1, this.listSize);
                    return;
                }
            }
            if (GameUtil.isConfirmPressed()) {
                if (this.confirmMode == 1) {
                    if (subMode == 1) {
                        this.gold += this.unitPrice * this.cursor;
                        removeItemCount(bagItems[tabIndex][listCursor[0][0]][0],this.cursor);
                        // If the sold stack was removed and the selection now points past the end,
                        // the selection and scroll top step back one row, neither below 0.
                        if (listCursor[0][0] >= bagCounts[tabIndex]) {
                            listCursor[0][0]--;
                            if (listCursor[0][0] < 0) {
                                listCursor[0][0] = 0;
                            }
                            listCursor[0][1]--;
                            if (listCursor[0][1] < 0) {
                                listCursor[0][1] = 0;
                            }
                        }
                        this.showPopup(new StringBuffer().append("获得金钱：").append(this.unitPrice * this.cursor).toString(), -1);
                    } else if (tryPurchase(shopItems[tabIndex][listCursor[0][0]], this.cursor, tabIndex != 2) && addItemCount(shopItems[tabIndex][listCursor[0][0]], this.cursor) != -1) {
                        this.showPopup("购买成功", -1);
                    }
                    this.confirmMode = 0;
                    this.cursor = -1;
                    return;
                }
                this.confirmMode = 1;
                return;
            }
            if (GameUtil.isBackPressed()) {
                if (this.confirmMode == 0) {
                    this.cursor = -1;
                    return;
                }
                this.confirmMode = 0;
            }
        }
    }
    /**
     * Checks the 99 cap first: holding 97 and buying 3 is refused. Then the chosen currency must
     * cover count times unitPrice; on success it is deducted and true returned.
     */
    private boolean tryPurchase(int itemId, int count, boolean isGold) {
        if (findItemSlot(-2,itemId,true) + count > 99) {
            this.showPopup("数量已到上限", 0);
            return false;
        }
        int money = isGold ? gold : badges;
        int price = count * this.unitPrice;
        
        if (money >= price) {
            if (isGold) gold -= price;
            else badges -= price;
            return true;
        }
        
        if (money < price) {
            this.showPopup(isGold ? "金钱不足！" : "徽章不足！", 0);
        } else {
            this.showPopup("背包空间不足。", 0);
        }
        
        return false;
    }
    /**
     * Takes price from gold or badges when enough is held; otherwise shows a shortage popup and
     * changes nothing.
     */
    public final boolean deductCurrency(int price, boolean isGold) {
        if (isGold) {
            if (this.gold >= price) {
                this.gold -= price;
                return true;
            }
            this.showPopup("金钱不足！", 0);
            return false;
        }
        if (this.badges >= price) {
            this.badges -= price;
            return true;
        }
        this.showPopup("徽章不足！", 0);
        return false;
    }
    /**
     * length is the last tab index. With one tab its label is centred; otherwise tab labels are
     * spaced width / 5 apart with the highlight on activeTab. The option list from showItemPrompt
     * is drawn over the bag while cursor is not -1.
     */
    private void drawBag(final int x, final int y, final int width, final int height) {
        final byte length = (byte)(menuOptions.length - 1);
        Painter.getInstance().clear();
        Painter.getInstance().drawWindow(x + 1, y + 3, width - 2, height - 3, 0);
        Painter.getInstance().drawBox(x + 5, y + 13 + 14, width - 23, 19 * listRows, 1);
        Painter.getInstance().drawBox(x + 5, y + 13 + 20 + 19 * listRows, width - 10, 54, 2);
        if (length == 0) {
            Painter.getInstance().drawBox(x + (width >> 1) - 13 - 9, y + 8, 42, 16, 4);
            Painter.getInstance().drawText(menuOptions[length], x + (width >> 1), y + 7, 17, 0, 0);
        }
        else {
            Painter.getInstance().drawBox(x + (activeTab + 1) * width / 5 - 22 + 6, y + 8, 28, 16, 4);
            for (byte i = length; i > -1; --i) {
                Painter.getInstance().drawText(menuOptions[i], x + (i + 1) * width / 5 - 14, y + 7 - 1, 0, (activeTab == i) ? 0 : 1, 0);
            }
            Painter.getInstance().drawArrows(x + (width >> 1), y + 14, 86, true, true);
        }
        this.drawItemList(x + 9, y + 13 + 17, width - 23, listRows, listCursor[0],activeTab,bagCounts[activeTab], 0);
        Painter.getInstance().drawScrollBar(x + width - 15, y + 13 + 17, listRows * 19 - 6, listCursor[0][0],bagCounts[activeTab], true);
        if (bagCounts[activeTab] > 0) {
            this.drawWrappedText(itemDescs[bagItems[activeTab][listCursor[0][0]][0]].toString(), x + (width >> 1), y + 13 + 22 + 19 * listRows, 13, 3);
        }
        this.drawCurrency(x + (width >> 1), y + height - 2, 0, activeTab == 2);
        Painter.getInstance().drawSoftKeys(bagCounts[activeTab] > 0, true);
        if (cursor != -1) {
            this.drawOptionList(topLines, x + (width >> 1) - 13 - 8, 50, 39, 2, 0, cursor);
        }
    }
    
    /**
     * The currency icon sits left of the centred text, half the text width plus one pixel from x.
     */
    public final void drawCurrency(final int x, final int y, final int color, final boolean useBadges) {
        final String text = new StringBuffer().append(useBadges ? this.badges : this.gold).append(useBadges ? "徽章" : "金").toString();
        Painter.getInstance().drawIcon(useBadges ? 53 : 52, x - (GameUtil.getInstance().getTextWidth(text) >> 1) - 1, y, 40, 0);
        Painter.getInstance().drawText(text, x, y - 5, 33, color, 1);
    }
    private void drawItemList(int startX, int startY, int width, int visibleRows, byte[] listState, int listTab, int listSize, int listType) {
        StringBuffer sb;
        byte textColor;
        // listState[0] is the selected row and listState[1] the first visible row. Rows are 18 pixels
        // apart.
        Painter.getInstance().drawListBackground(visibleRows, startX - 4, startY, width, 4, 19, -1, listState[0]-listState[1], 4, 2);
        // Only rows from the scroll top through the visible count are drawn, and rows past
        // listSize are skipped.
        for (byte rowIndex = listState[1]; rowIndex < listState[1] + visibleRows; rowIndex++) {
            if (rowIndex < listSize) {
                // List type 0 shows counts and type 2 shows sell prices, both read from bagItems.
                // Type 1 shows buy prices for shopItems rows.
                if (listType == 0 || listType == 2) {
                    drawItemIcon(bagItems[listTab][rowIndex][0], startX+3, startY + 3 + (rowIndex - listState[1])*18 +1, 0);
                    textColor = (byte)((listState[0] == rowIndex) ? 0 : 3);
                    Painter.getInstance().drawText(getItemName(bagItems[listTab][rowIndex][0]), startX + 21, startY + 1 + (rowIndex - listState[1])*18, 0, textColor, 0);
                    sb = new StringBuffer();
                    sb.append("x"); sb.append(bagItems[listTab][rowIndex][1]);
                    if (listType == 2) {
                    	sb = new StringBuffer(); sb.append(lookupPrice(listTab,bagItems[listTab][rowIndex][0],false)); sb.append("金");
                    }
                    Painter.getInstance().drawText(sb.toString(), startX + width - 12, startY + 1 + (rowIndex - listState[1])*18, 24, textColor, 0);
                }
                else {
                    drawItemIcon(shopItems[listTab][rowIndex], startX + 2, startY + 4 + (rowIndex - listState[1])*18, 0);
                    textColor = (byte)((listState[0] == rowIndex) ? 0 : 3);
                    Painter.getInstance().drawText(getItemName(shopItems[listTab][rowIndex]), startX + 20, startY+(rowIndex - listState[1])*18, 0, textColor, 0);
                    sb = new StringBuffer(); sb.append(lookupPrice(listTab,rowIndex,true));
                    sb.append((listTab == 2) ? "徽章" : "金");
                    Painter.getInstance().drawText(sb.toString(), startX + width - 12, startY +1+ (rowIndex - listState[1])*18, 24, textColor, 0);
                }
            }
        }
    }
    /**
     * readOffset is reset because readByteTable reads from the shared offset.
     */
    private void loadItemIcons() {
        this.itemIconSheet = GameUtil.loadImage("data/item");
        GameUtil.readOffset = 0;
        this.itemIconRects = GameUtil.getInstance().readByteTable(GameUtil.getInstance().loadResource("data/item_m.d", -1));
    }
    public final void drawItemIcon(int itemId, int x, int y, int anchor) {
        if (itemId >= 58) {
            // Ids 58 and up are eggs: their icon is 40 plus column 6 of the enemy row that
            // eggTable[0][id - 58] names. Ids 35 to 57 use icon 34 plus skillTiers[id - 35]. Lower
            // ids index itemIconRects directly.
            itemId = 40 + this.speciesTable[eggTable[0][itemId - 58]][6];
        } else if (itemId >= 35) {
            itemId = 34 + this.skillTiers[itemId - 35];
        }

        Painter.getInstance().drawSprite(this.itemIconSheet, this.itemIconRects[itemId][0], this.itemIconRects[itemId][1], this.itemIconRects[itemId][2], this.itemIconRects[itemId][3], x, y, anchor, 0, graphics);
    }
    /**
     * Builds the option list for the selected item. Usable items on tab 0, and the box and key
     * (32, 33), get the use option; tab 2 items can be learned; tab 3 items can be hatched only
     * from the incubator (mode 2). Any other item gets only back.
     */
    private void showItemPrompt(int tab, int row){
		String topLinesString = "返回";
		byte id = bagItems[tab][row][0];
		if ((tab == 0 || id == 32 || id == 33) && isUsable(id)) {
			topLinesString = "使用#n返回";
		} else if (tab == 2) {
			topLinesString = "学习#n返回";
		} else if (this.mode == 2 && tab == 3) {
			topLinesString = "孵化#n返回";
		}
		loadLines(topLinesString, 176, 0);
		// cursor 0 marks the option menu as open. handleBagInput routes input to handleUseMenu
		// while cursor is not -1.
		this.cursor = 0;
	}
	/**
	 * In battle every item except 14 and 15 counts as usable; outside battle items 8 to 11 do not.
	 */
	private boolean isUsable(int itemId) {
		if (mode == -1) {
			if (itemId == 14 || itemId == 15)
				return false;
			return true;
		}
		if (itemId == 9 || itemId == 10
				  || itemId == 11 || itemId == 8)
				return false;
		return true;
	}
	/**
	 * Runs the chosen option of the item menu opened by showItemPrompt, deciding by the option
	 * text. After confirm the list is re-clamped, since the bag may have shrunk.
	 */
	private void handleUseMenu() {
		
		if (GameUtil.isUpDownPressed()) {
			this.cursor = GameUtil.moveCursor(this.cursor, 0,
					topLines.length - 1);
		}

		if (GameUtil.isConfirmPressed()) {
			byte id = bagItems[activeTab][listCursor[0][0]][0];

			if (GameUtil.textEquals(topLines[cursor], "使用")) {
				switch (id) {
				case 9:
				case 10:
				case 11:
					// Capture only proceeds when battleType is 1 or 4.
					if (this.battleType == 4 || this.battleType == 1) {
						startBallThrow();
					} else {
						showPopup("特殊情况，无法捕获！", 1);
						GameUtil.getInstance().inputDelay = 400;
					}
					break;
				case 14:
				case 15:
					cursor = -1;
					// The avoid-monster effect is only added, and one item consumed, when no
					// effect is active (repelActive 0).
					if (this.field.repelActive == 0) {
						this.field.addEffect(1, id);
						
						this.showPopup(new StringBuffer().append("使用").append(getItemName(id)).append("，").append("获得了").append("躲避怪物效果").toString(), 1);
						this.removeItemCount(id, 1);
					} else if (this.field.repelActive == 1) {
						showPopup("已拥有躲避怪物效果", 0);
					}
					break;
				case 32:
				case 33:
					// Opening needs both box and key: using either one checks for the other and
					// consumes one of each.
					if (findItemSlot(-2, id == 32 ? 33 : 32, true) > 0) {
						removeItemCount(32, 1);
						removeItemCount(33, 1);
						byte level = 3;
						byte item = -1;
						// The box level is 0, 1, 2 or 3 for 70, 15, 10 and 5 percent of rolls.
						byte prob = (byte) GameUtil.random(100);
						if (prob < 70)
							level = 0;
						else if (prob < 85)
							level = 1;
						else if (prob < 95) {
							level = 2;
						}
						prob = (byte) GameUtil.random(100);
						// The second roll picks the first item whose cumulative threshold exceeds
						// it; with a row {a, 40, b, 100}, a roll of 55 gives b. No match leaves
						// item -1.
						for (byte i = 1; i < boxData[level].length; i += 2) {
							if (prob < this.boxData[level][i]) {
								item = this.boxData[level][i-1];
								break;
							}
						}
						// Item 34 is given only while none is held, and nothing is added to a full
						// stack of 99; both cases, like no match, show the empty box message.
						if ((item == 34 && findItemSlot(-2, item, true) > 0)
								|| item == -1 || findItemSlot(-2, item, true) >= 99) {
							item = -1;
						}
						if (item != -1) {
							addItemCount(item, 1);
							this.showPopup(new StringBuffer().append("获得：").append(getItemName(item)).append("x1").toString(), 0);
						} else {
							this.showPopup("这个宝箱是空的。",0);
						}
					} else {
						this.showPopup(new StringBuffer().append("没有").append(id == 32 ? "钥匙，钥匙在商店中可以购买。" : "宝箱，宝箱在战斗后一定几率获得。").toString(), 0);
					}
					cursor = -1;
					break;
				default:
					// Other usable items open the party list; the item takes effect when a pet is
					// picked, through useItemByType under activeSide 15.
					openPetList();
					this.activeSide = 15;
					break;
				}
			}
			// 特定道具-菜单，学习
			else if (GameUtil.getInstance().textEquals(topLines[cursor], "学习")) {
				this.activeSide = 13;
				// Learnable items map to learnSkillId as id - 9.
				this.learnSkillId = (byte)(id - 9);
				openPetList();
			}
			// 特定道具-菜单，孵化
			else if (GameUtil.getInstance().textEquals(topLines[cursor], "孵化")) {
				// Egg items start at id 58, so the egg type is id - 58. The tab's remembered
				// cursor is saved because the list may have lost a row.
				if (addEgg(id - 58)) {
					this.removeItemCount(id, 1);
					this.tabRows[this.activeTab] = this.listCursor[0][0];
					this.tabScrolls[this.activeTab] = this.listCursor[0][1];
				} else {
					this.showPopup("孵化所已经没有空位了", 0);
				}
				this.cursor = -1;
			} else {
				this.cursor = -1;
			}


			GameUtil.setupList(this.listCursor[0],this.bagCounts[this.activeTab], this.listRows);
			return;
		}
		if (GameUtil.isBackPressed()) {
			this.cursor = -1;
		}
	}
	private void handleBagInput() {
		if (GameUtil.isBusy()) {
			return;
		}
		// While cursor is -1 the bag is browsed; otherwise the item menu takes the keys.
		if (cursor == -1) {
			/*----------------选中道具、使用以外----------------*/
			if (GameUtil.isConfirmPressed() && bagCounts[activeTab] > 0) {
				showItemPrompt(activeTab, listCursor[0][0]);
				return;
			}
			// 切换tab
			if (GameUtil.isLeftRightPressed()) {
				activeTab = GameUtil.moveCursor(activeTab, 0,
						menuOptions.length - 1);
				// Each tab keeps its own selection (tabRows) and scroll offset (tabScrolls). They
				// are restored here and saved on every scroll below.
				listCursor[0][1] = this.tabScrolls[activeTab];
				listCursor[0][0] = this.tabRows[activeTab];
				return;
			}
			// 换界面
			if (GameUtil.isBackPressed()) {
				if (this.activeSide == 9) {
					this.activeSide = 5;
					this.selectedIndex = this.cursorRow;
					this.selectedIndex = 0;
					openPetList();
					return;
				}
				// In battle, back returns to the action menu and reloads the lead pet's sprite.
				if (this.mode == -1) {
					this.activeSide = 1;
					initActionNames();
					loadNpcSprite(2, this.speciesSprites[partyPets[0].info[0]][0], 1);
					this.boxData = null;
					return;
				}
				// From the incubator (mode 2), back goes to the incubator menu.
				if (this.mode == 2) {
					screenId = -10;
					GameCanvas.flushScreen();
					enterBreedMenu(0);
					return;
				}
				this.setAction(0);
				this.openGameMenu(2);
				this.boxData = null;
				return;
			}
			if (GameUtil.isUpDownPressed()) {
				if (bagCounts[activeTab] > 0) {
					GameUtil.getInstance().scrollBy(listCursor[0], 0, bagCounts[activeTab],
							this.listRows);
				}
				this.tabRows[activeTab] = listCursor[0][0];
				this.tabScrolls[activeTab] = listCursor[0][1];
				return;
			}
		}
		/*----------------使用（选中）时-----------------*/
		else {
			handleUseMenu();
		}
	}
	/**
	 * Opens the pet storage menu on screen 65 with three options, starting on the given row.
	 */
	public final void showStoreMenu(int row) {

		screenId = 65;

		loadLines("存放#n取出#n离开", 176, 3);
		
		cursor = (byte) row;
	}


    private void drawDepositMenu() {
        Painter.getInstance().drawWindow(54, 70, 68, 94, 0);
        drawOptionList(footLines, 71, 91, 34, 2, 0, cursor);
        Painter.getInstance().drawText("寄存宠物", 88, 72, 17, 1, 1);
        Painter.getInstance().drawSoftKeys(true, true);
    }

    /**
     * Opens the incubator menu: activeSide 16 shows the options, and actionPhase -2 is the idle
     * browsing state used once a slot is viewed.
     */
    public final void enterBreedMenu(int index) {
        screenId = 66;
        activeSide = 16;
        loadLines("查看孵化#n选择蛋#n离开", 176, 3);
        cursor = (byte) index;
        actionPhase = -2;
    }

    /**
     * activeSide 16 draws the option list centred on y 104. Otherwise one of five slots is shown:
     * actionPhase -2 browses, 1 plays the one-shot hatching animation, 2 to 13 reveal the pet
     * through drawClippedBars, and -1 shows its stats until confirm.
     */
    private void drawIncubator() {
        if (activeSide == 16) {
            drawOptionList(footLines, 49, 104 - (13 * (footLines.length >> 1)), 78, 1, 0, cursor);
        } else {
            Painter.getInstance().clear();
            drawPanelFrame(backgroundId, 1, 77, 0, 158);
            Painter.getInstance().drawText(new StringBuffer().append(cursor + 1).append("/").append(5).toString(), 10, 75, 36, 0, 2);
            Painter.getInstance().drawText((getEggType(cursor) == -2 ? "此位置目前还是空着的" : new StringBuffer().append(elementNames[speciesTable[getEggSpecies(cursor)][6]]).append("的宠物蛋").toString()), (getEggType(cursor) == -2 ? 30 : 45), 79, 0, 1, 0);
            if (getEggType(cursor) != -2) {
                // playNpcFrame returns true only in one-shot mode, so only the hatching animation
                // (actionPhase 1) reaching its end loads the pet's sprite and starts the reveal.
                if ((actionPhase < 2) && playNpcFrame(1, 1, npcSequence, 130, 70, (actionPhase != 1), 0)) {
                    loadNpcSprite(2, speciesSprites[getEggSpecies(cursor)][0], 1);
                    actionPhase = 2;
                } else if (actionPhase > 1 && actionPhase < 14) {
                    drawClippedBars(speciesSprites[getEggSpecies(cursor)][1], 1, 130, 70, 80, 77, 15, (actionPhase - 2), 0);
                    if (++actionPhase == 14) {
                        actionPhase = -1;
                    }
                    // From then on the pet's own sequence group is played.
                    npcSequence = (byte) (speciesSprites[getEggSpecies(cursor)][1] * 3);
                }
                if (actionPhase != -1) {
                    progressText = new StringBuffer().append(getEggField(cursor, 1)).append("/").append(getEggField(cursor, 3)).toString();
                    // Progress is scaled to 114 pixels of the 116-pixel bar, and the count text is
                    // centred at 8 pixels per character.
                    Painter.getInstance().drawProgressBar(20, 103, 116, GameUtil.getInstance().scaleValue(getEggField(cursor, 1), 114, getEggField(cursor, 3)), GameUtil.getInstance().scaleValue(getEggField(cursor, 1), 114, getEggField(cursor, 3)), 2);
                    Painter.getInstance().drawSmallText(progressText, 20 + (116 - 8 * progressText.length() >> 1), 109, 0, 0);
                    Painter.getInstance().drawText((getEggField(cursor, 1) == getEggField(cursor, 3) ? "孵化已完成" : "孵化中..."), 78, 107, 17, 3, 1);
                    Painter.getInstance().drawText("孵化所需材料", 78, 123, 17, 3, 1);
                    drawEvolveRequirements(getEggSpecies(cursor), 25, 138, 14);// 孵化材料
                } else {
                    Painter.getInstance().drawLines(midLines, 26, 99, 0, 3, 18, 3, 0);
                    Painter.getInstance().drawLines(topLines, 90, 99, 0, 3, 18, 3, 0);
                    Painter.getInstance().drawText("档次：", 26, 154, 0, 3, 1);
                    drawRating(speciesTable[getEggSpecies(cursor)][5], 60, 157, 0);
                }
                if (getEggField(cursor, 1) == getEggField(cursor, 3)) {
                    Painter.getInstance().drawText("按5键完成孵化", 20, 171, 0, 0, 0);
                }
            }
            if (actionPhase == -2) {
                Painter.getInstance().drawArrows(88, 89, 78, true, true);
            }
            Painter.getInstance().drawSoftKeys(false, (actionPhase != -1));
        }
    }

    /**
     * Menu mode (activeSide 16) picks an option. Slot mode browses with left and right; confirm
     * starts hatching when progress is full, or stores a pet that has hatched.
     */
    private void handleIncubatorInput() {
        if (GameUtil.getInstance().isBusy()) {//控制延时
            return;
        }
        if (activeSide == 16) {
            if (GameUtil.getInstance().isUpDownPressed()) {
                cursor = GameUtil.getInstance().moveCursor(cursor, 0, footLines.length - 1);
            } else {
                if (GameUtil.isConfirmPressed()) {
                    if (GameUtil.getInstance().textEquals(footLines[cursor], "查看孵化")) {
                        activeSide = 17;
                        cursor = 0;
                        loadNpcSprite(0, 56, 1);
                        if (getEggType(cursor) == -2) {
                            backgroundId = cursor;// 无孵化蛋时
                        } else {
                            backgroundId = speciesTable[getEggSpecies(cursor)][6];
                            npcSequence = (byte) (23 + backgroundId);// 孵化时
                        }
                    } else if (GameUtil.getInstance().textEquals(footLines[cursor], "选择蛋")) {
                        mode = 2;
                        openBag(3);
                    } else if (GameUtil.getInstance().textEquals(footLines[cursor], "离开")) {
                        exitScreen();
                    }
                } else {
                    if (GameUtil.isBackPressed()) {
                        exitScreen();
                    }
                }
            }
        } else {
            if (actionPhase == -2) {
                if (GameUtil.getInstance().isLeftRightPressed()) {
                    // An empty slot uses its own index as background; an egg uses its element and
                    // plays sequence 23 plus that element.
                    cursor = GameUtil.getInstance().moveCursor(cursor, 0, 4);
                    if (getEggType(cursor) == -2) {
                        backgroundId = cursor;// 无孵化蛋时
                    } else {
                        backgroundId = speciesTable[getEggSpecies(cursor)][6];
                        npcSequence = (byte) (23 + backgroundId);// 孵化时
                    }
                    return;
                }
            }
            if (GameUtil.isConfirmPressed()) {
                if (getEggType(cursor) == -2) {
                    return;
                }
                if (actionPhase == -2 && getEggField(cursor, 1) == getEggField(cursor, 3)) {
                    // The pet-space popup only appears when both storedCount equals storageLimit and
                    // partyCount equals partyLimit; either store having room lets hatching proceed.
                    if (storedCount != storageLimit || partyCount != partyLimit) {
                        // canEvolve on the egg species returns 0 when all listed materials are
                        // held. Then the hatching sequence 28 plus the element plays, level 1
                        // stats are previewed and the materials are used.
                        if (canEvolve(getEggSpecies(cursor)) == 0) {// 材料足够
                            npcSequence = (byte) (28 + backgroundId);
                            actionPhase = 1;
                            loadSpeciesStats(getEggSpecies(cursor), 1);
                            consumeEvolveItems(getEggSpecies(cursor));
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
                    addPet(getEggSpecies(cursor), getEggLevel(cursor), -2, -1);// 把宠物存入宠物仓库
                    removeEgg(cursor);// 从宠物蛋队伍里去除新孵化出的宠物
                    loadNpcSprite(0, 56, 1);
                } else {
                    return;
                }
            } else {
                if (actionPhase == -2) {
                    if (GameUtil.isBackPressed()) {
                        exitScreen();
                    }
                }
            }
        }
    }

    // 退出
    private void exitScreen() {
        // Back to the field: sprite slot 1 is freed and the egg markers on field actors are
        // refreshed.
        screenId = -10;
        npcSprites[1] = null;
        updateEggMarkers(1);
    }

    /**
     * Fills the two stat panels with base + growth * level / 10: base 50 with growth 25 at level 1
     * gives 50 + 2 = 52.
     */
    private void loadSpeciesStats(int species, int level) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("生命：").append(speciesTable[species][0] + (speciesTable[species][7] * level / 10)).append("#n");
        stringBuffer.append("能量：").append(speciesTable[species][1] + (speciesTable[species][8] * level / 10)).append("#n");
        stringBuffer.append("进化：").append(speciesTable[species][12]);
        loadLines(stringBuffer.toString(), 176, 0);
        stringBuffer.delete(0, stringBuffer.length());
        stringBuffer.append("力量：").append(speciesTable[species][3] + (speciesTable[species][10] * level / 10)).append("#n");
        stringBuffer.append("防御：").append(speciesTable[species][4] + (speciesTable[species][11] * level / 10)).append("#n");
        stringBuffer.append("敏捷：").append(speciesTable[species][2] + (speciesTable[species][9] * level / 10));
        loadLines(stringBuffer.toString(), 176, 1);
    }

    /**
     * eggActors holds one actor species per slot, five in all, with -1 meaning no actor. Flag 0
     * resets every entry. Any other flag updates each linked actor's egg marker: params[4] is 1
     * when an egg is present, and params[7] is 17 plus the egg type.
     */
    public final void updateEggMarkers(int flag) {
        byte i;
        if (null == eggActors) {
            eggActors = new byte[5];
        }
        i = 0;
        if (flag == 0) {
            for (; i < eggActors.length; i++) {
                eggActors[i] = -1;
            }
        } else {
            for (; i < eggActors.length; i++) {
                if (eggActors[i] != -1) {
                    if (getEggType(i) != -2) {
                        field.actors[0][eggActors[i]].params[4] = 1;// 有孵化蛋
                        field.actors[0][eggActors[i]].params[7] = (byte) (17 + speciesTable[getEggSpecies(i)][6]);
                    } else {
                        field.actors[0][eggActors[i]].params[4] = 0;// 无孵化蛋
                    }
                }
            }
        }
    }

    /**
     * petBook[102] to [104] are counters kept after the species entries. Discovery is passed in
     * tenths of a percent: 51 found gives 51 * 1000 / 102 = 500.
     */
    private void drawBookList() {
        Painter.getInstance().clear();
        drawBookFrame(24, 25);
        Painter.getInstance().drawText(new StringBuffer().append("发现度 ").append(GameUtil.getInstance().formatTenths(petBook[102] * 1000 / 102)).append("%").toString(), 164, 23, 24, 3, 1);
        Painter.getInstance().drawText(elementNames[tabIndex].toString(), 28, 23, 0, 1, 2);
        Painter.getInstance().drawText(new StringBuffer().append("捕捉种类 ").append(petBook[103]).append("/").append(100).toString(), 88, 200, 33, 3, 1);
        byte i;
        // Five element tabs; the selected one uses the icon 5 higher.
        for (i = 0; i < 5; i++) {
            Painter.getInstance().drawIcon(i + (tabIndex == i ? 5 : 0), (i + 1) * 150 / 6 + 18, 12, 6, 0);
        }
        drawPageList(32, 37, 126, 24, listRows, listSize, listCursor[0]);
        Painter.getInstance().drawArrows(98, 12, 75, true, true);
        Painter.getInstance().drawSoftKeys((petBook[getCurrentPetId()] != 0), true);
    }

    private static void drawBookFrame(int sideWidth, int band) {
        Painter.getInstance().fillRect(0, 0, band, sideWidth, 208 - (band << 1));
        graphics.fillRect(0, 0, 176, band);
        graphics.fillRect(0, 208 - band, 176, band);
        graphics.fillRect(0, band - 2, 176, band);
        Painter.getInstance().fillRect(15400191, 2, band, sideWidth - 4, 208 - (band << 1));
        graphics.fillRect(0, 2, 176, band - 4);
        graphics.fillRect(0, (208 - band) + 2, 176, band - 4);
        graphics.fillRect(sideWidth, band, 176, band - 4);
        Painter.getInstance().fillArc(5422575, -25, 85, 50, 70, 270, 180);
        Painter.getInstance().drawIcon(31, 2, 120, 36, 0);
        Painter.getInstance().drawIcon(31, 2, 120, 0, 6);
        Painter.getInstance().drawIcon(68, 0, 0, 0, 0);
        Painter.getInstance().drawIcon(68, 0, 208, 36, 6);
    }

    /**
     * Draws the book as a wheel: the highlight stays on row state[0] while state[1], the entry at
     * the top, rotates, and indices past listSize wrap to 0 so the list is circular. Rows beside
     * the highlight are indented 15, the highlight 23, other rows 0.
     */
    private void drawPageList(int x, int y, int width, int rowHeight, int rows, int entryCount, byte[] state) {
        int top = y - 50;
        Painter.getInstance().drawBox(x + 19 + 2, (top + (slideY / 8) + (state[0] * rowHeight) - 2), (width - 13 - 2), rowHeight + 2, 4);
        // The clip keeps rows inside the list box during the vertical slide.
        graphics.setClip(0, y + rowHeight - 12, 176, ((rows - 2) * rowHeight) - 10);
        byte row = 0;
        byte idx = state[1];
        byte offset, color;
        while (row < rows) {
            if (idx >= listSize) {
                idx = 0;
            }
            if (row == state[0] - 1) {
                offset = 15;
            } else if (row == state[0]) {
                offset = 23;
            } else if (row == state[0] + 1) {
                offset = 15;
            } else {
                offset = 0;
            }
            if (slideX < 6) {
                if (subMode == 0 && row > state[0] - 3 && row < state[0] + 2) {
                    // While slideX is below 6, offsets come from layoutTable. Direction 0 uses rows
                    // 0 to 3 for rows state[0]-2 to state[0]+1. Direction 1 uses rows 4 to 7 for
                    // rows state[0]-1 to state[0]+2.
                    offset = layoutTable[row - state[0] + 2][slideX];
                } else if (subMode == 1 && row > state[0] - 2 && row < state[0] + 3) {
                    offset = layoutTable[row - state[0] + 5][slideX];
                }
            }
            // Icon 25 marks a caught pet (petBook value 2); unseen pets (0) show the placeholder
            // name in colour -1.
            Painter.getInstance().drawIcon((petBook[pageEntries[tabIndex][idx]] == 2 ? 25 : 48), (x + offset - 12), (top - slideY) + (row) * rowHeight + 4, 24, 0);
            color = (byte) ((state[0] == row && slideY == 0) ? 0 : (petBook[pageEntries[tabIndex][idx]] != 0 ? 3 : -1));// 黑色，橙色
            // Numbers continue across tabs through pageOffset and are padded to two digits: entry
            // 4 of the second tab after a 20-entry tab reads 25.
            Painter.getInstance().drawText(new StringBuffer().append(pageOffset + idx + 1 < 10 ? "0" : "").append(pageOffset + idx + 1).append(" ").append(petBook[pageEntries[tabIndex][idx]] != 0 ? getPetName(pageEntries[tabIndex][idx]) : "未知宠物").toString(), x + offset, (top - slideY) + (row) * rowHeight, 0, color, 0);
            Painter.getInstance().drawText(getSourceName(locationIds[pageEntries[tabIndex][idx]][0]), (x + offset + 104), (top - slideY) + (row) * rowHeight, 24, color, 0);
            row++;
            idx++;
        }
        Painter.getInstance().drawText(new StringBuffer().append(pageOffset + getCurrentEntry() + 1 < 10 ? "0" : "").append(pageOffset + getCurrentEntry() + 1).toString(), 1, (top + (state[0] * rowHeight) + 1), 0, 0, 2);
        // slideY is the slide offset; it closes in steps of 4 from the ±17 set on a vertical
        // key.
        slideY = GameUtil.getInstance().moveToward(slideY, 0, 4, false);
        slideX = GameUtil.getInstance().moveToward(slideX, 6, 1, false);
        Painter.getInstance().drawScrollBar((x + width + 5), (y + 13 + 10), ((rows - 2) * 16) - 4, state[1], entryCount, false);
        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * Negative codes name how a pet is obtained; any other value counts as capture.
     */
    private static String getSourceName(int typeId) {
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
        return "捕获";
    }

    private byte getCurrentEntry() {
        // Wraps only once, so listCursor[0][0] plus listCursor[0][1] must stay below twice listSize.
        // For example, row 5, top 18 and 20 entries gives 23, then 3.
        byte entry = (byte) (listCursor[0][0] + listCursor[0][1]);
        if (entry >= listSize) {
            entry -= listSize;
        }
        return entry;
    }

    private byte getCurrentPetId() {
        return pageEntries[tabIndex][getCurrentEntry()];
    }

    private void handleBookInput() {
        if (GameUtil.getInstance().isBusy()) {//控制延时
            return;
        }
        // Confirm opens an entry only when the pet has been seen.
        if (GameUtil.isConfirmPressed()) {
            if (petBook[getCurrentPetId()] != 0) {
                openBookEntry(getCurrentPetId());
            }
        } else {
            if (GameUtil.isBackPressed()) {
                pageEntries = null;
                setAction(0);
                openGameMenu(3);// 开始游戏
            } else {
                if (GameUtil.isLeftRightPressed()) {
                    // Changing tab recomputes pageOffset and sets the top so that row plus top
                    // equals listSize, which getCurrentEntry wraps to 0, so the first entry is
                    // highlighted. With row 5 and 20 entries the top is 15.
                    tabIndex = GameUtil.getInstance().moveCursor(tabIndex, 0, 4);
                    pageOffset = 0;
                    if (tabIndex > 0) {
                        for (byte i = 0; i < tabIndex; i++) {
                            pageOffset += pageEntries[i].length;
                        }
                    }
                    listSize = (byte) pageEntries[tabIndex].length;
                    listCursor[0][1] = (byte) (listSize - listCursor[0][0]);
                } else {
                    if (GameUtil.isUpDownPressed()) {
                        // Vertical keys rotate the top entry and start the slide: slideY of 17
                        // either way is closed by drawPageList, slideX restarts the indent
                        // animation and subMode records the direction.
                        listCursor[0][1] = GameUtil.getInstance().moveCursor(listCursor[0][1], 0, listSize - 1);
                        slideY = (short) (GameUtil.getInstance().isUpPressed() ? 17 : -17);
                        slideX = 0;
                        subMode = (byte) (GameUtil.getInstance().isUpPressed() ? 1 : 0);
                    }
                }
            }
        }
    }

    /**
     * Opens the book; the entry table is read once and kept. reset starts on the first tab with
     * the first entry highlighted, by the same wrap as a tab change.
     */
    private void loadBook(boolean reset) {
        screenId = 68;
        if (null == pageEntries) {
            byte[] buffer = GameUtil.getInstance().loadResource("data/book.d", -1);
            GameUtil.readOffset = 0;
            pageEntries = GameUtil.getInstance().readByteTable(buffer);
        }
        if (reset) {
            byte i = 0;
            pageOffset = 0;
            tabIndex = i;
            subMode = i;
            slideX = 6;
            slideY = 0;
            listSize = (byte) pageEntries[tabIndex].length;
            listCursor[0][0] = 5;
            listCursor[0][1] = (byte) (listSize - listCursor[0][0]);
        }
        listRows = 8;
    }

    private void openBookEntry(int index) {
        screenId = 67;
        loadNpcSprite(2, speciesSprites[index][0], 1);// 加载宠物簿npc
    }

    /**
     * Entry page for one species. The pet animation loops except while npcSequence is 1, which
     * plays the one-shot sequence and then resets to 0.
     */
    private void drawBookEntry(int index) {
        Painter.getInstance().clear();
        Painter.getInstance().drawWindow(1, 2, 174, 206, 0);
        Painter.getInstance().drawBox(16, 6, 136, 17, 4);
        Painter.getInstance().drawBox(12, 35, 90, 70, 1);
        Painter.getInstance().drawBox(37, 109, 129, 78, 1);
        Painter.getInstance().drawBox(12, 109, 17, 78, 3);
        Painter.getInstance().drawSoftKeys(false, true);
        Painter.getInstance().drawIcon(tabIndex + 5, 14, 37, 0, 0);
        Painter.getInstance().drawText(new StringBuffer().append(getPetName(index)).
                append("（").append(petBook[index] == 2 ? "已捕获" : "未捕获").append("）").toString(),
                88, 6, 17, 0, 0);
        if (playNpcFrame(1, 1, npcSequence + (speciesSprites[index][1] * 3), 57, 95, npcSequence != 1, 0)) {
            npcSequence = 0;
        }
        Painter.getInstance().drawText("发现地点", 107, 30, 0, 1, 1);
        if (locationIds[index][0] > -1) {
            for (byte loc = 0; loc < locationIds[index].length; loc++) {
                Painter.getInstance().drawText(locationNames[locationIds[index][loc]].toString(), 107, 35 + (13 * (loc + 1)) - 5, 0, 1, 0);
            }
        } else {
            Painter.getInstance().drawText("未知", 107, 48, 0, 1, 0);
        }
        Painter.getInstance().drawText("进", 20, 125, 17, 3, 1);
        Painter.getInstance().drawText("化", 20, 150, 17, 3, 1);
        Painter.getInstance().drawListBackground(3, 37, 115, 129, 3, 21, 0, -1, 4, 2);
        // Up to three materials, from the recipe pairs at indexes 2, 4 and 6; missing pairs leave
        // the line blank.
        for (byte slot = 2, line = 0; slot < 7; slot += 2) {
            Painter.getInstance().drawText(new StringBuffer().append("材料：").append(evolveRecipes[index].length == 0 ? "" : (slot < evolveRecipes[index].length ? new StringBuffer().append(getItemName(evolveRecipes[index][slot])).append(" x").append(evolveRecipes[index][slot + 1]).toString() : "")).toString(), 43, 117 + line * 21, 0, 3, 0);
            line++;
        }
        drawMarquee(getPetDesc(index), 189, 23, 0, 1, 2);//属性显示
        // Every 51 frames, npcSequence is set to 1 to replay the pet animation.
        if (++idleCounter > 50) {
            idleCounter = 0;
            npcSequence = 1;
        }
    }

    private void drawPetList(Pet[] pets) {
        Painter.getInstance().clear();
        Painter.getInstance().drawWindow(1, 2, 174, 206, 0);
        Painter.getInstance().drawBox(6, 11, 90, 70, 1);
        if (listSize != 0) {
            drawStatBar(pets[listCursor[0][0]], 36, 5, 46, 2, 2, pets[listCursor[0][0]].stats[4]);
            Painter.getInstance().drawSmallText(new StringBuffer().append(pets[listCursor[0][0]].info[2]).append("级").toString(), 8, 15, 0, 0);// 等级
            Painter.getInstance().drawIcon(pets[listCursor[0][0]].info[3] + 5, 15, 16, 17, 0);// 类型
            // The pet sprite replays its one-shot sequence when npcSequence is 1.
            if (playNpcFrame(1, 1, npcSequence + (speciesSprites[pets[listCursor[0][0]].info[0]][1] * 3), 53, 75, npcSequence != 1, 0)) {
                npcSequence = 0;
            }
        }
        Painter.getInstance().drawBox(6, 97, 164, 106, 1);
        Painter.getInstance().drawFrame(14, 100, 148, 17, 3);// 画背景1
        Painter.getInstance().drawFrame(14, 181, 148, 17, 3);// 画背景2
        if (listSize != 0) {
            drawMarquee(getPetDesc(pets[listCursor[0][0]].info[0]), 181, 14, 0, 1, 2);
            drawLoyaltyGauge(pets[listCursor[0][0]], 8, 83);
            Painter.getInstance().drawText(elementNames[pets[listCursor[0][0]].info[3]].toString(), 31, 99, 0, 0, 1);
            if (pets[listCursor[0][0]].info[5] == 0) {
                Painter.getInstance().drawText("不可进化", 86, 99, 0, 0, 1);
            } else {
                Painter.getInstance().drawText(new StringBuffer().append("可进化").append(pets[listCursor[0][0]].info[5]).append("次").toString(), 86, 99, 0, 0, 1);
            }
        }
        drawStatusPanel(pets, (short) 6, (short) 97);
        if (listSize != 0) {
            drawEntryList(pets, 139, 13, listRows, listSize, listCursor[0]);
        }
        Painter.getInstance().drawScrollBar(159, 12, 76, listCursor[0][0], listSize, true);
        // Capacity shown is storageLimit when activeSide is 6, otherwise partyLimit.
        Painter.getInstance().drawSmallText(new StringBuffer().append(listSize).append("/").append(activeSide == 6 ? storageLimit : partyLimit).toString(), 136, 12, 0, 0);
        if (cursor != -1) {
            drawOptionList(footLines, 75, 30, 39, 2, 0, cursor);
            if (confirmMode == 1) {
                drawTextBox(caption, 91, 0);
            }
        }
        Painter.getInstance().drawSoftKeys(listSize != 0, true);
    }

   /**
    * Labels come from topLines and midLines and the values from lowLines, filled by openPetList
    * and showPetStats; the bars show HP and energy of the selected pet.
    */
   private void drawStatusPanel(Pet[] pets, short x, short y) {
      Painter.drawLines(this.topLines, x + 10, y + 23, 0, 3, 16, 3, 0);
      Painter.drawLines(this.midLines, x + 26 + 85, y + 23, 0, 3, 16, 3, 0);

      if (this.listSize != 0) {
         Painter.drawLines(this.lowLines, x + 70 + 65, y + 23, 0, 3, 16, -1, 0);

         // 选中宠物的数值条与档位
         this.drawStatBar(pets[this.listCursor[0][0]], x + 14 + 26, y + 33, 48, 0, 0, pets[this.listCursor[0][0]].stats[0]);
         this.drawStatBar(pets[this.listCursor[0][0]], x + 14 + 26, y + 33 + 13 + 3, 48, 1, 0, pets[this.listCursor[0][0]].stats[1]);
         this.drawRating(pets[this.listCursor[0][0]].info[4], x + 12 + 26, y + 42 + 16, 0);
      }

   }

   /**
    * Names of the visible pets, 17 pixels apart, with a frame on the selected row.
    */
   private void drawEntryList(Pet[] pets, int x, int y, int count, int limit, byte[] range) {
      byte idx = range[1];
      if (this.activeSide != 6) {
         Painter.getInstance().drawIcon(34, x - 26 - 5, y + 2, 24, 0);
      }

      while (idx < range[1] + count && idx < limit) {
         // 选中项加框
         if (range[0] == idx) {
            Painter.drawFrame(x - 26 - 5, y + (idx - range[1]) * 17, 52, 14, 1);
         }

         Painter.drawText(this.getPetName(pets[idx].info[0]), x - 26 + 26 - 4, y - 2 + (idx - range[1]) * 17, 17, range[0] == idx ? 0 : 1, 1);
         ++idx;
      }

   }

   private void drawSkillList(int x, int y, int width, int rowH, int count, byte[] range) {
      byte idx = range[1];
      Painter.getInstance().drawListBackground(count, x, y, width, 3, rowH, 0, range[0] - range[1], 4, 2);

      // skillList holds up to eight skill ids in 0 to 7, with the count in skillList[8]; rows are drawn
      // from the first visible index range[1].
      while (idx < range[1] + count && idx < this.skillList[8]) {
         Painter.getInstance().drawIcon(this.skillList[idx] > 25 ? 50 : 51, x + 6, y + 8 - 2 + (idx - range[1]) * rowH - 4, 0, 0);
         Painter.drawText(this.getSkillName(this.skillList[idx]), x + 21, y + 1 - 2 + (idx - range[1]) * rowH, 0, range[0] == idx ? 0 : 3, 0);
         // 主动技能显示能量消耗，其余显示为被动
         // Ids above 30 are passive and have no row in skillTable, so skillTable is read only
         // for ids 30 and below.
         Painter.drawText(this.skillList[idx] <= 30 ? new StringBuffer().append(this.skillTable[this.skillList[idx]][1]).append("能量").toString() : "被动", x + width - 8, y + 1 - 2 + (idx - range[1]) * rowH, 24, range[0] == idx ? 0 : 3, 0);
         ++idx;
      }

   }

   /**
    * A pet has up to two talents in info[16] and info[17]; the second row appears only when
    * info[17] is at least 1.
    */
   private void drawTalentList(Pet pet, int x, int y, int width, int rowH, int count, byte[] range) {
      byte idx = 0;
      Painter.getInstance().drawListBackground(count, x, y, width, 3, rowH, 0, range[0] - range[1], 4, 2);

      while (idx < 2) {
         // 第二项仅在存在时显示
         if (idx <= 0 || pet.info[16 + idx] >= 1) {
            Painter.getInstance().drawIcon(49, x + 6, y + 8 + (idx - this.listCursor[0][1]) * rowH - 2, 0, 0);
            Painter.drawText(getTalentName(pet.info[16 + idx]), x + 21, y + 1 + (idx - this.listCursor[0][1]) * rowH, 0, range[0] == idx ? 0 : 3, 0);
         }

         ++idx;
      }

   }

   /**
    * Background image by index, then the window, list box and bottom text frame used by the detail
    * pages.
    */
   private void drawPanelFrame(int imageIndex, int x, int y, int extraY, int width) {
      Painter.drawImage(this.battleBackgrounds[imageIndex], 0, 0, 0);
      Painter.drawWindow(x, y, 176 - (x << 1), 208 - y, 0);
      Painter.drawBox(x + 5, y + 13 + 7 + extraY, width, 208 - y - 36 - extraY, 1);
      Painter.drawFrame(x + 7, 173, width - 4, 17, 3);
   }

   /**
    * cursor 0 shows skills and 1 talents. slideX and slideY, set to 77 and -5 by openPetDetail,
    * fall by 3 a frame so the pet slides in. In learning mode (activeSide 13) the tab arrows are
    * hidden and confirm is offered.
    */
   private void drawSkillPage(Pet pet) {
      Painter.getInstance().clear();
      this.drawPanelFrame(this.backgroundId, 1, 77, 0, 152);
      Painter.drawBox(88 + (this.cursor == 0 ? -62 : 9), 80, 52, 15, 4);
      Painter.drawText("普通技能", 76, 77, 24, this.cursor == 0 ? 0 : 1, 0);
      Painter.drawText("天赋技能", 99, 77, 0, this.cursor == 0 ? 1 : 0, 0);
      if (this.playNpcFrame(1, 1, this.speciesSprites[pet.info[0]][1] * 3 + this.npcSequence, 130 - this.slideX, 70 - this.slideY, this.npcSequence != 1, 0)) {
         this.npcSequence = 0;
      }

      this.slideX = GameUtil.countDown(this.slideX, 3, false);
      this.slideY = GameUtil.countDown(this.slideY, 3, false);
      if (this.cursor == 0) {
         this.drawSkillList(8, 102, 147, 19, 3, this.listCursor[0]);
         if (this.skillList[this.listCursor[0][0]] != -1) {
            this.drawScrollingLine(this.skillDescs[this.skillList[this.listCursor[0][0]]].toString(), 11, 173, 17, 0, 1, 2);
         }
      } else {
         this.drawTalentList(pet, 8, 102, 147, 19, 3, this.listCursor[0]);
         if (pet.info[16 + this.listCursor[0][0]] > 0) {
            this.drawScrollingLine(this.talentDescs[pet.info[16 + this.listCursor[0][0]]].toString(), 11, 173, 17, 0, 1, 2);
         }
      }

      Painter.getInstance().drawScrollBar(161, 103, 77, this.listCursor[0][0], this.cursor == 0 ? this.skillList[8] : (pet.info[17] > 0 ? 2 : 1), true);
      if (this.activeSide != 13) {
         Painter.getInstance().drawArrows(88, 89, 78, true, true);
      }

      Painter.getInstance().drawSoftKeys(this.activeSide == 13, true);
   }

   /**
    * Keys on the skill page. In learning mode confirm replaces the selected skill with
    * learnSkillId; only ids above 25 may be replaced, and whether the selected id matches info[14]
    * decides which of info[14] and info[15] changes.
    */
   private void handleSkillSwap() {
      if (GameUtil.isConfirmPressed() && this.activeSide == 13) {
         if (this.skillList[this.listCursor[0][0]] <= 25) {
            showPopup("该技能不能替换！", 0);
            return;
         }

         if (this.skillList[this.listCursor[0][0]] == this.partyPets[this.selectedIndex].info[14]) {
            this.partyPets[this.selectedIndex].info[14] = this.learnSkillId;
         } else {
            this.partyPets[this.selectedIndex].info[15] = this.learnSkillId;
         }

         this.finishLearnSkill(this.partyPets[this.selectedIndex]);
      } else {
         if (!GameUtil.isBackPressed()) {
            if (GameUtil.isLeftRightPressed() && this.activeSide != 13) {
               this.cursor = (byte)(this.cursor ^ 1);
               this.listCursor[0][1] = this.listCursor[0][0] = 0;
               return;
            }

            if (!GameUtil.isUpDownPressed()) {
               return;
            }

            this.scrollX = 88;
            if (this.cursor != 0) {
               if (this.activeSide == 6) {
                  // The talent list has a second row only when info[17] is set, so the selection
                  // flips only then.
                  if (this.storedPets[this.selectedIndex].info[17] > 0) {
                     this.listCursor[0][0] = (byte)(this.listCursor[0][0] ^ 1);
                  }
               } else if (this.partyPets[this.selectedIndex].info[17] > 0) {
                  this.listCursor[0][0] = (byte)(this.listCursor[0][0] ^ 1);
               }

               return;
            }

            GameUtil.getInstance().scrollBy(this.listCursor[0], 0, this.skillList[8], 3);
         } else {
            // Back restores the list position saved by openPetDetail.
            this.listCursor[0][1] = this.activeTab;
            this.listCursor[0][0] = this.selectedIndex;
            this.subView = 0;
            this.cursor = -1;
         }

      }
   }

   /**
    * 绘制升级结果或进化确认界面
    * @param phase 0：显示升级结果；1：显示进化确认
    * @param slot 宠物所在格
    * @param direct 为 true 时直接用 slot 查询习得技能表
    */
   public final void drawEvolveResult(int phase, int slot, boolean direct) {
      Painter.getInstance().clear();
      drawPanelFrame(this.backgroundId, 1, 77, 5, 159);

      // Evolution animation: actionPhase 1 plays battle sheet 5 sequence 6 once, then the species
      // is loaded and revealed over 12 frames, and at 14 actionPhase becomes -1 with a popup.
      // evolveInto has already changed info[0], so the new name and sprite are shown.
      if(phase == 1 && this.actionPhase > 0) {
         if(this.actionPhase == 1 && playAnimation(5, 5, 6, 130, 70, 0)) {
            this.loadNpcSprite(2, this.speciesSprites[this.partyPets[slot].info[0]][0], 1);
            this.actionPhase = 2;
         } else if(this.actionPhase > 1 && this.actionPhase < 14) {
            // 播放进化画面
            this.drawClippedBars(this.speciesSprites[this.partyPets[slot].info[0]][1], 1, 130, 70, 80, 77, 15, this.actionPhase - 2, 0);
            if(++this.actionPhase == 14) {
               // 第十四帧后进化结束
               this.actionPhase = -1;
               this.showPopup("进化成  " + this.getPetName(this.partyPets[slot].info[0]), 0);
            }
         }
      } else {
         playNpcFrame(1, 1, this.speciesSprites[this.partyPets[slot].info[0]][1] * 3, 130 - this.slideX, 70 - this.slideY, true, 0);
      }

      if(phase == 1 && this.cursor == 1) {
         // 列出进化所需的材料
         drawEvolveRequirements(this.partyPets[slot].info[0], 26, 112, 16);
      } else {
         Painter.drawLines(this.midLines, 26, 112, 0, 3, 18, 3, 0);
         Painter.drawLines(this.topLines, 86, 112, 0, 3, 18, 3, 0);
      }

      if (phase == 0) {
         this.slideX = this.slideY = 0;
         // 显示升级后的等级
         Painter.drawText(this.getPetName(this.partyPets[slot].info[0]) + "升到了" + this.partyPets[slot].info[2] + "级", 168, 81, 24, 1, 0);
         // The level-up overlay slides in as fadeTimer falls from 52.
         Painter.drawImage(this.overlayImages[1], 1 - this.fadeTimer, 73, 36);

         // 显示得到的技能
         if(this.levelUpSkills[direct ? slot : this.partyPets[slot].info[1]][1] != -1) {
            Painter.drawText("习得了技能：" + this.getSkillName(this.levelUpSkills[direct ? slot : this.partyPets[slot].info[1]][1]), 88, 172, 17, 9, 0);
         }
      } else if(phase == 1) {
         Painter.drawBox(88 + (this.cursor == 0 ? -62 : 9), 83, 52, 15, 4);
         Painter.drawText("基本属性", 53, 82, 17, this.cursor == 0 ? 0 : 1, 0);
         Painter.drawText("进化素材", 123, 82, 17, this.cursor == 0 ? 1 : 0, 0);
         Painter.getInstance().drawArrows(88, 92, 78, true, true);

         this.slideX = GameUtil.countDown(this.slideX, 3, false);
         this.slideY = GameUtil.countDown(this.slideY, 3, false);

         Painter.drawText("确定进化该宠物？", 88, 173, 17, 0, 1);
      }
      Painter.getInstance().drawSoftKeys(true, true);
   }

   /**
    * Confirm while idle checks materials with canEvolve and level with checkEvolveRequirement. On
    * success it starts the animation, loads the effect sheet and consumes the materials, plus item
    * 34 for the alternative target.
    */
   private void handleEvolveInput() {
      if(GameUtil.isConfirmPressed() && this.actionPhase == 0) {
         byte id = this.partyPets[this.selectedIndex].info[4];
         byte lvId = this.partyPets[this.selectedIndex].info[2];
         byte species = this.partyPets[this.selectedIndex].info[0];
         byte result = canEvolve(species);
         // 等级不足时以等级要求的结果为准
         if (checkEvolveRequirement(id, lvId) != -1) {
            result = checkEvolveRequirement(id, lvId);
         }
         // Result 0 evolves into recipe slot 1 at level 1; a positive result evolves into recipe
         // slot 0, passing info[5] on.
         if(result == 0) {
            this.partyPets[this.selectedIndex].evolveInto(this, evolveRecipes[species][1], 1);
         } else if(result > 0) {
            this.partyPets[this.selectedIndex].evolveInto(this, evolveRecipes[species][0], this.partyPets[this.selectedIndex].info[5]);
         } else if(result == -1) {
            showPopup("材料不足，不能进化！", 0);
            this.cursor = 1;
         } else if(result == -2) {
            showPopup("等级没有达到15级，不能进化！", 0);
         } else if(result == -3) {
            showPopup("等级没有达到25级，不能进化！", 0);
         } else {
            showPopup("等级没有达到30级，不能进化！", 0);
         }

         if(result > -1) {
            this.actionPhase = 1;
            // resetSlot(6) is clamped to row 5, the row and sheet that playAnimation(5, 5, 6, …)
            // reads in drawEvolveResult.
            this.resetSlot(6);
            this.showPetStats(this.partyPets[this.selectedIndex]);
            this.cursor = 0;

            // 扣除进化材料
            consumeEvolveItems(species);
            if(result > 0) {
               removeItemCount(34, 1);
            }
         }
      } else {
         if(GameUtil.isBackPressed()) {
            this.closePetDetail();
            this.showPetStats(this.partyPets[this.selectedIndex]);
         } else {
            if(GameUtil.isLeftRightPressed()) {
               if(this.actionPhase > 0) {
                  return;
               }

               // 列表在材料与属性之间切换
               this.cursor = (byte)(this.cursor ^ 1);
            }
         }
      }

   }

   // 扣除进化配方中列出的各项材料
   private void consumeEvolveItems(byte species) {
      // Removes each item and count pair from index 2 on. The loop body runs at least once, so a
      // recipe needs one pair; length 6 covers indexes 2 and 4.
      byte index = 2;
      while (true) {
         removeItemCount(this.evolveRecipes[species][index], this.evolveRecipes[species][index + 1]);
         if ((index += 2) >= (this.evolveRecipes[species].length) - 1) {
            break;
         }
      }
   }

   /**
    * Returns -2, -3 or -4 when a type 1, 2 or 3 pet is below level 15, 25 or 30, and -1 when level
    * does not block; for example, grade 2 at level 20 gives -3.
    */
   private static byte checkEvolveRequirement(byte grade, byte level) {
      // 检查等级是否符合要求
      return (byte) (grade == 1 && level < 15 ? -2 : (grade == 2 && level < 25 ? -3 : (grade == 3 && level < 30 ? -4 : -1)));
   }

   /**
    * Returns to the list at the saved position and reloads the two label panels.
    */
   private void closePetDetail() {
      this.listCursor[0][1] = this.activeTab;
      this.listCursor[0][0] = this.selectedIndex;
      this.subView = 0;
      this.cursor = -1;
      this.loadLines("生命#n能量#n档次", 176, 0);
      this.loadLines("力量#n防御#n敏捷", 176, 1);
   }

   /**
    * Each material shows held over needed; item 34 is listed only for recipes with an alternative
    * target and only while it is held.
    */
   private void drawEvolveRequirements(int species, int x, int y, int rowH) {
      byte idx = 2;
      byte row = 0;
      do {
         Painter.drawText(this.getItemName(this.evolveRecipes[species][idx]) + "（" + this.findItemSlot(-2, this.evolveRecipes[species][idx], true) + "/" + this.evolveRecipes[species][idx + 1] + "）", x, y + row * rowH, 0, 3, 0);
         idx += 2;
         ++row;
      } while (idx < (this.evolveRecipes[species].length) - 1);
      // 额外材料（物品34）仅在持有时显示
      byte extra;
      if(this.evolveRecipes[species][0] > 0 && (extra = this.findItemSlot(-2, 34, true)) > 0) {
         Painter.drawText(this.getItemName(34) + "（" + extra + "/" + 1 + "）", x, y+row*rowH, 0, -1, 0);
      }
   }

   /**
    * Returns -1 when any material is short. Otherwise it returns the alternative target from [0]
    * when that is positive and item 34 is held, else 0: with [0] at 12 and item 34 held it returns
    * 12.
    */
   private byte canEvolve(int species) {
      byte req = 2;
      byte result = this.evolveRecipes[species][0];
      do {
         if (this.findItemSlot(-2, this.evolveRecipes[species][req], true) < this.evolveRecipes[species][req + 1]) {
            return -1;
         }
      } while ((req += 2) < this.evolveRecipes[species].length - 1);
      // 还有一个类型的额外材料
      if(result > 0) {
         if(this.findItemSlot(-2, 34, true) < 1) result = 0;
      }
      return result;
   }

   /**
    * Confirm builds the option list for the selected pet from the context; the other branches
    * handle back and scrolling. While cursor is not -1 the option list takes the keys.
    */
   private void handlePetListInput(Pet[] pets) {
      if(this.cursor == -1) {
         if (GameUtil.isConfirmPressed() && this.listSize != 0) {
            if (this.mode == 1) {
               if (this.activeSide == 15) {
                  useItemByType();
                  return;
               }
               if(this.activeSide == 13) {
                  // 技能学习命令
                  tryLearnSkill(pets[this.listCursor[0][0]]);
                  return;
               }
               StringBuffer buffer = new StringBuffer("天赋#n技能");
               // At the deposit desk (activeSide 4) the options add evolve when allowed, and
               // deposit and sell only while more than one pet is listed.
               if(activeSide == 4) {
                  if(pets[this.listCursor[0][0]].info[5] > 0) {
                     // 是否可以进化
                     buffer.append("#n进化");
                  }
                  if(listSize > 1) {
                     buffer.append("#n存放#n卖宠");
                  }
               } else if(activeSide == 6) {
                  // In storage, withdraw is hidden while the field's buyer list is open.
                  if(!field.buyerListOpen) {
                     buffer.append("#n取出#n卖宠");
                  } else {
                     buffer.append("#n卖宠");
                  }
               } else {
                  if(this.listCursor[0][0] != 0) {
                     buffer.append("#n参战");
                  }
                  if(pets[this.listCursor[0][0]].info[5] > 0) {
                     // 是否可以进化
                     buffer.append("#n进化");
                  }
                  if(listSize > 1) {
                     buffer.append("#n放生");
                  }
               }
               this.loadLines(buffer.toString(), 176, 3);
               this.cursor = 0;
            } else if (this.mode < 0) {
               if(this.activeSide == 15) {
                  useItemByType();
                  return;
               }
               // 非第一项时才提供参战选项
               if(this.listCursor[0][0] != 0)
                  this.loadLines("参战#n技能", 176, 3);
               else this.loadLines("技能", 176, 3);
               this.cursor = 0;
            }
         } else {
            if(GameUtil.isBackPressed()) {
               if(this.activeSide == 13) {
                  this.openBag(2);
               } else if(this.mode == 1) {
                  if(this.activeSide == 15) {
                     this.openBag(0);
                     this.activeSide = 3;
                     return;
                  }
                  if(this.activeSide == 6 || this.activeSide == 4) {
                     if(!field.buyerListOpen) {
                        this.setAction(0);
                        this.showStoreMenu(this.activeSide == 6 ? 1 : 0);
                     } else {
                        this.field.hide();
                     }
                  } else {
                     this.setAction(0);
                     this.openGameMenu(1);
                  }
               } else if(this.mode == -2) {
                  // Back is refused while the first pet has no stats[0] left; either way mode
                  // goes to -1.
                  if(pets[0].stats[0] > 0) {
                     if(this.listCursor[0][0] != 0) {
                        this.loadNpcSprite(2, this.speciesSprites[pets[0].info[0]][0], 1);
                     }
                     this.initActionNames();
                  } else {
                     this.showPopup("当前宠物不能参战", 0);
                  }
                  this.mode = -1;
               } else if(this.mode == -1) {
                  if(this.activeSide == 15) {
                     this.openBag(0);
                     return;
                  }
                  this.showPopup("当前宠物不能参战", 0);
               }
            } else {
               if(GameUtil.isUpDownPressed() && this.listSize != 0) {
                  // 切换选择对象
                  GameUtil.getInstance().scrollBy(this.listCursor[0], 0, this.listSize, this.listRows);
                  this.loadNpcSprite(2, this.speciesSprites[pets[this.listCursor[0][0]].info[0]][0], 1);
                  this.showPetStats(pets[this.listCursor[0][0]]);
                  this.textScrollX = 88;
               }
            }
         }
      } else {
         this.handlePetMenu();
      }

   }

   /**
    * 尝试学习技能
    *
    */
   private void tryLearnSkill(Pet pet) {
      // Ids from 26 upward need a trainer level, read from skillTiers at learnSkillId - 26. For
      // example, learnSkillId 27 reads skillTiers[1] and compares it with playerData[3].
      if (this.learnSkillId + 9 >= 35 && skillTiers[learnSkillId + 9 - 35] > this.playerData[3]) {
         showPopup("需要训练师" + skillTiers[learnSkillId + 9 - 35] + "级才能学习！", 0);
      } else if (pet.hasSkill(this.learnSkillId)) {
         showPopup(this.getPetName(pet.info[0]) + "已拥有该技能", 0);
      } else {
         // info[14] and info[15] are the two skill slots, with -1 meaning empty. Slot 14 is filled
         // first, and the swap screen opens only when both are taken.
         if (pet.info[14] == -1 || pet.info[15] == -1) {
            if (pet.info[14] == -1) {
               pet.info[14] = this.learnSkillId;
            } else {
               pet.info[15] = this.learnSkillId;
            }
            finishLearnSkill(pet);
         } else {
            loadSortedSkills(pet);
            this.backgroundId = pet.info[3];
            openPetDetail(1, 0);
            showPopup("请选择要替换的技能！", -1);
         }
      }
   }

   /**
    * 完成学习技能，交出道具
    */
   private void finishLearnSkill(Pet pet) {
      showPopup(this.getPetName(pet.info[0]) + "习得了技能：" + this.getSkillName(this.learnSkillId), 0);
      // openBag restores tab 2's saved row before the scroll is removed, so setupList re-clamps it
      // afterwards.
      this.openBag(2);
      // The consumed item id is learnSkillId + 9; for example, skill 26 uses item 35, matching the
      // skillTiers offset above.
      this.removeItemCount(this.learnSkillId + 35 - 25 - 1, 1);
      GameUtil.setupList(this.listCursor[0], this.bagCounts[this.activeTab], this.listRows);
   }

   private void updatePetPrice(Pet pet) {
      // Example: info[2]=10 and info[4]=3 give 100 + 10*15 = 250.
      this.unitPrice = 100 + (pet.info[2] * (pet.info[4] * 5));
   }

   private void depositPet() {
      // Moves the selected party pet to storage, refusing when storage is full or no other living
      // pet would stay.
      if(storedCount >= storageLimit) {
         showPopup("宠物空间已满", 0);
         return;
      }

      // 身上必须保留一只能参战的宠物
      if(!this.hasOtherAlive(listCursor[0][0])) {
         showPopup("身上必须携带一只能参战的宠物！", 0);
         return;
      }

      storedPets[storedCount] = this.partyPets[this.listCursor[0][0]];
      storedCount++;

      removePartyPet();
   }

    // Removes the selected pet from the party and closes the gap.
    private void removePartyPet()
    {
        // evolveNoticePending moves with its pet; freed entries are reset to true.
        for (byte index = this.listCursor[0][0]; index < this.partyCount - 1; ++index)
        {
            this.partyPets[index] = this.partyPets[index + 1];
            this.evolveNoticePending[index] = this.evolveNoticePending[index + 1];
        }

        for (byte index = this.partyCount; index < this.partyPets.length; ++index)
        {
            this.evolveNoticePending[index] = true;
        }

        --this.partyCount;

        // If the last pet was removed, the selection steps back onto the new last one.
        if (this.listCursor[0][0] == this.partyCount)
        {
            --this.listCursor[0][0];
        }

        this.loadNpcSprite(2, this.speciesSprites[this.partyPets[this.listCursor[0][0]].info[0]][0], 1);
        this.showPetStats(this.partyPets[this.listCursor[0][0]]);
        this.textScrollX = 88;
        this.listSize = this.partyCount;
        this.cursor = -1;
        GameUtil.getInstance().setupList(this.listCursor[0], this.listSize, this.listRows);
    }

    // Exchanges the contents of two pet records.
    private static void swapPets(Pet first, Pet second)
    {
        // Only info, status and stats are exchanged, so each array slot keeps its own Pet object.
        Pet temp;
        (temp = new Pet()).info = first.info;
        temp.status = first.status;
        temp.stats = first.stats;
        first.info = second.info;
        first.status = second.status;
        first.stats = second.stats;
        second.info = temp.info;
        second.status = temp.status;
        second.stats = temp.stats;
    }

    private void withdrawPet()
    {
        // The withdrawn pet joins the end of the party with its evolution notice re-armed.
        if (this.partyCount < this.partyLimit)
        {
            this.partyPets[this.partyCount] = this.storedPets[this.listCursor[0][0]];
            this.evolveNoticePending[this.partyCount] = true;
            ++this.partyCount;
            this.removeStoredPet();
            return;
        }

        this.showPopup("\u6240\u80fd\u643a\u5e26\u7684\u5ba0\u7269\u5df2\u7ecf\u8fbe\u5230\u4e0a\u9650\uff01", 1);
    }

    private void removeStoredPet()
    {
        for (byte index = this.listCursor[0][0]; index < this.storedCount - 1; ++index)
        {
            this.storedPets[index] = this.storedPets[index + 1];
        }

        --this.storedCount;
        this.listSize = this.storedCount;

        if (this.listCursor[0][0] == this.storedCount)
        {
            --this.listCursor[0][0];
        }

        // With storage now empty, no sprite or stats are loaded.
        if (this.listSize > 0)
        {
            this.loadNpcSprite(2, this.speciesSprites[this.storedPets[this.listCursor[0][0]].info[0]][0], 1);
            this.showPetStats(this.storedPets[this.listCursor[0][0]]);
        }

        this.textScrollX = 88;
        this.cursor = -1;
        GameUtil.getInstance().setupList(this.listCursor[0], this.listSize, this.listRows);
    }

    public final void openPetList()
    {
        // Opens the list for storage when activeSide is 6, else for the party, resets position and
        // labels, and loads the first pet when the list is not empty.
        screenId = 35;
        this.subView = 0;
        this.selectedIndex = 0;
        this.activeTab = 0;
        this.listSize = this.activeSide == 6 ? this.storedCount : this.partyCount;
        this.listCursor[0][1] = 0;
        this.listCursor[0][0] = 0;
        this.cursor = -1;
        this.listRows = 5;
        this.npcSequence = 0;
        this.loadLines("\u751f\u547d#n\u80fd\u91cf#n\u6863\u6b21", 176, 0);
        this.loadLines("\u529b\u91cf#n\u9632\u5fa1#n\u654f\u6377", 176, 1);
        this.selectedPet = this.activeSide == 6 ? this.storedPets[this.listCursor[0][0]] : this.partyPets[this.listCursor[0][0]];

        if (this.listSize != 0)
        {
            this.showPetStats(this.selectedPet);
            this.loadNpcSprite(2, this.speciesSprites[this.selectedPet.info[0]][0], 1);
        }
    }

    private void showPetStats(Pet pet)
    {
        // Values for the lower panel in the order of the label panel: stats 6, 7 and 5.
        StringBuffer buffer = new StringBuffer();
        buffer.append(pet.stats[6]).append("#n");
        buffer.append(pet.stats[7]).append("#n");
        buffer.append(pet.stats[5]);
        this.loadLines(buffer.toString(), 176, 2);
    }

    private void returnToField()
    {
        // State -11 makes the next update call resetGame(false).
        this.actionPhase = 0;
        this.cursor = -1;
        System.gc();
        screenId = -11;
    }

    private void openBag(int tab)
    {
        this.activeSide = 15;
        this.listRows = 5;
        screenId = 25;
        this.cursor = -1;
        // Modes other than 1, -1 and 2 keep whatever menuOptions already held.
        if (this.mode == 1)
        {
            this.menuOptions = new String[] {"\u9053\u5177", "\u8f85\u52a9", "\u5377\u8f74", "\u5b75\u5316"};
        }
        else if (this.mode == -1)
        {
            this.menuOptions = new String[] {"\u9053\u5177"};
        }
        else if (this.mode == 2)
        {
            this.menuOptions = new String[] {"\u5b75\u5316"};
        }

        this.activeTab = (byte)tab;
        this.selectedIndex = 0;
        this.listCursor[0][1] = this.tabScrolls[this.activeTab];
        this.listCursor[0][0] = this.tabRows[this.activeTab];
        GameUtil.getInstance().setupList(this.listCursor[0], this.bagCounts[this.activeTab], this.listRows);
        this.boxData = null;
        GameUtil.readOffset = 0;
        this.boxData = GameUtil.getInstance().readByteTable(GameUtil.getInstance().loadResource("data/box.d", -1));
    }

    private void handlePetMenu()
    {
        // Runs the chosen option of the pet list menu, or of the storage menu on screen 65, by
        // comparing the option text. Release and sell need two confirms through confirmMode.
        if (this.confirmMode == 0 && GameUtil.getInstance().isUpDownPressed())
        {
            this.cursor = GameUtil.getInstance().moveCursor(this.cursor, 0, this.footLines.length - 1);
            return;
        }

        if (GameUtil.getInstance().isConfirmPressed())
        {
            // cursor must be a valid index into footLines when confirm is pressed; -1 would throw
            // here.
            if (GameUtil.getInstance().textEquals(this.footLines[this.cursor], "\u6280\u80fd")
                    || GameUtil.getInstance().textEquals(this.footLines[this.cursor], "\u5929\u8d4b"))
            {
                this.loadSortedSkills(this.activeSide == 6 ? this.storedPets[this.listCursor[0][0]] : this.partyPets[this.listCursor[0][0]]);

                // Field menus use the pet's element as background; in battle the terrain.
                if (this.mode > 0)
                {
                    this.backgroundId = this.activeSide == 6 ? this.storedPets[this.listCursor[0][0]].info[3] : this.partyPets[this.listCursor[0][0]].info[3];
                }
                else if (this.mode < 0 && null != this.playerUnit)
                {
                    this.backgroundId = this.playerUnit.terrain;
                }

                this.openPetDetail(1, GameUtil.getInstance().textEquals(this.footLines[this.cursor], "\u6280\u80fd") ? 0 : 1);
                return;
            }

            if (GameUtil.getInstance().textEquals(this.footLines[this.cursor], "\u53c2\u6218"))
            {
                if (this.partyPets[this.listCursor[0][0]].stats[0] > 0)
                {
                    if (this.mode < 0)
                    {
                        // Records the pet's id once in the list of pets that joined the battle.
                        for (byte index = 1; index <= this.joinedSlots[0] && this.joinedSlots[index] != this.partyPets[this.listCursor[0][0]].info[1]; ++index)
                        {
                            if (index == this.joinedSlots[0])
                            {
                                this.joinedSlots[++this.joinedSlots[0]] = this.partyPets[this.listCursor[0][0]].info[1];
                            }
                        }

                        this.loadSortedSkills(this.partyPets[this.listCursor[0][0]]);
                    }

                    // The chosen pet is swapped into slot 0; in battle playerUnit.index is then
                    // set to 0.
                    swapPets(this.partyPets[this.listCursor[0][0]], this.partyPets[0]);
                    this.loadNpcSprite(2, this.speciesSprites[this.partyPets[this.listCursor[0][0]].info[0]][0], 1);
                    this.showPetStats(this.partyPets[this.listCursor[0][0]]);

                    if (this.mode < 0)
                    {
                        this.setupPlayerEntry();
                        screenId = -50;
                        this.battleStep = 0;

                        // mode -1 here means the switch follows a fainted pet, since the pet tab
                        // sets -2, so both units start a fresh round.
                        if (this.mode == -1)
                        {
                            this.playerUnit.readyToAct = 1;
                            this.enemyUnit.readyToAct = 1;
                        }

                        this.playerUnit.index = 0;
                        this.excitementWarned = 0;
                    }

                    this.lastSkillRow = 0;
                }
                else
                {
                    this.showPopup("\u5f53\u524d\u5ba0\u7269\u4e0d\u80fd\u53c2\u6218", 0);
                }

                this.cursor = -1;
                return;
            }

            if (GameUtil.getInstance().textEquals(this.footLines[this.cursor], "\u8fdb\u5316"))
            {
                this.showEvolutionPreview(this.partyPets[this.listCursor[0][0]]);
                this.backgroundId = this.partyPets[this.listCursor[0][0]].info[3];
                this.actionPhase = 0;
                this.openPetDetail(2, 0);
                return;
            }

            if (GameUtil.getInstance().textEquals(this.footLines[this.cursor], "\u653e\u751f"))
            {
                if (!this.hasOtherAlive(this.listCursor[0][0]))
                {
                    this.showPopup("\u8eab\u4e0a\u5fc5\u987b\u643a\u5e26\u4e00\u53ea\u80fd\u53c2\u6218\u7684\u5ba0\u7269\uff01", 0);
                    return;
                }

                if (this.confirmMode == 1)
                {
                    this.confirmMode = 0;
                    this.releasePet(this.listCursor[0][0]);

                    if (this.listCursor[0][0] == this.partyCount)
                    {
                        --this.listCursor[0][0];
                    }

                    this.loadNpcSprite(2, this.speciesSprites[this.partyPets[this.listCursor[0][0]].info[0]][0], 1);
                    this.showPetStats(this.partyPets[this.listCursor[0][0]]);
                    this.textScrollX = 88;
                    this.listSize = this.partyCount;
                    this.cursor = -1;
                    return;
                }

                this.confirmMode = 1;
                this.caption = "\u653e\u751f\u7684\u5ba0\u7269\u5c06\u4f1a\u6d88\u5931\uff0c\u662f\u5426\u7ee7\u7eed\uff1f";
                return;
            }

            if (GameUtil.getInstance().textEquals(this.footLines[this.cursor], "\u5b58\u653e"))
            {
                // From the storage menu (65) these options open the list; from the list (35) they
                // act on the selected pet.
                if (screenId == 35)
                {
                    this.depositPet();
                    return;
                }

                this.activeSide = 4;
                this.mode = 1;
                this.openPetList();
                return;
            }

            if (GameUtil.getInstance().textEquals(this.footLines[this.cursor], "\u53d6\u51fa"))
            {
                if (screenId == 35)
                {
                    this.withdrawPet();
                    return;
                }

                this.activeSide = 6;
                this.mode = 1;
                this.openPetList();
                return;
            }

            if (GameUtil.getInstance().textEquals(this.footLines[this.cursor], "\u5356\u5ba0"))
            {
                // The second confirm pays and removes the pet from the store it is listed in.
                if (this.confirmMode == 1)
                {
                    this.confirmMode = 0;
                    this.gold += this.unitPrice;
                    this.showPopup((new StringBuffer()).append("\u83b7\u5f97\u91d1\u94b1\uff1a").append(this.unitPrice).toString(), 0);

                    if (this.activeSide == 6)
                    {
                        this.removeStoredPet();
                        return;
                    }

                    this.removePartyPet();
                    return;
                }

                if (this.activeSide == 4 && !this.hasOtherAlive(this.listCursor[0][0]))
                {
                    this.showPopup("\u8eab\u4e0a\u5fc5\u987b\u643a\u5e26\u4e00\u53ea\u80fd\u53c2\u6218\u7684\u5ba0\u7269\uff01", 0);
                    return;
                }

                this.confirmMode = 1;
                this.updatePetPrice(this.activeSide == 4 ? this.partyPets[this.listCursor[0][0]] : this.storedPets[this.listCursor[0][0]]);
                this.caption = (new StringBuffer()).append("\u83b7\u5f97\u91d1\u94b1\uff1a").append(this.unitPrice).append("\uff0c\u662f\u5426\u5356\u51fa\uff1f").toString();
                return;
            }

            if (GameUtil.getInstance().textEquals(this.footLines[this.cursor], "\u79bb\u5f00"))
            {
                this.resetGame(false);
                return;
            }

            return;
        }

        if (!GameUtil.getInstance().isBackPressed())
        {
            return;
        }

        if (this.confirmMode != 0)
        {
            this.confirmMode = 0;
            return;
        }

        if (screenId == 65)
        {
            this.resetGame(false);
            return;
        }

        this.cursor = -1;
    }

    private void openPetDetail(int view, int initialCursor)
    {
        // Saves the list position into activeTab and selectedIndex before listCursor is zeroed for
        // the detail view. subView 1 and subView 2 route input to the skill and evolution handlers.
        this.activeTab = this.listCursor[0][1];
        this.selectedIndex = this.listCursor[0][0];
        this.subView = (byte)view;
        this.listCursor[0][0] = 0;
        this.listCursor[0][1] = 0;
        this.cursor = (byte)initialCursor;
        this.slideX = 77;
        this.slideY = -5;
    }

    // Shows the stat gains the pet would get from evolving.
    private void showEvolutionPreview(Pet pet)
    {
        byte species = (byte)(pet.info[0] + 1);
        byte level = pet.info[2];
        boolean canEvolve = false;
        // The next row index is the default target. A positive evolveRecipes entry replaces it
        // only when findItemSlot(-2, 34, true) also returns a positive count.
        if (this.evolveRecipes[pet.info[0]][0] > 0 && this.findItemSlot(-2, 34, true) > 0)
        {
            species = this.evolveRecipes[pet.info[0]][0];
            canEvolve = true;
        }

        // statGains is replaced by a one-row array for the preview and left null afterwards;
        // resetBattle allocates it again before battle code reads it.
        this.statGains = null;
        this.statGains = new short[1][6];
        this.statGains[0][0] = (short)(this.applyBonus(pet, this.speciesTable[species][0] + this.speciesTable[species][7] * level / 10) - pet.stats[2]);
        this.statGains[0][1] = (short)(this.speciesTable[species][1] + this.speciesTable[species][8] * level / 10 - pet.stats[3]);
        // Column 2 shows the evolutions used: all remaining for the alternative target, otherwise
        // 1.
        this.statGains[0][2] = (short) -(canEvolve ? pet.info[5] : (byte)1);
        this.statGains[0][3] = (byte)(this.speciesTable[species][3] + this.speciesTable[species][10] * level / 10 - pet.stats[6]);
        this.statGains[0][4] = (byte)(this.speciesTable[species][4] + this.speciesTable[species][11] * level / 10 - pet.stats[7]);
        this.statGains[0][5] = (byte)(this.speciesTable[species][2] + this.speciesTable[species][9] * level / 10 - pet.stats[5]);
        this.loadLines((new StringBuffer()).append("\u751f\u547d\uff1a+").append(this.statGains[0][0]).append("#n").append("\u80fd\u91cf").append("\uff1a+").append(this.statGains[0][1]).append("#n").append("\u8fdb\u5316").append("\uff1a").append(this.statGains[0][2]).toString(), 176, 0);
        this.loadLines((new StringBuffer()).append("\u529b\u91cf\uff1a+").append(this.statGains[0][3]).append("#n").append("\u9632\u5fa1").append("\uff1a+").append(this.statGains[0][4]).append("#n").append("\u654f\u6377").append("\uff1a+").append(this.statGains[0][5]).toString(), 176, 1);
        this.statGains = null;
    }

    private void drawLoyaltyGauge(Pet pet, int x, int y)
    {
        byte grade = pet.info[4];
        // loyaltyCaps holds 100 and 120, so the row has 5 icons for grade below 4 and 6 otherwise. The
        // filled count is info[6] / 20, for example 65 / 20 = 3.
        drawIconRow((byte)(this.loyaltyCaps[grade < 4 ? 0 : 1] / 20), (byte)(pet.info[6] / 20), x, y);
    }

    public static void drawIconRow(int count, int filled, int x, int y)
    {
        // Icons at indexes up to and including filled use icon 21, later ones icon 22.
        for (byte index = 0; index < count; ++index)
        {
            Painter.getInstance().drawIcon(index > filled ? 22 : 21, x + index * 14, y, 0, 0);
        }
    }

    private static void drawRating(byte rating, int x, int y, int anchor)
    {
        // Five icons, the first rating ones filled.
        for (byte index = 0; index < 5; ++index)
        {
            Painter.getInstance().drawIcon(rating > index ? 23 : 24, x + index * 14, y, anchor, 0);
        }
    }

    private void handleQuitPrompt()
    {
        // Row 1 returns to the title and row 0 reloads the save; keys are cleared on every call.
        if (GameUtil.getInstance().isConfirmPressed())
        {
            if (this.cursor == 1)
            {
                screenId = 0;
                this.menuOptions = null;
                this.returnToTitle();
            }
            else if (this.cursor == 0)
            {
                this.reloadSave();
            }

            this.cursor = -1;
        }
        else if (GameUtil.getInstance().isUpDownPressed())
        {
            this.cursor ^= 1;
        }

        GameUtil.getInstance().clearKeys();
    }

    public final void handleInput()
    {
        // In state 98 any key restores GameCanvas.previousState.
        if (screenId == 98)
        {
            if (GameUtil.getInstance().isAnyKeyPressed())
            {
                this.setAction(0);
                screenId = GameCanvas.previousState;
                SystemSettings.getInstance().play(true);
            }

            GameUtil.getInstance().clearKeys();
            return;
        }

        // A positive popupTimer swallows all input. A negative one waits until fadeTimer
        // reaches 0 and confirm is pressed.
        if (this.popupTimer > 0)
        {
            GameUtil.getInstance().clearKeys();
            return;
        }

        if (this.popupTimer < 0)
        {
            if (this.fadeTimer == 0 && GameUtil.getInstance().isConfirmPressed())
            {
                this.popupTimer = 0;
            }

            GameUtil.getInstance().clearKeys();
            return;
        }

        // Keys are routed by screenId only after the pause and popup checks above.
        switch (screenId)
        {
            case -31:
                this.handleBattleInput();
                break;
            case -21:
                SceneController.getInstance(this).handleOutroKeys();
                break;
            case -20:
                SceneController.getInstance(this).handleIntroKeys();
                break;
            case -15:
                if (GameUtil.getInstance().isBusy())
                {
                    return;
                }

                if (this.actionPhase == 1 && this.fadeTimer == 0)
                {
                    this.actionPhase = 0;
                }
                break;
            case -10:
                this.field.handleInput();
                break;
            case 18:
                this.handleShopInput();
                break;
            case 25:
                this.handleBagInput();
                break;
            case 35:
                if (GameUtil.getInstance().isBusy())
                {
                    return;
                }

                if (this.subView == 0)
                {
                    this.handlePetListInput(this.activeSide == 6 ? this.storedPets : this.partyPets);
                }
                else if (this.subView == 1)
                {
                    this.handleSkillSwap();
                }
                else if (this.subView == 2)
                {
                    this.handleEvolveInput();
                }
                break;
            case 51:
                // Any key ends the field event shown in state 51.
                if (GameUtil.getInstance().isAnyKeyPressed())
                {
                    this.field.activeActor.actionIndex = 0;
                    this.field.phase = 2;
                    GameUtil.getInstance().clearKeys();
                    this.field.selection = -1;
                    this.returnToField();
                }
                break;
            case 60:
                // The defeat text turns into the continue prompt on the next input call, with the
                // first option selected.
                GameUtil.getInstance().clearKeys();
                screenId = 61;
                this.menuOptions = new String[] {"\u7ee7\u7eed", "\u653e\u5f03"};
                this.cursor = 0;
                break;
            case 61:
                this.handleQuitPrompt();
                break;
            case 65:
                if (GameUtil.getInstance().isBusy())
                {
                    return;
                }

                this.handlePetMenu();
                break;
            case 66:
                this.handleIncubatorInput();
                break;
            case 67:
                if (GameUtil.getInstance().isBackPressed())
                {
                    this.loadBook(false);
                    GameUtil.getInstance().clearKeys();
                }
                break;
            case 68:
                this.handleBookInput();
                break;
            case 69:
                AppController.getInstance().handleInput(this);
                break;
            case 97:
                if (GameUtil.getInstance().isBusy())
                {
                    return;
                }

                // Tab 0 opens pets, bag, book or tasks, or returns; tab 1 asks once (confirmMode 1
                // to 3) and acts on the second confirm.
                if (GameUtil.getInstance().isConfirmPressed())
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
                            this.loadBook(true);
                        }
                        else if (this.selectedIndex == 3)
                        {
                            this.field.showPanel(0, true);
                        }
                        else if (this.selectedIndex == 4)
                        {
                            this.resetGame(true);
                            this.menuOptions = null;
                        }
                        break;
                    }

                    if (this.selectedIndex == 0)
                    {
                        if (this.confirmMode == 1)
                        {
                            screenId = 100;
                            this.actionPhase = 0;
                            this.confirmMode = 0;
                            break;
                        }

                        this.confirmMode = 1;
                    }
                    else if (this.selectedIndex == 1)
                    {
                        if (this.confirmMode == 2)
                        {
                            this.reloadSave();
                            break;
                        }

                        this.confirmMode = 2;
                    }
                    else if (this.selectedIndex == 2)
                    {
                        SystemSettings.getInstance().stepVolume(0);
                    }
                    else if (this.selectedIndex == 3)
                    {
                        GameCanvas.showScreen(1);
                    }
                    else if (this.selectedIndex == 4)
                    {
                        if (this.confirmMode == 3)
                        {
                            screenId = 0;
                            this.menuOptions = null;
                            this.returnToTitle();
                            this.confirmMode = 0;
                            break;
                        }

                        this.confirmMode = 3;
                    }
                    break;
                }

                if (GameUtil.getInstance().isBackPressed())
                {
                    if (this.confirmMode == 0)
                    {
                        this.menuOptions = null;
                        this.resetGame(true);
                        break;
                    }

                    this.setAction(0);
                    screenId = 97;
                    this.confirmMode = 0;
                    break;
                }

                if (this.confirmMode == 0)
                {
                    if (GameUtil.getInstance().isLeftRightPressed())
                    {
                        this.activeTab ^= 1;
                        this.selectedIndex = 0;
                        this.loadMenuLabels(this.activeTab);
                        break;
                    }

                    if (GameUtil.getInstance().isUpDownPressed())
                    {
                        this.selectedIndex = GameUtil.getInstance().moveCursor(this.selectedIndex, 0, this.menuOptions.length - 1);
                    }
                }
                break;
            default:
                break;
        }

        // Confirm and back are cleared so they do not repeat in the next frame.
        if (GameUtil.getInstance().isConfirmPressed() || GameUtil.getInstance().isBackPressed())
        {
            GameUtil.getInstance().clearKeys();
        }
    }

    private void reloadSave()
    {
        // Clears the field's pending battle state and resumes the canvas from its saved state.
        this.field.battlePending = 0;
        this.confirmMode = 0;
        this.field.battleActorRow = null;
        System.gc();
        GameCanvas.resume();
    }

    // Draws a bar with its value text; kinds below 2 read current and maximum from the pet's stats.
    private void drawStatBar(Pet pet, int x, int y, int width, int kind, int textMode, int preview)
    {
        short value;
        short max;
        if (kind < 2)
        {
            value = pet.stats[0 + kind];
            max = pet.stats[2 + kind];
        }
        else
        {
            if (preview == 0)
            {
                preview = pet.stats[4];
            }

            value = (short)preview;
            max = levelUpExp(pet);
        }

        Painter renderer = Painter.getInstance();
        // Two fills: the preview length and the actual value. Kind 2 shows experience against
        // levelUpExp, with preview 0 standing for stats[4]. textMode 2 draws no numbers, 1 draws
        // them 5 pixels lower.
        short previewLength = GameUtil.getInstance().scaleValue(preview, width - 2, max);
        renderer.drawProgressBar(x, y, width, previewLength, GameUtil.getInstance().scaleValue(value, width - 2, max), kind);

        if (textMode != 2)
        {
            String text = (new StringBuffer()).append(value).append("/").append(max).toString();
            Painter.getInstance().drawSmallText(text, x + (width - 8 * text.length() >> 1), y + (textMode == 1 ? 5 : 0), 0, 0);
        }
    }

    private static short levelUpExp(Pet pet)
    {
        // Experience needed for the next level: level 10 needs 210 * 10 / 10 - 2 = 208.
        return (short)(210 * pet.info[2] / 10 - 2);
    }

    // action 0：计算本场获得的经验；1：把经验加到宠物身上；2：升级
    private boolean applyExpStep(int slot, int step) {
        // Step 1 leaves leftover exp for another round, or sets exp to -1 when none is left.
        // Step 2 levels up only while exp is 0 or more and returns false otherwise.
        if (step == 0) {
            byte level = partyPets[slot].info[2];
            // levelGap is how far the pet's level exceeds GameUtil.maxLevel, the highest enemy
            // level from computeBattleExp, clamped to 0 to 5. At 5 the factor 9 - 10 is negative,
            // so the result falls below 1 and is replaced by random(6) + 5.
            byte levelGap = (byte) (level - GameUtil.getInstance().maxLevel);
            short mult = 0;
            GameUtil.getInstance().exp = battleExp;
            if (partyPets[slot].hasSkill(36)) {
                mult = 100;
            }
            if (partyPets[slot].hasSkill(37)) {
                mult += 200;
            }
            if (levelGap < 0) levelGap = 0;
            else if (levelGap > 4) levelGap = 5;

            // The product is computed in int and narrowed to short only at the end. The factor is
            // (9 - 2*levelGap)/10 times (100 + mult)/100. For example, 200 exp at levelGap 1
            // with neither skill gives 200*7*100/1000 = 140, and skill 36 alone doubles that to
            // 280.
            GameUtil.getInstance().exp = (short) (GameUtil.getInstance().exp * (9 - (2 * levelGap)) * (100 + mult) / 1000);
            if (GameUtil.getInstance().exp < 1) {
                GameUtil.getInstance().exp = GameUtil.random(6) + 5;
            }
            // Battle types 0 and 3 give half as much again: 140 becomes 210.
            if (battleType == 3 || battleType == 0) {
                GameUtil.getInstance().exp = (short) (GameUtil.getInstance().exp * 3 / 2);
            }
            // The scaled amount is kept for the step -5 display.
            statGains[slot][2] = (short) GameUtil.getInstance().exp;
        } else if (step == 1) {
            // Pets at level 60 or above, or with nothing gained, get no exp. exp becomes -1 and
            // the earned amount in statGains is cleared.
            if (partyPets[slot].info[2] < 60 && GameUtil.getInstance().exp > 0) {
                short maxExp = levelUpExp(partyPets[slot]);
                short curExp = partyPets[slot].stats[4];
                short newExp = (short) (curExp + GameUtil.getInstance().exp);
                // When the gain reaches the threshold the bar fills to the maximum and the rest
                // carries over for a level-up; shownExp starts from the old value so the bar
                // animates.
                if (newExp >= maxExp) {
                    playerUnit.shownExp = partyPets[slot].stats[4];
                    partyPets[slot].stats[4] = maxExp;
                    GameUtil.getInstance().exp = (short) (newExp - maxExp);
                    return true;
                } else {
                    playerUnit.shownExp = partyPets[slot].stats[4];
                    partyPets[slot].stats[4] += GameUtil.getInstance().exp;
                    GameUtil.getInstance().exp = -1;
                    return true;
                }
            }
            GameUtil.getInstance().exp = -1;
            statGains[slot][2] = 0;
        } else if (step == 2) {
            if (GameUtil.getInstance().exp <= -1) {
                return false;
            }
            // Raises the level, fills any newly unlocked skill slot and records the level-up and
            // learned skill for the review.
            refreshStats(slot, false);
            fillSkillSlots(partyPets[slot]);
            levelUpSkills[partyPets[slot].info[1]][0] = 1;
            levelUpSkills[partyPets[slot].info[1]][1] = learnSkillId;
            // Exp restarts from 0 on the new level, and any leftover stays in exp for the next
            // step 1.
            partyPets[slot].stats[4] = 0;
        }
        return true;
    }

    public final void refreshStats(int slot, boolean gainsOnly) {
        // For each stat, this stores how far the current value sits above base + growth*level/10
        // at the level in statGains[slot][6]. Columns map as 0 to stats[2], 1 to stats[3], 3 to
        // stats[6], 4 to stats[7] and 5 to stats[5]; column 2 holds earned exp.
        if (gainsOnly) {
            Pet pet = partyPets[slot];
            byte level = (byte) statGains[slot][6];
            byte[] baseStats = speciesTable[partyPets[slot].info[0]];
            short newHp = (short) (baseStats[0] + (baseStats[7] * level / 10));
            newHp = applyBonus(pet, newHp);
            statGains[slot][0] = (short) (partyPets[slot].stats[2] - newHp);
            short newMaxEnergy = (short) (baseStats[1] + (baseStats[8] * level / 10));
            statGains[slot][1] = (short) (partyPets[slot].stats[3] - newMaxEnergy);
            short newStrength = (short) (baseStats[3] + (baseStats[10] * level / 10));
            statGains[slot][3] = (short) (partyPets[slot].stats[6] - newStrength);
            short newDefence = (short) (baseStats[4] + (baseStats[11] * level / 10));
            statGains[slot][4] = (short) (partyPets[slot].stats[7] - newDefence);
            short newAgility = (short) (baseStats[2] + (baseStats[9] * level / 10));
            statGains[slot][5] = (short) (partyPets[slot].stats[5] - newAgility);
        } else {
            // Level-up: the level rises first, then stats are rebuilt from the new level, prepared
            // and fully restored.
            partyPets[slot].info[2]++;
            byte[] baseStats = speciesTable[partyPets[slot].info[0]];
            partyPets[slot].stats[2] = (short) (baseStats[0] + (baseStats[7] * partyPets[slot].info[2] / 10));
            partyPets[slot].stats[3] = (short) (baseStats[1] + (baseStats[8] * partyPets[slot].info[2] / 10));
            partyPets[slot].stats[6] = (byte) (baseStats[3] + (baseStats[10] * partyPets[slot].info[2] / 10));
            partyPets[slot].stats[7] = (byte) (baseStats[4] + (baseStats[11] * partyPets[slot].info[2] / 10));
            partyPets[slot].stats[5] = (byte) (baseStats[2] + (baseStats[9] * partyPets[slot].info[2] / 10));
            partyPets[slot].prepare(this);
            resetPetStatus(partyPets[slot]);
        }
    }

    private short applyBonus(Pet pet, int baseStat) {
        short newStat;
        // Trait 2 is checked before trait 1, and each adds its talentRates percent: 200 at 10
        // percent gives 220.
        if (pet.hasTrait(2)) {
            newStat = (short) (baseStat + ((talentRates[2] * baseStat) / 100));
        } else {
            if (pet.hasTrait(1)) {
                newStat = (short) (baseStat + ((talentRates[1] * baseStat) / 100));
            } else {
                newStat = (short) baseStat;
            }
        }
        return newStat;
    }

    private void updateBattlePhase() {
        // Only actionPhase 1 draws the level-up review.
        switch (actionPhase) {
            case 1:
                drawEvolveResult(0, playerUnit.index, false);
                break;
        }
    }

    public final byte releasePet(int slot) {
        // The species is read before removal for the message; -1 means the last pet cannot go.
        byte speciesId = partyPets[slot].info[0];
        if (removePet(slot) == -1) {
            showPopup("\u8eab\u4e0a\u5fc5\u987b\u643a\u5e26\u4e00\u53ea\u80fd\u53c2\u6218\u7684\u5ba0\u7269\uff01", 0);
            return -1;
        }
        showPopup("\u5931\u53bb\u5ba0\u7269\uff1a" + getPetName(speciesId), 0);
        return 1;
    }

    private byte removePet(int slot) {
        // Needs at least two pets; it closes the gap and shifts the evolution notices like
        // removePartyPet.
        if (partyCount > 1) {
            partyPets[slot] = null;
            for (int i = slot; i < partyCount - 1; i++) {
                partyPets[i] = partyPets[i + 1];
                evolveNoticePending[i] = evolveNoticePending[i + 1];
            }
            for (int i = partyCount; i < partyPets.length; i++) {
                evolveNoticePending[i] = true;
            }
            partyCount--;
            return 1;
        } else {
            return -1;
        }
    }

    // 状态 7 为正常，并把两项当前值回满
    public static void resetPetStatus(Pet pet) {
        pet.status = 7;
        pet.stats[1] = pet.stats[3];
        pet.stats[0] = pet.stats[2];
    }

    public final boolean allPetsHealthy() {
        // Returns false at the first pet missing HP or energy; only a fully healthy party shows
        // the popup and returns true.
        for (int i = 0; i < partyCount; i++) {
            if (partyPets[i].stats[1] < partyPets[i].stats[3]
                    || partyPets[i].stats[0] < partyPets[i].stats[2]) {
                return false;
            }
        }
        showPopup("\u60a8\u7684\u5ba0\u7269\u4e0d\u9700\u8981\u56de\u590d\uff01", -1);
        return true;
    }

    public final void healAll(boolean showMessage) {
        for (int i = 0; i < partyCount; i++) {
            resetPetStatus(partyPets[i]);
        }
        if (showMessage) {
            showPopup("\u60a8\u643a\u5e26\u7684\u5ba0\u7269\u5df2\u56de\u590d\u3002", 0);
        }
    }

    public final byte findPet(int speciesId, int level) {
        // First party slot holding the species at or above level, or -1.
        for (byte i = 0; i < partyCount; i++) {
            if (partyPets[i].info[0] == speciesId && partyPets[i].info[2] >= level) {
                return i;
            }
        }
        return -1;
    }

    public final byte findLowestLevelPet(int speciesId, int minLevel) {
        byte best = -1;
        // Scans from the last slot down; only a strictly lower level replaces the best, so on ties
        // the later slot is kept. Returns -1 when none qualifies.
        for (byte i = (byte) (partyCount - 1); i > -1; i--) {
            if (partyPets[i].info[0] == speciesId && partyPets[i].info[2] >= minLevel) {
                if (best == -1 || partyPets[i].info[2] < partyPets[best].info[2]) {
                    best = i;
                }
            }
        }
        return best;
    }

    public final byte addPet(int speciesId, int level, int mode, int variant) {
        // Refuses when both stores are full; otherwise the new pet is initialised with mode and
        // goes to the party, or to storage when the party is full.
        Pet pet = new Pet(this, speciesId, level, variant);
        if (storedCount == storageLimit && partyCount == partyLimit) {
            showPopup("\u5ba0\u7269\u7a7a\u95f4\u5df2\u6ee1", 0);
            return -1;
        }
        if (insertPet(pet, mode, true) == 1) {
            showPopup("\u643a\u5e26\u5df2\u6ee1\uff0c" + getPetName(pet.info[0]) + "\u5df2\u8f6c\u5165\u5bc4\u653e\u5904", 0);
        } else {
            showPopup("\u83b7\u5f97\u5ba0\u7269\uff1a" + getPetName((byte) speciesId), 0);
        }
        return 1;
    }

    private byte insertPet(Pet p, int initMode, boolean initialize) {
        // A species not yet caught is marked 2 in petBook, counted and registered with the field.
        // Returns 0 for the party, 1 for storage and -1 when both are full.
        if (petBook[p.info[0]] != 2) {
            petBook[p.info[0]] = 2;
            checkCollectionProgress();
            field.registerSpecies(p.info[0]);
        }
        if (partyCount < partyLimit) {
            partyPets[partyCount] = p;
            // The record gets initialize(this, initMode) only when initialize is set.
            if (initialize) {
                partyPets[partyCount].initialize(this, initMode);
            }
            partyCount++;
            return 0;
        }
        if (storedCount < storageLimit) {
            showPopup("携带已满，" + getPetName(p.info[0]) + "已转入寄放处", 0);
            storedPets[storedCount] = p;
            if (initialize) {
                storedPets[storedCount].initialize(this, initMode);
            }
            storedCount++;
            return 1;
        }
        return -1;
    }

    public final void checkCollectionProgress() {
        // Both counters rise with each new species; the full collection message fires when the
        // count reaches 102.
        petBook[104]++;
        petBook[103]++;
        if (petBook[103] == 102) {
            showPopup("恭喜您把所有的宠物都收集齐了", 0);
            GameCanvas.vibrate();
            GameUtil.getInstance().inputDelay = 600;
        }
    }

    // 按道具编号划分道具类别
    private static byte getItemTab(int itemId) {
        // Tabs by id: 0 to 15, 16 to 34, 35 to 57, then 58 and up, the same bounds as the icon
        // rules in drawItemIcon.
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

    public final byte findItemSlot(int tab, int itemId, boolean wantCount) {
        // -2 means the tab is derived from the item id.
        if (tab == -2) {
            tab = getItemTab(itemId);
        }
        // wantCount returns the held amount (0 when absent); otherwise the row index or -1.
        byte result = wantCount ? (byte) 0 : (byte) -1;
        for (byte i = 0; i < bagCounts[tab]; i++) {
            if (bagItems[tab][i][0] == itemId) {
                return wantCount ? bagItems[tab][i][1] : i;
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
        // Adds to an existing stack, capping it at 99 with a popup and -1, or appends a new stack
        // at the end of the tab.
        byte tab = getItemTab(itemId);
        byte slot = findItemSlot(tab, itemId, false);
        if (slot != -1) {
            bagItems[tab][slot][1] += count;
            if (bagItems[tab][slot][1] > 99) {
                bagItems[tab][slot][1] = 99;
                showPopup(getItemName(bagItems[tab][slot][0]) + "\u6570\u91cf\u5df2\u5230\u4e0a\u9650", 0);
                return -1;
            }
        } else {
            bagItems[tab][bagCounts[tab]][0] = (byte) itemId;
            bagItems[tab][bagCounts[tab]][1] = (byte) count;
            bagCounts[tab]++;
        }
        return 1;
    }

    public final void removeItemCount(int itemId, int count) {
        // Subtracts only when the stack holds enough; a stack that reaches 0 is removed.
        byte tab = getItemTab(itemId);
        byte slot = findItemSlot(tab, itemId, false);
        if (slot != -1) {
            if (bagItems[tab][slot][1] >= count) {
                bagItems[tab][slot][1] -= count;
            }
            if (bagItems[tab][slot][1] == 0) {
                removeItemAt(tab, slot);
            }
        }
    }

    private void removeItemAt(int tab, int slot) {
        // Rows shift up one; the freed last entry gets a new array so it does not share the row
        // now above it.
        for (int i = slot; i < bagCounts[tab] - 1; i++) {
            bagItems[tab][i] = bagItems[tab][i + 1];
        }
        bagCounts[tab]--;
        bagItems[tab][bagCounts[tab]] = null;
        bagItems[tab][bagCounts[tab]] = new byte[2];
    }

    private void afterItemUse(int tab, int slot) {
        // In battle, using an item spends the turn: the player stops being ready and step 9
        // follows. Elsewhere the bag reopens. The item id is read from the remembered row and one
        // unit is removed last.
        GameCanvas.vibrate();
        GameUtil.getInstance().inputDelay = 200;
        if (mode == -1) {
            playerUnit.readyToAct = 0;
            initActionNames();
            battleStep = 9;
            loadNpcSprite(2, speciesSprites[partyPets[0].info[0]][0], 1);
        } else {
            openBag(tab);
        }
        removeItemCount(bagItems[tab][slot][0], 1);
    }

    private void useEnergyItem(int healPercent) {
        int healAmount;
        if (partyPets[listCursor[0][0]].stats[1] < partyPets[listCursor[0][0]].stats[3]
                && partyPets[listCursor[0][0]].stats[0] > 0) {
            // Restoring 50% of an stats[3] of 120 adds 60 to stats[1].
            healAmount = (healPercent * partyPets[listCursor[0][0]].stats[3]) / 100;
            addEnergy(healAmount, partyPets[listCursor[0][0]]);
            afterItemUse(0, tabRows[0]);
        } else if (partyPets[listCursor[0][0]].stats[0] < 1) {
            showPopup(getPetName(partyPets[listCursor[0][0]].info[0]) + "已经死亡，无法使用！", 0);
        } else {
            showPopup(getPetName(partyPets[listCursor[0][0]].info[0]) + "不需要使用这个道具", 0);
        }
    }

    private void useHpItem(int healPercent, int extraHp) {
        int healAmount;
        if (partyPets[listCursor[0][0]].stats[0] < partyPets[listCursor[0][0]].stats[2]
                && partyPets[listCursor[0][0]].stats[0] > 0) {
            // This is a percent of stats[2] plus a flat amount: 35% of 200 is 70, plus 30 gives
            // 100.
            healAmount = (healPercent * partyPets[listCursor[0][0]].stats[2]) / 100;
            healAmount += extraHp;
            addHp(healAmount, partyPets[listCursor[0][0]]);
            afterItemUse(0, tabRows[0]);
        } else if (partyPets[listCursor[0][0]].stats[0] < 1) {
            showPopup(getPetName(partyPets[listCursor[0][0]].info[0]) + "已经死亡，无法使用！", 0);
        } else {
            showPopup(getPetName(partyPets[listCursor[0][0]].info[0]) + "不需要使用这个道具", 0);
        }
    }

    private void useMixedItem(int healPercent) {
        int healAmount;
        boolean healedStat = false, healedHp = false;
        // A pet with stats[0] below 1 is refused before anything is restored.
        if (partyPets[listCursor[0][0]].stats[0] < 1) {
            showPopup(getPetName(partyPets[listCursor[0][0]].info[0]) + "已经死亡，无法使用！", 0);
            return;
        }
        if (partyPets[listCursor[0][0]].stats[1] < partyPets[listCursor[0][0]].stats[3]
                && partyPets[listCursor[0][0]].stats[0] > 0) {
            healAmount = (healPercent * partyPets[listCursor[0][0]].stats[3]) / 100;
            addEnergy(healAmount, partyPets[listCursor[0][0]]);
            healedStat = true;
        }
        if (partyPets[listCursor[0][0]].stats[0] < partyPets[listCursor[0][0]].stats[2]
                && partyPets[listCursor[0][0]].stats[0] > 0) {
            healAmount = (healPercent * partyPets[listCursor[0][0]].stats[2]) / 100;
            addHp(healAmount, partyPets[listCursor[0][0]]);
            healedHp = true;
        }
        if (!healedHp && !healedStat) {
            showPopup(getPetName(partyPets[listCursor[0][0]].info[0]) + "不需要使用这个道具", 0);
        } else {
            afterItemUse(0, tabRows[0]);
        }
    }

    private void useCureItem() {
        if (partyPets[listCursor[0][0]].status != 7) {
            partyPets[listCursor[0][0]].status = 7;
            afterItemUse(0, tabRows[0]);
        } else {
            showPopup(getPetName(partyPets[listCursor[0][0]].info[0]) + "没有异常！", 0);
        }
    }

    private void useReviveItem(int healPercent) {
        // This applies only when stats[0] is below 1. Both values are restored by a percent of
        // their maxima and status is set to 7.
        if (partyPets[listCursor[0][0]].stats[0] < 1) {
            int healAmount = (healPercent * partyPets[listCursor[0][0]].stats[3]) / 100;
            addEnergy(healAmount, partyPets[listCursor[0][0]]);
            healAmount = (healPercent * partyPets[listCursor[0][0]].stats[2]) / 100;
            addHp(healAmount, partyPets[listCursor[0][0]]);
            partyPets[listCursor[0][0]].status = 7;
            afterItemUse(0, tabRows[0]);
        } else {
            showPopup(getPetName(partyPets[listCursor[0][0]].info[0]) + "没有死亡！", 0);
        }
    }

    private void useMoodItem(int delta) {
        // The cap is loyaltyCaps[info[4] / 4], and delta -1 fills to the cap. A dead pet is
        // refused silently and a full one with a popup. In battle the damage modifier is
        // refreshed, since it depends on info[6].
        byte maxLoyalty = loyaltyCaps[(partyPets[listCursor[0][0]].info[4] / 4)];
        if (partyPets[listCursor[0][0]].info[6] >= maxLoyalty || partyPets[listCursor[0][0]].stats[0] <= 0) {
            if (partyPets[listCursor[0][0]].stats[0] > 0) {
                showPopup(getPetName(partyPets[listCursor[0][0]].info[0]) + "兴奋度已满",0);
                return;
            }
            return;
        }
        if (delta == -1) {
            partyPets[listCursor[0][0]].info[6] = maxLoyalty;
        } else {
            if (partyPets[listCursor[0][0]].info[6] + delta > maxLoyalty) {
                partyPets[listCursor[0][0]].info[6] = maxLoyalty;
            } else {
                partyPets[listCursor[0][0]].info[6] += delta;
            }
        }
        afterItemUse(0, tabRows[0]);
        if (mode == -1) {
            updateDamageModifier(playerUnit, playerUnit.getPet(), enemyUnit.getPet());
        }
    }

    private void useItemByType() {
        // The item is the bag row remembered in tabRows[0] when the pet list was opened; each id
        // maps to a heal kind and amount, and ids without a case do nothing.
        switch (bagItems[0][tabRows[0]][0]) {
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
                useEnergyItem(50);
                return;
            case 4:
                useEnergyItem(100);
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

    public final void openGameMenu(int initialIndex) {
        // Opens the pause menu on tab 0, resets mode, popups and confirmations, and stops the
        // music.
        screenId = 97;
        activeTab = 0;
        selectedIndex = (byte) initialIndex;
        loadMenuLabels(0);
        SystemSettings.getInstance().stop();
        popupTimer = 0;
        mode = 1;
        activeSide = 3;
        confirmMode = 0;
        caption = "金属克野兽，野兽克植物，植物克飞行，飞行克海洋，海洋克金属";
    }

    public final void loadMenuLabels(int tab) {
        if (tab == 0) {
            menuOptions = new String[]{"\u67e5\u770b\u5ba0\u7269", "\u4eba\u7269\u80cc\u5305",
                "\u5ba0\u7269\u56fe\u9274", "\u67e5\u770b\u4efb\u52a1", "\u8fd4\u56de\u6e38\u620f"};
        } else {
            menuOptions = new String[]{"\u4fdd\u5b58\u6e38\u620f", "\u8bfb\u53d6\u8fdb\u5ea6",
                "\u97f3\u91cf      ", "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355"};
        }
    }

    private void resetGame(boolean isGameStart) {
        // Back to the field: list indexes reset, mode 0, frame delay 30, and the area's music
        // loaded and played with isGameStart passed on.
        selectedIndex = 0;
        activeTab = 0;
        listCursor[0][1] = 0;
        activeSide = 0;
        mode = 0;
        GameCanvas.frameDelay = 30;
        field.avatar.frame = 0;
        SystemSettings.getInstance().load(bgmIds[field.areaIndex]);
        SystemSettings.getInstance().play(isGameStart);
        screenId = -10;
        menuState = 0;
        saveDone = false;
    }

    public final String getPetDesc(int speciesId) {
        return petDescs[speciesId].toString();
    }

    public final String getItemName(int itemId) {
        return itemNames[itemId].toString();
    }

    public final String getLocationName(int index) {
        return locationNames[index].toString();
    }

    public final String getPetName(int speciesId) {
        return petNames[speciesId].toString();
    }

    private String getSkillName(byte skillId) {
        return skillNames[skillId].toString();
    }

    private String getTalentName(int talentId) {
        // Ids below 1 share entry 0.
        if (talentId < 1) {
            talentId = 0;
        }
        return talentNames[talentId].toString();
    }

   public final void showPopup(String text, int value) {
      // The text is split at 150 pixels, and fadeTimer 176 slides it in from the screen edge.
      popupLines = GameUtil.getInstance().splitLines(text, 150);
      fadeTimer = 176;
      popupLowered = 0;
      // Values 0 and 1 hold the message for 15 frames after the fade ends, and 1 also moves it
      // down to y 164. A value of -1 keeps it up indefinitely. Other values leave popupTimer
      // unchanged.
      if(value == 0) {
         popupTimer = 15;
      } else if(value == -1) {
         popupTimer = -1;
      } else if(value == 1) {
         popupTimer = 15;
         popupLowered = 1;
      }

   }

   public final void updatePopup() {
      // Centred popups start 13 pixels higher per two lines: three lines start at 104 - 13 - 12 =
      // 79. Timed popups count popupTimer down only after the slide; waiting popups only finish
      // sliding.
      if(popupTimer > 0 && screenId != 98) {
         drawTextLines(popupLines, popupLowered == 0?104 - (popupLines.length >> 1) * 13 - 12:164, fadeTimer, 1);
         if(fadeTimer == 0) {
            --popupTimer;
         } else {
            fadeTimer = GameUtil.getInstance().countDown(fadeTimer, 3, true);
         }
      } else if(popupTimer < 0 && screenId != 98) {
         drawTextLines(popupLines, 104 - (popupLines.length >> 1) * 13 - 12, fadeTimer, 2);
         if(fadeTimer != 0) {
            fadeTimer = GameUtil.getInstance().countDown(fadeTimer, 3, true);
         }
      }

   }

   public final void updateLabel() {
      if(labelTimer == -20) {
         return;
      }

      // The panel is 8 pixels wider than the location name.
      short width = (short)(GameUtil.getInstance().getTextWidth(this.locationNames[this.field.locationIndex].toString()) + 8);
      Painter.getInstance().drawPanel(88 - (width >> 1), labelTimer > 0?0:labelTimer, width, 19);
      Painter.getInstance().drawText(this.locationNames[this.field.locationIndex].toString(), 88, 1 + (labelTimer > 0?0:labelTimer), 17, 4, 2);
      --labelTimer;
   }

   private void loadImages() {
      // Images are loaded only once, but loadInfoImages runs on every call.
      if(null == this.overlayImages) {
         this.overlayImages = new Image[2];
         this.overlayImages[0] = GameUtil.getInstance().loadImage("data/ball");
         this.overlayImages[1] = GameUtil.getInstance().loadImage("data/ll");
         loadItemIcons();
      }

      if(null == this.battleBackgrounds) {
         this.battleBackgrounds = new Image[5];

         for(byte index = 0; index < this.battleBackgrounds.length; ++index) {
            this.battleBackgrounds[index] = GameUtil.getInstance().loadImage(new StringBuffer().append("data/battle/").append(index).toString());
         }
      }

      loadInfoImages();
   }

   public final void loadData() {
      // Tables must be read in exactly this order, since each read advances the shared readOffset
      // cursor, which is reset to 0 first. field must already exist to receive mapData.
      byte[] data = GameUtil.getInstance().loadResource("data/data.d", -1);
      GameUtil.readOffset = 0;
      this.elementSkills = GameUtil.getInstance().readByteTable(data);
      this.speciesTable = GameUtil.getInstance().readByteTable(data);
      this.skillTable = GameUtil.getInstance().readByteTable(data);
      this.skillDescs = GameUtil.getInstance().splitFields(data);
      this.skillNames = GameUtil.getInstance().splitFields(data);
      this.elementNames = GameUtil.getInstance().splitFields(data);
      this.petNames = GameUtil.getInstance().splitFields(data);
      this.itemDescs = GameUtil.getInstance().splitFields(data);
      this.itemNames = GameUtil.getInstance().splitFields(data);
      this.locationNames = GameUtil.getInstance().splitFields(data);
      this.talentNames = GameUtil.getInstance().splitFields(data);
      this.talentDescs = GameUtil.getInstance().splitFields(data);
      this.locationIds = GameUtil.getInstance().readByteTable(data);
      this.speciesSprites = GameUtil.getInstance().readByteTable(data);
      this.evolveRecipes = GameUtil.getInstance().readByteTable(data);
      this.petDescs = GameUtil.getInstance().splitFields(data);
      this.talentRates = GameUtil.getInstance().readByteArray(data);
      this.skillTiers = GameUtil.getInstance().readByteArray(data);
      this.bgmIds = GameUtil.getInstance().readByteArray(data);
      this.skillIds = GameUtil.getInstance().readByteArray(data);
      this.field.mapData = GameUtil.getInstance().readByteTable(data);
      this.eggTable = GameUtil.getInstance().readByteTable(data);
   }

   /**
    * elementNames, locationIds, speciesSprites, evolveRecipes and the other tables stay loaded.
    * updateLabel needs locationNames, so loadData must run again before it is used.
    */
   private void releaseData() {
      this.elementSkills = null;
      this.speciesTable = null;
      this.skillTable = null;
      this.locationNames = null;
      this.skillDescs = null;
      this.skillNames = null;
      this.petNames = null;
      this.itemDescs = null;
      this.itemNames = null;
   }

   public final boolean isUnusedSlot(int value) {
      // True when value is not in skillIds.
      for(byte i = 0; i < this.skillIds.length; ++i) {
         if(this.skillIds[i] == value) {
            return false;
         }
      }

      return true;
   }

   private void startBallThrow() {
      // The ball starts 110 pixels to the right at y 85, moving up at 20 a frame.
      screenId = -19;
      this.ballOffsetX = 110;
      this.ballSpeedY = -20;
      this.ballY = 85;
      this.actionPhase = 0;
   }

   // Draws the sprite through vertical slices that open outward from x, the reveal width halving per slice.
   private void drawClippedBars(int spriteId, int side, int x, int y, int width, int height, int slices, int progress, int layer) {
      // Slice width is width / slices (80 / 15 = 5). reveal starts at 2 << progress and halves per
      // slice pair, and a slice opens fully once reveal reaches its width: at progress 2, reveal 8
      // fills the inner slices and the next get 4, 2, 1 and then nothing.
      byte slice = 1;
      short reveal = (short)(2 << progress);

      for(byte sliceWidth = (byte)(width / slices); slice < slices; ++slice) {
         graphics.clipRect(x - slice * sliceWidth, y - height, sliceWidth - reveal <= 0?sliceWidth:reveal, height + 20);
         playNpcFrame(side, side, spriteId * 3, x, y, true, layer);
         graphics.setClip(0, 0, 176, 208);
         graphics.clipRect(x + (slice - 1) * sliceWidth, y - height, sliceWidth - reveal <= 0?sliceWidth:reveal, height + 20);
         playNpcFrame(side, side, spriteId * 3, x, y, true, layer);
         graphics.setClip(0, 0, 176, 208);
         reveal /= 2;
      }

   }

   private void startEntry() {
      // Entry screen: the enemy slide starts 46 pixels out and the player side is made active.
      screenId = -50;
      this.battleStep = 0;
      this.enemySlideX = 46;
      this.setActiveSide(1);
   }

   private void setupEnemyEntry() {
      // The enemy's ball starts 66 right and 60 up, with reveal progress 0. Both modifiers are
      // recomputed because each depends on the other pet.
      this.enemySlideX = 46;
      this.enemyUnit.motion[0] = 66;
      this.enemyUnit.motion[1] = 60;
      this.enemyUnit.motion[2] = 0;
      this.prepareEntry(this.enemyUnit, this.enemyUnit.getPet(), 0);
      this.updateDamageModifier(this.playerUnit, this.playerUnit.getPet(), this.enemyUnit.getPet());
      this.updateDamageModifier(this.enemyUnit, this.enemyUnit.getPet(), this.playerUnit.getPet());
   }

   private void setupPlayerEntry() {
      this.playerUnit.motion[0] = -60;
      this.playerUnit.motion[1] = 60;
      this.playerUnit.motion[2] = 0;
      this.prepareEntry(this.playerUnit, this.playerUnit.getPet(), 1);
      this.updateDamageModifier(this.playerUnit, this.playerUnit.getPet(), this.enemyUnit.getPet());
      this.updateDamageModifier(this.enemyUnit, this.enemyUnit.getPet(), this.playerUnit.getPet());
   }

   private void prepareEntry(BattleUnit unit, Pet pet, int side) {
      unit.animState = -1;
      loadNpcSprite(2, this.speciesSprites[pet.info[0]][0], side);
      if(pet.hasSkill(pet.info[3] + 43)) {
         if(unit.terrain != pet.info[3]) {
            // This flags the side so that advanceAnimation calls setTerrain once
            // shutterSteps[side] returns to 0.
            shutterSteps[side + 2] = 1;
         }
      } else if(this.encounterData.length != 0 && unit.terrain != this.encounterData[0]) {
         shutterSteps[side + 2] = 1;
      }

      unit.pose = 0;
      unit.defeated = 0;
      unit.displayHp = pet.stats[0];
   }

   private void drawEnteringUnit(BattleUnit unit, Pet pet, int side, int x, int y) {
      // animState 0 draws the ball at the motion offset, 1 reveals the pet, 2 draws it whole.
      if(unit.animState == 0) {
         Painter.getInstance().drawImage(this.overlayImages[0], x + unit.motion[0], y - unit.motion[1], 33);
      } else if(unit.animState == 1) {
         drawClippedBars(this.speciesSprites[pet.info[0]][1], side, x, y, 80, 77, 15, unit.motion[2], side);
      } else if(unit.animState == 2) {
         playNpcFrame(side, side, this.speciesSprites[pet.info[0]][1] * 3, x, y, true, side);
      }

      this.advanceAnimation(unit, pet, side);
   }

   private void advanceAnimation(BattleUnit unit, Pet pet, int side) {
      // States run -1 (wait), 0 (ball flies in), 1 (sprite revealed over 12 steps), then 2 (full
      // sprite). Leaving -1 needs shutterSteps[side] at 12 with no pending element flag.
      if(shutterSteps[side + 2] == 0 && unit.animState == -1 && shutterSteps[side] == 12) {
         unit.animState = 0;
      } else if(shutterSteps[side + 2] == 1 && shutterSteps[side] == 0) {
         shutterSteps[side + 2] = 0;
         this.setTerrain(unit, pet);
      }

      if(unit.animState == 0) {
         unit.motion[0] = (byte)GameUtil.getInstance().moveToward(unit.motion[0], 0, 6, false);
         unit.motion[1] = (byte)GameUtil.getInstance().easeDown(unit.motion[1], 62, 2);
         if(unit.motion[0] == 0 && unit.motion[1] == 0) {
            unit.animState = 1;
         }
      } else if(unit.animState == 1) {
         if(unit.motion[2] < 12) {
            ++unit.motion[2];
         } else {
            unit.animState = 2;
         }
      }

   }

   private void drawEntry() {
      switch(this.battleStep) {
      case 0:
         if(this.battleType > 2) {
            // With battleType above 2, the enemy slides in from x 176 to x 130, 4 px per frame. With
            // battleType exactly 2, no enemy is drawn.
            if(shutterSteps[2] == 0 && this.enemyUnit.animState == -1 && shutterSteps[0] == 12) {
               this.enemyUnit.animState = 0;
            } else if(this.enemyUnit.animState == 0 || this.enemyUnit.animState == 2) {
               playNpcFrame(0, 0, this.speciesSprites[this.enemyUnit.getPet().info[0]][1] * 3 + this.enemyUnit.pose, 130 + this.enemySlideX, 70, false, 0);
               this.enemySlideX = GameUtil.getInstance().moveToward(this.enemySlideX, 0, 4, false);
               if(this.enemySlideX == 0) {
                  this.enemyUnit.animState = 2;
               }
            }
         } else if(this.battleType < 2) {
            this.drawEnteringUnit(this.enemyUnit, this.enemyUnit.getPet(), 0, 130, 70);
         }

         this.drawEnteringUnit(this.playerUnit, this.playerUnit.getPet(), 1, 40, 145);
         break;
      default:
         break;
      }

   }

   private void updateEntry() {
      // Waits for the player's entry to finish. A voluntary switch (mode -2) hands the next turn
      // to the enemy; a replacement enemy resumes the saved step.
      switch(this.battleStep) {
      case 0:
         if(this.playerUnit.animState == 2 && this.playerUnit.animState == 2) {
            if(this.mode == -2) {
               this.setActiveSide(0);
               this.playerUnit.readyToAct = 0;
               this.enemyUnit.readyToAct = 0;
            }

            this.mode = -1;
            this.initActionNames();
            if(this.savedStep != -3 && this.savedStep != -2) {
               this.startTurn(this.activeSide);
            } else {
               this.battleStep = this.savedStep;
               this.savedStep = 0;
               this.updateDamageModifier(this.enemyUnit, this.enemyUnit.getPet(), this.playerUnit.getPet());
            }

            byte excitement;
            if(this.excitementWarned == 0) {
               this.excitementWarned = 1;
               byte bonus;
               // The same excitement rule applies here. The warning only appears when info[6] is
               // 79 or lower, and only while excitementWarned is still 0.
               if((bonus = (byte)((excitement = (byte)(this.playerUnit.getPet().info[6] - 99)) > 1?20:excitement / 20 * 20)) < 0) {
                  this.showPopup("兴奋度降低，攻击力下降，请及时补充！", -1);
               }
            }
         }
      default:
      }
   }

   private void updateDamageModifier(BattleUnit unit, Pet pet, Pet foe) {
      unit.modifiers[1] = 0;
      byte excitement;
      // Excitement is info[6] - 99. Above 1 it gives +20; otherwise integer division truncates
      // toward zero. For example, info[6] 80 gives -19 and adds 0, while info[6] 60 gives -39
      // and adds -20.
      unit.modifiers[1] += (excitement = (byte)(pet.info[6] - 99)) > 1?20:excitement / 20 * 20;
      // An element other than -1 that differs from the terrain costs 20.
      if(pet.info[3] != -1 && unit.terrain != pet.info[3]) {
         unit.modifiers[1] += unit.terrain == pet.info[3]?0:-20;
      }

      unit.modifiers[1] += this.elementAdvantage(pet, foe);
   }

   private boolean applyEffects(BattleUnit unit, BattleUnit other, int x, int y) {
      // Draws and advances each hit mark of unit, laid out as type, amount, x, y and step, and
      // applies its amount on the first step. Types are -1 dodge, -2 loyalty loss, 1 to 3 HP and 4
      // energy; a negative amount is shown with a plus sign as healing. Returns true once every
      // mark has run through deltaTable.
      boolean finished = true;
      this.markText = "";

      for(byte i = 0; i < unit.hitMarks.length; ++i) {
         if(unit.hitMarks[i][4] < this.deltaTable.length) {
            finished = false;
            if(unit.hitMarks[i][0] == -1) {
               this.markText = "闪避";
            } else if(unit.hitMarks[i][0] == -2) {
               this.markText = "忠诚度减少";
            } else {
               StringBuffer text = new StringBuffer().append(unit.hitMarks[i][1] > -1?"-":"+");
               this.markText = text.append(GameUtil.absValue(unit.hitMarks[i][1])).toString();
            }

            // Type 2 adds the two critical icons beside the number.
            if(unit.hitMarks[i][0] > 0 && unit.hitMarks[i][0] < 4) {
               if(unit.hitMarks[i][0] == 2) {
                  Painter.getInstance().drawIcon(32, x + unit.hitMarks[i][2] + (this.markText.length() >> 1) * 14 + 15, y + unit.hitMarks[i][3] + 8, 40, 0);
                  Painter.getInstance().drawIcon(33, x + unit.hitMarks[i][2] + (this.markText.length() >> 1) * 14 + 15, y + unit.hitMarks[i][3] + 8, 36, 0);
               }

               Painter.getInstance().drawSmallText(this.markText, x + unit.hitMarks[i][2], y + unit.hitMarks[i][3], 0, unit.hitMarks[i][0] == 2?2:1);
            } else if(unit.hitMarks[i][0] < 0 || unit.hitMarks[i][0] == 4) {
               Painter.getInstance().drawText(this.markText, x + unit.hitMarks[i][2], y + unit.hitMarks[i][3], 0, unit.hitMarks[i][0] == 4?1:0, 2);
            }

            // Marks 0 and 1 drift one pixel a step in a direction set by activeSide and bob by
            // deltaTable; mark 2 rises by step / 3.
            if(i == 0) {
               unit.hitMarks[i][2] += activeSide == 1?1:-1;
               unit.hitMarks[i][3] += this.deltaTable[unit.hitMarks[i][4]];
            } else if(i == 1) {
               unit.hitMarks[i][2] += activeSide == 1?1:-1;
               unit.hitMarks[i][3] += this.deltaTable[unit.hitMarks[i][4]];
            } else if(i == 2) {
               unit.hitMarks[i][3] -= unit.hitMarks[i][4] / 3;
            }

            // the effect is applied once, on the first animation step
            if(++unit.hitMarks[i][4] == 1) {
               // Type 4 drains stats[1], and types 1 to 3 drain stats[0]. A type -2 change to
               // info[6] only lands when activeSide is 0 and the pet lacks skill 40. It then
               // recomputes the modifier that depends on info[6].
               if(unit.hitMarks[i][0] == 4) {
                  unit.getPet().stats[1] -= unit.hitMarks[i][1];
               } else if(unit.hitMarks[i][0] == -2 && activeSide == 0 && !unit.getPet().hasSkill(40)) {
                  unit.getPet().info[6] -= unit.hitMarks[i][1];
                  this.updateDamageModifier(unit, unit.getPet(), other.getPet());
               } else if(unit.hitMarks[i][0] > 0) {
                  unit.getPet().stats[0] -= unit.hitMarks[i][1];
               }
            }
         }
      }

      clampStats(unit.getPet());
      return finished;
   }

   private static void clampStats(Pet pet) {
      if(pet.stats[0] < 0) {
         pet.stats[0] = 0;
      } else if(pet.stats[0] > pet.stats[2]) {
         pet.stats[0] = pet.stats[2];
      }

      if(pet.stats[1] < 0) {
         pet.stats[1] = 0;
      } else if(pet.stats[1] > pet.stats[3]) {
         pet.stats[1] = pet.stats[3];
      }

   }

   private void calculateDamage(BattleUnit unit, BattleUnit other, Pet pet, Pet foe, int skill) {
      // Example: strength 40, power 20, defence 30, both level 10: 40 * 20 * 850 / 10000 = 68,
      // minus 3, minus 10 / 40 = 0, plus 6, minus 0 gives 71, and a +20 modifier makes 85. power
      // must be nonzero. A foe in status 0 lowers the modifier by 30.
      byte level = pet.info[2];
      byte foeLevel = foe.info[2];
      int penalty = 0;
      short attack = pet.stats[6];
      short defense = foe.stats[7];
      byte power = this.skillTable[skill][0];
      int levelDiff = level - foeLevel;
      byte reduction = 100;
      // level difference is clamped to +/-10, each level worth 4%
      int damage = (attack * power * (1000 - defense * 5) / 10000 - defense / 10 - level / (power * 2) + 6 - (level - 1) / 10) * (levelDiff > 10?140:(levelDiff < -10?60:levelDiff * 4 + 100)) / 100;
      if(foe.status == 0) {
         penalty = -30;
      }

      damage = damage * (unit.modifiers[1] + penalty + 100) / 100;
      int hitType = 1;
      // Only one roll applies: trait 9 halves, the foe's skill 48 halves, or trait 10 gives 1.5
      // times as a critical (type 2).
      if(pet.hasTrait(9) && GameUtil.getInstance().random(100) < this.talentRates[9]) {
         damage >>= 1;
      } else if(foe.hasSkill(48) && GameUtil.getInstance().random(100) < this.skillTable[48][0]) {
         damage >>= 1;
      } else if(pet.hasTrait(10) && GameUtil.getInstance().random(100) < this.talentRates[10]) {
         damage = damage * 15 / 10;
         hitType = 2;
      }

      // Element 1 foes with skill 33 take only skillTable[33][0] percent, and the result is at
      // least 1.
      if(foe.info[3] == 1 && foe.hasSkill(33)) {
         reduction = this.skillTable[33][0];
      }

      int total;
      if((total = damage * reduction / 100) < 1) {
         total = 1;
      }

      other.addHitMark(total, hitType, 0);
   }

   private byte elementAdvantage(Pet pet, Pet foe) {
      // +30 for a pet with element -1 or against the element in counterTable[element][0], else 0.
      // With counterTable[0] = {2, 3}, element 0 against element 2 gains 30.
      if(pet.info[3] == -1) {
         return 30;
      } else if(this.counterTable[pet.info[3]][0] == foe.info[3]) {
         return 30;
      } else {
         if(this.counterTable[pet.info[3]][1] == foe.info[3]) {
            return 0;
         }

         return 0;
      }
   }

   private void performAttack(BattleUnit unit, BattleUnit other, Pet pet, Pet foe, int skill) {
      // Hit chance is 92 plus half the agility difference plus a pending bonus: agility 30 against
      // 40 gives 87. The bonus is cleared on use and set to 20 after a miss.
      unit.resetMarks();
      other.resetMarks();
      this.hitChance = pet.stats[5] - foe.stats[5];
      this.hitChance = 92 + this.hitChance / 2 + unit.accuracyBonus;
      byte roll = (byte)GameUtil.getInstance().random(100);
      unit.accuracyBonus = 0;
      // Skills 27 and 28 heal the user by ten times power, and 29 hits for strength times power
      // plus all current energy and drains that energy; none of them rolls to hit.
      if(skill > 26 && skill < 30) {
         switch(skill) {
         case 27:
         case 28:
            unit.addHitMark(-this.skillTable[skill][0] * 10, 1, 1);
            return;
         case 29:
            other.addHitMark(pet.stats[6] * this.skillTable[skill][0] + pet.stats[1], 1, 0);
            unit.addHitMark(pet.stats[1], 4, 2);
         default:
            return;
         }
      } else if(roll < this.hitChance || this.activeSide == 1 && pet.info[2] < 11) {
         this.calculateDamage(unit, other, pet, foe, skill);
         // Skill 26 rolls against skillTable[26][2] to lower the foe's info[6] by
         // skillTable[26][3] percent. It is skipped if the foe has skill 40.
         if(skill == 26 && !other.getPet().hasSkill(40) && GameUtil.getInstance().random(100) < this.skillTable[skill][2]) {
            other.addHitMark(this.skillTable[skill][3] * other.getPet().info[6] / 100, -2, 2);
         } else if(skill < 25 || skill == 30) {
            this.tryStatusEffect(other, pet, foe, skill);
         }

         if(pet.info[3] == 2 && pet.hasSkill(34)) {
            other.addHitMark(foe.stats[3] * this.skillTable[34][0] / 100, 4, 2);
         }
      } else {
         other.addHitMark(0, -1, 2);
         unit.accuracyBonus = 20;
      }

   }

   private void endTurn() {
      // A revived unit's skipTurn cancels this attack for both sides once.
      if(this.attacker.skipTurn || this.defender.skipTurn) {
         this.attacker.skipTurn = false;
         this.defender.skipTurn = false;
      } else {
         this.performAttack(this.attacker, this.defender, this.attacker.getPet(), this.defender.getPet(), this.attacker.chosenSkill);
      }

      this.battleStep = -2;
   }

   private void computeBattleExp(boolean full) {
      // Each enemy gives 3 * level + 80, so two level 10 enemies give 220. GameUtil.maxLevel keeps
      // the highest enemy level for applyExpStep.
      byte i = 0;
      this.battleExp = 0;
      GameUtil.maxLevel = this.enemyUnit.pets[0].info[2];

      for(; i < this.enemyUnit.pets.length; ++i) {
         this.battleExp = (short)(this.battleExp + (3 * this.enemyUnit.pets[i].info[2] + 80));
         byte level = this.enemyUnit.pets[i].info[2];
         if(level > GameUtil.maxLevel) {
            GameUtil.maxLevel = this.enemyUnit.pets[i].info[2];
         }
      }

      // L is joinedSlots[0] and must be nonzero. The scale is 56 / L - 2 * (L - 1) + 44 percent: L =
      // 1 gives 100% and L = 2 gives 70%.
      this.battleExp = (short)(this.battleExp * (56 / this.joinedSlots[0] - 2 * (this.joinedSlots[0] - 1) + 44) / 100);
      if(!full) {
         this.battleExp /= 2;
      }

   }

   private void restorePartyOrder() {
      if(this.partyCount > 1) {
         for(byte i = 0; i < this.partyCount - 1; ++i) {
            // This exchanges any pair out of order by info[1] among the first partyCount entries.
            for(byte j = (byte)(i + 1); j < this.partyCount; ++j) {
               if(this.partyPets[i].info[1] > this.partyPets[j].info[1]) {
                  swapPets(this.partyPets[i], this.partyPets[j]);
               }
            }
         }
      }

   }

   private void rewardItems() {
      battleStep = -4;
      subMode = -1;
      StringBuffer text = new StringBuffer();
      if(GameUtil.getInstance().random(100) < 50 && this.findItemSlot(-2, 32, true) < 99) {
         this.addItemCount(32, 1);
         text.append("获得：").append(this.getItemName(32)).append("x1");
      }

      loadLines(text.toString(), 10000, 0);
   }

   private void finishBattle(boolean full) {
      this.battleStep = -5;
      this.subView = 0;
      this.actionPhase = 0;
      // The index is remapped through partyPets before restorePartyOrder reorders them. Moving this
      // after the sort would read the wrong entry.
      this.playerUnit.index = this.partyPets[this.playerUnit.index].info[1];
      this.statGains[this.playerUnit.index][2] = -2;
      this.restorePartyOrder();
      this.computeBattleExp(full);
   }

   private void prepareNextStage() {
      // Starts the level-up review (-15) at pet 0 with the field menus' mode 1, and frees the
      // enemy sprite.
      screenId = -15;
      this.actionPhase = 0;
      this.playerUnit.index = 0;
      this.activeSide = 3;
      this.mode = 1;
      this.backgroundId = this.playerUnit.terrain;
      this.npcSprites[0].release();
   }

    private void clearBattleData() {
        // Drops the battle-only arrays and units; battle code must not run again until resetBattle
        // rebuilds them.
        this.statGains = null;
        this.statusIcons = null;
        this.levelUpSkills = null;
        this.playerUnit = null;
        this.enemyUnit = null;
    }

    private static void showDefeatPrompt() {
        screenId = 60;
    }

    private void playSkillAnimation(BattleUnit unit) {
        if (unit.pose != 0) {
            return;
        }
        // Slots 25 and above all fall in row 5, where the column is chosenSkill - 25. For example, slot
        // 27 gives row 5, column 2, and slot 31 gives row 5, column 6. Nothing happens unless
        // pose is 0.
        byte row = (byte)(unit.chosenSkill / 5);
        byte col = (byte)(unit.chosenSkill % 5);
        if (row > 5) {
            row = 5;
        }
        if (row == 5) {
            col = (byte)(unit.chosenSkill - 25);
        }
        // When the animation ends the player pays the energy cost and the attack is resolved.
        if (this.playAnimation(row, row, col, this.getTargetPos(this.activeSide, unit.chosenSkill, true), this.getTargetPos(this.activeSide, unit.chosenSkill, false), this.activeSide ^ 1)) {
            if (this.activeSide == 1) {
                unit.getPet().stats[1] -= this.getEnergyCost(unit.getPet(), unit.chosenSkill);
                BattleScreen.clampStats(unit.getPet());
            }
            this.endTurn();
        }
    }

    private static boolean isSpecialType(int type) {
        return type == 27 || type == 28;
    }

    private int getTargetPos(int side, int skill, boolean wantX) {
        int first = 40;
        int second = 145;
        // Side 1 with an ordinary skill, or side 0 with skill 27 or 28, uses (130, 70). Every other case
        // uses (40, 145). So slot 28 set by revive draws on the opposite side from ordinary
        // skills.
        if (side == 1 && !isSpecialType(skill) || side == 0 && BattleScreen.isSpecialType(skill)) {
            first = 130;
            second = 70;
        }
        if (wantX) {
            return first;
        }
        return second;
    }

    private void drawBattleFrame() {
        // Stripes grow one pixel each frame as actionPhase counts toward 8 in state -30.
        BattleScreen.drawGradientBar(0, 0, 176, 208, this.actionPhase + 1, 6, 1, 2, 16777215, 4802889);
    }

    // Draws stripes that get thinner while the gaps widen, top-down (mode 1) or bottom-up (mode 2)
    private static void drawGradientBar(int x, int y, int width, int height, int stripeHeight, int count, int delta, int mode, int bgColor, int color) {
        // A background fill happens only when bgColor has bits in its top byte.
        if ((bgColor & 0xFF000000) != 0) {
            graphics.setColor(bgColor);
            graphics.fillRect(x, y, width, height);
        }
        graphics.setColor(color);
        int inc = 1;
        // Stripe height falls by delta each stripe and then stays at 1. After that each stripe
        // widens the gap by 1 until inc reaches the decremented count. With stripeHeight 2, delta 1 and
        // count 6, stripes start at 0, 3, 5, 8 and 12, and later gaps stay at 3.
        if (mode == 1) {
            int end = y + height;
            while (y < end) {
                graphics.fillRect(x, y, width, stripeHeight);
                y = y + stripeHeight + inc;
                if ((stripeHeight -= delta) <= 0) {
                    if (inc < --count) {
                        ++inc;
                    }
                    stripeHeight = 1;
                }
            }
        } else if (mode == 2) {
            int end = y;
            int top = y + height;
            while (top > end) {
                graphics.fillRect(x, top - stripeHeight, width, stripeHeight);
                top = top - stripeHeight - inc;
                if ((stripeHeight -= delta) <= 0) {
                    if (inc < --count) {
                        ++inc;
                    }
                    stripeHeight = 1;
                }
            }
        }
    }

    private void drawBattleBackground() {
        // The enemy's terrain image fills the top; the player's is drawn below y 82 with transform
        // 8192.
        Painter.getInstance().clear();
        Painter.getInstance().drawWindow(-2, 77, 180, 5, 0);
        Painter.drawImage(battleBackgrounds[enemyUnit.terrain], 0, 0, 0);
        Painter.drawImageTransformed(battleBackgrounds[playerUnit.terrain], 0, 82, 0, 8192);
    }

    private void refreshPanels() {
        this.updatePlayerUnit();
        this.drawPlayerStatus();
        this.updateEnemyUnit();
        this.drawEnemyStatus();
    }

    private void updateStateUi() {
        switch (battleStep) {
            case -5: {
                // statGains column 2 above -1 is the earned experience; -1 means the pet could
                // gain none, and -2, set by finishBattle, shows nothing.
                if (statGains[playerUnit.index][2] > -1) {
                    String s = new StringBuffer().append(getPetName(partyPets[playerUnit.index].info[0])).append("\u83b7\u5f97\u7ecf\u9a8c\uff1a").toString();
                    Painter.drawText(s, 4, 198, 36, 1, 0);
                    Painter textRenderer = Painter.getInstance();
                    String s1 = new StringBuffer().append(statGains[playerUnit.index][2]).toString();
                    textRenderer.drawSmallText(s1, GameUtil.getTextWidth(s) + 4, 203, 0, 1);
                    break;
                }
                if (statGains[playerUnit.index][2] != -1) break;
                Painter.drawText("\u60a8\u7684\u5ba0\u7269\u5df2\u7ecf\u65e0\u6cd5\u83b7\u5f97\u7ecf\u9a8c", 4, 177, 36, 7, 0);
                GameUtil.getInstance().inputDelay = 600;
                break;
            }
            case -3: {
                // && short-circuits, so checkTargetAlive runs only once applyEffects reports arrival. Until
                // then the state repeats every frame.
                if (applyEffects(attacker, defender, getTargetPos(activeSide ^ 1, 25, true) - 15, getTargetPos(activeSide ^ 1, 25, false) - 34)
                        && checkTargetAlive(defender, attacker, activeSide ^ 1)) {
                    battleStep = 9;
                    // After the attacker's own marks it survives; the defender's status then loses
                    // a turn and the next round decision (9) follows.
                    countDownStatus(defender.getPet());
                    break;
                }
                break;
            }
            case -2: {
                // Both units' marks must finish before the defender's death is checked; then the
                // attacker gets its status damage and recovery marks for step -3.
                if (applyEffects(defender, attacker, getTargetPos(this.activeSide, this.attacker.chosenSkill, true) - 15, getTargetPos(this.activeSide, this.attacker.chosenSkill, false) - 34)
                    && applyEffects(attacker, defender, getTargetPos(this.activeSide ^ 1, 25, true) - 15, getTargetPos(this.activeSide ^ 1, 25, false) - 34)
                    && checkTargetAlive(attacker, defender, this.activeSide)) {
                    battleStep = -3;
                    this.attacker.resetMarks();
                    this.applyStatusDamage(this.attacker);
                    this.applyRecovery(this.attacker);
                }
                break;
            }
            case -1: {
                this.playSkillAnimation(this.attacker);
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                Painter.getInstance().drawWindow(10, 26, 156, 94, 0);
                Painter.getInstance().drawScrollBar(153, 36, 74, listCursor[0][0], skillList[8], false);
                drawSkillList(20, 36, 130, 16, 5, listCursor[0]);
                drawWrappedText(skillDescs[skillList[listCursor[0][0]]].toString(), 88, 176, 13, 0);
                Painter.getInstance().drawSoftKeys(true, true);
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

    private void applyStatusDamage(BattleUnit unit) {
        short amount = 0;
        if (unit.getPet().hasStatus(2)) {
            // Status 2 takes priority over status 5. For example, stats[0] of 250 gives 25, and
            // level 3 under status 5 gives 13. Ability 3 then adds talentRates[3] percent,
            // truncated: 25 at 20 percent becomes 30.
            amount = (short)(unit.getPet().stats[0] / 10);
        } else if (unit.getPet().hasStatus(5)) {
            amount = (short)(unit.corrodeLevel * unit.corrodeLevel + 4);
        }
        if (unit.getPet().hasTrait(3)) {
            amount += amount * talentRates[3] / 100;
        }
        // A zero amount, including an empty ability-3 bonus, skips addHitMark.
        if (amount != 0) {
            unit.addHitMark(amount, 1, 0);
        }
    }

    private void applyRecovery(BattleUnit unit) {
        // Units with stats[0] below 1 get no effect-4 change. Otherwise it is minus talentRates[4]
        // percent of stats[2], for example 200 at 15 percent gives -30.
        if (unit.getPet().stats[0] < 1) {
            return;
        }
        if (unit.getPet().hasTrait(4)) {
            unit.addHitMark(-unit.getPet().stats[2] * talentRates[4] / 100, 1, 1);
        }
    }

    private boolean promptPetSwitch() {
        // Opens the party list when a living pet exists from slot 1 on; activeSide is set first so
        // openPetList shows the party.
        for (byte index = 1; index < partyCount; ++index) {
            if (partyPets[index].stats[0] <= 0) continue;
            setActiveSide(1);
            openPetList();
            return true;
        }
        return false;
    }

    private boolean hasOtherAlive(int exclude) {
        // True when any pet other than exclude has HP.
        for (byte index = 0; index < partyCount; ++index) {
            if (index == exclude || partyPets[index].stats[0] <= 0) continue;
            return true;
        }
        return false;
    }

    private static boolean rotateToAlive(BattleUnit unit, int count) {
        // Moves index to the next living pet, wrapping, but never back to the start: with three
        // pets at index 0, pet 1 dead and pet 2 alive, it ends at 2. With none, index is restored
        // and false returned.
        byte tries = 0;
        byte start = unit.index;
        do {
            if (++unit.index >= count) {
                unit.index = 0;
            }
        } while (++tries <= count && (start == unit.index || unit.getPet().stats[0] < 1));
        if (tries > count) {
            unit.index = start;
        }
        return tries <= count;
    }

    private void updateBattleLogic() {
        // Both units' modifiers[0] is recomputed before the switch, so it also runs in the states that
        // return early.
        byte[] pos = this.playerUnit.modifiers;
        pos[0] = (byte)GameUtil.moveToward(this.playerUnit.modifiers[0], this.playerUnit.modifiers[1], 1, false);
        byte[] enemyPos = this.enemyUnit.modifiers;
        enemyPos[0] = (byte)GameUtil.moveToward(this.enemyUnit.modifiers[0], this.enemyUnit.modifiers[1], 1, false);
        switch (battleStep) {
            case -5: {
                // When every joined pet has been handled, the review starts and eggs get the
                // battle experience.
                if (actionPhase == 0 && subView >= joinedSlots[0]) {
                    prepareNextStage();
                    addEggExp(battleExp);
                    return;
                }
                // joinedSlots[0] holds the entry count and the entries start at index 1, so subView
                // is offset by one.
                byte id = joinedSlots[subView + 1];
                if (actionPhase == 0) {
                    // Entries whose stats[0] is not above 0 are skipped by advancing subView
                    // without changing actionPhase.
                    if (partyPets[id].stats[0] > 0) {
                        if (!partyPets[id].hasSkill(40)) {
                            partyPets[id].info[6]--;
                        }
                        this.playerUnit.index = id;
                        this.playerUnit.displayHp = partyPets[id].stats[0];
                        this.playerUnit.shownExp = partyPets[id].stats[4];
                        this.loadNpcSprite(2, this.speciesSprites[partyPets[id].info[0]][0], 1);
                        if (applyExpStep(id, 0)) {
                            actionPhase = 1;
                        }
                    } else {
                        ++subView;
                    }
                } else if (actionPhase == 1) {
                    applyExpStep(id, 1);
                    actionPhase = 2;
                } else if (actionPhase == 2 && this.playerUnit.shownExp == partyPets[id].stats[4]) {
                    if (!applyExpStep(id, 2)) {
                        actionPhase = 15;
                    } else {
                        actionPhase = 1;
                    }
                } else if (actionPhase > 2 && actionPhase < 21 & this.playerUnit.shownExp == partyPets[id].stats[4] && --actionPhase == 3) {
                    actionPhase = 0;
                    ++subView;
                }
                BattleUnit unit = this.playerUnit;
                // shownExp is recomputed toward stats[4] every frame with a step of 8.
                // drawPetInfo shows this value in state -5 rather than stats[4].
                unit.shownExp = GameUtil.moveToward(this.playerUnit.shownExp, partyPets[id].stats[4], 8, false);
                return;
            }
            case -4: {
                if (this.popupTimer != 0) break;
                // subMode is incremented before use. After the last line, topLines is cleared
                // and the battle finishes.
                if (++subMode >= topLines.length) {
                    topLines = null;
                    this.finishBattle(true);
                    return;
                }
                this.showPopup(topLines[this.subMode].toString(), 0);
                break;
            }
            case -3: {
                return;
            }
            case 1: {
                // A petrified enemy skips to step -2 without attacking.
                if (BattleScreen.canAct(enemyUnit.getPet())) {
                    this.chooseEnemySkill();
                    // A sealed enemy (status 6) rolls its skill again next frame while the tier is
                    // above 3.
                    if (enemyUnit.getPet().status == 6 && this.getSkillTier(enemyUnit.chosenSkill) > 3) {
                        return;
                    }
                    beginTurnFor(enemyUnit);
                    return;
                }
                enemyUnit.readyToAct = 0;
                battleStep = -2;
                return;
            }
            case 9: {
                // A new round starts when both units have acted. A petrified player loses the turn
                // at once; otherwise the action menu opens with a popup for any status.
                if (playerUnit.readyToAct == 0 && enemyUnit.readyToAct == 0) {
                    playerUnit.readyToAct = 1;
                    enemyUnit.readyToAct = 1;
                    if (playerUnit.getPet().hasStatus(0)) {
                        playerUnit.readyToAct = 0;
                        showPopup("\u77f3\u5316\u6548\u679c\u65e0\u6cd5\u884c\u52a8\uff0c\u53d7\u5230\u7684\u4f24\u5bb3\u51cf\u5c1130%", -1);
                    } else {
                        setActiveSide(1);
                        initActionNames();
                        String s = "";
                        if (playerUnit.getPet().hasStatus(2)) {
                            s = "\u6495\u88c2\u6548\u679c\uff0c\u51cf\u5c11\u5f53\u524d\u8840\u91cf\u768410%";
                        } else if (playerUnit.getPet().hasStatus(3)) {
                            s = "\u9b45\u60d1\u6548\u679c\uff0c\u4e0d\u80fd\u9003\u8dd1\uff0c\u589e\u52a0\u6355\u83b7\u5ba0\u7269\u7684\u51e0\u7387";
                        } else if (playerUnit.getPet().hasStatus(4)) {
                            s = "\u7981\u9522\u6548\u679c\uff0c\u4e0d\u80fd\u9003\u8dd1\uff0c\u4e0d\u80fd\u6362\u602a\uff0c\u4e0d\u80fd\u4f7f\u7528\u9053\u5177";
                        } else if (playerUnit.getPet().hasStatus(5)) {
                            s = "\u8150\u8680\u6548\u679c\uff0c\u6bcf\u56de\u5408\u53d7\u5230\u4e00\u5b9a\u4f24\u5bb3";
                        }
                        if (!s.equals("")) {
                            showPopup(s, -1);
                        }
                        return;
                    }
                }
                if (playerUnit.readyToAct != 0 && enemyUnit.readyToAct != 0) {
                    // Agility decides when both are ready, and ties go to the player.
                    setActiveSide(playerUnit.getPet().stats[5] >= enemyUnit.getPet().stats[5] ? 1 : 0);
                } else {
                    setActiveSide(playerUnit.readyToAct != 0 ? 1 : 0);
                }
                if (activeSide == 1) {
                    playerUnit.readyToAct = 0;
                    // With info[6] below 41 there is a 25 in 100 chance to lose the turn. readyToAct
                    // has already been cleared, so the turn is used up.
                    if (playerUnit.getPet().info[6] < 41) {
                        if (GameUtil.random(100) < 25) {
                            showPopup("\u5fe0\u8bda\u5ea6\u8fc7\u4f4e\uff0c\u5ba0\u7269\u4e0d\u670d\u4ece\u4e3b\u4eba\u547d\u4ee4", -1);
                            return;
                        }
                    }
                    if (playerUnit.getPet().hasStatus(0)) {
                        showPopup("\u77f3\u5316\u6548\u679c\u65e0\u6cd5\u884c\u52a8\uff0c\u53d7\u5230\u7684\u4f24\u5bb3\u51cf\u5c1130%", -1);
                        return;
                    }
                    beginTurnFor(playerUnit);
                    return;
                }
                // The enemy waits until popups are gone.
                if (popupTimer == 0) {
                    enemyUnit.readyToAct = 0;
                    if (!enemyUnit.getPet().hasStatus(0)) {
                        battleStep = 1;
                        return;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private boolean checkTargetAlive(BattleUnit actor, BattleUnit target, int side) {
        // Returns true while the target has HP. A target still falling (defeated not 1) has its
        // fall animation started once and loses 10 loyalty unless it has skill 40; defeat handling
        // waits until the draw code sets defeated.
        if (target.getPet().stats[0] > 0) {
            return true;
        }
        if (target.defeated == 1) {
            // When the target is fallen, ability 38 gives an skillTable[38][1] percent chance to
            // bring it back through revive before any defeat handling.
            if (target.getPet().hasSkill(38)) {
                if (GameUtil.random(100) < skillTable[38][1]) {
                    revive(actor, target);
                    return false;
                }
            }
            if (side != 0) {
                // Type 1 moves on to the next living enemy pet. When there is none, items are
                // rewarded and battleResult is cleared, with a result of 2 first setting battleOutcome
                // to 0. Types above 1 do nothing here.
                if (side == 1) {
                    if (BattleScreen.rotateToAlive(enemyUnit, enemyUnit.pets.length)) {
                        setupEnemyEntry();
                        enemyUnit.readyToAct = 0;
                        BattleScreen.screenId = -50;
                        savedStep = battleStep;
                        battleStep = 0;
                    } else {
                        rewardItems();
                        if (battleResult == 2) {
                            field.battleOutcome = 0;
                        }
                        battleResult = 0;
                    }
                }
            } else {
                // Type 0 first looks for another living entry from index 1 on. Only when there is
                // none does battleResult decide between leaving the battle and the defeatedOnce/state-3
                // path.
                enemyUnit.readyToAct = 1;
                if (promptPetSwitch()) {
                    return false;
                }
                if (battleResult != 0) {
                    if (battleResult == 2) {
                        field.battleOutcome = 1;
                    }
                    battleResult = 0;
                    restorePartyOrder();
                    clearBattleData();
                    returnToField();
                    healAll(false);
                    return false;
                }
                if (SceneController.getInstance(this).defeatedOnce) {
                    SceneController.getInstance(this).setState(3, true);
                } else {
                    SceneController.getInstance(this).defeatedOnce = true;
                    BattleScreen.showDefeatPrompt();
                }
            }
        } else if (target.pose != 2) {
            target.pose = 2;
            npcFrameIndices[activeSide] = 0;
            npcFrameTicks[activeSide] = 0;
            if (!target.getPet().hasSkill(40)) {
                target.getPet().info[6] -= 10;
            }
        }
        return false;
    }

    private void revive(BattleUnit actor, BattleUnit target) {
        target.resetMarks();
        // Applies minus skillTable[38][0] percent of stats[2]. Slot 28 falls in row 5, which
        // matches resetSlot(5).
        target.addHitMark(-target.getPet().stats[2] * this.skillTable[38][0] / 100, 1, 1);
        target.chosenSkill = 28;
        target.defeated = 0;
        target.pose = 0;
        target.skipTurn = true;
        target.readyToAct = 0;
        battleStep = -1;
        resetSlot(5);
        updateDamageModifier(target, target.getPet(), actor.getPet());
        setActiveSide(activeSide ^ 1);
    }

    private void beginTurnFor(BattleUnit unit) {
        // Starts the attack pose and loads the sheet for row chosenSkill / 5.
        unit.pose = 1;
        npcFrameIndices[activeSide] = 0;
        npcFrameTicks[activeSide] = 0;
        battleStep = -1;
        resetSlot(unit.chosenSkill / 5);
    }

    public final void resetSlot(int slot) {
        // frameIndices and frameTicks hold 6 rows, so rows above 5 share row 5, as in playSkillAnimation.
        if (slot > 5) {
            slot = 5;
        }
        loadBattleSprites(slot);
        this.frameIndices[slot] = 0;
        this.frameTicks[slot] = 0;
    }

    private void handleBattleInput() {
        // Keys for the action menu (step 2) and the skill list (step 3).
        if (GameUtil.isBusy()) {
            return;
        }
        switch (battleStep) {
            case 2: {
                if (GameUtil.isLeftRightPressed()) {
                    tabIndex = GameUtil.moveCursor(this.tabIndex, 0, menuOptions.length - 1);
                    break;
                }
                if (GameUtil.isConfirmPressed()) {
                    if (this.tabIndex == 0) {
                        // A pet with zero loyalty cannot attack.
                        if (playerUnit.getPet().info[6] == 0) {
                            showPopup("\u5ba0\u7269\u5fe0\u8bda\u5ea6\u4e3a0\uff0c\u8bf7\u7acb\u523b\u8865\u5145\uff01", -1);
                            break;
                        }
                        battleStep = 3;
                        // The skill list opens on the last row used, moved past passive ids above
                        // 30, with the top at most four rows above it.
                        while (skillList[this.lastSkillRow] > 30) {
                            ++this.lastSkillRow;
                        }
                        listCursor[0][0] = this.lastSkillRow;
                        listCursor[0][1] = (byte)(listCursor[0][0] - 4);
                        if (listCursor[0][1] < 1) {
                            listCursor[0][1] = 0;
                        }
                        break;
                    }
                    if (this.tabIndex == 1) {
                        // Status 4 blocks items, and below it switching pets.
                        if (playerUnit.getPet().status == 4) {
                            showPopup("\u7981\u9522\u4e2d\u65e0\u6cd5\u4f7f\u7528\u9053\u5177\uff01", -1);
                            break;
                        }
                        openBag(0);
                        break;
                    }
                    if (this.tabIndex == 2) {
                        if (playerUnit.getPet().status == 4) {
                            showPopup("\u7981\u9522\u4e2d\u65e0\u6cd5\u66f4\u6362\u5ba0\u7269\uff01", -1);
                            break;
                        }
                        mode = -2;
                        openPetList();
                        break;
                    }
                    if (this.tabIndex == 3) {
                        loadShop(0, 0);
                        break;
                    }
                    if (this.tabIndex == 4) {
                        if (this.battleType == 4) {
                            // Escape in battle type 4: the chance is the level difference plus 60,
                            // so 12 against 10 gives 62 percent. Skill 42 always escapes; status 3
                            // or 4 otherwise always blocks.
                            short chance = (short)(playerUnit.getPet().info[2] - enemyUnit.getPet().info[2] + 60);
                            int result = 0;
                            if (GameUtil.random(100) >= chance) {
                                result = 1;
                            }
                            if (playerUnit.getPet().hasSkill(42)) {
                                result = 0;
                            } else if (playerUnit.getPet().hasStatus(3) || playerUnit.getPet().hasStatus(4)) {
                                result = 2;
                            }
                            if (result == 0) {
                                restorePartyOrder();
                                clearBattleData();
                                returnToField();
                            } else if (result == 1) {
                                showPopup("\u9003\u8dd1\u5931\u8d25\uff01", 1);
                                playerUnit.readyToAct = 0;
                                enemyUnit.readyToAct = 1;
                                battleStep = 9;
                            } else {
                                String s = new StringBuffer().append("\u88ab\u602a\u7269").append(playerUnit.getPet().hasStatus(4) ? "\u7981\u9522\u4e2d" : "\u7684\u7535\u773c\u9b45\u60d1\u4e86").append("\uff0c").append("\u65e0\u6cd5\u9003\u8dd1\uff01").toString();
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
                if (GameUtil.isUpDownPressed()) {
                    GameUtil.getInstance().scrollBy(this.listCursor[0], 0, skillList[8], 5);
                    this.lastSkillRow = this.listCursor[0][0];
                    break;
                }
                if (GameUtil.isConfirmPressed()) {
                    // Ids above 30 are passive. Type 6 blocks table indexes above 3, and stats[1]
                    // must cover getEnergyCost for the skill.
                    if (skillList[this.listCursor[0][0]] > 30) {
                        showPopup("\u88ab\u52a8\u6280\u80fd\u65e0\u6cd5\u4f7f\u7528!", -1);
                        break;
                    }
                    if (playerUnit.getPet().status == 6 && this.getSkillTier(skillList[this.listCursor[0][0]]) > 3) {
                        showPopup("\u5c01\u95ed\u6548\u679c\uff0c\u4e0d\u80fd\u4f7f\u75284\u7ea7\u4ee5\u4e0a\u6280\u80fd", -1);
                        break;
                    }
                    if (playerUnit.getPet().stats[1] >= this.getEnergyCost(playerUnit.getPet(), skillList[this.listCursor[0][0]])) {
                        // The chosen skill id is stored as the unit's chosenSkill, so playSkillAnimation and
                        // beginTurnFor split it into row = id / 5 and column = id % 5. For
                        // example, id 12 gives row 2, column 2.
                        playerUnit.chosenSkill = skillList[this.listCursor[0][0]];
                        battleStep = 9;
                        break;
                    }
                    showPopup("\u9700\u8981\u7684\u6280\u80fd\u503c\u4e0d\u591f\uff01", -1);
                    break;
                }
                if (GameUtil.isBackPressed()) {
                    battleStep = 2;
                    break;
                }
                break;
            }
            case 4: {
                if (GameUtil.isUpDownPressed()) {
                    GameUtil.getInstance().scrollBy(this.listCursor[0], 0, 6, this.skillList[8]);
                    break;
                }
                if (GameUtil.isConfirmPressed()) {
                    break;
                }
                if (GameUtil.isBackPressed()) {
                    battleStep = 2;
                    break;
                }
                break;
            }
            case 5: {
                if (GameUtil.isUpDownPressed()) {
                    GameUtil.getInstance().scrollBy(this.listCursor[0], 0, 6, this.skillList[8]);
                    break;
                }
                if (GameUtil.isConfirmPressed()) {
                    break;
                }
                if (GameUtil.isBackPressed()) {
                    battleStep = 2;
                    break;
                }
                break;
            }
            default:
                break;
        }
    }

    private void drawPetInfo(Pet pet, int y) {
        Painter.getInstance().drawWindow(-2, y, 180, 10, 0);
        // During experience (-5) the bar shows shownExp so it animates.
        drawStatBar(pet, 37, y + 3, 131, 2, 2, battleStep == -5 ? playerUnit.shownExp : pet.stats[4]);
        Painter.getInstance().drawSmallText(new StringBuffer().append(pet.info[2]).append("\u7ea7").toString(), 6, y + 9, 0, 0);
    }
	
	private void drawActionMenu(boolean compact, int top) {
		Painter.drawWindow(1, 10 + top, 174, 208 - 10 - top, 0);
		drawPetInfo(playerUnit.getPet(), top);
		if (compact) {
			return;
		}

		Painter.drawText("要做什么？", 6, 10 + top, 0, 0, 0);

		for (byte i = 0; i < menuOptions.length; i++) {
			// Buttons are spaced 35 px apart; tabIndex marks the highlighted one.
			Painter.drawBox(3 + i * 35, top + 15 + 13, 30, 17, tabIndex == i ? 4 : 1);
			Painter.drawText(menuOptions[i], 7 + i * 35, top + 10 + 13 + 3, 0, tabIndex == i ? 0 : 3, 0);
		}
	}

	private void updateEnemyUnit() {

		drawPetIcon(enemyUnit.getPet(), 171, 21);
		if (enemyUnit.getPet().stats[0] < 1 && enemyUnit.defeated == 1) {
			return;
		}
		// Each kind has three animation rows, offset by action. Shake nudges the sprite 3 px.
		if (playNpcFrame(0, 0, speciesSprites[enemyUnit.getPet().info[0]][1] * 3 + enemyUnit.pose, 130 + (0 != enemyUnit.shake[0] ? 3 : 0), 70 + (0 != enemyUnit.shake[0] ? -3 : 0), enemyUnit.pose == 0, 0)) {
			if (enemyUnit.getPet().stats[0] < 1) {
				enemyUnit.pose = 2;
				enemyUnit.defeated = 1;
			} else if (enemyUnit.defeated != 1) {
				enemyUnit.pose = 0;
			}
		}
		BattleUnit shakeUnit = enemyUnit;
		shakeUnit.shake[0] = (byte) GameUtil.moveToward(enemyUnit.shake[0], 0, 1, true);

		drawStatBar(enemyUnit.getPet(), 105, 70, 50, 0, 1, enemyUnit.displayHp);
		BattleUnit hpUnit = enemyUnit;
		// displayHp catches up with real HP at 20 a frame upward and 6 downward.
		hpUnit.displayHp = GameUtil.moveToward(enemyUnit.displayHp, enemyUnit.getPet().stats[0], enemyUnit.displayHp < enemyUnit.getPet().stats[0] ? 20 : 6, true);
	}

	private void updatePlayerUnit() {

		drawPetIcon(playerUnit.getPet(), 21, 107);
		if (playNpcFrame(1, 1, speciesSprites[playerUnit.getPet().info[0]][1] * 3 + playerUnit.pose, 40 + (0 != playerUnit.shake[0] ? -3 : 0), 145 + (0 != playerUnit.shake[0] ? 3 : 0), playerUnit.pose == 0, 1)) {
			if (playerUnit.getPet().stats[0] < 1) {
				playerUnit.pose = 2;
				playerUnit.defeated = 1;
			} else {
				playerUnit.pose = 0;
			}
		}
		BattleUnit shakeUnit = playerUnit;
		shakeUnit.shake[0] = (byte) GameUtil.moveToward(playerUnit.shake[0], 0, 1, true);

		drawStatBar(playerUnit.getPet(), 15, 146, 50, 0, 1, playerUnit.displayHp);
		drawStatBar(playerUnit.getPet(), 15, 151, 50, 1, 2, playerUnit.getPet().stats[1]);
		BattleUnit hpUnit = playerUnit;
		hpUnit.displayHp = GameUtil.moveToward(playerUnit.displayHp, playerUnit.getPet().stats[0], playerUnit.displayHp < playerUnit.getPet().stats[0] ? 20 : 6, true);
	}

	private void drawEnemyStatus() {
		Painter.getInstance().drawPanel(0, 0, 73, 21);
		// An info[3] of -1 means no icon is drawn.
		if (enemyUnit.getPet().info[3] != -1) {
			Painter.getInstance().drawIcon(5 + enemyUnit.getPet().info[3], 11, 10, 3, 0);
		}
		Painter.drawText(getPetName(enemyUnit.getPet().info[0]), 43, 1, 17, 4, 2);
		Painter.drawText(new StringBuffer().append(enemyUnit.getPet().info[2]).append("级").toString(), 75, 1, 0, 0, 2);
		Painter.getInstance().drawFrame(2, 22, 62, 14, 4);
		Painter.getInstance().drawIcon(34, 4, 23, 0, 0);
		// modifiers[0] is shown as a percentage relative to 100.
		Painter.getInstance().drawSmallText(new StringBuffer().append(100 + enemyUnit.modifiers[0]).append("%").toString(), 60, 35, 1, 1);
		Painter.getInstance().drawIcon(petBook[enemyUnit.getPet().info[0]] == 2 ? 25 : 26, 66, 22, 0, 0);
	}

	private void drawPlayerStatus() {
		Painter.getInstance().drawPanel(103, 138, 73, 21);
		Painter.getInstance().drawIcon(5 + playerUnit.getPet().info[3], 114, 148, 3, 0);
		Painter.drawText(getPetName(playerUnit.getPet().info[0]), 146, 139, 17, 4, 2);
		Painter.getInstance().drawFrame(112, 123, 62, 14, 4);
		Painter.getInstance().drawIcon(34, 114, 124, 0, 0);
		Painter.getInstance().drawSmallText(new StringBuffer().append(100 + playerUnit.modifiers[0]).append("%").toString(), 170, 136, 1, 1);
	}

	public final boolean playAnimation(int slot, int sheet, int seq, int x, int y, int flags) {

		// Plays a battle sheet sequence in a frame slot. Frame codes 0 and 1 are markers skipped
		// without drawing, and code 0 also shakes the defender. Returns true when the sequence
		// ends, resetting the slot.
		if (frameIndices[slot] >= battleSprites[sheet].frameCount(seq)) {
			frameIndices[slot] = 0;
			return true;
		}

		// 跳过命中标记帧（0 表示被击中）
		short code = (short) battleSprites[sheet].frameData(seq, frameIndices[slot], 0);
		while (null != defender && code < 2) {
			if (code == 0) {
				defender.shake[0] = 2;
			}
			frameTicks[slot] = 0;
			if (++frameIndices[slot] >= battleSprites[sheet].frameCount(seq)) {
				frameIndices[slot] = 0;
				return true;
			}
			code = (short) battleSprites[sheet].frameData(seq, frameIndices[slot], 0);
		}

		Painter.getInstance().drawSpriteFrame(battleSprites[sheet], code, x, y, flags);
		return advanceFrame(slot, sheet, seq, true);
	}

	private boolean advanceFrame(int slot, int sheet, int seq, boolean loop) {
		// frameData column 1 is the frame's duration in ticks. With loop true this never returns
		// true, which is why playAnimation detects the end itself.
		if (++frameTicks[slot] >= battleSprites[sheet].frameData(seq, frameIndices[slot], 1)) {
			frameIndices[slot]++;
			frameTicks[slot] = 0;

			if (!loop && frameIndices[slot] >= battleSprites[sheet].frameCount(seq)) {
				frameIndices[slot]--;
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private boolean playNpcFrame(int slot, int sheet, int seq, int x, int y, boolean loop, int flags) {

		// Wrapping here lets idle animations (action 0, loop) repeat, while one-shot states
		// report completion through advanceNpcFrame.
		if (npcFrameIndices[slot] >= npcSprites[sheet].frameCount(seq)) {
			npcFrameIndices[slot] = 0;
		}

		Painter.getInstance().drawSpriteFrame(npcSprites[sheet], npcSprites[sheet].frameData(seq, npcFrameIndices[slot], 0), x, y, flags);
		return advanceNpcFrame(slot, sheet, seq, loop);
	}

	private boolean advanceNpcFrame(int slot, int sheet, int seq, boolean loop) {
		// In one-shot mode the last frame is held and true is returned each time it times out.
		if (++npcFrameTicks[slot] >= npcSprites[sheet].frameData(seq, npcFrameIndices[slot], 1)) {
			npcFrameIndices[slot]++;
			npcFrameTicks[slot] = 0;
			if (!loop && npcFrameIndices[slot] >= npcSprites[sheet].frameCount(seq)) {
				npcFrameIndices[slot]--;
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/**复制技能到 skillList，skillList[8] 为技能数量*/

	public final void loadSortedSkills(Pet pet) {

		skillList[8] = 0;
		for (byte i = 7; i > -1; i--) {
			skillList[i] = pet.info[8 + i];
			if (skillList[i] != -1) {
				skillList[8]++;
			}
		}
		//按技能编号降序排序
		for (byte i = 1; i < 8; i++) {
			// Insertion sort, largest id first. Empty slots (-1) sink behind every non-negative
			// id, so the first skillList[8] entries are the usable skills. For example, {3,-1,7,…}
			// becomes {7,3,-1,…}.
			for (byte k = i; k > 0 && skillList[k] > skillList[k - 1]; k--) {
				byte tmp = skillList[k];
				skillList[k] = skillList[k - 1];
				skillList[k - 1] = tmp;

			}
		}
	}

	private void loadBattleSprites(int index) {

		// Each sheet is loaded once and kept.
		if (null != battleSprites[index]) {
			return;
		}
		String path = new StringBuffer().append("data/battle/s").append(index).toString();
		battleSprites[index] = GameUtil.getInstance().loadSprite(path, false);
	}

	public final void loadNpcSprite(int kind, int id, int slot) {

		// The path is data/npc<kind>/<id>; an existing slot is reloaded in place rather than
		// replaced.
		String path = new StringBuffer().append("data/npc").append(kind).append("/").append(id).toString();
		boolean found = true;
		if (kind == 2) {
			found = isUnusedSlot(id);
		}
		if (null == npcSprites[slot]) {
			npcSprites[slot] = GameUtil.getInstance().loadSprite(path, found);
		} else {
			GameUtil.getInstance().reloadSprite(npcSprites[slot], path, found);
		}
	}

	public final void initBattle() {

		// One wild enemy from the current map's encounter data, battle music 6, then the battle
		// state.
		pendingEnemies = null;
		pendingEnemies = new byte[1][2];
		rollEncounter(pendingEnemies[0], -1, 0);

		SystemSettings.getInstance().load(6);
		SystemSettings.getInstance().play(true);
		resetBattle();
	}

	private void initActionNames() {
		menuOptions = new String[] { "攻击", "道具", "宠物", "商店", "逃跑" };
		// The player's turn shows the action menu (2), the enemy's turn runs the enemy step (1).
		screenId = -31;
		battleStep = (byte) (activeSide == 1 ? 2 : 1);
	}

	private void startTurn(int side) {
		screenId = -31;
		battleStep = (byte) (side == 1 ? 2 : 1);
		setActiveSide(side);
		if (side == 1) {
			// Only side 1 needs its skills sorted into skillList.
			loadSortedSkills(playerUnit.getPet());
		}
		updateDamageModifier(playerUnit, playerUnit.getPet(), enemyUnit.getPet());
		updateDamageModifier(enemyUnit, enemyUnit.getPet(), playerUnit.getPet());
	}

	public final void setBattleType(int type) {
		battleType = (byte) type;
	}

	private void createEnemyUnit() {
		// Enemies get variant 1 when the lead party pet has skill 39; pendingEnemies is consumed
		// and set to null.
		Pet[] pets = new Pet[pendingEnemies.length];
		for (int i = 0; i < pendingEnemies.length; ++i) {
			pets[i] = new Pet(this, pendingEnemies[i][0], pendingEnemies[i][1], partyPets[0].hasSkill(39) ? 1 : 0);
			// Entries 2..4 of a pending row are read only when battleType is 0 or 3.
			if (battleType != 3 && battleType != 0) {
				pets[i].initialize(this, -1);
			} else {
				if (pets[i].info[3] == -1) {
					pets[i].randomize(pendingEnemies[i][4]);
				} else {
					pets[i].configure(pendingEnemies[i][2], pendingEnemies[i][3], pendingEnemies[i][4]);
				}
				pets[i].prepare(this);
			}
		}
		pendingEnemies = null;
		enemyUnit = new BattleUnit(pets);
	}

	public final void loadMap(int id, boolean fieldMap) {
		// The three arrays are read in order from the shared offset, which is reset first.
		GameUtil.readOffset = 0;
		byte[] data = GameUtil.getInstance().loadResource(new StringBuffer().append("data/map/").append(fieldMap ? "m" : "boss").append(id).append(".d").toString(), -1);
		encounterData = GameUtil.getInstance().readByteArray(data);
		mapLayer = GameUtil.getInstance().readByteArray(data);
		actorRows = GameUtil.getInstance().readByteTable(data);
	}

	private void rollEncounter(byte[] target, int type, int value) {
		// For type -1, with [1] at 8 and [2] at 4 the level is 8 plus random(5). Other types take
		// value as the level.
		if (type == -1) {
			// This requires loadMap to have filled encounterData. Type 6 is only possible when
			// encounterData is longer than 6; otherwise a type is drawn from encounterData[3..5].
			if (GameUtil.random(100) < 5 && encounterData.length > 6) {
				type = 6;
			} else {
				type = encounterData[3 + GameUtil.random(encounterData.length > 6 ? 3 : encounterData.length - 3)];
			}

			// The level is encounterData[1] plus a random spread bounded by encounterData[2].
			target[1] = (byte) (encounterData[1] + GameUtil.random(encounterData[2] + 1));
		} else {
			target[1] = (byte) value;
		}
		target[0] = (byte) type;
	}

	private void setActiveSide(int side) {
		activeSide = (byte) side;
		// Side 1 makes playerUnit the actor and enemyUnit the defender; any other side reverses
		// this.
		attacker = activeSide == 1 ? playerUnit : enemyUnit;
		defender = activeSide == 1 ? enemyUnit : playerUnit;
	}

	public final void resetBattle() {

		// Allocates the per-battle arrays, builds both units, and numbers every party pet by slot
		// in info[1] with its status cleared.
		excitementWarned = 0;
		lastSkillRow = 0;
		actionPhase = 0;
		tabIndex = 0;
		joinedSlots = null;
		joinedSlots = new byte[partyLimit + 1];
		levelUpSkills = null;
		levelUpSkills = new byte[partyLimit][2];
		statGains = null;
		statGains = new short[partyPets.length][7];
		playerUnit = new BattleUnit(partyPets);
		createEnemyUnit();

		for (byte i = 0; i < partyCount; ++i) {
			partyPets[i].status = 7;
			partyPets[i].statusTurns = 0;
			partyPets[i].info[1] = i;
			// This keeps each pet's info[2] as it was when the battle started.
			statGains[i][6] = (short) partyPets[i].info[2];
		}
		// 第一个存活的宠物上场
		byte slot = 0;
		while (slot < partyCount) {
			if (partyPets[slot].stats[0] <= 0) {
				++slot;
				continue;
			} else {
				// joinedSlots[0] is the count of entries that follow. The first living pet's index
				// is recorded and then swapped into slot 0. If no pet has HP, nothing is recorded.
				joinedSlots[++joinedSlots[0]] = partyPets[slot].info[1];
				if (slot != 0) {
					swapPets(partyPets[slot], partyPets[0]);
				}
				break;
			}
		}
		// The seven status icons load once and stay until clearBattleData.
		if (null == statusIcons) {
			statusIcons = GameUtil.getInstance().loadImages(7, "data/brow/e");
		}
		field.marker.ticks = 15;
		screenId = -30;
		mode = -1;
		new NextState(this, 1);
	}

	public final void reloadState() {
		System.gc();
		// Clears all shutter steps and flags, sets both terrains, then prepares both entries.
		shutterSteps[3] = 0;
		shutterSteps[2] = 0;
		shutterSteps[1] = 0;
		shutterSteps[0] = 0;
		setTerrain(enemyUnit, enemyUnit.getPet());
		setTerrain(playerUnit, playerUnit.getPet());
		setupEnemyEntry();
		setupPlayerEntry();
	}

	private void setTerrain(BattleUnit unit, Pet pet) {
		if (encounterData.length != 0) {
			// encounterData[0] is the default; the first of traits 43..47 overrides it with 0..4.
			unit.terrain = encounterData[0];
		}
		for (byte i = 0; i < 5; i++) {
			if (pet.hasSkill(i + 43)) {
				unit.terrain = i;
				break;
			}
		}
	}

	private static boolean canAct(Pet pet) {
		return !pet.hasStatus(0);
	}

	private void chooseEnemySkill() {

		// Outside type 4 a hurt enemy may use a special slot (info[14] or info[15]): 27 below half
		// HP or 28 below 30 percent, each on a 30 percent roll. Otherwise the slot pick leans
		// toward higher slots: with three slots a roll of 50 picks slot 2.
		byte last = 5;
		byte roll = (byte) GameUtil.random(100);
		// count is the highest filled slot among info[8..13] plus one, not the number of filled
		// slots. Gaps below it still count.
		for (; last > -1 && enemyUnit.getPet().info[8 + last] == -1; last--) {
		}
		byte count = (byte) (last + 1);
		if (battleType != 4) {
			byte k = 0;
			byte chance = (byte) GameUtil.random(100);
			// 血量低时有几率使用特殊技能
			for (; k < 2; k++) {
				switch (enemyUnit.getPet().info[14 + k]) {
					case 27:
						if (isHpBelow(enemyUnit.getPet(), 50) && chance < 30) {
							break;
						}
						continue;
					case 28:
						if (isHpBelow(enemyUnit.getPet(), 30) && chance < 30) {
							break;
						}
						continue;
					default:
						continue;
				}
				enemyUnit.chosenSkill = (byte) (6 + k);
				break;
			}
			if (k > 1) {
				switch (count) {
					case 1:
						enemyUnit.chosenSkill = 0;
						break;
					case 2:
						enemyUnit.chosenSkill = (byte) (roll < 20 ? 0 : 1);
						break;
					case 3:
						enemyUnit.chosenSkill = (byte) (roll < 5 ? 0 : roll > 40 ? 2 : 1);
						break;
					case 4:
						enemyUnit.chosenSkill = (byte) (roll < 15 ? 1 : roll < 40 ? 2 : 3);
						break;
					default:
						enemyUnit.chosenSkill = (byte) (roll < 60 ? count - 1 : (roll < 85 ? count - 2 : (roll < 95 ? count - 3 : count - 4)));
						break;
				}
			}
		} else {
			switch (count) {
				case 1:
					enemyUnit.chosenSkill = 0;
					break;
				case 2:
					enemyUnit.chosenSkill = (byte) (roll < 65 ? 1 : 0);
					break;
				case 3:
					enemyUnit.chosenSkill = (byte) (roll < 45 ? 2 : roll > 75 ? 1 : 0);
					break;
				default:
					enemyUnit.chosenSkill = (byte) (roll < 45 ? count - 1 : (roll < 75 ? count - 2 : (roll < 95 ? count - 3 : count - 4)));
					break;
			}
		}
		// The chosen slot index becomes the skill id stored in that slot.
		enemyUnit.chosenSkill = enemyUnit.getPet().info[enemyUnit.chosenSkill + 8];
	}

	private static boolean isHpBelow(Pet pet, int percent) {
		// The threshold is stats[2] scaled by percent with integer truncation. For example, 25 at
		// 50% gives 12.
		return pet.stats[0] < (pet.stats[2] * percent / 100);
	}

	private void lookupLevelSkill(int row, int col) {

		// Row 0 always yields 25; other rows come from elementSkills by column.
		learnSkillId = (byte) (row == 0 ? 25 : elementSkills[row - 1][col]);
	}

	private int getSkillTier(int value) {

		// 25 maps to 0, smaller values map to value%5+1, and larger values index skillTiers from
		// value 26 upward.
		return value == 25 ? 0 : (value < 25 ? value % 5 + 1 : skillTiers[value - 25 - 1]);
	}

	private int getEnergyCost(Pet pet, int row) {
		// Element 4 pets with skill 35 pay the cost times the skill's power column over 100.
		byte rate = skillTable[row][1];
		if (pet.info[3] == 4 && pet.hasSkill(35)) {
			return rate * skillTable[row][0] / 100;
		} else {
			return rate;
		}
	}

	public final void fillSkillSlots(Pet pet) {
		byte[] unlockLevels = new byte[] { 0, 7, 14, 21, 28, 35 };
		learnSkillId = -1;
		for (byte i = 0; i < unlockLevels.length; i++) {
			// Slot i opens once info[2] reaches 0, 7, 14, 21, 28 or 35. Filled slots are kept, so
			// with info[2]=15 only empty slots among 0..2 are filled.
			if (pet.info[8 + i] == -1 && pet.info[2] >= unlockLevels[i]) {
				lookupLevelSkill(i, pet.info[3]);
				pet.info[8 + i] = learnSkillId;
			}
		}
	}

	public final void drawLoadingBar(boolean fullScreen, int value, int x, int y, int width) {
		// value runs from 0 to 60; 30 fills half the bar.
		if (fullScreen) {
			Painter.fillRect(5422575, 0, 0, 176, 208);
		}

		graphics.setColor(0);
		graphics.fillRect(x, y + 1, width, 5);
		graphics.fillRect(x + 1, y, width - 2, 7);
		graphics.setColor(15400191);
		graphics.fillRect(x + 2, y + 1, (width - 4) * value / 60, 5);
		graphics.fillRect(x + 1, y + 2, (width - 2) * value / 60, 3);
		if (fullScreen && null != BattleView.layers[1][0].sequences) {
			field.drawAnim(field.marker, 0, x + (width - 4) * value / 60, y + 10, 5);
		}
	}

	private void loadInfoImages() {
		if (panelImages != null) {
			return;
		}
		panelImages = GameUtil.getInstance().loadImages(2, "data/brow/i");
	}

	public final void drawInfoPanel(int mode) {

		// The panels slide in at 4 a frame when mode is 0, input is not locked and no popup is up;
		// otherwise they leave at 10 a frame.
		Painter.drawImage(panelImages[0], panelSlideX, 208, 36);
		Painter.drawImage(panelImages[1], 176 - panelSlideX, 208, 40);

		int target;
		if (mode == 0) {
			target = !GameUtil.locked && popupTimer == 0 ? 1 : 0;
		} else {
			target = 0;
		}
		panelSlideX = (byte) GameUtil.moveToward(panelSlideX, target != 0 ? 0 : -124, target != 0 ? 4 : 10, false);
	}
}
