/*
 * Checks GameUtil's record storage, text-table readers and cursor moves directly, with no key
 * replay; only the record test starts the game, since storage needs the running host. The readers
 * and the cursor helpers keep their state in static fields (readOffset, keys), which each helper
 * here sets before the call.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The rules under save/load and the menus: records, table readers, cursor moves. */
public class RecordTest {

    @Test
    public void recordsComeBackAsWritten() throws Exception {
        Game.start();
        GameUtil.accessRecord(1, new byte[] {7, -3}, 2);
        GameUtil.accessRecord(0, null, 4);
        assertArrayEquals(new byte[] {7, -3}, GameUtil.accessRecord(1, null, 1));
        GameUtil.accessRecord(1, new byte[0], 2);
        // Writing an empty array and reading it back gives {-1}.
        assertArrayEquals(new byte[] {-1}, GameUtil.accessRecord(1, null, 1));
    }

    static byte[] text(String t) throws Exception {
        // Every reader continues from the shared readOffset, so each parse must start at 0.
        GameUtil.readOffset = 0;
        return t.getBytes("UTF-8");
    }

    @Test
    public void tableReaders() throws Exception {
        byte[] d = text("3 rows\r\n0, -5,127\n\n16\n2 shorts\n300,-300\n1\n1 arr\n\n2 names\n金属,飞行#n\r\n野兽\nrest");
        byte[][] b = GameUtil.readByteTable(d);
        assertArrayEquals(new byte[] {0, -5, 127}, b[0]);
        // A blank line inside a table gives a zero-length row; "\r\n" and "\n" both end a line.
        assertEquals(0, b[1].length);
        assertArrayEquals(new byte[] {16}, b[2]);
        short[][] sh = GameUtil.readShortTable(d, 0);
        assertArrayEquals(new short[] {300, -300}, sh[0]);
        assertEquals(0, GameUtil.readByteArray(d).length);
        StringBuffer[] n = GameUtil.splitFields(d);
        assertEquals(2, n.length);
        assertEquals("金属,飞行#n", n[0].toString());
        assertEquals("野兽", n[1].toString());
        // After four tables the offset stops at "rest", 4 bytes before the end.
        assertEquals(d.length - 4, GameUtil.readOffset);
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
        // Keys 1 and 4 step back and 2 and 8 step forward, wrapping between min and max; 0 leaves
        // the value where it is.
        assertEquals(0, cursor(2, 4, 0, 4));
        assertEquals(0, cursor(8, 4, 0, 4));
        assertEquals(3, cursor(2, 2, 0, 4));
        assertEquals(2, cursor(0, 2, 0, 4));
        // {selection, top}: with 9 rows and 5 visible, moving down from row 4 scrolls the top to
        // 1; wrapping up from 0 goes to row 8 with top 4, which is 9 - 5.
        assertArrayEquals(new byte[] {5, 1}, scroll(2, 4, 0, 9, 5));
        assertArrayEquals(new byte[] {0, 0}, scroll(2, 8, 4, 9, 5));
        assertArrayEquals(new byte[] {8, 4}, scroll(1, 0, 0, 9, 5));
        assertArrayEquals(new byte[] {3, 3}, scroll(1, 4, 4, 9, 5));
        // With 3 rows, fewer than the 5 visible, the top stays at 0.
        assertArrayEquals(new byte[] {1, 0}, scroll(2, 0, 0, 3, 5));
        // keys is static, so it is reset here to keep later tests from seeing a held key.
        GameUtil.keys = 0;
    }
}
