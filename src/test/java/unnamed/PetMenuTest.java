/*
 * Checks the shop, bag, skill scrolls, pet list and evolving by driving one shared game session
 * through Game's key and frame helpers, then reading the outcome straight from BattleScreen's
 * fields. The session is static and started once per JVM, so each test first calls fresh(), which
 * sets s and returns to a new game on the field; every other helper uses s and must run after it.
 * Most helpers chain key presses, and each one assumes the cursor position the previous press left
 * behind.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Shop, bag, skill scrolls, pet list, evolve; and the rules they rest on. */
public class PetMenuTest {
    static final int UP = Game.UP, DOWN = Game.DOWN, RIGHT = Game.RIGHT, OK = Game.OK, BACK = Game.SOFT_RIGHT;
    static BattleScreen s;

    /** A new game on the field, with the bag tabs' remembered rows cleared. */
    static void fresh() throws Exception {
        s = Game.start();
        Game.newGame();
        // The bag keeps each tab's row and scroll between openings, so clearing both lets the key
        // sequences below start on each tab's first row whatever an earlier test left there.
        Arrays.fill(s.tabRows, (byte) 0);
        Arrays.fill(s.tabScrolls, (byte) 0);
    }

    /** The popup's text, then lets it run out. */
    static String popup() {
        String t = "";
        // When no popup is showing, popupLines is null and the result is "".
        for (int i = 0; s.popupLines != null && i < s.popupLines.length; i++) {
            t += s.popupLines[i];
        }
        // Settling after the text is read keeps the popup from taking the next test key.
        Game.settle();
        return t;
    }

    static int n(int item) {
        // The tests compare this result with item counts, for example 3 after buying and 1 after
        // selling two back.
        return s.findItemSlot(-2, item, true);
    }

    static Pet pet(int i) {
        return s.partyPets[i];
    }

    static Pet give(int species, int level) {
        s.addPet(species, level, -1, 0);
        Game.settle();
        // Assumes addPet appends, so the new pet is the last party slot.
        return pet(s.partyCount - 1);
    }

    /** From the start tile, walks to the actor in row 1, column col, faces it and confirms. */
    static void visit(int col) {
        Game.keys(UP, 5);
        // For col 1 this is four left moves; col 5 needs none.
        Game.keys(Game.LEFT, 5 - col);
        Game.key(UP);
        Game.key(OK);
    }

    /** Game menu (left soft key), row `row` of the 菜单 tab. */
    static void menu(int row) {
        Game.key(Game.SOFT_LEFT);
        Game.keys(DOWN, row);
        Game.key(OK);
    }

    /** The row of the pet menu entry `label`, or -1. */
    static int row(String label) {
        for (int i = 0; i < s.footLines.length; i++) {
            if (s.footLines[i].toString().equals(label)) {
                return i;
            }
        }
        return -1;
    }

    /** In the pet list: opens the selected pet's menu and confirms the entry named `label`. */
    static void petMenu(String label) {
        Game.key(OK);
        // Fails with the label as the message, instead of pressing DOWN -1 times, which keys()
        // would treat as no presses.
        assertTrue(label, row(label) >= 0);
        Game.keys(DOWN, row(label));
        Game.key(OK);
    }

    @Test
    public void shopSellsForGoldAndBuyerBuysBack() throws Exception {
        fresh();
        visit(1);
        assertEquals(18, BattleScreen.screenId);
        Game.keys(DOWN, 2);
        Game.key(OK);
        Game.keys(RIGHT, 2);
        Game.key(OK);
        Game.key(OK);
        assertEquals("购买成功", popup());
        assertEquals(700, s.gold);
        assertEquals(3, n(2));
        Game.key(BACK);
        // Two more frames let the shop close back to the field (screen -10).
        Game.step(2);
        assertEquals(-10, BattleScreen.screenId);
        Game.keys(RIGHT, 3);
        Game.key(UP);
        Game.key(OK);
        assertEquals(18, BattleScreen.screenId);
        Game.key(OK);
        Game.key(RIGHT);
        Game.key(OK);
        Game.key(OK);
        Game.settle();
        assertEquals(740, s.gold);
        // Selling two of item 2 lowers its count from 3 to 1 and raises gold from 700 to 740.
        assertEquals(1, n(2));
    }

