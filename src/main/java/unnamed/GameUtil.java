/*
 * Static helpers for the game: random numbers and stepping, text measuring and wrapping, tests on
 * the key bitmask, reading text data tables, loading images and sprites, and the save store. The
 * canvas fills keys and counts down inputDelay each frame, and screens read them through the is*
 * tests until clearKeys wipes them. Tables are read through the shared readOffset cursor: callers
 * load the bytes, set readOffset, then each readLine, readCount or readInts call moves it forward.
 * The record store opens on first use and stays open until accessRecord is called with mode 4.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 通用工具类
 * 随机数与步进运算、文本测量与分行、按键状态与输入判断、文本数据表读取、图片与精灵加载、存档读写
 */
public class GameUtil {

    private static GameUtil instance;
    private static final Random rand = new Random();
    /**
     * Opened lazily by accessRecord, which pads it to 11 records on opening.
     */
    private static RecordStore store;   // 存档 "save"，打开后保持到 mode 4

    // 按键位：1 上，2 下，4 左，8 右，16 确认，32 左软键，64 右软键，128 其他键
    public static int keys;
    public static int inputDelay;       // 输入延时（毫秒），由画布逐帧递减
    public static boolean locked;       // 输入暂停
    public static int readOffset;       // 数据表共享读取位置
    public static byte maxLevel;        // 对手宠物最高等级
    public static int exp;              // 获得经验及剩余经验，-1 表示无剩余

    public static GameUtil getInstance() {
        if (instance == null) {
            instance = new GameUtil();
        }
        return instance;
    }

    // ---------------- 随机数与运算 ----------------

    // [0, n) 内的随机数，n <= 0 时返回 0
    public static int random(int n) {
        // Shifting right without sign clears the sign bit, so the modulo is never negative;
        // random(10) gives 0 to 9.
        return n <= 0 ? 0 : (rand.nextInt() >>> 1) % n;
    }

    // 按步长向目标靠近，不会越过目标
    public static short moveToward(int value, int target, int step, boolean flag) {
        // Within one step the value snaps to the target: value 7, target 10, step 5 gives 10,
        // while value 0, target 10, step 3 gives 3.
        if (Math.abs(target - value) <= step) {
            return (short) target;
        }
        return (short) (value < target ? value + step : value - step);
    }

    // 按步长向 0 靠近
    public static short countDown(int value, int step, boolean flag) {
        return moveToward(value, 0, step, flag);
    }

    // 先慢后快地减到 0
    public static short easeDown(int value, int from, int div) {
        // The step is (from - value) / div, at least 1, so it grows as the value falls. With from
        // 100 and div 10, value 100 becomes 99 and value 50 becomes 45. The result is clamped at
        // 0.
        int v = value - Math.max(1, (from - value) / div);
        return (short) (v < 0 ? 0 : v);
    }

    // 条的填充长度
    public static short scaleValue(int value, int length, int max) {
        // Integer division truncates: value 30, length 50, max 100 gives 15. A max of 0 or less
        // returns 0 instead of dividing by zero.
        return max <= 0 ? 0 : (short) (value * length / max);
    }

    public static int absValue(int v) {
        return Math.abs(v);
    }

    // 500 -> "50.0"
    public static String formatTenths(int tenths) {
        // 123 gives "12.3".
        return new StringBuffer().append(tenths / 10).append(".").append(tenths % 10).toString();
    }

    // ---------------- 文本 ----------------

    public static boolean textEquals(StringBuffer sb, String s) {
        return sb.toString().equals(s);
    }

    // 文本宽度（标记 #n、#1 按普通字符计算）
    public static int getTextWidth(String s) {
        return Painter.font.stringWidth(s);
    }

