package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Field actors on map m0: storage, pet buyer, incubator, book, nurse, trainer hall, quest, gift. */
public class ActorTest {

    private static BattleScreen s;

    /** A new game on the field, with the given pets carried (species, level pairs). */
    private static void newGame(int... pets) throws Exception {
        s = Game.start();
        Game.newGame(pets);
    }

    /** Lets a popup fade out. */
    private static void settle() {
        Game.step(80);
    }

    /** From the start tile (5,7): up column 7 to row 2, along row 2 to col, turn with face, OK. */
    private static void visit(int col, int face) {
        // From (5,7), two steps right reach column 7 and five steps up reach row 2.
        Game.keys(Game.RIGHT, 2);
        Game.keys(Game.UP, 5);
        // Walks |col - 7| tiles along row 2, for example one LEFT for column 6.
        Game.keys(col < 7 ? Game.LEFT : Game.RIGHT, Math.abs(col - 7));
        // The facing key points at the actor's tile before OK talks to it.
        Game.key(face);
        Game.key(Game.OK);
    }

    private static void menu(int down) {
        // Picks a menu row by moving down that many rows from the top.
        Game.keys(Game.DOWN, down);
        Game.key(Game.OK);
    }

    @Test
    public void storageStoresWithdrawsSellsAndLeaves() throws Exception {
        // Species 0 at level 5 and species 1 at level 7.
        newGame(0, 5, 1, 7);
        visit(6, Game.UP);
        assertEquals(65, BattleScreen.screenId);
        menu(0); // 存放: the party
        Game.key(Game.DOWN);
        Game.key(Game.OK);
        assertEquals("存放", s.footLines[2].toString());
        menu(2); // 天赋 技能 存放 卖宠
        assertEquals(1, s.partyCount);
        assertEquals(1, s.storedCount);
        assertEquals(1, s.storedPets[0].info[0]);
        // The soft-right key backs out of the pet list to the storage menu, which stays on screen
        // 65.
        Game.key(Game.SOFT_RIGHT);
        assertEquals(65, BattleScreen.screenId);
        menu(1); // 取出: the storage
        Game.key(Game.OK);
        menu(2); // 天赋 技能 取出 卖宠
        assertEquals(2, s.partyCount);
        assertEquals(0, s.storedCount);
        Game.key(Game.SOFT_RIGHT);
        Game.keys(Game.UP, 1);
        menu(0); // 存放 list, then sell the second pet
        Game.key(Game.DOWN);
        Game.key(Game.OK);
        menu(3);
        Game.key(Game.OK);
        // 1000 starting gold plus 100 + 7 * 2 * 5 = 170 for the level 7 pet, 1170 in all.
        assertEquals(1000 + 100 + 7 * 2 * 5, s.gold);
        assertEquals(1, s.partyCount);
        settle();
        Game.key(Game.SOFT_RIGHT);
        menu(2); // 离开
        // Leaving the storage returns to the field screen, -10.
        assertEquals(-10, BattleScreen.screenId);
    }

    @Test
    public void incubatorTakesAnEggAndHatchesItsSpecies() throws Exception {
        newGame(0, 5);
        s.obtainItem(58, 1); // the egg
        s.obtainItem(17, 1); // the hatch material
        settle();
        visit(1, Game.DOWN);
        assertEquals(66, BattleScreen.screenId);
        menu(1); // 选择蛋: the bag's 孵化 tab
        assertEquals(25, BattleScreen.screenId);
        Game.key(Game.OK);
        Game.key(Game.OK); // 孵化
        assertEquals(0, s.getEggType(0));
        // With these arguments the result is read as the count held, and the egg is gone from the
        // bag.
        assertEquals(0, s.findItemSlot(-2, 58, true));
        Game.key(Game.SOFT_RIGHT);
        assertEquals(66, BattleScreen.screenId);
        menu(2); // 离开: the egg shows on the incubator
        assertEquals(-10, BattleScreen.screenId);
        assertEquals(1, s.field.actors[0][10].params[4]);
        assertEquals(17 + 0, s.field.actors[0][10].params[7]); // the egg of element 0
        // A tenth of 2000 exp is 200, which fills the egg.
        s.addEggExp(2000); // battles won
        Game.key(Game.OK);
        menu(0); // 查看孵化
        Game.key(Game.OK); // hatch
        Game.step(40);
        Game.key(Game.OK); // take the pet
        assertEquals(2, s.partyCount);
        // The egg of type 0 hatches species 3 at level 5.
        assertEquals(3, s.partyPets[1].info[0]);
        assertEquals(5, s.partyPets[1].info[2]);
        // Hatching empties egg slot 0 (-2) and uses up the material item 17.
        assertEquals(-2, s.getEggType(0));
        assertEquals(0, s.findItemSlot(-2, 17, true));
        settle();
        Game.key(Game.SOFT_RIGHT);
        assertEquals(-10, BattleScreen.screenId);
        assertEquals(0, s.field.actors[0][10].params[4]);
    }

