package unnamed;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends PlayScreen {
   public BattleView player;
   public int badges = 10;
   public byte mode = 1;
   public byte actionPhase;
   public byte activeSide = 0;
   public static int screenId = 1;
   private byte animTimer = 0;
   private byte hintRow;
   private byte catchType;
   public byte cursorIndex;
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
   /**
    * These are per-step vertical offsets for hit marks: the mark rises 16 px over the first five
    * steps, then falls. The length of this table sets how many steps a mark lives.
    */
   public byte[] deltaTable = (new byte[]{-6, -4, -3, -2, -1, 0, 1, 2, 3, 4, 8, -3, 2, -1, 1, 1});
   /**
    * Indexed by element 0 to 4. Column 0 is the element this one gains +30 against; column 1
    * currently yields no bonus either way.
    */
   private byte[][] counterTable = (new byte[][]{{2, 3}, {3, 4}, {4, 0}, {0, 1}, {1, 2}});
   private int hitValue = 0;
   public short currentPet;
   public Pet2[] effects = new Pet2[2];
   private boolean[] enabledButtons = (new boolean[]{true, true, true, true, true});
   private byte[] attackCount = new byte[2];
   public byte[] bonusData;
   public byte battleTick = 0;
   public byte[] levelData;
   public short[][] petStats;
   public BattleUnit playerPet;
   public BattleUnit allyUnit;
   public BattleUnit activeTeam;
   public BattleUnit defender;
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
   private byte[] buffer = new byte[9];
   private byte[][] energyCosts;
   private byte[][] effectRules;
   private byte[][] locationIds;
   private byte[][] evolveRecipes;

   public final void showPopup(String text, int value) {
      itemList = GameUtil.getInstance().wrapText(text, 150);
      fadeTimer = 176;
      effectIndex = 0;
      // Values 0 and 1 hold the message for 15 frames after the fade ends, and 1 also moves it
      // down to y 164. A value of -1 keeps it up indefinitely. Other values leave cursorIndex
      // unchanged.
      if(value == 0) {
         cursorIndex = 15;
      } else if(value == -1) {
         cursorIndex = -1;
      } else if(value == 1) {
         cursorIndex = 15;
         effectIndex = 1;
      }

   }

   public final void updatePopup() {
      if(cursorIndex > 0 && screenId != 98) {
         // The message is centred vertically: 3 lines give 104 - 13 - 12 = 79. Nothing is drawn
         // while screenId is 98.
         drawMessage(itemList, effectIndex == 0?104 - (itemList.length >> 1) * 13 - 12:164, fadeTimer, 1);
         if(fadeTimer == 0) {
            --cursorIndex;
         } else {
            fadeTimer = GameUtil.getInstance().approachZero(fadeTimer, 3, true);
         }
      } else if(cursorIndex < 0 && screenId != 98) {
         drawMessage(itemList, 104 - (itemList.length >> 1) * 13 - 12, fadeTimer, 2);
         if(fadeTimer != 0) {
            fadeTimer = GameUtil.getInstance().approachZero(fadeTimer, 3, true);
         }
      }

   }

   public final void updateLabel() {
      // The label stays at y 0 while labelTimer is positive, then slides up 1 px per frame.
      // Drawing stops at -20, once the 19 px panel is off screen.
      if(labelTimer == -20) {
         return;
      }

      short width = (short)(GameUtil.getInstance().stringWidth(this.locationNames[this.player.mapIndex].toString()) + 8);
      Painter.getInstance().fillPanel(88 - (width >> 1), labelTimer > 0?0:labelTimer, width, 19);
      Painter.getInstance().drawOutlinedText(this.locationNames[this.player.mapIndex].toString(), 88, 1 + (labelTimer > 0?0:labelTimer), 17, 4, 2);
      --labelTimer;
   }

   private void loadImages() {
      // Images are loaded only once, but prepareBattleImages runs on every call.
      if(null == this.badgeImages) {
         this.badgeImages = new Image[2];
         this.badgeImages[0] = GameUtil.getInstance().loadImage("data/ball");
         this.badgeImages[1] = GameUtil.getInstance().loadImage("data/ll");
         initSprites();
      }

      if(null == this.battleImages2) {
         this.battleImages2 = new Image[5];

         for(byte index = 0; index < this.battleImages2.length; ++index) {
            this.battleImages2[index] = GameUtil.getInstance().loadImage(new StringBuffer().append("data/battle/").append(index).toString());
         }
      }

      prepareBattleImages();
   }

   public final void loadData() {
      // Tables must be read in exactly this order, since each read advances the shared readPos
      // cursor, which is reset to 0 first. player must already exist to receive mapData.
      byte[] data = GameUtil.getInstance().loadBytes("data/data.d", -1);
      GameUtil.getInstance();
      GameUtil.readPos = 0;
      this.effectRules = GameUtil.getInstance().readByteTable(data);
      this.enemyTable = GameUtil.getInstance().readByteTable(data);
      this.energyCosts = GameUtil.getInstance().readByteTable(data);
      this.skillLabels = GameUtil.getInstance().readStringTable(data);
      this.itemLabels = GameUtil.getInstance().readStringTable(data);
      this.petNames = GameUtil.getInstance().readStringTable(data);
      this.atkLabels = GameUtil.getInstance().readStringTable(data);
      this.descLabels = GameUtil.getInstance().readStringTable(data);
      this.hintStrings = GameUtil.getInstance().readStringTable(data);
      this.locationNames = GameUtil.getInstance().readStringTable(data);
      this.defLabels = GameUtil.getInstance().readStringTable(data);
      this.abilityNames = GameUtil.getInstance().readStringTable(data);
      this.locationIds = GameUtil.getInstance().readByteTable(data);
      this.growthRates = GameUtil.getInstance().readByteTable(data);
      this.evolveRecipes = GameUtil.getInstance().readByteTable(data);
      this.attrNames = GameUtil.getInstance().readStringTable(data);
      this.bonusRates = GameUtil.getInstance().readByteArray(data);
      this.itemIds = GameUtil.getInstance().readByteArray(data);
      this.bgmIds = GameUtil.getInstance().readByteArray(data);
      this.skillIds = GameUtil.getInstance().readByteArray(data);
      this.player.mapData = GameUtil.getInstance().readByteTable(data);
      this.tables = GameUtil.getInstance().readByteTable(data);
   }

   /**
    * petNames, locationIds, growthRates, evolveRecipes and the other tables stay loaded.
    * updateLabel needs locationNames, so loadData must run again before it is used.
    */
   private void releaseData() {
      this.effectRules = (byte[][])null;
      this.enemyTable = (byte[][])null;
      this.energyCosts = (byte[][])null;
      this.locationNames = null;
      this.skillLabels = null;
      this.itemLabels = null;
      this.atkLabels = null;
      this.descLabels = null;
      this.hintStrings = null;
   }

   public final boolean isUnusedSlot(int value) {
      // Returns true when value is absent from skillIds, including when skillIds is empty.
      for(byte i = 0; i < this.skillIds.length; ++i) {
         if(this.skillIds[i] == value) {
            return false;
         }
      }

      return true;
   }

   private void resetStats() {
      screenId = -19;
      this.enemyHpMax = 110;
      this.barWidth = -20;
      this.cursorX = 85;
      this.actionPhase = 0;
   }

   // Draws the sprite through vertical slices that open outward from x, the reveal width halving per slice.
   private void drawClippedBars(int spriteId, int side, int x, int y, int width, int height, int slices, int progress, int layer) {
      byte slice = 1;
      // The reveal starts at 2 << progress. Each inner pass halves it and opens a slice by the
      // smaller of the reveal and the slice width. For example, width 80 with 15 slices gives 5 px
      // slices, and progress 0 opens only 2 px and then 1 px.
      short reveal = (short)(2 << progress);

      for(byte sliceWidth = (byte)(width / slices); slice < slices; ++slice) {
         graphics.clipRect(x - slice * sliceWidth, y - height, sliceWidth - reveal <= 0?sliceWidth:reveal, height + 20);
         playNpcFrame(side, side, spriteId * 3, x, y, true, layer);
         // clipRect only narrows the current clip, so the full 176x208 screen clip must be
         // restored before the next slice.
         graphics.setClip(0, 0, 176, 208);
         graphics.clipRect(x + (slice - 1) * sliceWidth, y - height, sliceWidth - reveal <= 0?sliceWidth:reveal, height + 20);
         playNpcFrame(side, side, spriteId * 3, x, y, true, layer);
         graphics.setClip(0, 0, 176, 208);
         reveal /= 2;
      }

   }

   private void resetTurn() {
      screenId = -50;
      this.animTimer = 0;
      this.actionTimer = 46;
      this.setActiveSide(1);
   }

   private void setupRound() {
      this.actionTimer = 46;
      this.allyUnit.motion[0] = 66;
      this.allyUnit.motion[1] = 60;
      this.allyUnit.motion[2] = 0;
      this.prepareAttack(this.allyUnit, this.allyUnit.getPet(), 0);
      this.computeHit(this.playerPet, this.playerPet.getPet(), this.allyUnit.getPet());
      this.computeHit(this.allyUnit, this.allyUnit.getPet(), this.playerPet.getPet());
   }

   private void setupDefense() {
      this.playerPet.motion[0] = -60;
      this.playerPet.motion[1] = 60;
      this.playerPet.motion[2] = 0;
      this.prepareAttack(this.playerPet, this.playerPet.getPet(), 1);
      this.computeHit(this.playerPet, this.playerPet.getPet(), this.allyUnit.getPet());
      this.computeHit(this.allyUnit, this.allyUnit.getPet(), this.playerPet.getPet());
   }

   private void prepareAttack(BattleUnit unit, Pet pet, int side) {
      unit.animState = -1;
      loadNpcSprite(2, this.growthRates[pet.attrs[0]][0], side);
      if(pet.hasSkill(pet.attrs[3] + 43)) {
         if(unit.element != pet.attrs[3]) {
            // This flags the side so that advanceAnimation calls setDefaultDirection once
            // scrollSteps[side] returns to 0.
            scrollSteps[side + 2] = 1;
         }
      } else if(this.bonusData.length != 0 && unit.element != this.bonusData[0]) {
         scrollSteps[side + 2] = 1;
      }

      unit.frame = 0;
      unit.subFrame = 0;
      unit.shownHp = pet.stats[0];
   }

   private void drawAttacker(BattleUnit unit, Pet pet, int side, int x, int y) {
      if(unit.animState == 0) {
         Painter.getInstance().drawImage(this.badgeImages[0], x + unit.motion[0], y - unit.motion[1], 33);
      } else if(unit.animState == 1) {
         drawClippedBars(this.growthRates[pet.attrs[0]][1], side, x, y, 80, 77, 15, unit.motion[2], side);
      } else if(unit.animState == 2) {
         playNpcFrame(side, side, this.growthRates[pet.attrs[0]][1] * 3, x, y, true, side);
      }

      this.advanceAnimation(unit, pet, side);
   }

   private void advanceAnimation(BattleUnit unit, Pet pet, int side) {
      // States run -1 (wait), 0 (ball flies in), 1 (sprite revealed over 12 steps), then 2 (full
      // sprite). Leaving -1 needs scrollSteps[side] at 12 with no pending element flag.
      if(scrollSteps[side + 2] == 0 && unit.animState == -1 && scrollSteps[side] == 12) {
         unit.animState = 0;
      } else if(scrollSteps[side + 2] == 1 && scrollSteps[side] == 0) {
         scrollSteps[side + 2] = 0;
         this.setDefaultDirection(unit, pet);
      }

      if(unit.animState == 0) {
         unit.motion[0] = (byte)GameUtil.getInstance().approach(unit.motion[0], 0, 6, false);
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

   private void updatePlayerTurn() {
      switch(this.animTimer) {
      case 0:
         if(this.catchType > 2) {
            // With catchType above 2, the ally slides in from x 176 to x 130, 4 px per frame. With
            // catchType exactly 2, no ally is drawn.
            if(scrollSteps[2] == 0 && this.allyUnit.animState == -1 && scrollSteps[0] == 12) {
               this.allyUnit.animState = 0;
            } else if(this.allyUnit.animState == 0 || this.allyUnit.animState == 2) {
               playNpcFrame(0, 0, this.growthRates[this.allyUnit.getPet().attrs[0]][1] * 3 + this.allyUnit.frame, 130 + this.actionTimer, 70, false, 0);
               this.actionTimer = GameUtil.getInstance().approach(this.actionTimer, 0, 4, false);
               if(this.actionTimer == 0) {
                  this.allyUnit.animState = 2;
               }
            }
         } else if(this.catchType < 2) {
            this.drawAttacker(this.allyUnit, this.allyUnit.getPet(), 0, 130, 70);
         }

         this.drawAttacker(this.playerPet, this.playerPet.getPet(), 1, 40, 145);
         break;
      default:
         break;
      }

   }

   private void updateResult() {
      switch(this.animTimer) {
      case 0:
         if(this.playerPet.animState == 2 && this.playerPet.animState == 2) {
            if(this.mode == -2) {
               this.setActiveSide(0);
               this.playerPet.actionState = 0;
               this.allyUnit.actionState = 0;
            }

            this.mode = -1;
            this.initActionNames();
            if(this.hintRow != -3 && this.hintRow != -2) {
               this.startTurn(this.activeSide);
            } else {
               this.animTimer = this.hintRow;
               this.hintRow = 0;
               this.computeHit(this.allyUnit, this.allyUnit.getPet(), this.playerPet.getPet());
            }

            byte excitement;
            if(this.battleTick == 0) {
               this.battleTick = 1;
               byte bonus;
               // The same excitement rule applies here. The warning only appears when attrs[6] is
               // 79 or lower, and only while battleTick is still 0.
               if((bonus = (byte)((excitement = (byte)(this.playerPet.getPet().attrs[6] - 99)) > 1?20:excitement / 20 * 20)) < 0) {
                  this.showPopup("兴奋度降低，攻击力下降，请及时补充！", -1);
               }
            }
         }
      default:
      }
   }

   private void computeHit(BattleUnit unit, Pet pet, Pet foe) {
      unit.modifiers[1] = 0;
      byte excitement;
      // Excitement is attrs[6] - 99. Above 1 it gives +20; otherwise integer division truncates
      // toward zero. For example, attrs[6] 80 gives -19 and adds 0, while attrs[6] 60 gives -39
      // and adds -20.
      unit.modifiers[1] += (excitement = (byte)(pet.attrs[6] - 99)) > 1?20:excitement / 20 * 20;
      if(pet.attrs[3] != -1 && unit.element != pet.attrs[3]) {
         // This guard already ensures the elements differ, so this always adds -20.
         unit.modifiers[1] += unit.element == pet.attrs[3]?0:-20;
      }

      unit.modifiers[1] += this.elementAdvantage(pet, foe);
   }

   private boolean applyEffects(BattleUnit unit, BattleUnit other, int x, int y) {
      boolean finished = true;
      this.statusText = "";

      // hitMarks[i][4] is a step counter. A mark is live until it reaches deltaTable.length, so it
      // lasts 16 steps. The method returns true only when no mark is live.
      for(byte i = 0; i < unit.hitMarks.length; ++i) {
         if(unit.hitMarks[i][4] < this.deltaTable.length) {
            finished = false;
            if(unit.hitMarks[i][0] == -1) {
               this.statusText = "闪避";
            } else if(unit.hitMarks[i][0] == -2) {
               this.statusText = "忠诚度减少";
            } else {
               // A value of 0 or more shows "-", and a negative value shows "+" with its
               // magnitude.
               StringBuffer text = new StringBuffer().append(unit.hitMarks[i][1] > -1?"-":"+");
               GameUtil.getInstance();
               this.statusText = text.append(GameUtil.absValue(unit.hitMarks[i][1])).toString();
            }

            if(unit.hitMarks[i][0] > 0 && unit.hitMarks[i][0] < 4) {
               if(unit.hitMarks[i][0] == 2) {
                  Painter.getInstance().drawIcon(32, x + unit.hitMarks[i][2] + (this.statusText.length() >> 1) * 14 + 15, y + unit.hitMarks[i][3] + 8, 40, 0);
                  Painter.getInstance().drawIcon(33, x + unit.hitMarks[i][2] + (this.statusText.length() >> 1) * 14 + 15, y + unit.hitMarks[i][3] + 8, 36, 0);
               }

               Painter.getInstance().drawNumber(this.statusText, x + unit.hitMarks[i][2], y + unit.hitMarks[i][3], 0, unit.hitMarks[i][0] == 2?2:1);
            } else if(unit.hitMarks[i][0] < 0 || unit.hitMarks[i][0] == 4) {
               Painter.getInstance().drawOutlinedText(this.statusText, x + unit.hitMarks[i][2], y + unit.hitMarks[i][3], 0, unit.hitMarks[i][0] == 4?1:0, 2);
            }

            // Rows 0 and 1 drift sideways, away from the active side, and vertically by
            // deltaTable. Row 2 rises faster as its step grows.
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
               // attrs[6] only lands when activeSide is 0 and the pet lacks skill 40. It then
               // recomputes the modifier that depends on attrs[6].
               if(unit.hitMarks[i][0] == 4) {
                  unit.getPet().stats[1] -= unit.hitMarks[i][1];
               } else if(unit.hitMarks[i][0] == -2 && activeSide == 0 && !unit.getPet().hasSkill(40)) {
                  unit.getPet().attrs[6] -= unit.hitMarks[i][1];
                  this.computeHit(unit, unit.getPet(), other.getPet());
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
      // Keeps stats[0] within 0..stats[2] and stats[1] within 0..stats[3].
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
      byte level = pet.attrs[2];
      byte foeLevel = foe.attrs[2];
      int penalty = 0;
      short attack = pet.stats[6];
      short defense = foe.stats[7];
      byte power = this.energyCosts[skill][0];
      int levelDiff = level - foeLevel;
      byte reduction = 100;
      // level difference is clamped to +/-10, each level worth 4%
      int damage = (attack * power * (1000 - defense * 5) / 10000 - defense / 10 - level / (power * 2) + 6 - (level - 1) / 10) * (levelDiff > 10?140:(levelDiff < -10?60:levelDiff * 4 + 100)) / 100;
      if(foe.condition == 0) {
         penalty = -30;
      }

      // The modifier adds a percentage to the damage. For example, modifiers[1] of 20 against a
      // foe in condition 0 gives 20 - 30 + 100 = 90%.
      damage = damage * (unit.modifiers[1] + penalty + 100) / 100;
      int hitType = 1;
      // At most one of these three rolls applies, and a later roll is only made if the earlier
      // checks fail. Both halvings therefore take precedence over the 1.5x branch, which is the
      // only one that sets hitType 2.
      if(pet.hasTrait(9) && GameUtil.getInstance().random(100) < this.bonusRates[9]) {
         damage >>= 1;
      } else if(foe.hasSkill(48) && GameUtil.getInstance().random(100) < this.energyCosts[48][0]) {
         damage >>= 1;
      } else if(pet.hasTrait(10) && GameUtil.getInstance().random(100) < this.bonusRates[10]) {
         damage = damage * 15 / 10;
         hitType = 2;
      }

      if(foe.attrs[3] == 1 && foe.hasSkill(33)) {
         reduction = this.energyCosts[33][0];
      }

      int total;
      // The result never drops below 1, even when the reduction from skill 33 is 0.
      if((total = damage * reduction / 100) < 1) {
         total = 1;
      }

      other.addHitMark(total, hitType, 0);
   }

   private byte elementAdvantage(Pet pet, Pet foe) {
      if(pet.attrs[3] == -1) {
         return 30;
      } else if(this.counterTable[pet.attrs[3]][0] == foe.attrs[3]) {
         return 30;
      } else {
         if(this.counterTable[pet.attrs[3]][1] == foe.attrs[3]) {
            return 0;
         }

         return (byte)0;
      }
   }

   private void performAttack(BattleUnit unit, BattleUnit other, Pet pet, Pet foe, int skill) {
      unit.resetMarks();
      other.resetMarks();
      // Hit chance is 92 plus half the stats[5] difference plus any carried bonus. For example, 30
      // against 40 gives 92 - 5 = 87. The bonus is consumed here, and a miss sets it to 20 for
      // this unit's next attack.
      this.hitValue = pet.stats[5] - foe.stats[5];
      this.hitValue = 92 + this.hitValue / 2 + unit.evasionBonus;
      byte roll = (byte)GameUtil.getInstance().random(100);
      unit.evasionBonus = 0;
      // Skills 27 to 29 skip the hit roll. Skills 27 and 28 add a negative type-1 mark to the
      // user, which raises stats[0] by cost * 10 when applied.
      if(skill > 26 && skill < 30) {
         switch(skill) {
         case 27:
         case 28:
            unit.addHitMark(-this.energyCosts[skill][0] * 10, 1, 1);
            return;
         case 29:
            // The foe takes stats[6] * cost + stats[1]. The user's type-4 mark of stats[1] then
            // removes all of its own stats[1].
            other.addHitMark(pet.stats[6] * this.energyCosts[skill][0] + pet.stats[1], 1, 0);
            unit.addHitMark(pet.stats[1], 4, 2);
         default:
            return;
         }
      } else if(roll < this.hitValue || this.activeSide == 1 && pet.attrs[2] < 11) {
         this.calculateDamage(unit, other, pet, foe, skill);
         // Skill 26 rolls against energyCosts[26][2] to lower the foe's attrs[6] by
         // energyCosts[26][3] percent. It is skipped if the foe has skill 40.
         if(skill == 26 && !other.getPet().hasSkill(40) && GameUtil.getInstance().random(100) < this.energyCosts[skill][2]) {
            other.addHitMark(this.energyCosts[skill][3] * other.getPet().attrs[6] / 100, -2, 2);
         } else if(skill < 25 || skill == 30) {
            this.tryStatusEffect(other, pet, foe, skill);
         }

         if(pet.attrs[3] == 2 && pet.hasSkill(34)) {
            // The type-4 mark subtracts a percentage of the foe's stats[3] from its stats[1].
            other.addHitMark(foe.stats[3] * this.energyCosts[34][0] / 100, 4, 2);
         }
      } else {
         other.addHitMark(0, -1, 2);
         unit.evasionBonus = 20;
      }

   }

   private void endTurn() {
      // If either side is flagged, both flags are cleared and no attack happens this turn.
      if(this.activeTeam.skipTurn || this.defender.skipTurn) {
         this.activeTeam.skipTurn = false;
         this.defender.skipTurn = false;
      } else {
         this.performAttack(this.activeTeam, this.defender, this.activeTeam.getPet(), this.defender.getPet(), this.activeTeam.skill);
      }

      this.animTimer = -2;
   }

   private void computeTotalPower(boolean full) {
      byte i = 0;
      this.currentPet = 0;
      GameUtil.getInstance();
      // maxLevel is seeded from the first pet, so the team must not be empty.
      GameUtil.maxLevel = this.allyUnit.pets[0].attrs[2];

      for(; i < this.allyUnit.pets.length; ++i) {
         this.currentPet = (short)(this.currentPet + (3 * this.allyUnit.pets[i].attrs[2] + 80));
         byte level = this.allyUnit.pets[i].attrs[2];
         GameUtil.getInstance();
         if(level > GameUtil.maxLevel) {
            GameUtil.getInstance();
            GameUtil.maxLevel = this.allyUnit.pets[i].attrs[2];
         }
      }

      // L is levelData[0] and must be nonzero. The scale is 56 / L - 2 * (L - 1) + 44 percent: L =
      // 1 gives 100% and L = 2 gives 70%.
      this.currentPet = (short)(this.currentPet * (56 / this.levelData[0] - 2 * (this.levelData[0] - 1) + 44) / 100);
      if(!full) {
         this.currentPet /= 2;
      }

   }

   private void sortUnits() {
      if(this.shopCount > 1) {
         for(byte i = 0; i < this.shopCount - 1; ++i) {
            // This exchanges any pair out of order by attrs[1] among the first shopCount entries.
            for(byte j = (byte)(i + 1); j < this.shopCount; ++j) {
               if(this.shopEntries[i].attrs[1] > this.shopEntries[j].attrs[1]) {
                  swapPets(this.shopEntries[i], this.shopEntries[j]);
               }
            }
         }
      }

   }

   private void rewardItems() {
      animTimer = -4;
      coins = -1;
      StringBuffer text = new StringBuffer();
      // The item is added with a 50% chance, and only if findItemSlot returns below 99. Otherwise
      // the loaded text is empty.
      if(GameUtil.getInstance().random(100) < 50 && this.findItemSlot(-2, 32, true) < 99) {
         this.addItemCount(32, 1);
         text.append(new StringBuffer().append("获得：").append(this.getItemName(32)).append("x1").toString());
      }

      loadLines(text.toString(), 10000, 0);
   }

   private void finishBattle(boolean full) {
      this.animTimer = -5;
      this.rank = 0;
      this.actionPhase = 0;
      // The index is remapped through shopEntries before sortUnits reorders them. Moving this
      // after the sort would read the wrong entry.
      this.playerPet.petIndex = this.shopEntries[this.playerPet.petIndex].attrs[1];
      this.petStats[this.playerPet.petIndex][2] = -2;
      this.sortUnits();
      this.computeTotalPower(full);
   }

   private void prepareNextStage() {
      screenId = -15;
      this.actionPhase = 0;
      this.playerPet.petIndex = 0;
      this.activeSide = 3;
      this.mode = 1;
      this.backgroundId = this.playerPet.element;
      this.effects[0].reset();
   }
}