    // 按 #n 分行，超过 maxWidth 的行逐字折行（不拆开 #x 标记）；空文本返回空数组
    public static StringBuffer[] splitLines(String text, int maxWidth) {
        Vector v = new Vector();
        if (text != null && text.length() > 0) {
            StringBuffer line = new StringBuffer();
            int w = 0;
            int len = text.length();
            for (int i = 0; i < len; i++) {
                String tok;
                // A '#' as the very last character has no partner, so it falls through as an
                // ordinary one-character token.
                if (text.charAt(i) == '#' && i + 1 < len) {
                    if (text.charAt(i + 1) == 'n') {
                        // #n closes the line even when it is empty, so "a#n#nb" gives "a", "" and
                        // "b".
                        v.addElement(line);
                        line = new StringBuffer();
                        w = 0;
                        i++;
                        continue;
                    }
                    // Other #x pairs stay together as one token, so a wrap never separates the
                    // marker from its letter.
                    tok = text.substring(i, i + 2);
                    i++;
                } else {
                    tok = text.substring(i, i + 1);
                }
                int tw = getTextWidth(tok);
                // A break happens only when the line already holds something, so a token wider
                // than maxWidth still gets a line of its own instead of looping.
                if (w + tw > maxWidth && line.length() > 0) {
                    v.addElement(line);
                    line = new StringBuffer();
                    w = 0;
                }
                line.append(tok);
                w += tw;
            }
            // The last line is always added, so "ab#n" ends with an empty line.
            v.addElement(line);
        }
        StringBuffer[] lines = new StringBuffer[v.size()];
        v.copyInto(lines);
        return lines;
    }

    // ---------------- 按键 ----------------

    public static boolean isConfirmPressed() {
        // 48 is centre (16) or left soft key (32), so the left soft key also satisfies
        // isMenuPressed. Callers that test both must test the menu first, as the field does.
        return (keys & 48) != 0;
    }

    public static boolean isBackPressed() {
        // 64 is the right soft key.
        return (keys & 64) != 0;
    }

    public static boolean isLeftRightPressed() {
        // 12 is left (4) or right (8), and 3 is up (1) or down (2).
        return (keys & 12) != 0;
    }

    public static boolean isUpDownPressed() {
        return (keys & 3) != 0;
    }

    public static boolean isUpPressed() {
        return (keys & 1) != 0;
    }

    public static boolean isLeftPressed() {
        return (keys & 4) != 0;
    }

    public static boolean isMenuPressed() {
        return (keys & 32) != 0;
    }

    public static boolean isAnyKeyPressed() {
        return keys != 0;
    }

    public static void clearKeys() {
        keys = 0;
    }

    public static boolean isBusy() {
        // inputDelay is in milliseconds and the canvas lowers it by frameDelay each frame.
        return inputDelay > 0 || locked;
    }

    // 上/左减 1，下/右加 1，在 [min, max] 内循环
    public static byte moveCursor(int value, int min, int max) {
        // If max < min the value comes back unchanged. Up or left (5) decrements and down or right
        // (10) increments, each wrapping: with min 0 and max 6, up from 0 gives 6.
        if (max >= min) {
            if ((keys & 5) != 0) {
                value = value - 1 < min ? max : value - 1;
            } else if ((keys & 10) != 0) {
                value = value + 1 > max ? min : value + 1;
            }
        }
        return (byte) value;
    }

    // sel[0] 选中行，sel[1] 首个可见行；上下键移动并保持选中行可见
    public static void scrollBy(byte[] sel, int min, int count, int visible) {
        if (count <= 0) {
            return;
        }
        // Up from min wraps to the last row, count - 1, and down past the last row wraps back to
        // min.
        if ((keys & 1) != 0) {
            sel[0] = (byte) (sel[0] - 1 < min ? count - 1 : sel[0] - 1);
        } else if ((keys & 2) != 0) {
            sel[0] = (byte) (sel[0] + 1 > count - 1 ? min : sel[0] + 1);
        }
        fitWindow(sel, count, visible);
    }

