package unnamed;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends PlayScreen {
   public BattleView player;
   public int gold = 1000;
   public int badges = 10;
   public byte mode = 1;
   public byte listSize;
   public byte cursor = -1;
   public byte actionPhase;
   public byte activeSide = 0;
   public int attackPower = 0;
   public short fadeTimer;
   public byte backgroundId;
   private Image[] badgeImages;
   private Image[] battleImages2;
   public short barWidth;
   public short cursorX;
   public short currentPet;
   public int frameCounter = 0;
   private boolean[] enabledButtons = {true, true, true, true, true};
   public byte[][] cooldowns2;
   public short[][] petStats;
   public byte learnIndex;
   public byte[] bonusRates;
   public byte[][] growthRates;
   public byte[] itemIds;
   private StringBuffer[] abilityNames;
   private StringBuffer[] skillLabels;
   private byte[] buffer = new byte[9];
   private byte[][] energyCosts;
   private byte[][] evolveRecipes;
   private byte hintRow;
   private byte catchType;
   private byte animFrame = 8;
   private byte animTimer2;
   private byte animTimer = 0;

   private void drawStatusPanel(Pet[] pets, short x, short y) {
      Painter.getInstance();
      Painter.drawLines(this.topLines, x + 10, y + 23, 0, 3, 16, 3, 0);
      Painter.getInstance();
      Painter.drawLines(this.midLines, x + 26 + 85, y + 23, 0, 3, 16, 3, 0);

      // With an empty list there is no selected pet, so the bars and gauge are skipped.
      if (this.listSize != 0) {
         Painter.getInstance();
         Painter.drawLines(this.lowLines, x + 70 + 65, y + 23, 0, 3, 16, -1, 0);

         // 选中宠物的数值条与档位
         this.drawValueBar(pets[this.pairTable[0][0]], x + 14 + 26, y + 33, 48, 0, 0, pets[this.pairTable[0][0]].vitals[0]);
         this.drawValueBar(pets[this.pairTable[0][0]], x + 14 + 26, y + 33 + 13 + 3, 48, 1, 0, pets[this.pairTable[0][0]].vitals[1]);
         this.drawGauge(pets[this.pairTable[0][0]].data[4], x + 12 + 26, y + 42 + 16, 0);
      }

   }

   private void drawEntryList(Pet[] pets, int x, int y, int count, int limit, byte[] range) {
      byte idx = range[1];
      if (this.activeSide != 6) {
         Painter.getInstance().drawIcon(34, x - 26 - 5, y + 2, 24, 0);
      }

      while (idx < range[1] + count && idx < limit) {
         // 选中项加框
         if (range[0] == idx) {
            Painter.getInstance();
            Painter.drawHighlight(x - 26 - 5, y + (idx - range[1]) * 17, 52, 14, 1);
         }

         Painter.getInstance();
         Painter.drawString(this.getPetName(pets[idx].data[0]).toString(), x - 26 + 26 - 4, y - 2 + (idx - range[1]) * 17, 17, range[0] == idx ? 0 : 1, 1);
         ++idx;
      }

   }

   private void drawSkillList(int x, int y, int width, int rowH, int count, byte[] range) {
      byte idx = range[1];
      Painter.getInstance().drawListFrame(count, x, y, width, 3, rowH, 0, range[0] - range[1], 4, 2);

      // buffer holds up to eight skill ids in 0 to 7, with the count in buffer[8]; rows are drawn
      // from the first visible index range[1].
      while (idx < range[1] + count && idx < this.buffer[8]) {
         Painter.getInstance().drawIcon(this.buffer[idx] > 25 ? 50 : 51, x + 6, y + 8 - 2 + (idx - range[1]) * rowH - 4, 0, 0);
         Painter.getInstance();
         Painter.drawString(this.getStatusName(this.buffer[idx]).toString(), x + 21, y + 1 - 2 + (idx - range[1]) * rowH, 0, range[0] == idx ? 0 : 3, 0);
         // 主动技能显示能量消耗，其余显示为被动
         Painter.getInstance();
         // Ids above 30 are passive and have no row in energyCosts, so energyCosts is read only
         // for ids 30 and below.
         Painter.drawString(this.buffer[idx] <= 30 ? new StringBuffer().append(this.energyCosts[this.buffer[idx]][1]).append("能量").toString() : "被动", x + width - 8, y + 1 - 2 + (idx - range[1]) * rowH, 24, range[0] == idx ? 0 : 3, 0);
         ++idx;
      }

   }

   private void drawStatLines(Pet pet, int x, int y, int width, int rowH, int count, byte[] range) {
      byte idx = 0;
      Painter.getInstance().drawListFrame(count, x, y, width, 3, rowH, 0, range[0] - range[1], 4, 2);

      while (idx < 2) {
         // 第二项仅在存在时显示
         if (idx <= 0 || pet.data[16 + idx] >= 1) {
            Painter.getInstance().drawIcon(49, x + 6, y + 8 + (idx - this.pairTable[0][1]) * rowH - 2, 0, 0);
            Painter.getInstance();
            Painter.drawString(getRankName(pet.data[16 + idx]), x + 21, y + 1 + (idx - this.pairTable[0][1]) * rowH, 0, range[0] == idx ? 0 : 3, 0);
         }

         ++idx;
      }

   }

   private void drawPanelFrame(int imageIndex, int x, int y, int extraY, int width) {
      Painter.getInstance();
      Painter.drawImage(this.battleImages2[imageIndex], 0, 0, 0);
      Painter.getInstance();
      // The window fills the rest of a 176x208 screen with margin x on both sides; for example,
      // x=1, y=77 gives 174x131.
      Painter.drawWindow(x, y, 176 - (x << 1), 208 - y, 0);
      Painter.getInstance();
      Painter.fillPanel(x + 5, y + 13 + 7 + extraY, width, 208 - y - 36 - extraY, 1);
      Painter.getInstance();
      Painter.drawHighlight(x + 7, 173, width - 4, 17, 3);
   }

   private void drawSkillPage(Pet pet) {
      Painter.getInstance().clear();
      this.drawPanelFrame(this.backgroundId, 1, 77, 0, 152);
      Painter.getInstance();
      Painter.fillPanel(88 + (this.cursor == 0 ? -62 : 9), 80, 52, 15, 4);
      Painter.getInstance();
      Painter.drawString("普通技能", 76, 77, 24, this.cursor == 0 ? 0 : 1, 0);
      Painter.getInstance();
      Painter.drawString("天赋技能", 99, 77, 0, this.cursor == 0 ? 1 : 0, 0);
      if (this.playNpcFrame(1, 1, this.growthRates[pet.data[0]][1] * 3 + this.animTimer2, 130 - this.timer, 70 - this.totalScore, this.animTimer2 != 1, 0)) {
         this.animTimer2 = 0;
      }

      GameUtil.getInstance();
      this.timer = GameUtil.approach(this.timer, 3, false);
      GameUtil.getInstance();
      this.totalScore = GameUtil.approach(this.totalScore, 3, false);
      if (this.cursor == 0) {
         this.drawSkillList(8, 102, 147, 19, 3, this.pairTable[0]);
         if (this.buffer[this.pairTable[0][0]] != -1) {
            this.drawScrollingLine(this.skillLabels[this.buffer[this.pairTable[0][0]]].toString(), 11, 173, 17, 0, 1, 2);
         }
      } else {
         this.drawStatLines(pet, 8, 102, 147, 19, 3, this.pairTable[0]);
         if (pet.data[16 + this.pairTable[0][0]] > 0) {
            this.drawScrollingLine(this.abilityNames[pet.data[16 + this.pairTable[0][0]]].toString(), 11, 173, 17, 0, 1, 2);
         }
      }

      Painter.getInstance().drawScrollBar(161, 103, 77, this.pairTable[0][0], this.cursor == 0 ? this.buffer[8] : (pet.data[16 + this.pairTable[0][0]] > 0 ? 2 : 1), true);
      if (this.activeSide != 13) {
         Painter.getInstance().drawSeparator(88, 89, 78, true, true);
      }

      Painter.getInstance().drawSoftKeys(this.activeSide == 13, true);
   }

   private void handleSkillSwap() {
      GameUtil.getInstance();
      if (GameUtil.isConfirmPressed() && this.activeSide == 13) {
         // Skill ids 25 and below can't be swapped out.
         if (this.buffer[this.pairTable[0][0]] <= 25) {
            showPopup("该技能不能替换！", 0);
            return;
         }

         // The new skill goes into whichever of the two slots holds the chosen skill.
         if (this.buffer[this.pairTable[0][0]] == this.shopEntries[this.selectedIndex].data[14]) {
            this.shopEntries[this.selectedIndex].data[14] = this.learnIndex;
         } else {
            this.shopEntries[this.selectedIndex].data[15] = this.learnIndex;
         }

         this.finishLearnSkill(this.shopEntries[this.selectedIndex]);
      } else {
         GameUtil.getInstance();
         if (!GameUtil.isBackPressed()) {
            GameUtil.getInstance();
            if (GameUtil.isHorizontalPressed() && this.activeSide != 13) {
               // Toggles between the normal tab (0) and the talent tab (1); the list restarts at
               // the top because the tabs differ in length.
               this.cursor = (byte)(this.cursor ^ 1);
               this.pairTable[0][1] = this.pairTable[0][0] = 0;
               return;
            }

            GameUtil.getInstance();
            if (!GameUtil.isVerticalPressed()) {
               return;
            }

            this.scrollX = 88;
            if (this.cursor != 0) {
               if (this.activeSide == 6) {
                  // The talent list has a second row only when data[17] is set, so the selection
                  // flips only then.
                  if (this.itemEntries[this.selectedIndex].data[17] > 0) {
                     this.pairTable[0][0] = (byte)(this.pairTable[0][0] ^ 1);
                  }
               } else if (this.shopEntries[this.selectedIndex].data[17] > 0) {
                  this.pairTable[0][0] = (byte)(this.pairTable[0][0] ^ 1);
               }

               return;
            }

            GameUtil.getInstance().moveCursor(this.pairTable[0], 0, this.buffer[8], 3);
         } else {
            // Back restores the outer list position from activeTab and selectedIndex.
            this.pairTable[0][1] = this.activeTab;
            this.pairTable[0][0] = this.selectedIndex;
            this.rank = 0;
            this.cursor = (byte)-1;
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

      // actionPhase 1 waits for the start animation. Phases 2 to 13 draw the twelve frames 0 to
      // 11, and -1 stops further playback.
      if(phase == 1 && this.actionPhase > 0) {
         if(this.actionPhase == 1 && playAnimation(5, 5, 6, 130, 70, 0)) {
            this.lookupPrice(2, this.growthRates[this.shopEntries[slot].data[0]][0], 1);
            this.actionPhase = 2;
         } else if(this.actionPhase > 1 && this.actionPhase < 14) {
            // 播放进化画面
            this.drawClippedBars(this.growthRates[this.shopEntries[slot].data[0]][1], 1, 130, 70, 80, 77, 15, this.actionPhase - 2, 0);
            if(++this.actionPhase == 14) {
               // 第十四帧后进化结束
               this.actionPhase = -1;
               this.showPopup("进化成  " + this.getPetName(this.shopEntries[slot].data[0]), 0);
            }
         }
      } else {
         playNpcFrame(1, 1, this.growthRates[this.shopEntries[slot].data[0]][1] * 3, 130 - this.timer, 70 - this.totalScore, true, 0);
      }

      if(phase == 1 && this.cursor == 1) {
         // 列出进化所需的材料
         drawEvolveRequirements(this.shopEntries[slot].data[0], 26, 112, 16);
      } else {
         Painter.getInstance();
         Painter.drawLines(this.midLines, 26, 112, 0, 3, 18, 3, 0);
         Painter.getInstance();
         Painter.drawLines(this.topLines, 86, 112, 0, 3, 18, 3, 0);
      }

      if (phase == 0) {
         this.timer = this.totalScore = 0;
         // 显示升级后的等级
         Painter.getInstance();
         Painter.drawString(this.getPetName(this.shopEntries[slot].data[0]) + "升到了" + this.shopEntries[slot].data[2] + "级", 168, 81, 24, 1, 0);
         Painter.getInstance();
         Painter.drawImage(this.badgeImages[1], 1 - this.fadeTimer, 73, 36);

         // 显示得到的技能
         if(this.cooldowns2[direct ? slot : this.shopEntries[slot].data[1]][1] != -1) {
            Painter.getInstance();
            Painter.drawString("习得了技能：" + this.getStatusName(this.cooldowns2[direct ? slot : this.shopEntries[slot].data[1]][1]), 88, 172, 17, 9, 0);
         }
      } else if(phase == 1) {
         Painter.getInstance();
         Painter.fillPanel(88 + (this.cursor == 0 ? -62 : 9), 83, 52, 15, 4);
         Painter.getInstance();
         Painter.drawString("基本属性", 53, 82, 17, this.cursor == 0 ? 0 : 1, 0);
         Painter.getInstance();
         Painter.drawString("进化素材", 123, 82, 17, this.cursor == 0 ? 1 : 0, 0);
         Painter.getInstance().drawSeparator(88, 92, 78, true, true);

         GameUtil.getInstance();
         this.timer = GameUtil.approach(this.timer, 3, false);
         GameUtil.getInstance();
         this.totalScore = GameUtil.approach(this.totalScore, 3, false);

         Painter.getInstance();
         Painter.drawString("确定进化该宠物？", 88, 173, 17, 0, 1);
      }
      Painter.getInstance().drawSoftKeys(true, true);
   }

   private void handleEvolveInput() {
      GameUtil.getInstance();
      if(GameUtil.isConfirmPressed() && this.actionPhase == 0) {
         byte id = this.shopEntries[this.selectedIndex].data[4];
         byte lvId = this.shopEntries[this.selectedIndex].data[2];
         byte species = this.shopEntries[this.selectedIndex].data[0];
         byte result = canEvolve(species);
         // 等级不足时以等级要求的结果为准
         if (checkEvolveRequirement(id, lvId) != -1) {
            result = checkEvolveRequirement(id, lvId);
         }
         // Result 0 evolves into recipe slot 1 at level 1; a positive result evolves into recipe
         // slot 0, passing data[5] on.
         if(result == 0) {
            this.shopEntries[this.selectedIndex].evolveInto(this, evolveRecipes[species][1], 1);
         } else if(result > 0) {
            this.shopEntries[this.selectedIndex].evolveInto(this, evolveRecipes[species][0], this.shopEntries[this.selectedIndex].data[5]);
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

         // Both evolve paths start the animation; materials are taken only after evolveInto has
         // run.
         if(result > -1) {
            this.actionPhase = 1;
            this.resetSlot(6);
            this.showPetInfo(this.shopEntries[this.selectedIndex]);
            this.cursor = 0;

            // 扣除进化材料
            applyEvolveRewards(species);
            // A positive result means item 34 was held, so one is used up.
            if(result > 0) {
               removeItemCount(34, 1);
            }
         }
      } else {
         GameUtil.getInstance();
         if(GameUtil.isBackPressed()) {
            this.showStatHelp();
            this.showPetInfo(this.shopEntries[this.selectedIndex]);
         } else {
            GameUtil.getInstance();
            if(GameUtil.isHorizontalPressed()) {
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
   private void applyEvolveRewards(byte species) {
      // The loop runs at least once, so every recipe needs at least one pair. For length 6 it
      // takes the pairs at 2 and 4, then stops at index 6.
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
    * does not block; for example, id 2 at level 20 gives -3.
    */
   private static byte checkEvolveRequirement(byte id, byte lvId) {
      // 检查等级是否符合要求
      return (byte) (id == 1 && lvId < 15 ? -2 : (id == 2 && lvId < 25 ? -3 : (id == 3 && lvId < 30 ? -4 : -1)));
   }

   private void showStatHelp() {
      this.pairTable[0][1] = this.activeTab;
      this.pairTable[0][0] = this.selectedIndex;
      this.rank = 0;
      this.cursor = (byte)-1;
      this.loadLines("生命#n能量#n档次", 176, 0);
      this.loadLines("力量#n防御#n敏捷", 176, 1);
   }

   private void drawEvolveRequirements(int species, int x, int y, int rowH) {
      byte idx = 2;
      byte row = 0;
      // Draws one row per (item, count) pair as "name (held/needed)", using the same pair walk as
      // canEvolve.
      do {
         Painter.getInstance();
         Painter.drawString(this.getItemName(this.evolveRecipes[species][idx]) + "（" + this.findItemSlot(-2, this.evolveRecipes[species][idx], true) + "/" + this.evolveRecipes[species][idx + 1] + "）", x, y + row * rowH, 0, 3, 0);
         idx += 2;
         ++row;
      } while (idx < (this.evolveRecipes[species].length) - 1);
      // 额外材料（物品34）仅在持有时显示
      byte extra;
      if(this.evolveRecipes[species][0] > 0 && (extra = this.findItemSlot(-2, 34, true)) > 0) {
         Painter.getInstance();
         Painter.drawString(this.getItemName(34) + "（" + extra + "/" + 1 + "）", x, y+row*rowH, 0, -1, 0);
      }
   }

   /**
    * Recipe layout: slot 0 is the alternate target and the flag for extra item 34, slot 1 is the
    * default target, and (item, count) pairs start at index 2. Any shortfall returns -1 at once.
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
         if(this.findItemSlot(-2, 34, true) < 1) result = (byte) 0;
      }
      return result;
   }

   private void handleMenuInput(Pet[] pets) {
      if(this.cursor == -1) {
         GameUtil.getInstance();
         // Confirm is ignored on an empty list, so pets is never indexed without an entry.
         if (GameUtil.isConfirmPressed() && this.listSize != 0) {
            if (this.mode == 1) {
               if (this.activeSide == 15) {
                  useItemByType();
                  return;
               }
               if(this.activeSide == 13) {
                  // 技能学习命令
                  tryLearnSkill(pets[this.pairTable[0][0]]);
                  return;
               }
               // Menu entries are separated by "#n"; each context adds only the actions valid for
               // the selected pet.
               StringBuffer buffer = new StringBuffer("天赋#n技能");
               if(activeSide == 4) {
                  if(pets[this.pairTable[0][0]].data[5] > 0) {
                     // 是否可以进化
                     buffer.append("#n进化");
                  }
                  if(listSize > 1) {
                     buffer.append("#n存放#n卖宠");
                  }
               } else if(activeSide == 6) {
                  if(!player.visible) {
                     buffer.append("#n取出#n卖宠");
                  } else {
                     buffer.append("#n卖宠");
                  }
               } else {
                  // The first pet is already the fighting one, so it gets no join-battle entry.
                  if(this.pairTable[0][0] != 0) {
                     buffer.append("#n参战");
                  }
                  if(pets[this.pairTable[0][0]].data[5] > 0) {
                     // 是否可以进化
                     buffer.append("#n进化");
                  }
                  if(listSize > 1) {
                     buffer.append("#n放生");
                  }
               }
               this.loadLines(buffer.toString(), 176, 3);
               this.cursor = (byte)0;
            } else if (this.mode < 0) {
               if(this.activeSide == 15) {
                  useItemByType();
                  return;
               }
               // 非第一项时才提供参战选项
               if(this.pairTable[0][0] != 0)
                  this.loadLines("参战#n技能", 176, 3);
               else this.loadLines("技能", 176, 3);
               this.cursor = (byte)0;
            }
         } else {
            GameUtil.getInstance();
            if(GameUtil.isBackPressed()) {
               if(this.activeSide == 13) {
                  this.openItemMenu(2);
               } else if(this.mode == 1) {
                  if(this.activeSide == 15) {
                     this.openItemMenu(0);
                     this.activeSide = (byte)3;
                     return;
                  }
                  if(this.activeSide == 6 || this.activeSide == 4) {
                     if(!player.visible) {
                        this.setAction(0);
                        this.showStoreMenu(this.activeSide == 6 ? 1 : 0);
                     } else {
                        this.player.hide();
                     }
                  } else {
                     this.setAction(0);
                     this.startGame(1);
                  }
               } else if(this.mode == -2) {
                  // Back is refused while the first pet has no vitals[0] left; either way mode
                  // goes to -1.
                  if(pets[0].vitals[0] > 0) {
                     if(this.pairTable[0][0] != 0) {
                        this.lookupPrice(2, this.growthRates[pets[0].data[0]][0], 1);
                     }
                     this.initActionNames();
                  } else {
                     this.showPopup("当前宠物不能参战", 0);
                  }
                  this.mode = (byte)-1;
               } else if(this.mode == -1) {
                  if(this.activeSide == 15) {
                     this.openItemMenu(0);
                     return;
                  }
                  this.showPopup("当前宠物不能参战", 0);
               }
            } else {
               GameUtil.getInstance();
               if(GameUtil.isVerticalPressed() && this.listSize != 0) {
                  // 切换选择对象
                  GameUtil.getInstance().moveCursor(this.pairTable[0], 0, this.listSize, this.animFrame);
                  // Moving the cursor refreshes the preview and info for the new selection and
                  // restarts the text scroll.
                  this.lookupPrice(2, this.growthRates[pets[this.pairTable[0][0]].data[0]][0], 1);
                  this.showPetInfo(pets[this.pairTable[0][0]]);
                  this.textScrollX = 88;
               }
            }
         }
      } else {
         this.handleSubMenuInput();
      }

   }

   /**
    * 尝试学习技能
    *
    */
   private void tryLearnSkill(Pet pet) {
      // Ids from 26 upward need a trainer level, read from itemIds at learnIndex - 26. For
      // example, learnIndex 27 reads itemIds[1] and compares it with playerData[3].
      if (this.learnIndex + 9 >= 35 && itemIds[learnIndex + 9 - 35] > this.playerData[3]) {
         showPopup("需要训练师" + itemIds[learnIndex + 9 - 35] + "级才能学习！", 0);
      } else if (pet.hasSkill(this.learnIndex)) {
         showPopup(this.getPetName(pet.data[0]) + "已拥有该技能", 0);
      } else {
         // data[14] and data[15] are the two skill slots, with -1 meaning empty. Slot 14 is filled
         // first, and the swap screen opens only when both are taken.
         if (pet.data[14] == -1 || pet.data[15] == -1) {
            if (pet.data[14] == -1) {
               pet.data[14] = this.learnIndex;
            } else {
               pet.data[15] = this.learnIndex;
            }
            finishLearnSkill(pet);
         } else {
            loadSortedSkills(pet);
            this.backgroundId = pet.data[3];
            beginCommand(1, 0);
            showPopup("请选择要替换的技能！", -1);
         }
      }
   }

   /**
    * 完成学习技能，交出道具
    */
   private void finishLearnSkill(Pet pet) {
      showPopup(this.getPetName(pet.data[0]) + "习得了技能：" + this.getStatusName(this.learnIndex), 0);
      this.openItemMenu(2);
      // The consumed item id is learnIndex + 9; for example, skill 26 uses item 35, matching the
      // itemIds offset above.
      this.removeItemCount(this.learnIndex + 35 - 25 - 1, 1);
      GameUtil.getInstance();
      // Removing the item can shrink the list, so the cursor is pulled back within the new count.
      GameUtil.clampCursor(this.pairTable[0], this.recordCounts[this.activeTab], this.animFrame);
   }

   private void updateAttackPower(Pet pet) {
      // Example: data[2]=10 and data[4]=3 give 100 + 10*15 = 250.
      this.attackPower = 100 + (pet.data[2] * (pet.data[4] * 5));
   }

   private void addToRoster() {
      if(itemCount >= itemLimit) {
         showPopup("宠物空间已满", 0);
         return;
      }

      // 身上必须保留一只能参战的宠物
      if(!this.hasOtherAlive(pairTable[0][0])) {
         showPopup("身上必须携带一只能参战的宠物！", 0);
         return;
      }

      // The pet is appended to the storage list before it leaves the party, after both the
      // capacity and combat checks.
      itemEntries[itemCount] = this.shopEntries[this.pairTable[0][0]];
      itemCount++;

      removeFromParty();
   }
}