    @Test
    public void bookShowsAnEntryAndListsEveryTab() throws Exception {
        newGame(0, 5);
        s.addEgg(0);
        visit(1, Game.DOWN);
        menu(0); // a look at the egg first (the incubator shares the animation step)
        Game.key(Game.SOFT_RIGHT);
        Game.key(Game.SOFT_LEFT);
        menu(2); // 宠物图鉴
        assertEquals(68, BattleScreen.screenId);
        Game.key(Game.OK); // entry 01, the carried species
        assertEquals(67, BattleScreen.screenId);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(68, BattleScreen.screenId);
        // Five RIGHT presses visit tabs 1, 2, 3, 4 and then wrap to 0, each listing 5 entries.
        for (int tab = 1; tab <= 5; tab++) {
            Game.key(Game.RIGHT);
            assertEquals(tab % 5, s.tabIndex);
            assertEquals(5, s.listSize);
        }
        // One more RIGHT reaches tab 1, whose first species has never been met.
        Game.key(Game.RIGHT);
        Game.key(Game.OK); // an unknown species: no entry
        assertEquals(68, BattleScreen.screenId);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(97, BattleScreen.screenId);
    }

    @Test
    public void nurseHealsForItsPriceOnlyWhenNeeded() throws Exception {
        newGame(0, 5);
        Pet p = s.partyPets[0];
        p.stats[0] = 1;
        p.stats[1] = 0;
        p.status = 2;
        visit(7, Game.UP);
        // The heal is charged once, 1000 - 10 = 990, and it refills HP and energy and sets status
        // 7.
        assertEquals(990, s.gold);
        assertEquals(p.stats[2], p.stats[0]);
        assertEquals(p.stats[3], p.stats[1]);
        assertEquals(7, p.status);
        settle();
        // With nothing to heal, talking again costs nothing.
        Game.key(Game.OK); // nothing to heal: no charge
        assertEquals(990, s.gold);
        settle();
        Game.key(Game.OK);
        p.stats[0] = 1;
        // 5 gold is below the price of 10, so the heal is refused and HP stays at 1.
        s.gold = 5;
        Game.key(Game.OK); // too little gold: no heal
        assertEquals(1, p.stats[0]);
        assertEquals("金钱不足！", s.popupLines[0].toString());
    }

    @Test
    public void trainerHallRaisesTheLevelAtFiveSpecies() throws Exception {
        // Four distinct species are carried, one short of the five the hall asks for.
        newGame(0, 5, 1, 5, 2, 5, 3, 5);
        visit(8, Game.UP);
        assertEquals(1, s.playerData[3]);
        assertEquals("收集5种宠物后可以升级", s.popupLines[0].toString());
        assertEquals(3, s.partyLimit);
        // A fifth species makes the next talk raise the level, which lifts the party limit to 4
        // and storage to 20.
        s.addPet(4, 5, -1, 0);
        settle();
        Game.key(Game.OK);
        assertEquals(2, s.playerData[3]);
        assertEquals(4, s.partyLimit);
        assertEquals(20, s.storageLimit);
    }

    @Test
    public void giftGivesThePetOnceAndQuestTradesAPetForItsReward() throws Exception {
        newGame();
        visit(9, Game.UP); // the gift: species 0, level 5, step 0
        assertEquals(1, s.partyCount);
        assertEquals(0, s.partyPets[0].info[0]);
        assertEquals(5, s.partyPets[0].info[2]);
        // The gift advances progress to 1 and is given only once.
        assertEquals(1, s.field.progress);
        settle();
        Game.key(Game.OK);
        assertEquals(1, s.partyCount);
        assertEquals("现在没有礼物", s.popupLines[0].toString());
        settle();
        Game.key(Game.DOWN); // the quest: species 1, level 1 or more, reward item 34
        Game.key(Game.OK);
        assertEquals("请带来1级以上的" + s.getPetName(1), s.popupLines[0].toString());
        assertEquals(0, s.findItemSlot(-2, 34, true));
        // Two pets match the quest; the level 3 one stays in slot 1, so the level 2 one is handed
        // in.
        s.addPet(1, 3, -1, 0);
        s.addPet(1, 2, -1, 0);
        settle();
        Game.key(Game.OK);
        assertEquals(1, s.findItemSlot(-2, 34, true));
        assertEquals(2, s.partyCount);
        assertEquals(3, s.partyPets[1].info[2]);
    }