    // 不读按键：修正选中行与首个可见行
    public static void setupList(byte[] sel, int count, int visible) {
        if (sel[0] > count - 1) {
            sel[0] = (byte) (count - 1);
        }
        if (sel[0] < 0) {
            sel[0] = 0;
        }
        fitWindow(sel, count, visible);
    }

    /**
     * Moves the first visible row so the selection lies within the visible rows, then clamps it to
     * 0 to count - visible. With count 10, visible 4, sel[0] 7 and sel[1] 0, sel[1] becomes 4. Its
     * highest value is 6.
     */
    private static void fitWindow(byte[] sel, int count, int visible) {
        if (sel[0] < sel[1]) {
            sel[1] = sel[0];
        }
        if (sel[0] >= sel[1] + visible) {
            sel[1] = (byte) (sel[0] - visible + 1);
        }
        int top = Math.max(0, count - visible);
        if (sel[1] > top) {
            sel[1] = (byte) top;
        }
        if (sel[1] < 0) {
            sel[1] = 0;
        }
    }

    // ---------------- 数据文件 ----------------

    // 读取整个资源文件（不改变 readOffset）
    public static byte[] loadResource(String path, int index) {
        // The leading "/" makes the path absolute within the jar. A missing file throws a
        // RuntimeException instead of returning null.
        InputStream in = GameUtil.class.getResourceAsStream("/" + path);
        if (in == null) {
            throw new RuntimeException("missing resource: " + path);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // The loop stops when read returns 0 or -1.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException("cannot read resource: " + path);
        }
    }

    // 读一行（去掉行尾 \r），readOffset 移到下一行开头
    private static String readLine(byte[] data) {
        int start = readOffset;
        int end = start;
        // readOffset lands just past the '\n', or at the end when there is none. One trailing '\r'
        // is dropped so CRLF files read the same.
        while (end < data.length && data[end] != '\n') {
            end++;
        }
        readOffset = end < data.length ? end + 1 : end;
        if (end > start && data[end - 1] == '\r') {
            end--;
        }
        try {
            return new String(data, start, end - start, "UTF-8");
        } catch (Exception e) {
            // Falls back to the platform's default encoding when UTF-8 decoding throws.
            return new String(data, start, end - start);
        }
    }

    // 表头：第一个词是行数，其余为说明
    private static int readCount(byte[] data) {
        // Only the first whitespace-delimited word is parsed, and a non-number there throws
        // NumberFormatException.
        String head = readLine(data).trim();
        int end = 0;
        while (end < head.length() && head.charAt(end) > ' ') {
            end++;
        }
        return Integer.parseInt(head.substring(0, end));
    }

    // 一行逗号分隔的整数，空行为空数组
    private static int[] readInts(byte[] data) {
        String line = readLine(data);
        // A blank line yields an empty row instead of a parse error.
        if (line.trim().length() == 0) {
            return new int[0];
        }
        // The comma count sizes the array. Each field is trimmed, and an empty field throws
        // NumberFormatException.
        int n = 1;
        for (int i = line.indexOf(','); i >= 0; i = line.indexOf(',', i + 1)) {
            n++;
        }
        int[] values = new int[n];
        int start = 0;
        for (int i = 0; i < n; i++) {
            int end = line.indexOf(',', start);
            if (end < 0) {
                end = line.length();
            }
            values[i] = Integer.parseInt(line.substring(start, end).trim());
            start = end + 1;
        }
        return values;
    }

    public static byte[][] readByteTable(byte[] data) {
        byte[][] table = new byte[readCount(data)][];
        for (int r = 0; r < table.length; r++) {
            int[] values = readInts(data);
            table[r] = new byte[values.length];
            for (int i = 0; i < values.length; i++) {
                // Values narrow to a byte, so 200 is stored as -56. The short table narrows to 16
                // bits the same way.
                table[r][i] = (byte) values[i];
            }
        }
        return table;
    }

