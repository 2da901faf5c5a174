package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Battle screen: fields, constructor, lifecycle hooks, the per-frame update and draw
// dispatch, and the helpers for status effects, HP/MP changes and shop prices.
public final class BattleScreen extends PlayScreen
{
    public byte statusCode = 0;

    public BattleView player;

    public int gold = 1000;

    public int badges = 10;

    public byte mode = 1;

    public byte menuState;

    public byte transitionState;

    public byte cursorRow = 0;

    public byte listSize;

    public byte subPhase;

    public byte cursor = -1;

    public byte actionPhase;

    public byte activeSide = 0;

    /**
     * Static, so one screen id is shared by every BattleScreen instance.
     */
    public static int screenId = 1;

    private byte animTimer = 0;

    private byte catchType;

    private byte catchStep;

    private boolean moveQueued;

    public byte idleTicks = 0;

    private Image[] battleImages;

    private byte[][] itemIds2;

    private short[][] itemPrices;

    public byte menuIndex;

    public byte confirmMode = 0;

    private Image backgroundImage;

    private byte[][] iconRects;

    private byte animFrame = 8;

    private byte pageOffset = 0;

    /**
     * Rows mirror each other: row 0 equals row 7, row 1 equals row 6, and row 2 equals row 5.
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

    private byte[][] pageEntries;

    public int attackPower = 0;

    private byte animTimer2;

    private byte idleCounter = 0;

    private byte[][] boxData;

    private byte[] offsets = { 100, 120 };

    public byte needsRefresh;

    public byte effectIndex;

    public short actionTimer;

    public short fadeTimer;

    public byte labelTimer;

    public byte backgroundId;

    private Image[] badgeImages;

    private Image[] battleImages2;

    public short enemyHpMax;

    public short barWidth;

    public short cursorX;

    public String statusText;

    public byte[] deltaTable = {
        -6, -4, -3, -2, -1, 0, 1, 2, 3, 4,
        8, -3, 2, -1, 1, 1
    };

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

    private int hitValue = 0;

    public short currentPet;

    public byte selectionRow = -2;

    public int frameCounter = 0;

    public int eventCount = 0;

    public Pet2[] effects = new Pet2[2];

    public Pet2[] battleSprites = new Pet2[6];

    private short[] cooldowns = new short[6];

    private short[] delays = new short[6];

    public byte battleResult = 0;

    public byte[][] pendingUnits;

    private boolean[] enabledButtons = {
        true, true, true, true, true
    };

    private byte actionCounter[] = new byte[2];

    private byte attackCount[] = new byte[2];

    public String[] tipTexts =
    {
        "\u654C\u4EBA\u51FA\u73B0\u4E86\uFF0C\u6218\u6597\u5427\uFF01", "\u8003\u9A8C\u7684\u65F6\u523B\u6765\u4E86\uFF0C\u8BAD\u7EC3\u5E08\uFF01", "\u5C3D\u60C5\u6355\u6349\u5BA0\u7269\u5427\uFF01"
    };

    public byte[] mapLayer;

    public byte[][] mapExtra;

    public byte[] bonusData;

    public byte battleTick = 0;

    public byte actionCount = 0;

    public byte[][] cooldowns2;

    public byte[] levelData;

    public short[][] petStats;

    public BattleUnit playerPet;

    public BattleUnit allyUnit;

    public BattleUnit activeTeam;

    public BattleUnit defender;

    public byte learnIndex;

    public byte[] bonusRates;

    public byte[][] growthRates;

    public byte[] itemIds;

    public byte[] bgmIds;

    public byte[] skillIds;

    public byte[][] enemyTable;

    private StringBuffer[] locationNames;

    private StringBuffer[] descLabels;

    private StringBuffer[] hintStrings;

    private StringBuffer[] atkLabels;

    private StringBuffer[] defLabels;

    private StringBuffer[] abilityNames;

    private StringBuffer[] skillLabels;

    private StringBuffer[] itemLabels;

    private StringBuffer[] attrNames;

    public StringBuffer[] petNames;

    private byte buffer[] = new byte[9];

    private byte[][] energyCosts;

    private byte[][] skillTable;

    private byte[][] magicTable;

    private byte[][] effectTable;

    public Image[] iconImages;

    public byte lastKeyCode = -124;

    public BattleScreen(GameMidlet gamemidlet)
    {
        gameCanvas = gamemidlet;
        player = null;
        player = new BattleView(this);
        loadImages();
        Painter.getInstance().init();
        loadPlayerData();
    }

    public final void enterBattle()
    {
        gameCanvas.screenState = 29;
        gameCanvas.currentScreen = null;
        // Resources and entry arrays are dropped before System.gc so the collector can reclaim
        // them.
        releaseResources(true);
        shopEntries = null;
        itemEntries = null;
        System.gc();
        gameCanvas.resetState();
        gameCanvas.initMenu();
  		menuOptions = new String[]
        {
            "读取进度", "新游戏", "音量      ", "游戏帮助", "关   于", "更多精彩", "退出游戏"
        };
		// playerData[0] holds saved progress; when it is -1 the cursor starts on the second option
		// instead of the first.
		activeTab = selectedIndex = (byte)(playerData[0] != -1 ? 0 : 1);
    }

    public final void setAction(int i)
    {
        // 0 is not stored as a phase: it switches the screen to -10 instead.
        if(i != 0)
        {
            actionPhase = (byte)i;
        } else
        {
            screenId = -10;
        }
        gameCanvas.flushScreen();
    }

    public final void releaseResources(boolean flag)
    {
		if(player != null)
        {
            player.release();
		}
		if(null != effects[0])
		{
		    effects[0].release();
		}
		if(null != effects[1])
		{
            effects[1].release();
		}
		if(flag)
        {
            releaseData();
        }
    }

    public final void resumeAfterRound()
    {
        resetGame(true);
		player.restart();
		subPhase = 2;
        labelTimer = 25;
        // -2 marks no pending map; resetting it makes the map load only once.
        if(player.nextMap != -2)
        {
            player.mapId = player.nextMap;
			player.nextMap = -2;
			player.loadMap();
		}
    }

    public final void loadBattleData()
    {
        player.saveState();
        saveRecords(0);
        saveRecords(1);
		saveSlots();
        saveStats();
        // progress must be stored in playerData before record 10 is written below, or the saved
        // copy would miss it.
        playerData[0] = player.progress;
        GameUtil.getInstance().saveRecord(10, playerData, 2);
        GameUtil.getInstance().saveRecord(3, slots, 2);
		GameUtil.getInstance().saveRecord(0, null, 4);
    }

    public final void updateLogic()
    {
		switch(screenId)
        {
			case -87 :
				return;

			case -86 :
            // Walks playerPet.index over the carried pets, one pet per frame. When a pet's flag is
            // set, the flag is cleared and the stat popups are shown, and the same index is
            // examined again after the fade.
            case -15 :
			{
				if(actionPhase == 0)
				{
					if(cooldowns2[playerPet.getPet().attrs[1]][0] == 1) {
						cooldowns2[playerPet.getPet().attrs[1]][0] = 0;
						actionPhase = 1;
						fadeTimer = 52;
						refreshStats(playerPet.index, true);
						showStatPopup(new StringBuffer().append("\u751F\u547D\uFF1A+").append(petStats[playerPet.index][0]).append("#n").append("\u80FD\u91CF").append("\uFF1A+").append(petStats[playerPet.index][1]).toString(), 176, 0);
						showStatPopup(new StringBuffer().append("\u529B\u91CF\uFF1A+").append(petStats[playerPet.index][3]).append("#n").append("\u9632\u5FA1").append("\uFF1A+").append(petStats[playerPet.index][4]).append("#n").append("\u654F\u6377").append("\uFF1A+").append(petStats[playerPet.index][5]).toString(), 176, 1);
						loadNpcSprite(2, growthRates[playerPet.getPet().attrs[0]][0], 1);
					} else
					{
						playerPet.index++;
					}
					// Once every pet has been visited, the evolve and hatch notices are joined
					// into one popup, with each separator added only after the first name.
					if(playerPet.index >= shopCount)
					{
						int evolved = 0;
						StringBuffer message = new StringBuffer("");
						// enabledButtons holds five entries and is cleared per slot, so shopCount
						// must stay at most 5, and each slot is announced only once.
						for(byte slot = 0; slot < shopCount; slot++)
							if(shopEntries[slot].attrs[5] > 0 && enabledButtons[slot] && lookupEffect(shopEntries[slot].attrs[4], shopEntries[slot].attrs[2]) == -1)
							{
								GameUtil.getInstance();
								if(!GameUtil.textEquals(message, ""))
                                {
                                    message.append("\u3001");
                                }
                                message.append(getPetName(shopEntries[slot].attrs[0]));
								enabledButtons[slot] = false;
								evolved = 1;
							}

						if(evolved != 0)
                        {
                            message.append("\u53EF\u4EE5\u8FDB\u5316\u4E86");
                        }
						StringBuffer eggMessage = new StringBuffer("");
						int hatchable = 0;
						for(byte slot = 0; slot < 5; slot++)
							if(getSlotType(slot) != -2 && getSlotField(slot, 1) == getSlotField(slot, 3))
							{
								GameUtil.getInstance();
								if(!GameUtil.textEquals(eggMessage, ""))
                                {
                                    eggMessage.append("\u3001");
                                }
                                eggMessage.append(new StringBuffer().append(petNames[enemyTable[getSlotLow(slot)][6]]).append("\u7684\u5BA0\u7269\u86CB").toString());
								hatchable = 1;
							}

						if(hatchable != 0)
						{
							eggMessage.append("\u7ECF\u9A8C\u5DF2\u6EE1\uFF0C\u53EF\u4EE5\u5B75\u5316\u4E86\u3002");
							GameUtil.getInstance();
							if(!GameUtil.textEquals(message, ""))
                            {
                                message.append("#n");
                            }
                            message.append(eggMessage.toString());
						}
						GameUtil.getInstance();
						if(!GameUtil.textEquals(message, ""))
                        {
                            showPopup(message.toString(), -1);
                        }
                        clearBattleData();
						collectGarbage();
						return;
					}
					break;
				}
                if(actionPhase == 1)
                {
                    GameUtil.getInstance();
                    fadeTimer = GameUtil.countDown(fadeTimer, 4, true);
                    return;
				}
				break;
			}

			case -50 :
				updateResult();
				return;

			case -31 :
				updateTurnResult();
				return;

			case -30 :
				// The short-circuit means actionPhase only advances while transitionState is -1;
				// after 8 such frames the intro finishes.
				if(transitionState == -1 && ++actionPhase >= 8)
				{
					finishIntro();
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
				// Acts only once render has run enemyHpMax down to 0, so the roll waits for the
				// slide-in animation.
				if(enemyHpMax == 0 && actionPhase == 0)
				{
					byte itemId = itemTable[activeTab][pairTable[0][0]][0];
					removeItemCount(itemId, 1);
					// capture chance depends on the ball used, the target's level, remaining HP and grade
					short catchChance = (short)(50 + (new byte[] {
						1, 3, 14
					})[itemId - 9] * 30 - allyUnit.getPet().attrs[2] + 60 / allyUnit.getPet().attrs[2] - (allyUnit.getPet().stats[0] * 100) / allyUnit.getPet().stats[2]);
					// Grade scaling: attrs[5] = 1 keeps 7/10, so 26 becomes 18; attrs[5] = 2 keeps
					// 5/10. From attrs[5] = 4 the factor is negative, and the roll can then only
					// succeed through the bonus below.
					catchChance = (short)((catchChance * (7 - 2 * (allyUnit.getPet().attrs[5] - 1))) / 10);
					// This bonus is added after the grade scaling, so it is never scaled.
					if(allyUnit.getPet().hasFlag(3))
					  catchChance += 30;
					// The item was already deducted above, so it is spent even when this capacity
					// check ends the attempt.
					if(itemCount == itemLimit && shopCount == slotLimit)
					{
						showPopup("\u6240\u80FD\u643A\u5E26\u7684\u5BA0\u7269\u5DF2\u7ECF\u8FBE\u5230\u4E0A\u9650\uFF01", -1);
						allyUnit.acted = 1;
						playerPet.acted = 0;
						screenId = -31;
                        animTimer = 9;
                        break;
					}
					GameUtil.getInstance();
					if(GameUtil.random(100) < catchChance)
					{
						allyUnit.action = 2;
						allyUnit.captured = 1;
                        showPopup(new StringBuffer().append("\u6355\u83B7").append(getPetName(allyUnit.getPet().attrs[0])).append("\u5DF2\u6210\u529F\uFF01").toString(), 0);
						if(addCapturedPet(allyUnit.getPet(), -1, false) == 0)
                        {
                            shopEntries[shopCount - 1].attrs[1] = (byte)(shopCount - 1);
                        }
						screenId = -31;
						finishBattle(false);
						break;
					}
					actionPhase = 1;
					StringBuffer failMessage = new StringBuffer(new StringBuffer().append("\u6CA1\u6709\u6355\u83B7\u5230").append(getPetName(allyUnit.getPet().attrs[0])).toString());
					// Without skill 41 and without flags 4 and 3, the target flees: screenId stays
					// -19 with actionPhase 1, and the branch below ends the battle. Otherwise the
					// turn passes to the opponent through screenId -31.
					if(!playerPet.getPet().hasSkill(41) && !allyUnit.getPet().hasFlag(4) && !allyUnit.getPet().hasFlag(3))
					{
						String escapeTexts[] = {
							"\u6D41\u7740\u6CEA\u9003\u8DD1\u4E86\uFF01", "\u62FC\u4E86\u547D\u7684\u9003\u8DD1\u4E86\uFF01", "\u76EF\u4E86\u4F60\u4E00\u773C\uFF0C\u9003\u8D70\u4E86\uFF01"
						};
						StringBuffer escapeMessage = new StringBuffer().append("#n").append(getPetName(allyUnit.getPet().attrs[0]));
						GameUtil.getInstance();
                        failMessage.append(escapeMessage.append(escapeTexts[GameUtil.random(3)]).toString());
					} else
					{
						allyUnit.acted = 1;
						playerPet.acted = 0;
						screenId = -31;
                        animTimer = 9;
					}
                    showPopup(failMessage.toString(), -1);
                    return;
				}
				// Waits for needsRefresh to clear, so the failure popup drawn by render stays up
				// before the battle data is cleared.
				if(actionPhase == 1 && needsRefresh == 0)
				{
					sortUnits();
                    clearBattleData();
					collectGarbage();
					return;
				}
				break;
			}

			case -11 :
				resetGame(false);
				return;

			case -10 :
				player.update();
				return;

			case 35 :// '#'
			{
				// Every 51 frames, animTimer2 is set to 1.
				if(++idleCounter > 50)
                {
					idleCounter = 0;
					animTimer2 = 1;
				}
				if(rank == 2 && actionPhase == -1 && fadeTimer == 0)
                {
					showStatHelp();
					return;
				}
				break;
			}

			case 69 : // 'E'
				AppController.getInstance().update();
				return;

			case 100 :
		    {
				// render forces actionPhase to 1 on this screen and draws the saving box first.
				// The save then runs on the next update, and the success box is held for more than
				// 10 ticks before resetting.
				if(actionPhase == 1 && !moveQueued)
                {
				    loadBattleData();
					moveQueued = true;
					return;
				}
				if(actionPhase == 1 && moveQueued && ++idleTicks > 10)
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
        switch(screenId)
        {
			case -50 :
			{
			    drawUnits();
				drawActionMenu(true, 159);
        		drawScrollBar(g, 0, 93, 10, false, scrollSteps[2] == 0);
        		drawScrollBar(g, 85, 93, 10, true, scrollSteps[3] == 0);
				updatePlayerTurn();
				break;
			}

			case -31:
			{
				drawUnits();
				refreshPanels();
				drawActionMenu(animTimer != 2, 159);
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
				drawUnits();
				drawActionMenu(true, 159);
				updateSecondUnit();
				updateFirstUnit();
				if(barWidth < 17)
				{
					// cursorX advances by the current barWidth each frame, while barWidth steps by
					// 2 toward 17.
					cursorX += barWidth;
					GameUtil.getInstance();
					barWidth = GameUtil.moveToward(barWidth, 17, 2, false);
				}
				GameUtil.getInstance();
				// Falls by 8 per frame to 0. The badge is drawn at 130 - enemyHpMax, so it slides
				// in until it rests at x 130.
				enemyHpMax = GameUtil.moveToward(enemyHpMax, 0, 8, false);
                Painter.getInstance();
				Painter.drawImage(badgeImages[0], 130 - enemyHpMax, cursorX, 33);
				break;
			}

            case -15 :
			{
				updateBattlePhase();
				break;
			}

			case -10 :
			{
				player.paint(g);
				break;
			}

			case 18 : // '\022'
			{
				drawShop();
				break;
			}

			case 25 : // '\031'
				drawTrainingMenu(0, 0, 176, 208);
				break;

			case 35 : // '#'
			{
				if(rank == 0)
                {
                    drawPetDetail(activeSide == 6 ? itemEntries : shopEntries);
                    break;
                }
                if(rank == 1)
                {
                    drawSkillPage(activeSide == 6 ? itemEntries[selectedIndex] : shopEntries[selectedIndex]);
                    break;
                }
                if(rank == 2)
                {
					drawEvolveResult(1, selectedIndex, false);
                }
				break;
			}

			case 51 : // '3'
			{
				player.paintOverlay(g, 30, true);
				drawPrompt("结束", 198);
				break;
			}

			case 60 : // '<'
			{
				GameMidlet.clearScreen();
				drawTitledBox("战斗失败了,训练师的梦想不能实现了!", 104, 0);
				break;
			}

			case 61 : // '='
			{
				GameMidlet.clearScreen();
				drawTitledBox("你要继续游戏，确定吗？", 182, 0);
				drawOptionList(menuOptions, 62, 78, 52, 2, 0, cursor);
				break;
			}

			case 65 : // 'A'
			    drawHeader();
				break;

			case 66 : // 'B'
				drawIncubator();
				break;

			case 67 : // 'C'
				drawBookEntry(getCurrentPetId());
				break;

			case 68 : // 'D'
				drawCaptureInfo();
				break;

			case 69 : // 'E'
				AppController.getInstance().paint();
				break;

			case 97 : // 'a'
			{
				Painter.getInstance().fillBar(-2, 0, 180, 21, 0);
				Painter.getInstance();
				Painter.drawLabel((new StringBuffer().append("训练师等级：").append(playerData[3])).toString(), 88, 2, 17, 1, 2);
				drawMainMenu(36, 23, 104, 135);
				Painter.getInstance().fillBar(-2, 187, 180, 21, 0);
				drawMarquee(caption, 189, 16, 3, 0, 2);
				if(confirmMode != 0)
				{
					String s = "是否保存游戏?";
					if(confirmMode == 2)
						s = "是否读取进度?";
					else
					if(confirmMode == 3)
						s = "之前未保存的部分将会丢失，是否继续？";
					drawTitledBox(s, 60, 0);
				}
				Painter.getInstance().drawSoftKeys(true, true);
				break;
			}

			case 98 : // 'b'
			{
				GameMidlet.clearScreen();
                Painter.getInstance();
                Painter.fillBox(-5, 169, 186, 39, 3);
				drawWrappedText("游戏暂停，按0键返回。", 88, 180, 12, 3);
				break;
			}

            case 100 :
            {
                actionPhase = 1;
                if(!moveQueued)
                {
					drawTitledBox("保存游戏中", 20, 0);
					break;
                }
                if(moveQueued)
				{
					drawTitledBox("游戏保存成功！", 20, 0);
                }
				break;
            }

			default :
				break;
        }

        if(needsRefresh != 0)
        {
            updatePopup();
        }
    }

    private boolean tryStatusEffect(BattleUnit unit, Pet source, Pet target, int index)
    {
        // Status 7 means no status; decrementTimer sets it and drawPetIcon ignores it. A target
        // that already has a status is never given another.
        if(target.status != 7)
        {
            return false;
        }
        byte target1 = energyCosts[index][3];
        byte chance = energyCosts[index][2];
		// A zero base chance returns before any trait bonus is added, so traits cannot enable an
		// effect the skill lacks.
		if(chance == 0)
            return false;
		if(target1 == 0)
        {
            // else-if: when a target has both traits, only the lower-numbered trait's bonus
            // applies.
            if(target.hasTrait(5))
            {
                // The sum is cast to byte, so a total above 127 wraps negative and the roll then
                // fails.
                chance = (byte)(chance + bonusRates[5]);
            } else
            if(target.hasTrait(6))
            {
                chance = (byte)(chance + bonusRates[6]);
            }
		} else if(target1 == 4)
        {
            if(target.hasTrait(7))
            {
                chance = (byte)(chance + bonusRates[7]);
            } else
            if(target.hasTrait(8))
            {
                chance = (byte)(chance + bonusRates[8]);
            }
		} else if(target1 == 2 || target1 == 5)
        {
            if(target.hasTrait(11))
            {
                chance = (byte)(chance + bonusRates[11]);
            } else
            if(target.hasTrait(12))
            {
                chance = (byte)(chance + bonusRates[12]);
            }
		}
		GameUtil.getInstance();
		if(GameUtil.random(100) < chance)
		{
            target.status = target1;
            // Statuses 3, 4 and 5 last 4 turns, status 2 lasts 4 or 5 turns (5 when the source has
            // skill 32), and status 0 lasts 2. Any other code keeps the target's existing
            // statusTurns.
            if(target1 == 3 || target1 == 4 || target1 == 5)
            {
                target.statusTurns = 4;
            } else if(target1 == 2)
            {
                target.statusTurns = (byte)(source.hasSkill(32) ? 5 : 4);
            } else if(target1 == 0)
            {
                target.statusTurns = 2;
            } else if(target1 == 6)
            {
                // When attrs[3] is -1, status 6 is reverted to 7. The method still returns true,
                // because the roll itself succeeded.
                if(target.attrs[3] == -1)
                {
                    target.status = 7;
                    showPopup("封闭效果，对幽暗鬼王不起作用", -1);
				} else
                {
                    target.statusTurns = 4;
                }
            }
			if(target1 == 5)
            {
                // Status 5 also delays the acting unit by index plus either energyCosts[31][0] or
                // 1.
                unit.delay = (byte)(index + (source.hasSkill(31) ? energyCosts[31][0] : 1));
            }
            return true;
        }
        return false;
    }

    private static void addCurrentHp(int value, Pet pet)
    {
        int delta = value;
		// Clamps stats[1] at its cap stats[3], for example 90 + 30 with a cap of 100 gives 100.
		// There is no lower bound, so a negative value can take it below zero.
		if((delta += pet.stats[1]) > pet.stats[3])
        {
			pet.stats[1] = pet.stats[3];
		} else
		{
			pet.stats[1] = (short)delta;
        }
    }

    private static void addCurrentMp(int value, Pet pet)
    {
        int delta = value;
		// Same clamp for stats[0] against stats[2]. The >= here gives the same result as > would.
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
        // Only statuses 0 to 6 with turns left are drawn, so battleImages needs at least 7
        // entries.
        if(pet.status > -1 && pet.status < 7 && pet.statusTurns > 0)
        {
            Painter.getInstance();
			Painter.drawImage(battleImages[pet.status], x, y, 40);
            Painter.getInstance().drawText((new StringBuffer().append("")).append(pet.statusTurns).toString(), x, y, 40, 0);
        }
    }

    private static void decrementTimer(Pet d)
    {
        if(d.statusTurns > 0)
        {
            d.statusTurns--;
        }
        // Also reached when statusTurns was already 0, so a status with no turns left is cleared
        // on the next tick.
        if(d.statusTurns == 0)
        {
            d.status = 7;
        }
    }

    public final void loadShop(int neutral, int flag)
    {
        if(flag != 1)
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
        spareFlag = (byte)neutral;
        coins = (byte)flag;
		pairTable[0][0] = (pairTable[0][1] = 0);
        screenId = 18;
        animFrame = 5;
        confirmMode = 0;
        cursor = -1;

        byte[] shopData = GameUtil.getInstance().readResource("data/shop.d", -1);
        GameUtil.getInstance();
        // Both tables are read from shopData, starting with readOffset reset to 0, byte table
        // first.
        GameUtil.readOffset = 0;
        itemIds2 = GameUtil.getInstance().readByteTable(shopData);
        itemPrices = GameUtil.getInstance().readShortTable(shopData, 0);
    }

    private short lookupPrice(int mark, int num, boolean btn)
    {
        short price;
		if(btn)
        {
            // For mark 2, num indexes itemPrices[1] directly. Otherwise num is a position in shop
            // row spareFlag, and itemIds2 maps it to the item id used in itemPrices[0].
            price = (mark == 2 ? itemPrices[1][num] : itemPrices[0][itemIds2[spareFlag][num]]);
			if(mode == -1)
                price = (short)(price * 12 / 10);
		} else
        {
            // selling returns a fifth of the base price
            price = (short)(itemPrices[0][num] / 5);
        }
        return price;
    }
}
