/*
 * Draws text, windows, boxes, icons, sprite frames, arrows, scroll bars and meters onto the shared
 * PlayScreen.graphics of a 176 by 208 screen. Most anchored calls turn the anchor into a top-left
 * corner through left and top, then draw with TOP|LEFT, so alignment is worked out here rather
 * than by the Graphics object. Colours come from small tables indexed by a style, kind or colour
 * number that is clamped or given a default before the lookup. init must run before drawIcon can
 * draw anything; apart from the loaded icons, the methods keep no state beyond the colour and font
 * they leave set on the Graphics.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 界面绘制类
 * 在 PlayScreen.graphics 上绘制文字、窗口、图标、精灵和各种条；锚点都先换算成左上角
 */
public class Painter {

    /**
     * Lazily created on the first getInstance call; every drawing method is static, so the
     * instance carries no drawing state.
     */
    private static Painter instance;

    // 文字字体（与 GameUtil.getTextWidth 共用）和数字字体
    static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Used only by drawSmallText, which places each character in a fixed 8-pixel cell whatever the
     * glyph width.
     */
    private static final Font numFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    private static Image iconImage;     // 界面图标图片 data/icon
    /**
     * One row per icon id; null until init runs, and drawIcon draws nothing while it is null.
     */
    private static byte[][] iconRects;  // 图标矩形 x,y,w,h（data/icon_m.d）

    // 变换序号 -> Sprite 变换（Nokia 0, 90, 180, 270, 8192, 8282, 8372, 8462）
    private static final int[] TRANS = { Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90,
            Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270 };
    // 调色板：0 黑，1 白，2 白，3 橙，4 黄，5 白，6 绿，7 红，8 白，9 浅蓝
    private static final int[] TEXT = { 0x000000, 0xFFFFFF, 0xFFFFFF, 0xFF9900, 0xFFEE33, 0xFFFFFF, 0x44DD44, 0xFF3333,
            0xFFFFFF, 0x88CCFF };
    // 框样式 0-4：底色与边色（4 为浅色高亮）
    private static final int[] FILL = { 0x0E1A2E, 0x1F3B63, 0x182C48, 0x2A2A46, 0xEAFCFF };
    /**
     * Indexed by the same clamped style as FILL: drawWindow fills with EDGE and insets FILL, while
     * drawBox and drawFrame use FILL inside an EDGE outline.
     */
    private static final int[] EDGE = { 0x4F6E9E, 0x86AAD8, 0x6688B2, 0xA4A4C8, 0x52BDEF };
    // 数字颜色：0 普通，1 正常，2 暴击
    private static final int[] DIGIT = { 0xFFFFFF, 0xFFE040, 0xFF4040 };
    // 进度条颜色：预览（浅）与当前，0 生命，1 能量，2 进化/孵化
    private static final int[] BAR_A = { 0xFFA8A8, 0xA8C8FF, 0xFFF0A0 };
    /**
     * Drawn after BAR_A from the same start, so the light preview colour shows only where lenA
     * reaches past lenB.
     */
    private static final int[] BAR_B = { 0xE03030, 0x3070F0, 0xE0B020 };

    public static Painter getInstance() {
        if (instance == null) {
            instance = new Painter();
        }
        return instance;
    }

    // 加载界面图标
    public static void init() {
        iconImage = GameUtil.loadImage("data/icon");
        // The read offset is set to 0 before parsing, as SceneController.load also does, so the
        // table is read from the start of the loaded data.
        GameUtil.readOffset = 0;
        iconRects = GameUtil.readByteTable(GameUtil.loadResource("data/icon_m.d", -1));
    }

    // 清屏为黑色，剪裁区复位为整屏
    public static void clear() {
        Graphics g = PlayScreen.graphics;
        // The clip is widened to the whole 176 by 208 screen first, so a narrower clip left by
        // earlier drawing cannot stop the fill.
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
    }

    private static int left(int x, int w, int anchor) {
        // HCENTER wins over RIGHT; for x=88 and w=40, HCENTER gives 68, RIGHT gives 48, and any
        // other anchor keeps 88.
        return (anchor & Graphics.HCENTER) != 0 ? x - (w >> 1) : (anchor & Graphics.RIGHT) != 0 ? x - w : x;
    }