    @Test
    public void eggsGainATenthOfTheBattleExpUpToFullAndNeedTheirMaterial() throws Exception {
        newGame(0, 5);
        assertTrue(s.addEgg(0)); // egg item 58 = egg type 0
        assertEquals(3, s.getEggSpecies(0)); // hatches 银蛋龙
        assertEquals(5, s.getEggLevel(0)); // at level 5
        s.addEggExp(9);
        // 9 exp puts the field at 1, and 34 in all at 3; 5000 more stops it at the cap of 200.
        assertEquals(1, s.getEggField(0, 1));
        s.addEggExp(25);
        assertEquals(3, s.getEggField(0, 1));
        s.addEggExp(5000);
        assertEquals(200, s.getEggField(0, 1));
        // Only one egg was added, so slot 1 stays empty (-2).
        assertEquals(-2, s.getEggType(1));
        visit(1, Game.DOWN);
        menu(0);
        // Without material 17 a full egg does not hatch: the party and the egg slot are unchanged.
        Game.key(Game.OK); // full, but no material
        Game.step(40);
        Game.key(Game.OK);
        assertEquals(1, s.partyCount);
        assertEquals(0, s.getEggType(0));
    }

    @Test
    public void bookCountsEachOwnedSpeciesOnceAndMarksMetOnesSeen() throws Exception {
        newGame(0, 5, 0, 7);
        // Two pets of species 0 still count once: entry 2 marks owned, and entries 102 and 103
        // each count 1.
        assertEquals(2, s.petBook[0]);
        assertEquals(1, s.petBook[102]);
        assertEquals(1, s.petBook[103]);
        s.addPet(7, 3, -1, 0);
        // A new owned species raises both counts to 2.
        assertEquals(2, s.petBook[7]);
        assertEquals(2, s.petBook[102]);
        assertEquals(2, s.petBook[103]);
        // Steps on and off the grass until an encounter, giving up after 300 keys.
        for (int i = 0; i < 300 && BattleScreen.screenId == -10; i++) {
            Game.key(i % 2 == 0 ? Game.DOWN : Game.UP); // on and off the grass
        }
        assertTrue(BattleScreen.screenId != -10); // a wild battle
        // The battle loads on another thread; this waits up to about 10 s.
        for (int i = 0; i < 1000 && s.transitionState != -1; i++) {
            Thread.sleep(10); // the battle loader's thread
        }
        assertEquals(-1, s.transitionState);
        int sp = s.enemyUnit.pets[0].info[0];
        // A species that was only met is marked 1 (seen) and does not raise the owned count at
        // 102.
        assertEquals(1, s.petBook[sp]);
        assertEquals(2, s.petBook[102]);
    }

    @Test
    public void petBuyerPaysHundredPlusLevelTimesGradeTimesFive() throws Exception {
        // Six pets are carried but the party holds three, so the last three go to storage.
        newGame(0, 5, 0, 5, 0, 5, 1, 10, 0, 20, 2, 3); // the last three go to storage
        assertEquals(3, s.storedCount);
        visit(5, Game.UP);
        // 100 + 10 * 2 * 5 = 200, then 100 for the level 20 pet, then 100 + 3 * 1 * 5 = 115.
        int[] prices = {100 + 10 * 2 * 5, 100, 100 + 3 * 1 * 5};
        for (int i = 0; i < 3; i++) {
            int gold = s.gold;
            Game.key(Game.OK);
            // Each stored pet's menu shows 卖宠 on row 2.
            assertEquals("卖宠", s.footLines[2].toString());
            menu(2);
            Game.key(Game.OK);
            assertEquals(prices[i], s.gold - gold);
            settle();
        }
        assertEquals(0, s.storedCount);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(-10, BattleScreen.screenId);
        assertFalse(s.field.buyerListOpen);
    }
}
