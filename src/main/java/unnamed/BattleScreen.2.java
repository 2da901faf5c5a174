package unnamed;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends PlayScreen {
    public BattleView player;
    
	public int gold=1000;
	public int badges=10;
	
	public byte mode=1;
	public byte cursorRow;
	public byte listSize;
	public byte cursor=-1;
	public byte activeSide=0;
	public static int screenId = 1;
	private byte catchType;
    private byte[][] itemIds2;
    private short[][] itemPrices;
    public byte confirmMode  = 0;
    private Image backgroundImage;
    private byte[][] iconRects;
    private byte animFrame=8;
    public int attackPower = 0;
    private byte idleCounter = 0;
    private byte[][] boxData;
    private Image[] battleImages2;
    public int frameCounter = 0;

    private boolean[] enabledButtons = new boolean[]{true, true, true, true, true};
    public short[][] petStats;
    public byte learnIndex;
    public byte[] bonusRates;
    public byte[][] growthRates;
    public byte[] itemIds;
    public byte[][] enemyTable;
	private StringBuffer[] descLabels;
	public StringBuffer[] petNames;
	private byte[] buffer = new byte[9];

    /**
     * When buying, the limit is the smaller of what the money allows and the room left under the
     * 99 cap. For example, 1000 gold at 150 each allows 6, but holding 95 leaves room for 4, so
     * this returns 4. When selling, the limit is the count held. Tab 2 is paid in badges.
     */
    private int maxAffordable(int mode, int index, boolean isGold) {
		if (isGold) {
			int maxByMoney = mode == 2 ? badges / this.attackPower : gold / this.attackPower;
			int maxByBag = 99 - this.findItemSlot(-2, this.itemIds2[tab][index], true);
			if (maxByBag < 0) {
				maxByBag = 0;
			}
			return maxByMoney > maxByBag ? maxByBag : maxByMoney;
		}
		return records[tab][index][1];
	}
    
    private void drawShop() {
        byte listSize;
        Painter.get().reset();
        Painter.get().fillRect(1, 2, 174, 206, 0);
        
        if (coins == 0) {
            Painter.get().drawPanel(71, 6, 34, 16, 4);
            Painter.get().drawText(menuOptions[(int)tab], 88, 5, 17, 0, 0);
        } else {
            Painter.get().drawPanel(19 + (int)tab * 49, 6, 38, 16, 4);
            for (byte i = 0; i < 3; i++) {
                Painter.get().drawText(menuOptions[(int)i], 29 + (int)i * 49, 5, 0, tab == i ? 0 : 4, 0);
            }
            Painter.get().drawSlider(88, 15, 82, true, true);
        }
        
        // animFrame is used as the number of visible rows. The description panel is placed right
        // below the list.
        Painter.get().drawPanel(6, 25, 150, (int)this.animFrame * 18 + 6, 1);
        Painter.get().drawPanel(6, 25 + (int)this.animFrame * 18 + 16, 164, 54, 2);
        
        if (coins == 1) {
            listSize = (byte) recordCounts[tab];
        } else {
            listSize = (byte) itemIds2[tab].length;
        }
        
        drawItemList(10, 28, 150, this.animFrame, pairTable[0], (int)tab, (int)listSize, coins == 1 ? 2 : 1);
        Painter.get().drawCursorList(161, 30, (int)this.animFrame * 18 - 6, pairTable[0][0], (int)listSize, true);
        
        if (listSize > 0) {
            // 列表非空时改存选中道具的id
            if (coins == 1) {
                // Item ids here index descLabels and drawItemDetail, not list rows.
                listSize = records[tab][pairTable[0][0]][0];
            } else {
                listSize = itemIds2[tab][pairTable[0][0]];
            }
            
            drawWrappedText(descLabels[listSize].toString(), 88, 25 + (int)this.animFrame * 18 + 18, 13, 3);
        }
        
        drawCurrency(88, 206, 0, coins != 1 && tab == 2);
        
        if (this.cursor != -1) {
            // For item ids 35 and up, itemIds[id - 35] is the trainer level needed to learn the
            // item. If playerData[3] is below it, the level message replaces the quantity panel.
            if (this.confirmMode == 1 && coins != 1 && (int)itemIds2[tab][pairTable[0][0]] >= 35 && this.itemIds[(int)itemIds2[tab][pairTable[0][0]] - 35] > playerData[3]) {
            	Painter.get().clipRect(-5, 78, 186, 60);
            	drawWrappedText(new StringBuffer().append("需要训练师").append(itemIds[(int)itemIds2[tab][pairTable[0][0]] - 35]).append("级才能学习！").toString(), 88, 91, 12, 3);
            	drawTitledBox("是否购买？", 117, 0);
            } else {
                this.drawItemDetail(listSize, 88, 91, 65, 32, coins == 1 ? 1 : (tab == 2 ? 16 : 17));
            }
        }
        Painter.get().drawArrows(true, true);
    }
    /**
     * Flag bit 16 marks a purchase: it labels the total as a cost, shows the owned count and asks
     * "buy". Without it the prompt asks "sell". Bit 1 prices in gold, otherwise badges. drawShop
     * passes 1 to sell, 16 to buy with badges and 17 to buy with gold.
     */
    private void drawItemDetail(int listitemid, int centerX, int centerY, int width, int width2, int isbag_and_selected) {
        Painter.get().clipRect(centerX - width, centerY - width2, width << 1, width2 << 1);
        int textY = centerY - width2 + ((isbag_and_selected & 16) != 0 ? 2 : 12);
        Painter.get().drawText(new StringBuffer().append("数量：").append(this.cursor).append("/").append(this.listSize).toString(), centerX, textY, 17, 3, 0);
        StringBuffer stringBuffer = new StringBuffer();
        if ((isbag_and_selected & 16) != 0) {
        	stringBuffer.append("需要：");
        } else {
        	stringBuffer.append("获得：");
        }
        // Total is unit price times quantity. For example, 150 × 3 shows 450.
        stringBuffer.append(this.attackPower * (int)this.cursor);
        if ((isbag_and_selected & 1) != 0) {
        	stringBuffer.append("金");
        } else {
        	stringBuffer.append("徽章");
        }
        Painter.get().drawText(stringBuffer.toString(), centerX, textY + 13 + 4, 17, 6, 0);
        if ((isbag_and_selected & 16) != 0) {
            Painter.get().drawText(new StringBuffer().append("现有：").append(findItemSlot(-2,listitemid,true)).toString(), centerX, textY + 34, 17, 3, 0);
        }
        Painter.get().drawSlider(centerX, centerY - 2, width, true, coins != 2);
        if (this.confirmMode == 1) {
            StringBuffer stringBuffer2 = new StringBuffer();
            stringBuffer2.append("是否");
            stringBuffer2.append((isbag_and_selected & 16) != 0 ? "购买" : "卖出");
            stringBuffer2.append("？");
            drawTitledBox(stringBuffer2.toString(), 117, 0);
        }
    }
    private void handleInput3() {
        GameUtil.instance();
        if (GameUtil.consumed()) {
            return;
        }
        if (this.cursor == -1) {
            GameUtil.instance();
            if (GameUtil.isLeft() && coins != 0) {
                GameUtil.instance(); tab = (byte)GameUtil.navigate((int)tab, 0, 2);
                byte[] pairTable_row = pairTable[0];
                pairTable[0][0] = 0;
                pairTable_row[1] = 0;
                return;
            }
            GameUtil.instance();
            if (GameUtil.isRight()) {
                GameUtil.instance().scrollRange(pairTable[0], 0, coins == 1 ? (int)recordCounts[tab] : (int)itemIds2[tab].length, (int)this.animFrame);
                return;
            }
            GameUtil.instance();
            if (GameUtil.isFire()) {
                this.cursor = 1;
                // Fire switches the shop into quantity mode. cursor becomes the quantity, starting
                // at 1, attackPower the unit price and listSize the maximum quantity.
                // getAttackValue takes the list row when buying and the item id when selling, the
                // same as drawItemList.
                this.attackPower = getAttackValue(tab, coins != 1 ? (int)pairTable[0][0] : (int)records[tab][pairTable[0][0]][0], coins != 1);
                this.listSize = (byte)maxAffordable(tab, pairTable[0][0], coins != 1);
                return;
            }
            GameUtil.instance();
            if (GameUtil.isBack()) {
                this.itemIds2 = null;
                this.itemPrices = null;
                if (mode == -1) {
                    initActionNames();
                    return;
                } else {
                	collectGarbage();
                	return;
                }
            }
        } else {
            if (this.confirmMode == 0) {
                GameUtil.instance();
                if (GameUtil.isLeft()) {
                    // Quantity only changes while not confirming. It moves between 1 and listSize.
                    GameUtil.instance(); this.cursor = (byte)GameUtil.navigate((int)this.cursor, 1, (int)this.listSize);
                    return;
                }
            }
            GameUtil.instance();
            if (GameUtil.isFire()) {
                // The first Fire only opens the confirm box. The second Fire commits and leaves
                // quantity mode whatever the outcome.
                if (this.confirmMode == 1) {
                    if (coins == 1) {
                        this.gold += this.attackPower * (int)this.cursor;
                        removeItemCount(records[tab][pairTable[0][0]][0],(int)this.cursor);
                        // Selling a whole stack removes its row. If the selection now points past
                        // the end, step the selection and scroll offset back one, but never below
                        // 0.
                        if (pairTable[0][0] >= recordCounts[tab]) {
                            pairTable[0][0]--;
                            if (pairTable[0][0] < 0) {
                                pairTable[0][0] = 0;
                            }
                            pairTable[0][1]--;
                            if (pairTable[0][1] < 0) {
                                pairTable[0][1] = 0;
                            }
                        }
                        this.showPopup(new StringBuffer().append("获得金钱：").append(this.attackPower * (int)this.cursor).toString(), -1);
                    } else if (tryPurchase((int)itemIds2[tab][(int)pairTable[0][0]], (int)this.cursor, tab != 2) && addItemCount(itemIds2[tab][(int)pairTable[0][0]], (int)this.cursor) != -1) {
                        this.showPopup("购买成功", -1);
                    }
                    this.confirmMode = 0;
                    this.cursor = -1;
                    return;
                }
                this.confirmMode = 1;
                return;
            }
            GameUtil.instance();
            if (GameUtil.isBack()) {
                // Back from the confirm box returns to quantity selection. Back from quantity
                // selection returns to the list.
                if (this.confirmMode == 0) {
                    this.cursor = -1;
                    return;
                }
                this.confirmMode = 0;
            }
        }
    }
    private boolean tryPurchase(int itemid, int count, boolean isGold) {
        // Rejects the purchase if it would push the owned count past 99. Money is only deducted
        // after this check. The caller adds the items after the deduction.
        if (findItemSlot(-2,itemid,true) + count > 99) {
            this.showPopup("数量已到上限", 0);
            return false;
        }
        int money = isGold ? gold : badges;
        int price = count * this.attackPower;
        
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
    private void drawTrainingMenu(final int x, final int y, final int width, final int height) {
        final byte length = (byte)(menuOptions.length - 1);
        Painter.get().reset();
        Painter.get().fillRect(x + 1, y + 3, width - 2, height - 3, 0);
        Painter.get().drawPanel(x + 5, y + 13 + 14, width - 23, 19 * animFrame, 1);
        Painter.get().drawPanel(x + 5, y + 13 + 20 + 19 * animFrame, width - 10, 54, 2);
        if (length == 0) {
            Painter.get().drawPanel(x + (width >> 1) - 13 - 9, y + 8, 42, 16, 4);
            Painter.get().drawText(menuOptions[length], x + (width >> 1), y + 7, 17, 0, 0);
        }
        else {
            // Tab labels sit at fifths of the width, so the layout fits up to four tabs.
            Painter.get().drawPanel(x + (activeTab + 1) * width / 5 - 22 + 6, y + 8, 28, 16, 4);
            for (byte i = length; i > -1; --i) {
                Painter.get().drawText(menuOptions[i], x + (i + 1) * width / 5 - 14, y + 7 - 1, 0, (activeTab == i) ? 0 : 1, 0);
            }
            Painter.get().drawSlider(x + (width >> 1), y + 14, 86, true, true);
        }
        this.drawItemList(x + 9, y + 13 + 17, width - 23, animFrame, pairTable[0],(int)activeTab,(int) recordCounts[activeTab], 0);
        Painter.get().drawCursorList(x + width - 15, y + 13 + 17, animFrame * 19 - 6, pairTable[0][0],(int) recordCounts[activeTab], true);
        if (recordCounts[activeTab] > 0) {
            this.drawWrappedText(descLabels[records[activeTab][pairTable[0][0]][0]].toString(), x + (width >> 1), y + 13 + 22 + 19 * animFrame, 13, 3);
        }
        this.drawCurrency(x + (width >> 1), y + height - 2, 0, activeTab == 2);
        Painter.get().drawArrows(recordCounts[activeTab] > 0, true);
        if (cursor != -1) {
            this.drawLineMenu(topLines, x + (width >> 1) - 13 - 8, 50, 39, 2, 0, cursor);
        }
    }
    
    public final void drawCurrency(final int x, final int y, final int color, final boolean useBadges) {
        final String text = new StringBuffer().append(useBadges ? this.badges : this.gold).append(useBadges ? "徽章" : "金").toString();
        // The icon sits just left of the centered text, so it is offset by half the text width
        // plus 1.
        Painter.get().drawIcon(useBadges ? 53 : 52, x - (GameUtil.instance().stringWidth(text) >> 1) - 1, y, 40, 0);
        Painter.get().drawText(text, x, y - 5, 33, color, 1);
    }
    private void drawItemList(int startX, int startY, int width, int visibleRows, byte[] pdata, int listTab, int listSize, int listtype) {
        StringBuffer sb;
        byte textColor;
        int itemY = startY ;
        // pdata[0] is the selected row and pdata[1] the first visible row. Rows are 18 pixels
        // apart.
        Painter.get().drawScrollList(visibleRows, startX - 4, startY, width, 4, 19, -1, pdata[0]-pdata[1], 4, 2);
        for (byte rowIndex = pdata[1]; rowIndex < pdata[1] + visibleRows; rowIndex++) {
            if (rowIndex < listSize) {
                // List type 0 shows counts and type 2 shows sell prices, both read from records.
                // Type 1 shows buy prices for itemIds2 rows.
                if (listtype == 0 || listtype == 2) {
                    drawItemIcon(records[listTab][rowIndex][0], startX+3, itemY + 3 + (rowIndex - pdata[1])*18 +1, 0);
                    textColor = (byte)((pdata[0] == rowIndex) ? 0 : 3);
                    Painter.get().drawText(getItemName(records[listTab][rowIndex][0]), startX + 21, itemY + 1 + (rowIndex - pdata[1])*18, 0, textColor, 0);
                    sb = new StringBuffer();
                    sb.append("x"); sb.append((int)records[listTab][rowIndex][1]);
                    if (listtype == 2) {
                    	sb = new StringBuffer(); sb.append(""); sb.append(getAttackValue(listTab,records[listTab][rowIndex][0],false)); sb.append("金");
                    }
                    Painter.get().drawText(sb.toString(), startX + width - 12, itemY + 1 + (rowIndex - pdata[1])*18, 24, textColor, 0);
                }
                else {
                    drawItemIcon(itemIds2[listTab][rowIndex], startX + 2, itemY + 4 + (rowIndex - pdata[1])*18, 0);
                    textColor = (byte)((pdata[0] == rowIndex) ? 0 : 3);
                    Painter.get().drawText(getItemName(itemIds2[listTab][rowIndex]), startX + 20, itemY+(rowIndex - pdata[1])*18, 0, textColor, 0);
                    sb = new StringBuffer(); sb.append(getAttackValue(listTab,rowIndex,true));
                    sb.append((listTab == 2) ? "徽章" : "金");
                    Painter.get().drawText(sb.toString(), startX + width - 12, itemY +1+ (rowIndex - pdata[1])*18, 24, textColor, 0);
                }
            }
        }
    }
    private void loadResources() {
        GameUtil.instance();
        this.backgroundImage = GameUtil.loadImage("data/item");
        GameUtil.instance(); GameUtil.keyState = 0;
        this.iconRects = GameUtil.instance().parseRects(GameUtil.instance().readFile("data/item_m.d", -1));
    }
    public final void drawItemIcon(int itemid, int x, int y, int anchor) {
        if (itemid >= 58) {
            // Ids 58 and up are eggs: their icon is 40 plus column 6 of the enemy row that
            // eggTable[0][id - 58] names. Ids 35 to 57 use icon 34 plus itemIds[id - 35]. Lower
            // ids index iconRects directly.
            itemid = 40 + (int) this.enemyTable[eggTable[0][itemid - 58]][6];
        } else if (itemid >= 35) {
            itemid = 34 + (int) this.itemIds[itemid - 35];
        }

        Painter.get().drawSprite(this.backgroundImage, (int)this.iconRects[itemid][0], (int)this.iconRects[itemid][1], (int)this.iconRects[itemid][2], (int)this.iconRects[itemid][3], x, y, anchor, 0, graphics);
    }
    private void showItemPrompt(int tab, int row){
		String topLinesString = "返回";
		byte id = records[tab][row][0];
		// The menu text uses "#n" as a line break. "Use" is offered on tab 0 or for ids 32 and 33,
		// when isUsable allows it. Tab 2 offers learning, and tab 3 offers hatching only in mode
		// 2.
		if ((tab == 0 || id == 32 || id == 33) && isUsable(id)) {
			topLinesString = "使用#n返回";
		} else if (tab == 2) {
			topLinesString = "学习#n返回";
		} else if (this.mode == 2 && tab == 3) {
			topLinesString = "孵化#n返回";
		}
		loadLines(topLinesString, 176, 0);
		// cursor 0 marks the option menu as open. handleGridInput routes input to handleUseMenu
		// while cursor is not -1.
		this.cursor = 0;
	}
	private boolean isUsable(int dataid) {
		// In mode -1, ids 14 and 15 are blocked. In other modes, ids 8 to 11 are blocked instead,
		// and handleUseMenu treats 9 to 11 as capture items.
		if (mode == -1) {
			if (dataid == 14 || dataid == 15)
				return false;
			return true;
		}
		if (dataid == 9 || dataid == 10
				  || dataid == 11 || dataid == 8)
				return false;
		return true;
	}
	private void handleUseMenu() {
		
		GameUtil.instance();
		if (GameUtil.isRight()) {
			GameUtil.instance(); this.cursor = (byte) GameUtil.navigate(this.cursor, 0,
					(int) (topLines.length - 1));
		}

		GameUtil.instance();
		if (GameUtil.isFire()) {
			byte id = records[activeTab][pairTable[0][0]][0];

			GameUtil.instance(); if (GameUtil.matches(topLines[cursor], "使用")) {
				switch (id) {
				case 9:
				case 10:
				case 11:
					// Capture only proceeds when catchType is 1 or 4.
					if (this.catchType == 4 || this.catchType == 1) {
						resetStats();
					} else {
						showPopup("特殊情况，无法捕获！", 1);
						GameUtil.instance().timer = 400;
					}
					break;
				case 14:
				case 15:
					cursor = -1;
					// The avoid-monster effect is only added, and one item consumed, when no
					// effect is active (effectFlag 0).
					if (this.player.effectFlag == 0) {
						this.player.addEffect(1, id);
						
						this.showPopup(new StringBuffer().append("使用").append(getItemName(id)).append("，").append("获得了").append("躲避怪物效果").toString(), 1);
						this.removeItemCount(id, 1);
					} else if (this.player.effectFlag == 1) {
						showPopup("已拥有躲避怪物效果", 0);
					}
					break;
				case 32:
				case 33:
					// A key and a chest are opened as a pair, so the item not selected must also
					// be owned. One of each is consumed even if the chest turns out empty.
					if (findItemSlot(-2, id == 32 ? 33 : 32, true) > 0) {
						removeItemCount(32, 1);
						removeItemCount(33, 1);
						byte level = 3;
						byte item = -1;
						GameUtil.instance();
						byte prob = (byte) GameUtil.randomInt(100);
						// Rolls below 70 give level 0, 70 to 84 level 1, 85 to 94 level 2, and the
						// rest keep level 3.
						if (prob < 70)
							level = 0;
						else if (prob < 85)
							level = 1;
						else if (prob < 95) {
							level = 2;
						}
						GameUtil.instance();
						prob = (byte) GameUtil.randomInt(100);
						// Each boxData row holds (item, threshold) pairs. The first pair whose
						// threshold exceeds the second roll wins, so thresholds must rise along
						// the row. If no pair matches, the chest is empty.
						for (byte i = 1; i < boxData[level].length; i += 2) {
							if (prob < this.boxData[level][i]) {
								item = this.boxData[level][i-1];
								break;
							}
						}
						// Item 34 is only given if none is held. An item already at 99 also turns
						// into an empty chest.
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
					showMainMenu();
					this.activeSide = 15;
					break;
				}
			}
			// 特定道具-菜单，学习
			else if (GameUtil.instance().matches(topLines[cursor], "学习")) {
				this.activeSide = 13;
				// Learnable items map to learnIndex as id - 9.
				this.learnIndex = (byte)(id - 9);
				showMainMenu();
			}
			// 特定道具-菜单，孵化
			else if (GameUtil.instance().matches(topLines[cursor], "孵化")) {
				if (addSlot(id - 58)) {
					this.removeItemCount(id, 1);
					// Saves this tab's selection and scroll offset, so switching tabs returns to
					// the same place.
					this.slotBuffer[this.activeTab] = this.pairTable[0][0];
					this.slotTemp[this.activeTab] = this.pairTable[0][1];
				} else {
					this.showPopup("孵化所已经没有空位了", 0);
				}
				this.cursor = -1;
			} else {
				this.cursor = -1;
			}


			GameUtil.instance();
			// Re-clamps the selection after any action, because the action may have removed the
			// last item of a row.
			GameUtil.scrollTo(this.pairTable[0],(int)this.recordCounts[this.activeTab], this.animFrame);
			return;
		}
		GameUtil.instance();
		if (GameUtil.isBack()) {
			this.cursor = -1;
		}
	}
	private void handleGridInput() {
		GameUtil.instance();
		if (GameUtil.consumed()) {
			return;
		}
		if (cursor == -1) {
			/*----------------选中道具、使用以外----------------*/
			GameUtil.instance();
			if (GameUtil.isFire() && recordCounts[activeTab] > 0) {
				showItemPrompt(activeTab, pairTable[0][0]);
				return;
			}
			// 切换tab
			GameUtil.instance();
			if (GameUtil.isLeft()) {
				GameUtil.instance(); activeTab = (byte) GameUtil.navigate(activeTab, 0,
						(int) (menuOptions.length - 1));
				// Each tab keeps its own selection (slotBuffer) and scroll offset (slotTemp). They
				// are restored here and saved on every scroll below.
				pairTable[0][1] = this.slotTemp[activeTab];
				pairTable[0][0] = this.slotBuffer[activeTab];
				return;
			}
			// 换界面
			GameUtil.instance();
			if (GameUtil.isBack()) {
				if (this.activeSide == 9) {
					this.activeSide = 5;
					this.selectedIndex = this.cursorRow;
					this.selectedIndex = 0;
					showMainMenu();
					return;
				}
				// Back leaves to a different screen by mode: the battle for mode -1, the breeding
				// menu for mode 2, otherwise starting the game with action 0.
				if (this.mode == -1) {
					this.activeSide = 1;
					initActionNames();
					setBattleState(2, this.growthRates[shopEntries[0].ids[0]][0], 1);
					this.boxData = null;
					return;
				}
				if (this.mode == 2) {
					screenId = -10;
					Game.backToMenu();
					enterBreedMenu(0);
					return;
				}
				this.setAction(0);
				this.startGame(2);
				this.boxData = null;
				return;
			}
			GameUtil.instance();
			if (GameUtil.isRight()) {
				if (recordCounts[activeTab] > 0) {
					GameUtil.instance().scrollRange(pairTable[0], 0, (int) recordCounts[activeTab],
							this.animFrame);
				}
				this.slotBuffer[activeTab] = pairTable[0][0];
				this.slotTemp[activeTab] = pairTable[0][1];
				return;
			}
		}
		/*----------------使用（选中）时-----------------*/
		else {
			handleUseMenu();
		}
	}
	public final void showStoreMenu(int row) {

		screenId = 65;

		loadLines("存放#n取出#n离开", 176, 3);
		
		cursor = (byte) row;
	}
}
