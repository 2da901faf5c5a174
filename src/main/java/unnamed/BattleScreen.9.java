package unnamed;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends PlayScreen {
	
	public BattleView player;
	
	public byte mode = 1;
	
	public byte actionPhase;
	
	public byte activeSide = 0;
	
	public static int screenId = 1;
	
	private byte turnMode = 0;
	private byte catchType;
	
	private Image[] battleImages;
	private byte[] offsets = new byte[] { 100, 120 };
	public byte cursorIndex;
	
	public short barWidth;
	
	public Pet2[] effects = new Pet2[2];
	public Pet2[] battleSprites = new Pet2[6];
	private short[] cooldowns = new short[6];
	private short[] delays = new short[6];
	
	public byte[][] pendingUnits;
	private byte[] actionCounter = new byte[2];
	private byte[] attackCount = new byte[2];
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
	public byte[][] growthRates;
	public byte[] itemIds;
	private byte[] buffer = new byte[9];
	private byte[][] energyCosts;
	private byte[][] effectRules;
	public Image[] iconImages;
	public byte lastKeyCode = -124;
	private void drawActionMenu(boolean compact, int top) {
		Renderer.getInstance();
		Renderer.drawPanel(1, 10 + top, 174, 208 - 10 - top, 0);
		drawPetInfo(playerPet.current(), top);
		// Compact mode shows only the pet info, without the menu.
		if (compact) {
			return;
		}

		Renderer.getInstance();
		Renderer.drawString("要做什么？", 6, 10 + top, 0, 0, 0);

		for (byte i = 0; i < menuOptions.length; i++) {
			Renderer.getInstance();
			// Buttons are spaced 35 px apart; spareFlag marks the highlighted one.
			Renderer.drawButton(3 + i * 35, top + 15 + 13, 30, 17, spareFlag == i ? 4 : 1);
			Renderer.getInstance();
			Renderer.drawString(menuOptions[i], 7 + i * 35, top + 10 + 13 + 3, 0, spareFlag == i ? 0 : 3, 0);
		}
	}

	private void updateFirstUnit() {

		drawPetIcon(allyUnit.current(), 171, 21);
		// A unit that is already down keeps its icon but stops animating.
		if (allyUnit.current().stats[0] < 1 && allyUnit.state == 1) {
			return;
		}
		// Each kind has three animation rows, offset by animState. Shake nudges the sprite 3 px.
		if (playNpcFrame(0, 0, growthRates[allyUnit.current().attrs[0]][1] * 3 + allyUnit.animState, 130 + (0 != allyUnit.shake[0] ? 3 : 0), 70 + (0 != allyUnit.shake[0] ? -3 : 0), allyUnit.animState == 0, 0)) {
			if (allyUnit.current().stats[0] < 1) {
				allyUnit.animState = 2;
				allyUnit.state = 1;
			} else if (allyUnit.state != 1) {
				allyUnit.animState = 0;
			}
		}
		BattleUnit shakeUnit = allyUnit;
		DataStore.getInstance();
		shakeUnit.shake[0] = (byte) DataStore.approach(allyUnit.shake[0], 0, 1, true);

		drawPetCard(allyUnit.current(), 105, 70, 50, 0, 1, allyUnit.displayHp);
		BattleUnit hpUnit = allyUnit;
		DataStore.getInstance();
		// Displayed HP climbs 20 per frame but drains only 6, so losses stay visible.
		hpUnit.displayHp = DataStore.approach(allyUnit.displayHp, allyUnit.current().stats[0], allyUnit.displayHp < allyUnit.current().stats[0] ? 20 : 6, true);
	}

	private void updateSecondUnit() {

		drawPetIcon(playerPet.current(), 21, 107);
		if (playNpcFrame(1, 1, growthRates[playerPet.current().attrs[0]][1] * 3 + playerPet.animState, 40 + (0 != playerPet.shake[0] ? -3 : 0), 145 + (0 != playerPet.shake[0] ? 3 : 0), playerPet.animState == 0, 1)) {
			if (playerPet.current().stats[0] < 1) {
				playerPet.animState = 2;
				playerPet.state = 1;
			} else {
				playerPet.animState = 0;
			}
		}
		BattleUnit shakeUnit = playerPet;
		DataStore.getInstance();
		shakeUnit.shake[0] = (byte) DataStore.approach(playerPet.shake[0], 0, 1, true);

		drawPetCard(playerPet.current(), 15, 146, 50, 0, 1, playerPet.displayHp);
		drawPetCard(playerPet.current(), 15, 151, 50, 1, 2, playerPet.current().stats[1]);
		BattleUnit hpUnit = playerPet;
		DataStore.getInstance();
		hpUnit.displayHp = DataStore.approach(playerPet.displayHp, playerPet.current().stats[0], playerPet.displayHp < playerPet.current().stats[0] ? 20 : 6, true);
	}

	private void drawFirstStatus() {
		Renderer.getInstance().drawPlate(0, 0, 73, 21);
		// An attrs[3] of -1 means no icon is drawn.
		if (allyUnit.current().attrs[3] != -1) {
			Renderer.getInstance().drawIcon(5 + allyUnit.current().attrs[3], 11, 10, 3, 0);
		}
		Renderer.getInstance();
		Renderer.drawString(getPetName(allyUnit.current().attrs[0]).toString(), 43, 1, 17, 4, 2);
		Renderer.getInstance();
		Renderer.drawString(new StringBuffer().append(allyUnit.current().attrs[2]).append("级").toString(), 75, 1, 0, 0, 2);
		Renderer.getInstance().drawBox(2, 22, 62, 14, 4);
		Renderer.getInstance().drawIcon(34, 4, 23, 0, 0);
		// rates[0] is shown as a percentage relative to 100.
		Renderer.getInstance().drawSmallText(new StringBuffer().append(100 + allyUnit.rates[0]).append("%").toString(), 60, 35, 1, 1);
		Renderer.getInstance().drawIcon(petTypes[allyUnit.current().attrs[0]] == 2 ? 25 : 26, 66, 22, 0, 0);
	}

	private void drawSecondStatus() {
		Renderer.getInstance().drawPlate(103, 138, 73, 21);
		Renderer.getInstance().drawIcon(5 + playerPet.current().attrs[3], 114, 148, 3, 0);
		Renderer.getInstance();
		Renderer.drawString(getPetName(playerPet.current().attrs[0]).toString(), 146, 139, 17, 4, 2);
		Renderer.getInstance().drawBox(112, 123, 62, 14, 4);
		Renderer.getInstance().drawIcon(34, 114, 124, 0, 0);
		Renderer.getInstance().drawSmallText(new StringBuffer().append(100 + playerPet.rates[0]).append("%").toString(), 170, 136, 1, 1);
	}

	public final boolean playAnimation(int slot, int sheet, int frame, int x, int y, int flags) {

		if (cooldowns[slot] >= battleSprites[sheet].frameCount(frame)) {
			cooldowns[slot] = 0;
			return true;
		}

		// 跳过命中标记帧（0 表示被击中）
		short code = (short) battleSprites[sheet].frameData(frame, cooldowns[slot], 0);
		// Frame codes below 2 are never drawn and are skipped in place; code 0 also sets the
		// defender's shake. Without a defender, the raw code is drawn instead. Reaching the end
		// while skipping rewinds the cursor and reports the sequence finished.
		while (null != defender && code < 2) {
			if (code == 0) {
				defender.shake[0] = 2;
			}
			delays[slot] = 0;
			if (++cooldowns[slot] >= battleSprites[sheet].frameCount(frame)) {
				cooldowns[slot] = 0;
				return true;
			}
			code = (short) battleSprites[sheet].frameData(frame, cooldowns[slot], 0);
		}

		Renderer.getInstance().drawSpriteFrame(battleSprites[sheet], code, x, y, flags);
		return advanceFrame(slot, sheet, frame, true);
	}

	/**
	 * With loop true this never returns true: the cursor runs past the last frame and the caller's
	 * frameCount check rewinds it. With loop false the cursor is held on the last frame and true
	 * is returned once.
	 */
	private boolean advanceFrame(int slot, int sheet, int frame, boolean loop) {
		if (++delays[slot] >= battleSprites[sheet].frameData(frame, cooldowns[slot], 1)) {
			cooldowns[slot]++;
			delays[slot] = 0;

			if (!loop && cooldowns[slot] >= battleSprites[sheet].frameCount(frame)) {
				cooldowns[slot]--;
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private boolean playNpcFrame(int slot, int sheet, int frame, int x, int y, boolean loop, int flags) {

		// Wrapping here lets idle animations (animState 0, loop) repeat, while one-shot states
		// report completion through advanceNpcFrame.
		if (actionCounter[slot] >= effects[sheet].frameCount(frame)) {
			actionCounter[slot] = 0;
		}

		Renderer.getInstance().drawSpriteFrame(effects[sheet], effects[sheet].frameData(frame, actionCounter[slot], 0), x, y, flags);
		return advanceNpcFrame(slot, sheet, frame, loop);
	}

	private boolean advanceNpcFrame(int slot, int sheet, int frame, boolean loop) {
		if (++attackCount[slot] >= effects[sheet].frameData(frame, actionCounter[slot], 1)) {
			actionCounter[slot]++;
			attackCount[slot] = 0;
			if (!loop && actionCounter[slot] >= effects[sheet].frameCount(frame)) {
				actionCounter[slot]--;
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/**复制技能到 buffer，buffer[8] 为技能数量*/

	public final void loadSortedSkills(Pet pet) {

		int count = 0;
		buffer[8] = 0;
		for (byte i = 7; i > -1; i--) {
			buffer[i] = pet.attrs[8 + i];
			if (buffer[i] != -1) {
				buffer[8]++;
			}
		}
		//按技能编号降序排序
		for (byte i = 1; i < 8; i++) {
			// Insertion sort, largest id first. Empty slots (-1) sink behind every non-negative
			// id, so the first buffer[8] entries are the usable skills. For example, {3,-1,7,…}
			// becomes {7,3,-1,…}.
			for (byte k = i; k > 0 && buffer[k] > buffer[k - 1]; k--) {
				byte tmp = buffer[k];
				buffer[k] = buffer[k - 1];
				buffer[k - 1] = tmp;

			}
		}
	}

	private void loadBattleSprites(int index) {

		// Sheets are cached, so each is loaded only once.
		if (null != battleSprites[index]) {
			return;
		}
		String path = new StringBuffer().append("data/battle/s").append(index).toString();
		battleSprites[index] = DataStore.getInstance().loadSprite(path, false);
	}

	public final void loadNpcSprite(int kind, int id, int slot) {

		String path = new StringBuffer().append("data/npc").append(kind).append("/").append(id).toString();
		boolean found = true;
		if (kind == 2) {
			found = isUnusedSlot(id);
		}
		// An existing sprite object is reloaded in place rather than replaced.
		if (null == effects[slot]) {
			effects[slot] = DataStore.getInstance().loadSprite(path, found);
		} else {
			DataStore.getInstance().reloadSprite(effects[slot], path, found);
		}
	}

	public final void initBattle() {

		pendingUnits = null;
		pendingUnits = new byte[1][2];
		fillRandomPosition(pendingUnits[0], -1, 0);

		MenuState.getInstance().setState(6);
		MenuState.getInstance().setEnabled(true);
		resetBattle();
	}

	private void initActionNames() {
		menuOptions = new String[] { "攻击", "道具", "宠物", "商店", "逃跑" };
		screenId = -31;
		turnMode = (byte) (activeSide == 1 ? 2 : 1);
	}

	private void startTurn(int side) {
		screenId = -31;
		turnMode = (byte) (side == 1 ? 2 : 1);
		setActiveSide(side);
		if (side == 1) {
			// Only side 1 needs its skills sorted into buffer.
			loadSortedSkills(playerPet.current());
		}
		computeHit(playerPet, playerPet.current(), allyUnit.current());
		computeHit(allyUnit, allyUnit.current(), playerPet.current());
	}

	public final void setPhase(int phase) {
		catchType = (byte) phase;
	}

	private void createUnits() {
		Pet[] pets = new Pet[pendingUnits.length];
		for (int i = 0; i < pendingUnits.length; ++i) {
			// The third argument is 1 only when the lead pet has trait 39.
			pets[i] = new Pet(this, pendingUnits[i][0], pendingUnits[i][1], shopEntries[0].hasTrait(39) ? 1 : 0);
			// Entries 2..4 of a pending row are read only when catchType is 0 or 3.
			if (catchType != 3 && catchType != 0) {
				pets[i].prepare(this, -1);
			} else {
				if (pets[i].attrs[3] == -1) {
					pets[i].randomize(pendingUnits[i][4]);
				} else {
					pets[i].configure(pendingUnits[i][2], pendingUnits[i][3], pendingUnits[i][4]);
				}
				pets[i].prepare(this);
			}
		}
		pendingUnits = null;
		allyUnit = new BattleUnit(pets);
	}

	public final void loadMap(int id, boolean day) {
		DataStore.getInstance();
		// The shared read cursor must be reset before reading. The three reads below must follow
		// the file's layout order.
		DataStore.offset = 0;
		byte[] data = DataStore.getInstance().readFile(new StringBuffer().append("data/map/").append(day ? "m" : "boss").append(id).append(".d").toString(), -1);
		bonusData = DataStore.getInstance().readBytes(data);
		mapLayer = DataStore.getInstance().readBytes(data);
		mapExtra = DataStore.getInstance().readTable(data);
	}

	private void fillRandomPosition(byte[] target, int type, int value) {
		if (type == -1) {
			DataStore.getInstance();
			// This requires loadMap to have filled bonusData. Type 6 is only possible when
			// bonusData is longer than 6; otherwise a type is drawn from bonusData[3..5].
			if (DataStore.random(100) < 5 && bonusData.length > 6) {
				type = 6;
			} else {
				DataStore.getInstance();
				type = bonusData[3 + DataStore.random(bonusData.length > 6 ? 3 : bonusData.length - 3)];
			}

			DataStore.getInstance();
			// The level is bonusData[1] plus a random spread bounded by bonusData[2].
			target[1] = (byte) (bonusData[1] + DataStore.random(bonusData[2] + 1));
		} else {
			target[1] = (byte) value;
		}
		target[0] = (byte) type;
	}

	private void setActiveSide(int side) {
		activeSide = (byte) side;
		// Side 1 makes playerPet the actor and allyUnit the defender; any other side reverses
		// this.
		activeTeam = activeSide == 1 ? playerPet : allyUnit;
		defender = activeSide == 1 ? allyUnit : playerPet;
	}

	public final void resetBattle() {

		battleTick = 0;
		actionCount = 0;
		actionPhase = 0;
		spareFlag = 0;
		levelData = null;
		levelData = new byte[slotLimit + 1];
		cooldowns2 = null;
		cooldowns2 = new byte[slotLimit][2];
		petStats = null;
		petStats = new short[shopEntries.length][7];
		playerPet = new BattleUnit(shopEntries);
		createUnits();

		for (byte i = 0; i < shopCount; ++i) {
			shopEntries[i].state = 7;
			shopEntries[i].counter = 0;
			shopEntries[i].attrs[1] = i;
			// This keeps each pet's attrs[2] as it was when the battle started.
			petStats[i][6] = (short) shopEntries[i].attrs[2];
		}
		// 第一个存活的宠物上场
		byte slot = 0;
		while (slot < shopCount) {
			if (shopEntries[slot].stats[0] <= 0) {
				++slot;
				continue;
			} else {
				// levelData[0] is the count of entries that follow. The first living pet's index
				// is recorded and then swapped into slot 0. If no pet has HP, nothing is recorded.
				levelData[++levelData[0]] = shopEntries[slot].attrs[1];
				if (slot != 0) {
					swapPets(shopEntries[slot], shopEntries[0]);
				}
				break;
			}
		}
		if (null == battleImages) {
			battleImages = DataStore.getInstance().loadImages(7, "data/brow/e");
		}
		player.marker.delay = 15;
		screenId = -30;
		mode = -1;
		new NextState(this, 1);
	}

	public final void reloadState() {
		System.gc();
		statusBuffer[3] = 0;
		statusBuffer[2] = 0;
		statusBuffer[1] = 0;
		statusBuffer[0] = 0;
		setDefaultDirection(allyUnit, allyUnit.current());
		setDefaultDirection(playerPet, playerPet.current());
		setupRound();
		setupDefense();
	}

	private void setDefaultDirection(BattleUnit unit, Pet pet) {
		if (bonusData.length != 0) {
			// bonusData[0] is the default; the first of traits 43..47 overrides it with 0..4.
			unit.direction = bonusData[0];
		}
		for (byte i = 0; i < 5; i++) {
			if (pet.hasTrait(i + 43)) {
				unit.direction = i;
				break;
			}
		}
	}

	private static boolean isDead(Pet pet) {
		if (!pet.checkState(0)) {
			return true;
		} else {
			return false;
		}
	}

	private void chooseAttackType() {

		byte last = 5;
		DataStore.getInstance();
		byte roll = (byte) DataStore.random(100);
		// count is the highest filled slot among attrs[8..13] plus one, not the number of filled
		// slots. Gaps below it still count.
		for (; last > -1 && allyUnit.current().attrs[8 + last] == -1; last--) {
		}
		byte count = (byte) (last + 1);
		if (catchType != 4) {
			byte k = 0;
			DataStore.getInstance();
			byte chance = (byte) DataStore.random(100);
			// 血量低时有几率使用特殊技能
			for (; k < 2; k++) {
				switch (allyUnit.current().attrs[14 + k]) {
					case 27:
						if (isHpBelow(allyUnit.current(), 50) && chance < 30) {
							// A break leaves only the switch, so control reaches the special-skill
							// pick below. A continue tries the next trait slot. k ends at 2 only
							// when neither trait fired.
							break;
						}
						continue;
					case 28:
						if (isHpBelow(allyUnit.current(), 30) && chance < 30) {
							break;
						}
						continue;
					default:
						continue;
				}
				allyUnit.chosenSkill = (byte) (6 + k);
				break;
			}
			if (k > 1) {
				switch (count) {
					case 1:
						allyUnit.chosenSkill = 0;
						break;
					case 2:
						allyUnit.chosenSkill = (byte) (roll < 20 ? 0 : 1);
						break;
					case 3:
						// For three skills the split is 5% slot 0, 36% slot 1 and 59% slot 2,
						// assuming roll is spread evenly over 0..99.
						allyUnit.chosenSkill = (byte) (roll < 5 ? 0 : roll > 40 ? 2 : 1);
						break;
					case 4:
						allyUnit.chosenSkill = (byte) (roll < 15 ? 1 : roll < 40 ? 2 : 3);
						break;
					default:
						// This split favours the highest slots: 60% for the top slot, 25% for the
						// next, 10% for the one after and 5% for the fourth down.
						allyUnit.chosenSkill = (byte) (roll < 60 ? count - 1 : (roll < 85 ? count - 2 : (roll < 95 ? count - 3 : count - 4)));
						break;
				}
			}
		} else {
			switch (count) {
				case 1:
					allyUnit.chosenSkill = 0;
					break;
				case 2:
					allyUnit.chosenSkill = (byte) (roll < 65 ? 1 : 0);
					break;
				case 3:
					allyUnit.chosenSkill = (byte) (roll < 45 ? 2 : roll > 75 ? 1 : 0);
					break;
				default:
					allyUnit.chosenSkill = (byte) (roll < 45 ? count - 1 : (roll < 75 ? count - 2 : (roll < 95 ? count - 3 : count - 4)));
					break;
			}
		}
		// This turns the chosen slot index into the stored skill id. For slots 6 and 7, that is
		// the trait value 27 or 28 itself.
		allyUnit.chosenSkill = allyUnit.current().attrs[allyUnit.chosenSkill + 8];
	}

	private static boolean isHpBelow(Pet pet, int percent) {
		// The threshold is attrs[2] scaled by percent with integer truncation. For example, 25 at
		// 50% gives 12.
		if (pet.stats[0] < (pet.attrs[2] * percent / 100)) {
			return true;
		} else {
			return false;
		}
	}

	private void lookupEffect(int row, int col) {

		// Row 0 always yields 25; other rows come from effectRules by column.
		learnIndex = (byte) (row == 0 ? 25 : effectRules[row - 1][col]);
	}

	private int toTableIndex(int value) {

		// 25 maps to 0, smaller values map to value%5+1, and larger values index itemIds from
		// value 26 upward.
		return value == 25 ? 0 : (value < 25 ? value % 5 + 1 : itemIds[value - 25 - 1]);
	}

	private int getDamage(Pet pet, int row) {
		byte rate = energyCosts[row][1];
		if (pet.attrs[3] == 4 && pet.hasTrait(35)) {
			// Byte operands are widened to int, so the product cannot overflow. For example, rate
			// 40 with column 0 at 150 gives 60.
			return rate * energyCosts[row][0] / 100;
		} else {
			return rate;
		}
	}

	public final void fillSkillSlots(Pet pet) {
		byte[] slots = new byte[] { 0, 7, 14, 21, 28, 35 };
		learnIndex = -1;
		for (byte i = 0; i < slots.length; i++) {
			// Slot i opens once attrs[2] reaches 0, 7, 14, 21, 28 or 35. Filled slots are kept, so
			// with attrs[2]=15 only empty slots among 0..2 are filled.
			if (pet.attrs[8 + i] == -1 && pet.attrs[2] >= slots[i]) {
				lookupEffect(i, pet.attrs[3]);
				pet.attrs[8 + i] = learnIndex;
			}
		}
	}

	public final void drawHpBar(boolean header, int value, int x, int y, int width) {
		if (header) {
			Renderer.getInstance();
			Renderer.fillArea(5422575, 0, 0, 176, 208);
		}

		graphics.setColor(0);
		graphics.fillRect(x, y + 1, width, 5);
		graphics.fillRect(x + 1, y, width - 2, 7);
		graphics.setColor(15400191);
		// value is scaled against 60. With width 64 and value 30, the inner fill is 30 px wide.
		// The two overlapping rectangles give the bar clipped corners.
		graphics.fillRect(x + 2, y + 1, (width - 4) * value / 60, 5);
		graphics.fillRect(x + 1, y + 2, (width - 2) * value / 60, 3);
		if (header && null != BattleView.layers[1][0].data) {
			player.drawAnim(player.marker, 0, x + (width - 4) * value / 60, y + 10, 5);
		}
	}

	private void loadInfoImages() {
		if (iconImages != null) {
			return;
		}
		iconImages = DataStore.getInstance().loadImages(2, "data/brow/i");
	}

	public final void drawInfoPanel(int mode) {

		Renderer.getInstance();
		Renderer.drawImage(iconImages[0], lastKeyCode, 208, 36);
		Renderer.getInstance();
		Renderer.drawImage(iconImages[1], 176 - lastKeyCode, 208, 40);

		int target;
		if (mode == 0) {
			DataStore.getInstance();
			target = !DataStore.locked && cursorIndex == 0 ? 1 : 0;
		} else {
			target = 0;
		}
		DataStore.getInstance();
		// The panel slides between -124 (off screen) and 0: in at 4 px per frame and out at 10.
		// The second image mirrors it from the right edge.
		lastKeyCode = (byte) DataStore.approach(lastKeyCode, target != 0 ? 0 : -124, target != 0 ? 4 : 10, false);
	}
}