    @Test
    public void bagHealsRevivesRaisesLoyaltyAndOpensChest() throws Exception {
        fresh();
        Pet a = give(0, 5), b = give(5, 5);
        a.stats[0] = 5;
        a.info[6] = 50;
        b.stats[0] = 0;
        int[] items = {0, 7, 12, 32, 33};
        for (int i = 0; i < items.length; i++) {
            s.addItemCount(items[i], 1);
        }
        menu(1);
        assertEquals(25, BattleScreen.screenId);
        Game.keys(OK, 3);
        // If stats[2] is 60, the expected value is min(60, 35 + 21) = 56; integer division drops
        // the fraction.
        assertEquals(Math.min(a.stats[2], 35 + a.stats[2] * 35 / 100), a.stats[0]);
        assertEquals(0, n(0));
        Game.settle();
        Game.keys(OK, 2);
        Game.key(DOWN);
        Game.key(OK);
        // Item 7 brings the second pet back to 30% of stats[2], rounded down, from 0.
        assertEquals(b.stats[2] * 30 / 100, b.stats[0]);
        assertEquals(0, n(7));
        Game.settle();
        Game.keys(OK, 3);
        // Item 12 raises info[6] from 50 to 80.
        assertEquals(80, a.info[6]);
        assertEquals(0, n(12));
        Game.settle();
        Game.key(RIGHT);
        Game.keys(OK, 2);
        // The entry on the next tab uses up both item 32 and item 33.
        assertEquals(0, n(32) + n(33));
        assertTrue(popup().length() > 0);
        assertEquals(25, BattleScreen.screenId);
    }

    /** Bag tab 卷轴, first scroll, 学习, first pet. */
    static void learnFirstScroll() {
        menu(1);
        Game.keys(RIGHT, 2);
        Game.keys(OK, 3);
    }

    @Test
    public void scrollTeachesSkillAndReplacesOneWhenBothSlotsAreFull() throws Exception {
        fresh();
        Pet a = give(0, 5);
        s.addItemCount(35, 1);
        learnFirstScroll();
        assertEquals("铁甲鼠习得了技能：威吓", popup());
        assertEquals(26, a.info[14]);
        assertEquals(0, n(35));
        assertEquals(25, BattleScreen.screenId);
        // Filling the second slot means the next scroll can only be learned by replacing a skill.
        a.info[15] = 27;
        s.addItemCount(37, 1);
        Game.keys(OK, 3);
        assertEquals(1, s.subView);
        assertEquals("请选择要替换的技能！", popup());
        Game.keys(DOWN, 2);
        Game.key(OK);
        // The slot two rows down cannot be replaced, so the scroll stays and the choice remains
        // open.
        assertEquals("该技能不能替换！", popup());
        Game.key(UP);
        Game.key(OK);
        Game.settle();
        assertEquals(28, a.info[14]);
        // Replacing the slot one row up writes the new skill into info[14] and leaves info[15] as
        // it was.
        assertEquals(27, a.info[15]);
        assertEquals(0, n(37));
        assertEquals(25, BattleScreen.screenId);
        s.addItemCount(38, 1);
        Game.keys(OK, 3);
        assertEquals("需要训练师2级才能学习！", popup());
        // Item 38 is refused because of the trainer level, and it stays in the bag.
        assertEquals(1, n(38));
    }

    @Test
    public void petListShowsTalentAndSkillPagesAndReleases() throws Exception {
        fresh();
        give(0, 5);
        give(5, 5);
        menu(0);
        assertEquals(35, BattleScreen.screenId);
        assertEquals(2, s.listSize);
        petMenu("天赋");
        assertEquals(1, s.subView);
        assertEquals(1, s.cursor);
        Game.key(RIGHT);
        // On the talent view, RIGHT takes the page cursor from 1 to 0.
        assertEquals(0, s.cursor);
        Game.key(BACK);
        assertEquals(0, s.subView);
        Game.key(DOWN);
        petMenu("放生");
        assertEquals(1, s.confirmMode);
        Game.key(OK);
        assertEquals("失去宠物：小飞雀", popup());
        assertEquals(1, s.partyCount);
        // Releasing the second pet leaves one in the party, so the list shrinks to one row.
        assertEquals(0, pet(0).info[0]);
        assertEquals(1, s.listSize);
        assertEquals(2 * GameUtil.getTextWidth("#1"), PlayScreen.getSeparatorWidth("火#1焰#1")); // two markers, two widths
    }

    @Test
    public void evolveTurnsPetIntoNextFormAndTakesMaterials() throws Exception {
        fresh();
        Pet a = give(0, 5);
        a.info[16] = a.info[17] = 0;
        s.addItemCount(16, 2);
        menu(0);
        petMenu("进化");
        assertEquals(2, s.subView);
        Game.key(OK);
        // Forty frames let the evolve animation run before the result popup appears.
        Game.step(40);
        assertEquals("进化成  钢甲鼠", popup());
        Game.step(2);
        assertEquals(0, s.subView);
        assertEquals(1, a.info[0]);
        assertEquals(0, a.info[5]);
        assertEquals(2, a.info[4]);
        // At level 5: 60 + 125 / 10 = 72; for stats[6], 16 + 35 / 10 = 19.
        assertEquals(60 + 25 * 5 / 10, a.stats[2]);
        assertEquals(16 + 7 * 5 / 10, a.stats[6]);
        assertEquals(1, n(16));
        Game.key(OK);
        // The evolved form no longer offers 进化.
        assertEquals(-1, row("进化"));
    }

