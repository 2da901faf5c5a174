package unnamed;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;
import org.junit.Test;

/** Battles: wild, trainer and boss fights, and the rules they rest on. */
public class BattleTest {

    static BattleScreen s;

    static Object get(String name) throws Exception {
        // Reads a private field of the current BattleScreen by reflection.
        java.lang.reflect.Field f = BattleScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(s);
    }

    static int anim() throws Exception {
        return ((Byte) get("battleStep")).intValue();
    }

    /** Steps frames until c holds (the intro loads on its own thread, so frames also wait a little). */
    static void until(BooleanSupplier c) throws Exception {
        // At most 4000 frames with a 1 ms sleep each, which lets the loader thread finish.
        for (int i = 0; i < 4000 && !c.getAsBoolean(); i++) {
            Game.step(1);
            Thread.sleep(1);
        }
        assertTrue("timed out on screen " + BattleScreen.screenId, c.getAsBoolean());
    }

    static boolean atMenu() {
        try {
            // The command menu counts as ready only on screen -31 at battle step 2 with no popup
            // showing.
            return BattleScreen.screenId == -31 && anim() == 2 && s.popupTimer == 0;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Dismisses a popup that waits for a key; true when none shows. */
    static boolean calm() {
        // A negative timer marks a popup that waits for a key.
        if (s.popupTimer < 0) {
            Game.key(Game.OK);
        }
        return s.popupTimer == 0;
    }

    static void menu() throws Exception {
        until(() -> calm() && atMenu());
    }

    /** A new game with the given pets (species, level pairs), on the field. */
    static void party(int... pets) throws Exception {
        s = Game.start();
        Game.newGame(pets);
    }

    /** Walks down onto the grass and back until a wild battle starts, then waits for the command menu. */
    static void wild(int... pets) throws Exception {
        party(pets);
        for (int i = 0; i < 300 && BattleScreen.screenId == -10; i++) {
            Game.key(i % 2 == 0 ? Game.DOWN : Game.UP);
        }
        menu();
    }

    /** Picks command c (攻击 道具 宠物 商店 逃跑) from the battle menu. */
    static void command(int c) {
        // Counts RIGHT presses from the current tab, wrapping over five: from tab 3 to command 1
        // takes (1 - 3 + 5) % 5 = 2 presses.
        Game.keys(Game.RIGHT, (c - s.tabIndex + 5) % 5);
        Game.key(Game.OK);
    }

    static Pet mine() {
        return s.playerUnit.getPet();
    }

    static Pet foe() {
        return s.enemyUnit.getPet();
    }

    /** Gives the foe 999 HP and no talents (talent 4 would heal it each turn). */
    static Pet tough() {
        Pet f = foe();
        // Max HP and current HP are both 999, so one hit cannot end the battle.
        f.stats[2] = f.stats[0] = 999;
        f.info[16] = f.info[17] = 0;
        return f;
    }

    /** Attacks with the first skill until the menu returns or the battle leaves screen -31. */
    static void attack() throws Exception {
        command(0);
        Game.key(Game.OK);
        // Also stops when the battle leaves -31 on a win, loss or flight.
        until(() -> calm() && atMenu() || BattleScreen.screenId != -31);
    }

    @Test
    public void wildBattleStartsOnGrass() throws Exception {
        wild(0, 5);
        assertEquals(4, ((Byte) get("battleType")).intValue());
        byte[] map = s.encounterData;
        int sp = foe().info[0];
        // A wild foe is one of the map's three species in bytes 3..5, or species 6.
        assertTrue(sp == map[3] || sp == map[4] || sp == map[5] || sp == 6);
        // Its level lies between map[1] and map[1] + map[2].
        assertTrue(foe().info[2] >= map[1] && foe().info[2] <= map[1] + map[2]);
        assertEquals(foe().stats[2], foe().stats[0]);
        assertEquals("攻击", s.menuOptions[0]);
    }

    @Test
    public void fightPaysEnergyAndHurts() throws Exception {
        wild(0, 8);
        tough();
        // 127 here is the value the tests use for a sure hit.
        mine().stats[5] = 127;
        int energy = mine().stats[1];
        command(0);
        assertEquals(3, anim());
        // DOWN selects the second skill, which must be one of skills 0..24.
        Game.key(Game.DOWN);
        int skill = ((byte[]) get("skillList"))[s.listCursor[0][0]];
        assertTrue(skill < 25);
        int cost = ((byte[][]) get("skillTable"))[skill][1];
        Game.key(Game.OK);
        until(() -> atMenu() || BattleScreen.screenId != -31);
        // The attack costs exactly skillTable[skill][1] energy.
        assertEquals(energy - cost, mine().stats[1]);
        assertTrue(foe().stats[0] < 999);
    }

    @Test
    public void fleeEndsWildBattle() throws Exception {
        wild(0, 60);
        command(4);
        until(() -> BattleScreen.screenId == -10);
        assertNull(s.playerUnit);
    }

    @Test
    public void winGivesExpAndLevelUp() throws Exception {
        wild(0, 5);
        Pet p = s.partyPets[0];
        int hp = p.stats[2];
        // 210 * 5 / 10 - 3 = 102 exp, so a win worth 3 or more must reach level 6.
        p.stats[4] = (short) (210 * 5 / 10 - 3);
        foe().stats[0] = 1;
        attack();
        until(() -> BattleScreen.screenId == -10);
        assertEquals(6, p.info[2]);
        // A level-up raises max HP and refills HP to it.
        assertTrue(p.stats[2] > hp);
        assertEquals(p.stats[2], p.stats[0]);
        assertNull(s.enemyUnit);
    }

    /** Uses the first bag row in battle: 道具, the row, 使用 (a ball stops there; other items then pick the lead pet). */
    static void useItem(boolean pick) {
        command(1);
        assertEquals(25, BattleScreen.screenId);
        Game.key(Game.OK);
        Game.key(Game.OK);
        if (pick) {
            Game.key(Game.OK);
        }
    }

    @Test
    public void itemHealsInBattle() throws Exception {
        wild(0, 5);
        s.addItemCount(0, 2);
        mine().stats[0] = 1;
        // With no attack stat the foe's counterattack barely undoes the heal.
        foe().stats[6] = 0;
        useItem(true);
        menu();
        assertEquals(1, s.findItemSlot(-2, 0, true));
        // The item heals 35 % of max HP plus 30; 5 points are allowed for the foe's hit.
        assertTrue(mine().stats[0] > mine().stats[2] * 35 / 100 + 30 - 5);
    }

    @Test
    public void switchPet() throws Exception {
        wild(0, 5, 3, 5);
        command(2);
        assertEquals(35, BattleScreen.screenId);
        Game.key(Game.DOWN);
        Game.key(Game.OK);
        int row = 0;
        // Finds the 参战 row, because its position in the pet menu varies.
        while (!s.footLines[row].toString().equals("参战")) {
            row++;
        }
        Game.keys(Game.DOWN, row);
        Game.key(Game.OK);
        menu();
        assertEquals(3, mine().info[0]);
        assertEquals(0, s.partyPets[1].info[0]);
    }

    @Test
    public void shopInBattleCostsMore() throws Exception {
        wild(0, 5);
        command(3);
        assertEquals(18, BattleScreen.screenId);
        Game.keys(Game.OK, 3);
        // Battle prices are 12/10 of the shop price: 20 becomes 24, leaving 976.
        assertEquals(1000 - 20 * 12 / 10, s.gold);
        assertEquals(1, s.findItemSlot(-2, 0, true));
        until(BattleTest::calm);
        Game.key(Game.SOFT_RIGHT);
        menu();
    }

    @Test
    public void catchPet() throws Exception {
        wild(0, 5);
        s.addItemCount(11, 1);
        foe().info[5] = 1;
        Pet wild = foe();
        useItem(false);
        assertEquals(-19, BattleScreen.screenId);
        until(() -> BattleScreen.screenId == -10);
        assertEquals(2, s.partyCount);
        // The caught Pet object itself joins the party, and its species is marked owned (2).
        assertSame(wild, s.partyPets[1]);
        assertEquals(2, s.petBook[wild.info[0]]);
        assertEquals(0, s.findItemSlot(-2, 11, true));
    }

    @Test
    public void loseOffersContinueOrQuit() throws Exception {
        wild(0, 5);
        // A 100-attack foe against 1 HP ends in defeat within 20 rounds.
        tough().stats[6] = 100;
        mine().stats[0] = 1;
        for (int i = 0; i < 20 && BattleScreen.screenId == -31; i++) {
            attack();
        }
        assertEquals(60, BattleScreen.screenId);
        assertTrue(SceneController.getInstance(s).defeatedOnce);
        Game.key(Game.OK);
        assertEquals(61, BattleScreen.screenId);
        // DOWN then OK picks quitting, which returns to the title (screen state 29).
        Game.key(Game.DOWN);
        Game.key(Game.OK);
        assertEquals(29, Game.canvas.screenState);
    }

    @Test
    public void bossBattleAdvancesTheStory() throws Exception {
        party(0, 5);
        // Progress 2 lets the boss on this path accept a battle.
        s.field.progress = 2;
        Game.keys(Game.UP, 3);
        Game.keys(Game.RIGHT, 4);
        Game.key(Game.DOWN);
        Game.key(Game.OK);
        menu();
        assertEquals(3, ((Byte) get("battleType")).intValue());
        assertEquals(10, foe().info[0]);
        assertEquals(27, foe().info[14]);
        foe().stats[0] = 1;
        mine().stats[5] = 127;
        attack();
        until(() -> BattleScreen.screenId == -10);
        Game.step(2);
        // The boss win raises progress to 3 and loads a new 7-byte encounter table.
        assertEquals(3, s.field.progress);
        assertEquals(7, s.encounterData.length);
    }

    /** Damage formula (level < 11 always hits), and a sure miss that leaves the 20-point bonus. */
    @Test
    public void ruleDamageAndHitChance() throws Exception {
        wild(0, 8);
        Pet me = mine(), foe = tough();
        me.info[16] = me.info[17] = 0;
        me.stats[5] = 127;
        int lv = me.info[2], d = lv - foe.info[2], def = foe.stats[7];
        int pow = ((byte[][]) get("skillTable"))[25][0];
        // Level gap d scales damage by 100 + 4 * d percent, clamped to 60..140; for d = 3 that is
        // 112 %.
        int dmg = (me.stats[6] * pow * (1000 - def * 5) / 10000 - def / 10 - lv / (pow * 2) + 6 - (lv - 1) / 10)
                * (d > 10 ? 140 : d < -10 ? 60 : d * 4 + 100) / 100;
        // The unit's modifier adds a percentage, and the result is never below 1.
        dmg = Math.max(1, dmg * (s.playerUnit.modifiers[1] + 100) / 100);
        attack();
        assertEquals(999 - dmg, foe.stats[0]);
        // From level 11 hits are rolled, and a foe value of 400 makes this one miss.
        me.info[2] = 11;
        foe.stats[5] = 400; // hit value 92 + (127 - 400) / 2 < 0
        attack();
        assertEquals(999 - dmg, foe.stats[0]);
        // A miss leaves HP unchanged and sets an accuracy bonus of 20.
        assertEquals(20, s.playerUnit.accuracyBonus);
    }

    /** A status from a skill: its turns count down after each action, and tear costs 10 % HP a turn. */
    @Test
    public void ruleStatusesAndTheirTurns() throws Exception {
        wild(0, 8);
        byte[] row = ((byte[][]) get("skillTable"))[0];
        byte chance = row[2], code = row[3];
        // Row 0 is patched to a 100 % chance of status 2 and restored in finally even when an
        // assert fails.
        row[2] = 100;
        row[3] = 2;
        try {
            // Skill slots 8..15 are emptied (-1) so skill 0 is the only one.
            java.util.Arrays.fill(mine().info, 8, 16, (byte) -1);
            mine().info[8] = 0;
            s.loadSortedSkills(mine());
            mine().stats[5] = 127;
            tough().stats[6] = 0;
            attack();
            assertEquals(2, foe().status);
            assertEquals(3, foe().statusTurns);
            // Tear takes 10 % of 999 on top of the hit, so HP falls below 900.
            assertTrue(foe().stats[0] < 900);
            // When the last turn is used up the status returns to 7.
            foe().statusTurns = 1;
            attack();
            assertEquals(7, foe().status);
        } finally {
            row[2] = chance;
            row[3] = code;
        }
    }

    /** A hopeless throw fails; a charmed target stays, any other wild target runs away. */
    @Test
    public void ruleCaptureChance() throws Exception {
        wild(0, 5);
        s.addItemCount(9, 2);
        foe().info[2] = 30;
        // A level 30 target is a hopeless throw; its status 3 keeps it from running.
        foe().status = 3;
        foe().statusTurns = 4;
        useItem(false);
        menu();
        assertEquals(1, s.partyCount);
        // The failed throw still uses one of the two balls.
        assertEquals(1, s.findItemSlot(-2, 9, true));
        foe().status = 7;
        useItem(false);
        until(() -> calm() && BattleScreen.screenId == -10);
        assertEquals(1, s.partyCount);
    }

    /** Exp of a win: (3 * level + 80) for the foe, 9/10 of it at the same level; loyalty -1. */
    @Test
    public void ruleExpAndLevelUp() throws Exception {
        wild(0, 5);
        Pet p = s.partyPets[0];
        p.info[6] = 100;
        foe().info[2] = 5;
        foe().stats[0] = 1;
        mine().stats[5] = 127;
        attack();
        until(() -> BattleScreen.screenId == -10);
        assertEquals(5, p.info[2]);
        // The foe gives 3 * 5 + 80 = 95, and 9/10 of that at the same level is 85.
        assertEquals((3 * 5 + 80) * 9 / 10, p.stats[4]);
        assertEquals(99, p.info[6]);
    }

    /** Data: every active skill (0..30) plays and pays its cost (29 spends all); all but 27/28 (self-heals) hurt the foe. */
    @Test
    public void everyActiveSkillPlays() throws Exception {
        wild(0, 60);
        byte[][] costs = (byte[][]) get("skillTable");
        for (int k = 0; k <= 30; k++) {
            for (Pet p : new Pet[] {mine(), foe()}) {
                java.util.Arrays.fill(p.info, 8, 16, (byte) -1);
                p.info[8] = (byte) k;
                p.info[16] = p.info[17] = 0; // no talents (talent 4 heals)
                // HP of 30000 keeps both sides standing through all 31 skills.
                p.stats[2] = p.stats[0] = 30000;
                p.stats[3] = p.stats[1] = 200;
                p.stats[5] = 0;
                p.status = 7;
            }
            mine().stats[5] = 127; // a sure hit
            foe().info[8] = 25;
            foe().info[9] = (byte) k;
            s.loadSortedSkills(mine());
            attack();
            // Skill 29 spends all 200 energy; every other skill spends its table cost.
            assertEquals(k == 29 ? 0 : 200 - costs[k][1], mine().stats[1]);
            assertEquals(k == 27 || k == 28, foe().stats[0] == 30000);
            assertEquals(-31, BattleScreen.screenId);
        }
    }
}
