package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The rules under save/load and the menus: records, table readers, cursor moves. */
public class RecordTest {

    @Test
    public void recordsComeBackAsWritten() throws Exception {
        FieldTest.field();
        BattleScreen s = FieldTest.s;
        GameUtil.accessRecord(1, new byte[] {7, -3}, 2);
        GameUtil.accessRecord(0, null, 4);
        assertArrayEquals(new byte[] {7, -3}, GameUtil.accessRecord(1, null, 1));
        GameUtil.accessRecord(1, new byte[0], 2);
        assertArrayEquals(new byte[] {-1}, GameUtil.accessRecord(1, null, 1));

        Pet p = new Pet(s, 3, 12, 0);
        p.stats[0] = 300;
        p.stats[4] = 1000;
        p.info[16] = 2;
        s.itemEntries[0] = p;
        s.itemCount = 1;
        s.addItemCount(2, 5);
        s.addItemCount(40, 1);
        s.stats[50] = 2;
        s.addSlot(1);
        s.loadBattleData();
        s.itemCount = 0;
        s.loadRecords(0, s.enemyTable);
        s.loadSlots();
        s.loadStats();
        s.loadExtra();
        Pet q = s.itemEntries[0];
        assertEquals(1, s.itemCount);
        assertArrayEquals(p.info, q.info);
        assertArrayEquals(p.stats, q.stats);
        assertEquals(7, q.status);
        assertEquals(5, s.findItemSlot(-2, 2, true));
        assertEquals(1, s.findItemSlot(-2, 40, true));
        assertEquals(2, s.stats[50]);
        assertEquals(1, s.getSlotType(0));
        assertEquals(200, s.getSlotField(0, 3));

        s.player.loadState(false);
        assertEquals(1000, s.gold);
        assertEquals(10, s.badges);
        assertEquals(5, FieldTest.x());
        assertEquals(7, FieldTest.y());
    }

    static byte[] text(String t) throws Exception {
        GameUtil.readOffset = 0;
        return t.getBytes("UTF-8");
    }

    @Test
    public void tableReaders() throws Exception {
        byte[] d = text("3 rows\r\n0, -5,127\n\n16\n2 shorts\n300,-300\n1\n1 arr\n\n2 names\n金属,飞行#n\r\n野兽\nrest");
        byte[][] b = GameUtil.readByteTable(d);
        assertArrayEquals(new byte[] {0, -5, 127}, b[0]);
        assertEquals(0, b[1].length);
        assertArrayEquals(new byte[] {16}, b[2]);
        short[][] sh = GameUtil.readShortTable(d, 0);
        assertArrayEquals(new short[] {300, -300}, sh[0]);
        assertEquals(0, GameUtil.readByteArray(d).length);
        StringBuffer[] n = GameUtil.splitFields(d);
        assertEquals(2, n.length);
        assertEquals("金属,飞行#n", n[0].toString());
        assertEquals("野兽", n[1].toString());
        assertEquals(d.length - 4, GameUtil.readOffset);

        FieldTest.field();
        BattleScreen s = FieldTest.s;
        assertEquals(25, s.enemyTable.length);
        assertEquals("新手村", s.getSkillName(0)); // the location names
        assertArrayEquals(new byte[] {0, 0, 5, 7}, s.player.mapData[0]);
        assertArrayEquals(new byte[] {5}, s.tables[1]);
    }

    static int cursor(int key, int v, int min, int max) {
        GameUtil.keys = key;
        return GameUtil.moveCursor(v, min, max);
    }

    static byte[] scroll(int key, int sel, int top, int count, int visible) {
        byte[] a = {(byte) sel, (byte) top};
        GameUtil.keys = key;
        GameUtil.scrollBy(a, 0, count, visible);
        return a;
    }

    @Test
    public void cursorsWrapAndListsScroll() {
        assertEquals(4, cursor(1, 0, 0, 4));
        assertEquals(4, cursor(4, 0, 0, 4));
        assertEquals(0, cursor(2, 4, 0, 4));
        assertEquals(0, cursor(8, 4, 0, 4));
        assertEquals(3, cursor(2, 2, 0, 4));
        assertEquals(2, cursor(0, 2, 0, 4));
        assertArrayEquals(new byte[] {5, 1}, scroll(2, 4, 0, 9, 5));
        assertArrayEquals(new byte[] {0, 0}, scroll(2, 8, 4, 9, 5));
        assertArrayEquals(new byte[] {8, 4}, scroll(1, 0, 0, 9, 5));
        assertArrayEquals(new byte[] {3, 3}, scroll(1, 4, 4, 9, 5));
        assertArrayEquals(new byte[] {1, 0}, scroll(2, 0, 0, 3, 5));
        GameUtil.keys = 0;
    }
}