    @Test
    public void evolveNeedsLevelForGradeAndMaterialsAndItem34ChoosesTheOtherForm() throws Exception {
        fresh();
        Pet a = give(0, 5), b = give(5, 10);
        menu(0);
        Game.key(DOWN);
        petMenu("进化");
        Game.key(OK);
        assertEquals("等级没有达到15级，不能进化！", popup());
        b.info[2] = 15;
        Game.key(OK);
        assertEquals("材料不足，不能进化！", popup());
        // After both refusals the cursor stays on the second pet, and its species (info[0]) is
        // unchanged.
        assertEquals(1, s.cursor);
        assertEquals(5, b.info[0]);
        Game.key(BACK);
        Game.key(UP);
        s.addItemCount(16, 1);
        s.addItemCount(34, 1);
        petMenu("进化");
        Game.key(OK);
        Game.step(40);
        Game.settle();
        // With item 34 held, the first pet becomes form 2 rather than the form 1 seen in the test
        // above, and items 16 and 34 are both used up.
        assertEquals(2, a.info[0]);
        assertEquals(0, a.info[5]);
        assertEquals(0, n(16) + n(34));
    }

    @Test
    public void bagRefusesItemsAPetCannotUseAndKeepsThem() throws Exception {
        fresh();
        Pet a = give(0, 5), b = give(5, 5);
        b.stats[0] = 0;
        b.stats[1] = 1;
        int[] items = {0, 3, 7, 13, 14, 32};
        for (int i = 0; i < items.length; i++) {
            s.addItemCount(items[i], 1);
        }
        // The field already holds effect 1, so the entry after the four pet items is refused as
        // already active.
        s.field.addEffect(1, 14);
        String[] told = {"铁甲鼠不需要使用这个道具", "小飞雀已经死亡，无法使用！", "铁甲鼠没有死亡！", "铁甲鼠兴奋度已满"};
        menu(1);
        for (int i = 0; i < 4; i++) {
            Game.keys(OK, 2);
            // Only the second message is about the second pet, so just that pass moves down to it.
            Game.keys(DOWN, i == 1 ? 1 : 0);
            Game.key(OK);
            assertEquals(told[i], popup());
            Game.key(BACK);
            Game.key(DOWN);
        }
        Game.keys(OK, 2);
        assertEquals("已拥有躲避怪物效果", popup());
        Game.key(RIGHT);
        Game.keys(OK, 2);
        assertEquals("没有钥匙，钥匙在商店中可以购买。", popup());
        for (int i = 0; i < items.length; i++) {
            assertEquals(1, n(items[i]));
        }
        // The dead pet's stats[0] and stats[1] are untouched, still 0 and 1.
        assertEquals(1, b.stats[0] + b.stats[1]);
        assertEquals(100, a.info[6]);
    }

    @Test
    public void shopChargesGoldOrBadgesWithinMoneyAndThe99Cap() throws Exception {
        fresh();
        visit(1);
        Game.keys(DOWN, 2);
        s.gold = 250;
        Game.key(OK);
        // listSize follows what the buyer can take: 2 with 250 gold, 0 once 99 are already held.
        assertEquals(2, s.listSize);
        Game.key(BACK);
        s.gold = 50;
        Game.keys(OK, 3);
        assertEquals("金钱不足！", popup());
        assertEquals(50, s.gold);
        s.gold = 1000;
        s.addItemCount(2, 99);
        Game.key(OK);
        assertEquals(0, s.listSize); // the bag's cap
        Game.keys(OK, 2);
        assertEquals("数量已到上限", popup());
        assertEquals(1000, s.gold);
        Game.key(BACK);
        Game.keys(RIGHT, 2);
        Game.key(UP);
        Game.key(OK);
        Game.key(OK);
        assertEquals(2, s.listSize);
        Game.key(RIGHT);
        Game.keys(OK, 2);
        Game.settle();
        assertEquals(0, s.badges);
        assertEquals(2, n(35));
        Game.keys(OK, 3);
        assertEquals("徽章不足！", popup());
        // The badge purchase takes no gold, and the refusal leaves gold at 1000.
        assertEquals(1000, s.gold);
    }

    @Test
    public void bagTabsHoldTheirTiersAndCountsStopAt99() throws Exception {
        fresh();
        int[] items = {15, 16, 34, 35, 57, 58};
        for (int i = 0; i < items.length; i++) {
            s.addItemCount(items[i], 1);
        }
        menu(1);
        // The expected item ids for the four tabs, in the order the bag lists them.
        int[][] tabs = {{15}, {16, 34}, {35, 57}, {58}};
        for (int t = 0; t < 4; t++) {
            assertEquals(t, s.activeTab);
            assertEquals(tabs[t].length, s.bagCounts[t]);
            for (int i = 0; i < tabs[t].length; i++) {
                assertEquals(tabs[t][i], s.bagItems[t][i][0]);
            }
            Game.key(RIGHT);
        }
        // The count was 1, so adding 99 would pass the cap; the call returns -1 and the count ends
        // at 99.
        assertEquals(-1, s.obtainItem(16, 99));
        assertEquals(99, n(16));
    }
}