    public static short[][] readShortTable(byte[] data, int arg) {
        short[][] table = new short[readCount(data)][];
        for (int r = 0; r < table.length; r++) {
            int[] values = readInts(data);
            table[r] = new short[values.length];
            for (int i = 0; i < values.length; i++) {
                table[r][i] = (short) values[i];
            }
        }
        return table;
    }

    public static byte[] readByteArray(byte[] data) {
        byte[][] table = readByteTable(data);
        // All rows are consumed and readOffset moves past them, but only the first row is
        // returned.
        return table.length > 0 ? table[0] : new byte[0];
    }

    // 文本表：每行一个 StringBuffer（保留 #n 等标记）
    public static StringBuffer[] splitFields(byte[] data) {
        // Each line is kept whole, commas and markers included.
        StringBuffer[] rows = new StringBuffer[readCount(data)];
        for (int r = 0; r < rows.length; r++) {
            rows[r] = new StringBuffer(readLine(data));
        }
        return rows;
    }

    // ---------------- 图片与精灵 ----------------

    public static Image loadImage(String path) {
        try {
            return Image.createImage("/" + path + ".png");
        } catch (Exception e) {
            throw new RuntimeException("missing image: " + path);
        }
    }

    public static Image[] loadImages(int count, String prefix) {
        Image[] images = new Image[count];
        for (int i = 0; i < count; i++) {
            images[i] = loadImage(prefix + i);
        }
        return images;
    }

    public static Pet2 loadSprite(String path, boolean flag) {
        Pet2 sprite = new Pet2();
        reloadSprite(sprite, path, flag);
        return sprite;
    }

    // 从 path.d 重新填充精灵：图片路径、帧矩形表、动画序列表；readOffset 读完后恢复
    public static void reloadSprite(Pet2 s, String path, boolean flag) {
        // readOffset is saved and restored in finally, so a sprite can be loaded in the middle of
        // another table read, even if the load throws. The .d file holds, in order, a one-row text
        // table naming the image, the rectangle table and the sequence table, each with its own
        // count header.
        int saved = readOffset;
        try {
            byte[] data = loadResource(path + ".d", -1);
            readOffset = 0;
            s.image = loadImage(splitFields(data)[0].toString());
            s.rects = readShortTable(data, 0);
            s.sequences = readShortTable(data, 0);
        } finally {
            readOffset = saved;
        }
    }

    // ---------------- 存档 ----------------

    // mode 1 读取（无记录返回 {-1}），2 写入，4 关闭存档
    public static byte[] accessRecord(int id, byte[] data, int mode) {
        try {
            // Closing forgets the store, so the next read or write opens it again.
            if (mode == 4) {
                if (store != null) {
                    store.closeRecordStore();
                }
                store = null;
                return null;
            }
            if (store == null) {
                store = RecordStore.openRecordStore("save", true);
                // Record store ids start at 1, so game id n is stored as record n + 1, and padding
                // to 11 records covers ids 0 to 10.
                while (store.getNumRecords() < 11) {
                    store.addRecord(null, 0, 0);
                }
            }
            if (mode == 1) {
                byte[] record = store.getRecord(id + 1);
                // An empty record, as left by the padding, counts as absent and gives {-1}.
                if (record != null && record.length > 0) {
                    return record;
                }
            } else if (mode == 2) {
                store.setRecord(id + 1, data, 0, data.length);
            }
        } catch (Exception e) {
            if (mode == 4) {
                store = null;
            }
        }
        return mode == 1 ? new byte[] { -1 } : null;
    }

    // 小端序（低字节在前）
    public static short readShort(byte[] data, int off) {
        // Little-endian order. The high byte is not masked, so it carries the sign: bytes 0x34
        // then 0x12 give 0x1234.
        return (short) ((data[off] & 0xFF) | (data[off + 1] << 8));
    }

    public static void writeShort(int value, byte[] data, int off) {
        data[off] = (byte) value;
        // Only the low 16 bits of value are kept.
        data[off + 1] = (byte) (value >> 8);
    }
}