    private static int top(int y, int h, int anchor) {
        // BASELINE is handled like BOTTOM, so the full height h goes above y rather than only the
        // ascent.
        return (anchor & Graphics.VCENTER) != 0 ? y - (h >> 1) : (anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0 ? y - h : y;
    }

    private static int rgb(int index) {
        // A negative index gives grey and an index past the table gives white.
        return index < 0 ? 0x808080 : index < TEXT.length ? TEXT[index] : 0xFFFFFF;
    }

    // 系统字体文字；style 0 普通，1 阴影，2 描边
    public static void drawText(String s, int x, int y, int anchor, int color, int style) {
        Graphics g = PlayScreen.graphics;
        g.setFont(font);
        x = left(x, font.stringWidth(s), anchor);
        y = top(y, font.getHeight(), anchor);
        // The shadow or outline colour contrasts with the text: white behind colour 0 (black),
        // near-black behind all others; with style 0 it is set but replaced before anything is
        // drawn.
        g.setColor(color == 0 ? 0xFFFFFF : 0x101010);
        if (style == 1) {
            g.drawString(s, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        } else if (style == 2) {
            g.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(rgb(color));
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // 数字字体：每字 8 像素，y 为字底；anchor 0 左对齐，其他右对齐
    public static void drawSmallText(String s, int x, int y, int anchor, int style) {
        Graphics g = PlayScreen.graphics;
        g.setFont(numFont);
        int len = s.length();
        // With a right anchor the text ends at x; for example "123" at x=100 starts at 76.
        int x0 = anchor == 0 ? x : x - 8 * len;
        // y is the baseline, so the glyph top is moved up by the baseline position.
        int y0 = y - numFont.getBaselinePosition();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            // Each glyph is centred in its cell: the cell centre x0+8i+4 minus half the glyph
            // width.
            int cx = x0 + 8 * i + 4 - (numFont.charWidth(c) >> 1);
            g.setColor(0);
            g.drawChar(c, cx + 1, y0 + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(DIGIT[style < 0 || style > 2 ? 0 : style]);
            g.drawChar(c, cx, y0, Graphics.TOP | Graphics.LEFT);
        }
    }

    // 带标记的文字：#n 换行（13 像素），#数字 切换颜色；标记不绘制、不占宽度
    public static void drawRichText(String s, int x, int y, int color, int style) {
        int cx = x;
        int len = s.length();
        int i = 0;
        while (i < len) {
            // A '#' as the last character is not a mark; it falls through and is drawn as text.
            if (s.charAt(i) == '#' && i + 1 < len) {
                char c = s.charAt(i + 1);
                if (c == 'n') {
                    cx = x;
                    y += 13;
                } else if (c >= '0' && c <= '9') {
                    // The new colour holds for the rest of the string, including after later line
                    // breaks.
                    color = c - '0';
                }
                // Any other character after '#' is dropped along with it, so "#x" draws nothing.
                i += 2;
                continue;
            }
            // A run goes up to the next '#'; for "a#3b#nc", "a" is drawn, then "b" in colour 3
            // after the width of "a", then "c" at x, 13 pixels lower.
            int end = s.indexOf('#', i + 1);
            if (end < 0) {
                end = len;
            }
            String run = s.substring(i, end);
            drawText(run, cx, y, 0, color, style);
            cx += font.stringWidth(run);
            i = end;
        }
    }

    public static void drawLines(StringBuffer[] lines, int x, int y, int anchor, int color, int lineH, int color2, int style) {
        for (int i = 0; i < lines.length; i++) {
            drawText(lines[i].toString(), x, y + i * lineH, anchor, color, style);
        }
    }

    public static void drawListItems(String[] items, int x, int y, int w, int rowH, int sel, int selColor, int color, int style) {
        for (int i = 0; i < items.length; i++) {
            // Anchor 17 is TOP|HCENTER, so each item is centred on x + w/2, one row per rowH.
            drawText(items[i], x + (w >> 1), y + i * rowH, 17, i == sel ? selColor : color, style);
        }
    }

    // 列表行背景：选中行用 selStyle，其他行用 rowStyle（-1 不画）
    public static void drawListBackground(int rows, int x, int y, int w, int gap, int rowH, int rowStyle, int selRow, int selStyle, int extra) {
        for (int i = 0; i < rows; i++) {
            int style = i == selRow ? selStyle : rowStyle;
            if (style >= 0) {
                // Each box is rowH - gap tall, leaving gap pixels empty below it before the next
                // row.
                drawBox(x, y + i * rowH, w, rowH - gap, style);
            }
        }
    }

    // 无样式的深色面板
    public static void drawPanel(int x, int y, int w, int h) {
        Graphics g = PlayScreen.graphics;
        g.setColor(0x0A1220);
        g.fillRect(x, y, w, h);
        g.setColor(0x7890B4);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(0x2C4468);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    private static int boxStyle(int style) {
        // Clamps to the five entries of FILL and EDGE.
        return style < 0 ? 0 : style > 4 ? 4 : style;
    }

    // 大窗口：亮边 + 黑线 + 底色
    public static void drawWindow(int x, int y, int w, int h, int style) {
        Graphics g = PlayScreen.graphics;
        style = boxStyle(style);
        g.setColor(EDGE[style]);
        g.fillRect(x, y, w, h);
        g.setColor(0);
        // The black line sits one pixel inside the bright edge; drawRect covers w-3+1 pixels, so
        // the line spans from x+1 to x+w-2.
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.setColor(FILL[style]);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);
    }

    // 普通方框
    public static void drawBox(int x, int y, int w, int h, int style) {
        Graphics g = PlayScreen.graphics;
        style = boxStyle(style);
        g.setColor(FILL[style]);
        g.fillRect(x, y, w, h);
        g.setColor(EDGE[style]);
        // drawRect spans width+1 pixels, so w-1 keeps the outline inside the w by h box.
        g.drawRect(x, y, w - 1, h - 1);
    }

    // 圆角边框
    public static void drawFrame(int x, int y, int w, int h, int style) {
        Graphics g = PlayScreen.graphics;
        style = boxStyle(style);
        g.setColor(EDGE[style]);
        g.fillRoundRect(x, y, w, h, 6, 6);
        g.setColor(FILL[style]);
        // The inner fill is inset by one pixel, leaving a one-pixel rounded edge in EDGE colour.
        g.fillRoundRect(x + 1, y + 1, w - 2, h - 2, 6, 6);
    }

    // 界面图标，transform 为变换序号
    public static void drawIcon(int id, int x, int y, int anchor, int transform) {
        // An out-of-range id draws nothing rather than failing.
        if (iconRects == null || id < 0 || id >= iconRects.length) {
            return;
        }
        byte[] r = iconRects[id];
        drawSprite(iconImage, r[0], r[1], r[2], r[3], x, y, anchor, transform, PlayScreen.graphics);
    }

    public static void drawImage(Image img, int x, int y, int anchor) {
        if (img != null) {
            PlayScreen.graphics.drawImage(img, left(x, img.getWidth(), anchor), top(y, img.getHeight(), anchor), Graphics.TOP | Graphics.LEFT);
        }
    }

    // Nokia 变换绘制（8192 水平翻转）
    public static void drawImageTransformed(Image img, int x, int y, int anchor, int manipulation) {
        // Anchor and manipulation go straight to directGraphics; unlike the other image calls, no
        // left/top conversion is done.
        PlayScreen.directGraphics.drawImage(img, x, y, anchor, manipulation);
    }

    // 图片区域，锚点作用于变换后的区域
    public static void drawSprite(Image img, int sx, int sy, int sw, int sh, int x, int y, int anchor, int transform, Graphics g) {
        if (img == null || sw <= 0 || sh <= 0) {
            return;
        }
        // A 32 by 16 region with transform 1 covers 16 by 32 on screen, so an HCENTER anchor
        // shifts it by 8, not 16.
        boolean turned = (transform & 1) != 0;  // 1, 3, 5, 7 旋转 90 度，宽高互换
        int w = turned ? sh : sw;
        int h = turned ? sw : sh;
        // transform & 7 keeps the index inside TRANS.
        g.drawRegion(img, sx, sy, sw, sh, TRANS[transform & 7], left(x, w, anchor), top(y, h, anchor), Graphics.TOP | Graphics.LEFT);
    }

    // 精灵帧：底边中点在 (x, y)，flags 1 水平镜像
    public static void drawSpriteFrame(Pet2 sprite, int code, int x, int y, int flags) {
        // A missing sheet or a bad frame code draws nothing.
        if (sprite == null || sprite.rects == null || code < 0 || code >= sprite.rects.length) {
            return;
        }
        short[] r = sprite.rects[code];
        if (r.length < 4) {
            return;
        }
        // Anchor 33 is BOTTOM|HCENTER; flag bit 1 selects TRANS index 4, the plain mirror.
        drawSprite(sprite.image, r[0], r[1], r[2], r[3], x, y, 33, (flags & 1) != 0 ? 4 : 0, PlayScreen.graphics);
    }

    // 左右箭头：左箭头在 x-dx，右箭头在 x+dx，以 y 为中线
    public static void drawArrows(int x, int y, int dx, boolean left, boolean right) {
        Graphics g = PlayScreen.graphics;
        g.setColor(0xFFCC33);
        if (left) {
            // Each triangle's tip points outward, 3 pixels beyond x - dx or x + dx, 10 pixels tall
            // around y.
            g.fillTriangle(x - dx - 3, y, x - dx + 2, y - 5, x - dx + 2, y + 5);
        }
        if (right) {
            g.fillTriangle(x + dx + 3, y, x + dx - 2, y - 5, x + dx - 2, y + 5);
        }
    }

    // 软键提示：左确定，右返回
    public static void drawSoftKeys(boolean left, boolean right) {
        if (left) {
            // Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) pin the labels to the bottom corners,
            // in colour 1 with a shadow.
            drawText("确定", 4, 206, 36, 1, 1);
        }
        if (right) {
            drawText("返回", 172, 206, 40, 1, 1);
        }
    }

    // 竖直滚动条
    public static void drawScrollBar(int x, int y, int h, int pos, int count, boolean flag) {
        if (h <= 0) {
            return;
        }
        Graphics g = PlayScreen.graphics;
        g.setColor(0x0E1A2E);
        g.fillRect(x, y, 5, h);
        g.setColor(0x4F6E9E);
        g.drawRect(x, y, 4, h - 1);
        int barH = h;
        int barY = y;
        if (count > 1) {
            // With count 0 or 1 this block is skipped and the thumb fills the whole track.
            pos = pos < 0 ? 0 : pos > count - 1 ? count - 1 : pos;
            barH = Math.max(6, h / count);
            // For h=60 and count=10, barH is 6; pos 4 gives barY = y + 54*4/9 = y + 24, and pos 9
            // gives y + 54.
            barY = y + (h - barH) * pos / (count - 1);
        }
        g.setColor(0x52BDEF);
        // The thumb is inset one pixel inside the 5-pixel-wide outline.
        g.fillRect(x + 1, barY + 1, 3, barH - 2);
    }

    // 进度条：先画预览长度 lenA（浅色），再画当前长度 lenB；kind 0 生命，1 能量，2 进化/孵化
    public static void drawProgressBar(int x, int y, int w, int lenA, int lenB, int kind) {
        Graphics g = PlayScreen.graphics;
        // An unknown kind falls back to the HP colours.
        int k = kind < 0 || kind > 2 ? 0 : kind;
        g.setColor(0xC0C8D8);
        g.drawRect(x, y, w - 1, 5);
        g.setColor(0);
        g.fillRect(x + 1, y + 1, w - 2, 4);
        // Lengths are clamped to the inner width; with w=50, a lenA of 60 draws 48 pixels and a
        // negative length draws none.
        int max = w - 2;
        g.setColor(BAR_A[k]);
        g.fillRect(x + 1, y + 1, lenA < 0 ? 0 : lenA > max ? max : lenA, 4);
        g.setColor(BAR_B[k]);
        g.fillRect(x + 1, y + 1, lenB < 0 ? 0 : lenB > max ? max : lenB, 4);
    }

    // 音量格：5 格，逐格升高
    public static void drawValueBar(int x, int y, int value, boolean highlighted) {
        Graphics g = PlayScreen.graphics;
        for (int i = 0; i < 5; i++) {
            // Bar heights run 4, 6, 8, 10, 12, all bottom-aligned at y+12; value 0 or less fills
            // none, 5 or more fills all five.
            int h = 4 + 2 * i;
            if (i < value) {
                g.setColor(highlighted ? 0xFFCC00 : 0x9C7C20);
                g.fillRect(x + i * 7, y + 12 - h, 5, h);
            } else {
                g.setColor(highlighted ? 0xC0C0C0 : 0x606060);
                g.drawRect(x + i * 7, y + 12 - h, 4, h - 1);
            }
        }
    }

    // 填充矩形，颜色保持设置
    public static void fillRect(int color, int x, int y, int w, int h) {
        // The colour stays set on the shared Graphics for later calls.
        PlayScreen.graphics.setColor(color);
        PlayScreen.graphics.fillRect(x, y, w, h);
    }

    // 填充扇形，颜色保持设置
    public static void fillArc(int color, int x, int y, int w, int h, int start, int arc) {
        PlayScreen.graphics.setColor(color);
        PlayScreen.graphics.fillArc(x, y, w, h, start, arc);
    }
}
