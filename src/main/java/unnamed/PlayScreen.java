package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 界面绘制与存档读写的工具类
 * 处理文本、菜单、列表的绘制以及各类存档数据的加载和保存
 */
public class PlayScreen {
    
    // 静态图形资源
    public static GameCanvas gameCanvas; // 游戏画布引用
    public static Image offscreenImage;       // 离屏图像缓冲区
    public static Graphics offscreenGraphics; // 离屏图形上下文
    public static Graphics graphics;          // 普通图形上下文
    public static DirectGraphics directGraphics; // 直接图形控制器

    // 文本行数据
    public StringBuffer[] topLines;   // 顶部文本行数据
    public StringBuffer[] midLines;   // 中部文本行数据
    public StringBuffer[] lowLines;   // 底部文本行数据
    public StringBuffer[] footLines;  // 脚部文本行数据

    public int scrollX;                // 当前滚动偏移量
    public String caption;             // 标题文本

    // 文本滚动相关
    public int textScrollX;            // 文本滚动位置
    private byte blinkCounter;          // 闪烁计数器（用于光标闪烁效果）
    
    // 列表数据
    public StringBuffer[] popupLines;  // 弹出消息的文本行
    public byte pageCount;             // 总页数
    public byte pageIndex;             // 当前页索引
    
    // 滚动相关
    public byte[] shutterSteps;        // 战斗遮幕的步数；[2]、[3] 为各方切换地形前合上遮幕的标志
    
    // 临时数据
    public byte[] tempData;            // 临时数据缓冲区
    public byte[] scratchData;         // 临时数据缓冲区
    
    // 界面元素
    public String progressText;        // 孵化进度文本（经验/上限）
    public String[] menuOptions;       // 菜单选项列表
    public byte tabIndex;              // 当前标签页（商店、图鉴）或战斗指令光标
    
    public byte subMode;               // 商店买卖模式、图鉴滑动方向或奖励消息行
    public byte subView;               // 宠物界面的页面（0 列表、1 技能、2 进化）或奖励条目
    
    // UI状态
    public byte activeTab;             // 当前激活的标签页
    public byte selectedIndex;         // 当前选中的菜单项索引
    public byte[] tabRows;             // 各标签页记住的光标行
    
    public byte[] tabScrolls;          // 各标签页记住的滚动位置，长度为4
    public byte[][] listCursor;        // 列表光标：[0][0] 光标行，[0][1] 滚动位置
    
    // 其他变量
    public short slideX;               // 宠物图像的横向滑动量（图鉴中为滑动步数）
    public short slideY;               // 纵向滑动量
    
    // 记录数据
    public byte[][][] bagItems;        // 背包：[标签页][行] = {物品id, 数量}
    public byte[] bagCounts;           // 背包各标签页的物品数
    public byte partyLimit;            // 队伍宠物数量上限
    public byte storageLimit;          // 仓库宠物数量上限
    
    // 统计数据
    public byte[] petBook;             // 宠物图鉴：每种 0 未见、1 见过、2 已捕获，[102] 起为计数
    public byte partyCount;            // 队伍宠物数量
    public byte storedCount;           // 仓库宠物数量
    public Pet selectedPet;  // 当前选中的宠物
    public Pet[] partyPets; // 队伍宠物数组
    public Pet[] storedPets; // 仓库宠物数组
    
    // 玩家数据
    public byte[] playerData;          // 玩家基本数据
    public byte[] settings;            // 游戏设置数据
    public byte[] eggSlots;            // 孵化槽位，每个占 5 字节，-2 表示空槽位
    public byte[] eggActors;           // 每个孵化槽位对应的地图角色
    public byte[][] eggTable;          // 蛋表：[0] 孵出的种类，[1] 等级
    
    public PlayScreen() {
        // 88 is half the 176-pixel width, and textScrollX starts at the right edge. partyLimit and
        // storageLimit match the reset values in applyLevelLimits.
        this.scrollX = 88;
        this.caption = "";
        this.textScrollX = 176;
        this.blinkCounter = 0;
        this.pageCount = 0;
        this.pageIndex = 0;
        this.shutterSteps = new byte[] { 0, 0, 0, 0,  };
        this.tabRows = new byte[4];
        this.tabScrolls = new byte[4];
        this.listCursor = new byte[2][2];
        this.partyLimit = 3;
        this.storageLimit = 10;
    }
    
    // 静态方法：设置图形上下文
    public static void setGraphics(Graphics g) {
        // The drawing methods use these statics, so this must run before any of them.
        graphics = g; // 设置普通图形上下文
        directGraphics = DirectUtils.getDirectGraphics(g); // 获取直接图形控制器
    }
    
    // 静态方法：创建离屏缓冲区
    public static void createBuffer() {
        // 创建196x228大小的离屏图像
        offscreenImage = Image.createImage(196, 228);
        offscreenGraphics = offscreenImage.getGraphics(); // 获取图形上下文
    }
    
    // 加载文本行数据，根据索引将文本分配到不同的字段中
    public final void loadLines(String text, int width, int index) {
        if (index == 0) {
            topLines = GameUtil.getInstance().splitLines(text, width);
        } else if (index == 1) {
            midLines = GameUtil.getInstance().splitLines(text, width);
        } else if (index == 2) {
            lowLines = GameUtil.getInstance().splitLines(text, width);
        } else if (index == 3) {
            footLines = GameUtil.getInstance().splitLines(text, width);
        }
    }
    
    // 计算特殊分隔符（#1）所占用的总宽度，用于文本布局调整
    public static short getSeparatorWidth(String text) {
        byte count = 0;
        byte offset = 0;
        byte pos = (byte) text.indexOf("#", 0);
        // A match at index 0 is moved to 1. Each next search starts just after the match before
        // it. Positions are held in bytes, so markers are expected below index 128.
        if (pos == 0) {
            pos = 1;
        }
        for (; pos != -1; count++) {
            offset = (byte) (pos + 1);
            pos = (byte) text.indexOf("#", offset);
        }
        return (short) (GameUtil.getInstance().getTextWidth("#1") * count);
    }
    
    // 绘制确认栏，显示"按0键继续"提示文本
    public static void drawConfirmBar(int x, int y, int anchor, int color) {
        Painter.getInstance().drawText("按0键继续", x, y, anchor, color, 0);
    }
    
    // 绘制提示文本，"按0键" 后接指定动作
    public static void drawPrompt(String action, int yPos) {
        Painter.getInstance().drawText("按0键" + action, 88, yPos, 33, 0, 0);
    }
    
    // 绘制滚动文本，处理长文本的滚动显示效果
    public final void drawScrollingLine(String text, int left, int y, int right, int color, int style, int step) {
        // Marker width is subtracted so that scrolling depends only on the visible text. Text that
        // fits the band between left and 176 - right is pinned at left.
        short cleanTextWidth = (short) (GameUtil.getInstance().getTextWidth(text) - getSeparatorWidth(text));
        if (cleanTextWidth > 176 - left - right) {
            this.scrollX -= step;
            // Once the text has fully left the band, it restarts near the right edge. For example,
            // with right 10 it restarts at 127.
            if (this.scrollX + cleanTextWidth < left) {
                this.scrollX = 176 - right - 39;
            }
        } else {
            this.scrollX = left;
        }
        // The clip is restored to the full 176x208 screen afterwards, so later drawing is not cut
        // to this 18-pixel band.
        graphics.clipRect(left, y, 176 - right - left, 18);
        Painter.getInstance().drawRichText(text, this.scrollX, y, color, style);
        graphics.setClip(0, 0, 176, 208);
    }
    
    // 绘制标签文本，处理标签文本的滚动效果
    public final void drawMarquee(String label, int y, int margin, int color, int style, int speed) {
        short textWidth = (short) GameUtil.getInstance().getTextWidth(label);
        textScrollX -= speed;
        // The text wraps back to x 177, just past the right edge, once its right end passes
        // 2*margin.
        if (textScrollX + textWidth < (margin << 1)) {
            textScrollX = 177;
        }
        graphics.clipRect(margin, y, 176 - (margin << 1), 18);
        Painter.getInstance().drawText(label, textScrollX, y, 0, color, style);
        graphics.setClip(0, 0, 176, 208);
    }
    
    // 绘制闪烁光标
    private void drawBlinkCursor(int x, int y) {
        int bob = blinkCounter % 3 == 0 ? 1 : 0;
        Painter.getInstance().drawIcon(40, x, y + bob, 0, 0);
        // The counter is reset after 100 so the byte never wraps. The icon drops one pixel on
        // every third frame.
        if (blinkCounter++ > 100) {
            blinkCounter = 0;
        }
    }
    
    // 绘制文本行列表
    public final void drawTextLines(StringBuffer[] lines, int top, int x, int style) {
        // style 0 draws plain lines, any other value adds a panel, and 2 also adds
        // a cursor below the last line. top is the vertical position and the line pitch is 13.
        if (style != 0) {
            Painter.getInstance().drawPanel(x - 5, top, 186, 12 + lines.length * 13);
            if (style == 2) {
                drawBlinkCursor(x + 88, top + 4 + lines.length * 13);
            }
        }
        for (byte i = 0; i < lines.length; i++) {
            Painter.getInstance().drawRichText(lines[i].toString(), x + 13, top + 4 + i * 13, -1, 1);
        }
    }
    
    // 绘制带框文本，自动计算文本行数并绘制边框
    public final void drawTextBox(String text, int top, int x) {
        // One row per 14 characters, plus one. For example, 30 characters give 3 rows and a frame
        // 13*3+8 = 47 high.
        byte lastRow = (byte) (text.length() / 14);
        Painter.getInstance().drawFrame(x - 5, top, 186, 13 * (lastRow + 1) + 8, 3);
        drawWrappedText(text, 88 + x, top + 3, 14, 0);
    }
    
    // 绘制换行文本
    public static void drawWrappedText(String text, int centerX, int y, int charsPerLine, int color) {
        // A single chunk uses style 1 and the others style 0. When the length is an exact multiple
        // of charsPerLine, the final pass draws an empty substring.
        byte lastRow = (byte) (text.length() / charsPerLine);
        for (byte i = 0; i <= lastRow; i++) {
            if (lastRow == 0) {
                Painter.getInstance().drawText(text, centerX, y, 17, color, 1);
            } else {
                Painter.getInstance().drawText(text.substring(i * charsPerLine, (i + 1 > lastRow) ? text.length() : (i + 1) * charsPerLine), centerX, y + i * 13, 17, color, 0);
            }
        }
    }
    
    // 绘制分页列表，支持多页文本显示和分页控件
    public final void drawPagedList(Graphics g, StringBuffer[] lines, int itemsPerPage, int x, int y, int anchor) {
        // itemsPerPage must be nonzero. pageIndex is not clamped here, and pageCount is only
        // refreshed by this call.
        byte startIndex = (byte) (itemsPerPage * pageIndex);
        for (byte i = startIndex; i < (startIndex + itemsPerPage) && i < lines.length; i++) {
            Painter.getInstance().drawText(lines[i].toString(), x, y + (i - startIndex) * 15, anchor, 3, 0);
        }
        if (lines.length > itemsPerPage) {
            // Rounds up. For example, 7 lines at 3 per page give 3 pages.
            pageCount = (byte) (lines.length / itemsPerPage + ((lines.length % itemsPerPage != 0) ? 1 : 0));
            Painter.getInstance().drawText("" + (pageIndex + 1) + "/" + pageCount, 88, 206, 33, 3, 0);
            Painter.getInstance().drawArrows(88, 196, 39, true, true);
        } else {
            pageCount = 1;
        }
    }
    
    // 按步进值逐行填充黑色矩形，每帧推进或回退步进值
    public final void drawShutter(Graphics g, int top, int height, int rows, boolean fromTop, boolean opening) {
        // rows must be nonzero. Each row's gap halves from 2 << step, and a row is filled
        // only once its gap is under rowHeight. This staggers the fill from the starting row.
        byte rowHeight = (byte) (height / rows);
        g.setColor(0); 
        if (!fromTop) {
            // 从最后一行向上逐行绘制
            short gap = (short) (2 << shutterSteps[0]);
            for (byte i = (byte) (rows - 1); i > -1; --i, gap /= 2) {
                int room = rowHeight - gap;
                if (room > 0) {
                    // A gap of 1 or 0 counts as none, so the whole row is filled. Here the filled
                    // part sits at the bottom of the row; in the other branch it sits at the top.
                    int shownGap = gap < 2 ? 0 : gap;
                    g.fillRect(0, top + i * rowHeight + shownGap, 176, rowHeight - shownGap);
                }
            }   
            // Steps stay within 0 to 12, which keeps 2 << step at no more than 8192 and inside a
            // short.
            if (opening && shutterSteps[0] < 12) { ++shutterSteps[0]; } 
            else if (!opening && shutterSteps[0] > 0) { --shutterSteps[0]; }
        } else {
            // 从第一行向下逐行绘制
            short gap = (short) (2 << shutterSteps[1]);
            for (byte i = 0; fromTop && i < rows; ++i, gap /= 2) {
                int room = rowHeight - gap;
                if (room > 0) { 
                    int shownGap = gap < 2 ? 0 : gap;
                    g.fillRect(0, top + i * rowHeight, 176, rowHeight - shownGap);
                }
            }
            if (opening && shutterSteps[1] < 12) { ++shutterSteps[1]; } 
            else if (!opening && shutterSteps[1] > 0) { --shutterSteps[1]; }
        }
    }

    
    // 读取资源内容并分割为字段数组，返回第一个字段
    public static String firstField(String path) {
        // readOffset is shared static state, so it is reset before each load.
        GameUtil.readOffset = 0; // 重置读取位置
        byte[] data = GameUtil.getInstance().loadResource(path, -1);
        StringBuffer[] fields = GameUtil.getInstance().splitFields(data); // 将内容分割成字段数组
        return fields[0].toString(); // 返回第一个字段
    }
    
    // 读取资源 "4" 中指定索引的数据
    public static byte[] readEntry(int fieldIndex) {
        return GameUtil.getInstance().loadResource("4", fieldIndex);
    }
    
    // 绘制选项列表，显示一组可选择的选项，支持高亮显示当前选中项
    public static void drawOptionList(Object[] options, int x, int y, int width, int gap, int style, int selectedIndex) {
        for (byte i = 0; i < options.length; i++) {
            Painter.getInstance().drawFrame(x, y + i * (21 + gap), width, 21, (i == selectedIndex) ? 1 : style);
            Painter.getInstance().drawText(options[i].toString(), x + (width >> 1), y + 2 + i * (21 + gap), 17, (i == selectedIndex) ? 0 : 3, 1);
        }
    }
    
    // 绘制带"菜单"和"系统"两个标签页的菜单窗口
    public final void drawMainMenu(int x, int y, int width, int height) {
        Painter.getInstance().drawWindow(x, y, width, height, 1);
        Painter.getInstance().drawBox(x + 9, y + 13 + 11, width - 18, height - 13 - 3 * menuOptions.length - 5, 0);
        Painter.getInstance().drawListBackground(menuOptions.length, x + 8, y + 13 + 13, width - 16, 1, 21, -1, selectedIndex, 4, 2); // 绘制选项背景
        Painter.getInstance().drawListItems(menuOptions, x + 8, y + 13 + 13, width - 16, 20, selectedIndex, 0, 3, 0); // 绘制选项文本
        if (activeTab == 1) {
            // The value bar appears only on tab 1 and is highlighted while option 2 is selected.
            Painter.getInstance().drawValueBar(x + (width >> 1) + 13 - 8, y + 13 + 16 + 42, SystemSettings.getInstance().volume, selectedIndex == 2);
        }
        // The tab background shifts 28 pixels left to sit under "菜单" when tab 0 is active.
        Painter.getInstance().drawBox(x + (width >> 1) + ((activeTab == 0) ? -28 : 0), y + 4, 28, 17, 4); // 绘制标签背景
        Painter.getInstance().drawText("菜单", x + (width >> 1) - 13, y + 3, 17, (activeTab == 0) ? 0 : 1, 0); // 绘制菜单标签
        Painter.getInstance().drawText("系统", x + (width >> 1) + 13, y + 3, 17, (activeTab == 0) ? 1 : 0, 0); // 绘制系统标签
        Painter.getInstance().drawArrows(x + (width >> 1), y + 12, 44, true, true);
    }
    
    // 写入数据库记录
    public static void writePet(ByteArrayOutputStream stream, Pet pet) throws IOException {
        stream.write(pet.info); // 写入记录头部
        short value = 0; // 初始化短整型值
        // Each pet is the 18 header bytes plus five shorts, low byte first, for 28 bytes in
        // all. For example, 300 is written as 0x2C, 0x01. Only stats[0..4] are stored.
        for (byte i = 0; i < 10; i += 2) {
            value = pet.stats[i / 2]; // 获取记录值
            stream.write((byte) (value & 0xFF)); // 写入低字节
            stream.write((byte) (value >> 8 & 0xFF)); // 写入高字节
        }
    }
    
    // 从存档中读取记录
    public final void readPet(ByteArrayInputStream stream, Pet pet, byte[][] speciesTable) throws IOException {
        pet.info = new byte[18]; // (18 header, 10 values)
        pet.stats = new short[8];
        stream.read(pet.info); // 读取记录头部
        scratchData = new byte[10];
        stream.read(scratchData); // 读取记录值
        // Rebuilds the five little-endian shorts. stats has room for 8, so entries 5 to 7 stay 0
        // after loading.
        for (byte i = 0; i < 10; i += 2) {
            pet.stats[i / 2] = (short) ((scratchData[i + 1] & 0xFF) << 8 | (scratchData[i] & 0xFF)); // 解析记录值
        }
        // info[0] indexes speciesTable directly, so it must be non-negative and below
        // speciesTable.length.
        pet.rebuildStats(speciesTable[pet.info[0]]); // 按种类和等级重算属性
        scratchData = null; // 释放临时数据
    }
    
    // 保存所有存档记录
    public final void savePets(int recordType) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream(); // 创建输出流
        try {
            if (recordType == 0) {
                // One count byte followed by 28 bytes per record. Stored pets go to record 8 and
                // the party to record 9.
                stream.write(storedCount); // 写入仓库宠物记录数量
                for (byte i = 0; i < storedCount; i++) {
                    writePet(stream, storedPets[i]); // 写入仓库宠物记录
                }
                GameUtil.getInstance().accessRecord(8, stream.toByteArray(), 2); // 保存仓库宠物记录
            } else {
                stream.write(partyCount); // 写入队伍宠物记录数量
                for (byte i = 0; i < partyCount; i++) {
                    writePet(stream, partyPets[i]); // 写入队伍宠物记录
                }
                GameUtil.getInstance().accessRecord(9, stream.toByteArray(), 2); // 保存队伍宠物记录
            }
            stream.close(); // 关闭输出流
        } catch (Exception e) {
            e.printStackTrace(); // 捕获异常并打印堆栈跟踪
        }
    }
    
    // 加载存档记录
    public final void loadPets(int recordType, byte[][] speciesTable) {
        // Record id is 8 for stored pets and 9 for the party, matching savePets. A first byte of -1 is
        // treated as no stored data.
        tempData = GameUtil.getInstance().accessRecord(8 + recordType, null, 1); // 加载记录数据
        try {
            ByteArrayInputStream stream;
            if (recordType == 0) {
                // 加载仓库宠物记录
                storedPets = new Pet[95]; // 初始化仓库宠物记录数组
                if (tempData[0] == -1) {
                    storedCount = 0; // 如果没有数据，将计数设为0
                    return; 
                }
                stream = new ByteArrayInputStream(tempData); // 创建输入流
                // The stored count is used without a bound, so it must not exceed the 95 entries
                // allocated above. The party count likewise must not exceed 5.
                storedCount = (byte) stream.read(); // 读取仓库宠物记录数量
                for (byte i = 0; i < storedCount; i++) {
                    storedPets[i] = new Pet(); // 创建仓库宠物记录对象
                    readPet(stream, storedPets[i], speciesTable); // 读取仓库宠物记录
                }
            } else {
                // 加载队伍宠物记录
                partyPets = new Pet[5]; // 初始化队伍宠物记录数组，长度为5
                if (tempData[0] == -1) {
                    partyCount = 0; // 如果没有数据，将计数设为0
                    return; 
                }
                stream = new ByteArrayInputStream(tempData); // 创建输入流
                partyCount = (byte) stream.read(); // 读取队伍宠物记录数量
                for (byte i = 0; i < partyCount; i++) {
                    partyPets[i] = new Pet(); // 创建队伍宠物记录对象
                    readPet(stream, partyPets[i], speciesTable); // 读取队伍宠物记录
                }
            }
            stream.close(); // 关闭输入流
            tempData = null; // 释放临时数据
        } catch (Exception e) {
            e.printStackTrace(); // 捕获异常并打印堆栈跟踪
        }
    }
    
    // 保存宠物图鉴
    public final void savePetBook() {
        GameUtil.getInstance().accessRecord(6, petBook, 2); // 保存宠物图鉴
    }
    
    // 加载宠物图鉴
    public final void loadPetBook() {
        tempData = GameUtil.getInstance().accessRecord(6, null, 1); // 从存档中加载宠物图鉴
        if (tempData[0] == -1) {
            // 105 bytes covers petBook[103], which checkUpgrade reads.
            petBook = new byte[105]; // 无数据时创建新数组（全为 0），长度为105
        } else {
            petBook = tempData; // 如果加载成功，将临时数据赋值给petBook
        }
        tempData = null; // 释放临时数据
    }
    
    // 加载玩家数据
    public final void loadPlayerData() {
        tempData = GameUtil.getInstance().accessRecord(10, null, 1); // 从存档中加载玩家数据
        if (tempData[0] == -1) {
            // 如果没有数据，初始化为默认值
            applyLevelLimits(true);
            resetPlayerData();
        } else {
            playerData = tempData; // 如果加载成功，将临时数据赋值给playerData
            applyLevelLimits(false);
        }
        tempData = null;  // 释放临时数据
    }
    
    // 根据 playerData[3] 中的等级设置槽位和物品数量上限
    public final void applyLevelLimits(boolean forceReset) {
        // The reset branch never reads playerData, so it can run before resetPlayerData creates
        // it. Levels other than 2 to 5 leave the current limits untouched.
        if (forceReset) {
            partyLimit = 3;
            storageLimit = 10;
        } else if (playerData[3] == 2) {
            partyLimit = 4;
            storageLimit = 20;
        } else if (playerData[3] == 3) {
            partyLimit = 5;
            storageLimit = 40;
        } else if (playerData[3] == 4) {
            partyLimit = 5;
            storageLimit = 80;
        } else if (playerData[3] == 5) {
            partyLimit = 5;
            storageLimit = 95;
        }
    }

    // 检查是否可以升级：满足条件时升级，否则返回升级所需的 petBook[103] 数值
    public final byte checkUpgrade(boolean canUpgrade) {
        // A level needs petBook[103] of at least 5, 10, 15 or 30 to rise from 1, 2, 3 or 4. On
        // failure the threshold is returned. -1 means the level was raised or was not 1 to 4, so
        // level 5 always gives -1. Limits are not reapplied here; applyLevelLimits(false) picks up
        // the new level.
        switch (playerData[3]) {
            case 1:
                if (!canUpgrade || petBook[103] <= 4) return 5;
                playerData[3] = 2;
                break;

            case 2:
                if (!canUpgrade || petBook[103] <= 9) return 10;
                playerData[3] = 3;
                break;

            case 3:
                if (!canUpgrade || petBook[103] <= 14) return 15;
                playerData[3] = 4;
                break;

            case 4:
                if (!canUpgrade || petBook[103] <= 29) return 30;
                playerData[3] = 5;
                break;
        }
        return -1;  // 已升级或已达最高等级
    }

    
    // 保存背包到存档
    public final void saveBag() {
        int totalItems = 0;
        for (int i = 0; i < 4; i++) {
            totalItems += bagCounts[i];  // 计算总物品数
        }

        // Layout is one count byte per group (bagItems.length, 4 after loadBag) followed by a
        // two-byte pair per entry. For example, counts {2,0,1,0} give 4 + 3*2 = 10 bytes.
        tempData = new byte[bagItems.length + totalItems * 2];  // 创建一个新的字节数组来存储数据

        // 存储每个标签页的物品数量
        int dataIndex = 0;
        for (int i = 0; i < 4; i++) {
            tempData[i] = bagCounts[i];
        }

        // 存储每个标签页的物品数据
        byte tab;

        for (tab = 0; tab < bagItems.length; tab++) {
            for (int j = 0; j < bagCounts[tab]; j++) {
                tempData[4 + dataIndex * 2] = bagItems[tab][j][0];
                tempData[4 + dataIndex * 2 + 1] = bagItems[tab][j][1];
                dataIndex++;
            }
        }

        // 保存数据并清空临时数据
        GameUtil.getInstance().accessRecord(4, tempData, 2);
        tempData = null;
    }

    
    // 从存档加载背包
    public final void loadBag() {
        // 加载存档中的背包数据
        tempData = GameUtil.getInstance().accessRecord(4, null, 1);
        
        // 每个标签页的容量
        scratchData = new byte[]{0x10, 0x13, 0x17, 0xc};
        
        // 初始化每个标签页的当前数量
        bagCounts = new byte[4];
        
        // 如果存档存在，加载每个标签页的数量
        int dataIndex = 0;
        // With no stored record all counts stay 0, but the rows are still allocated at full
        // capacity.
        if (tempData[0] != -1) {
            for (dataIndex = 0; dataIndex < 4; dataIndex++) {
                bagCounts[dataIndex] = tempData[dataIndex];
            }
        }
        
        // 加载各标签页的物品数据
        bagItems = new byte[bagCounts.length][][];
        dataIndex = 0;
        
        for (byte tab = 0; tab < bagItems.length; tab++) {
            // Group capacities are 16, 19, 23 and 12. A stored count above its group's capacity
            // overflows this row.
            bagItems[tab] = new byte[scratchData[tab]][2];
            
            for (int j = 0; j < bagCounts[tab]; j++) {
                bagItems[tab][j][0] = tempData[4 + dataIndex * 2];
                bagItems[tab][j][1] = tempData[4 + dataIndex * 2 + 1];
                dataIndex++;
            }
        }
        
        // 清理临时数据
        tempData = null;
        scratchData = null;
    }
    
    // 重置所有玩家数据为默认值
    public final void resetPlayerData() {
        playerData = null; // 清空之前的玩家数据
        // playerData[3] is the level read by applyLevelLimits and checkUpgrade, and it starts at
        // 1.
        playerData = new byte[]{-1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0};  // 默认状态
    }
    
    // 加载游戏设置
    public final void loadSettings() {
        settings = GameUtil.getInstance().accessRecord(5, null, 1); // 从存档中加载设置数据
        if (settings[0] == -1) {  // 如果没有数据，初始化为默认值
            settings = null; // 清空临时数据，重置设置
            settings = new byte[]{-3, 0, 0, 0, 0, 0, 0}; // 默认设置
        }
        // 根据设置调整玩家的其他状态
        if (settings[0] == 10) {
            playerData[2] |= 8; // 设置玩家状态标志位 8
        }
    }

    // 加载槽位数据（记录 3）
    public final void loadEggSlots() {
        eggSlots = GameUtil.getInstance().accessRecord(3, null, 1); // 从存档中加载槽位数据
        if (eggSlots[0] == -1) {  // 如果没有数据，初始化为默认值
            eggSlots = null; // 清空临时数据，重置槽位数据
            // Five slots of 5 bytes each: a type byte (-2 means empty), then the shorts read at
            // offsets 1 and 3.
            eggSlots = new byte[]{-2, 0, 0, 10, 10, -2, 0, 0, 10, 10, -2, 0, 0, 10, 10, -2, 0, 0, 10, 10, -2, 0, 0, 10, 10}; // 默认槽位数据
        }
    }
    
    // 获取槽位的类型（即槽位中的物品）
    public final byte getEggType(int slotIndex) {
        return eggSlots[slotIndex * 5];  // 每个槽位占用 5 个字节，第一个字节表示槽位类型
    }
    
    // 获取蛋孵出的宠物种类
    public final byte getEggSpecies(int slotIndex) {
        // Only valid for occupied slots, because the empty marker -2 would be a negative table
        // index.
        return eggTable[0][getEggType(slotIndex)];  // 根据蛋的类型从 eggTable[0] 获取种类
    }
    
    // 获取蛋孵出的宠物等级
    public final byte getEggLevel(int slotIndex) {
        return eggTable[1][getEggType(slotIndex)];  // 根据蛋的类型从 eggTable[1] 获取等级
    }
    
    // 获取槽位中特定位置的字段值
    public final short getEggField(int slotIndex, int fieldIndex) {
        return GameUtil.getInstance().readShort(eggSlots, slotIndex * 5 + fieldIndex);  // 从槽位数据中获取对应的字段值
    }
    
    // 添加槽位数据到存档
    public final boolean addEgg(int slotType) {
        // 查找空槽位并设置槽位类型
        for (byte i = 0; i < eggSlots.length; i += 5) { // 每个槽位 5 字节
            // Slots are scanned in order of their 5-byte stride, so the lowest free slot is taken.
            // Field 1 starts at 0 and field 3 at 200.
            if (eggSlots[i] == -2) {  // 如果槽位是空的
                eggSlots[i] = (byte) slotType;  // 设置槽位类型
                GameUtil.getInstance().writeShort(0, eggSlots, i + 1);  // 设置槽位数据
                GameUtil.getInstance().writeShort(200, eggSlots, i + 3);  // 设置其他相关数据
                return true;  // 成功添加槽位
            }
        }
        return false;  // 没有空槽位，返回 false
    }
    
    // 移除槽位数据
    public final void removeEgg(int slotIndex) {
        // Only the type byte is cleared. The old field bytes stay until addEgg overwrites them.
        eggSlots[slotIndex * 5] = -2;  // 将槽位标记为空
    }
    
    // 按战斗经验增加每个蛋的经验
    public final void addEggExp(int exp) {
        int incrementValue;

        // Integer division makes every exp below 20, including negative ones, step by 1.
        // For example, 9 gives 1 and 25 gives 2.
        if (exp / 10 < 1) {  // 如果 exp 小于 10，固定调整为 1
            incrementValue = 1;
        } else {
            incrementValue = exp / 10;  // 否则按 10% 进行调整
        }

        for (byte slotIndex = 0; slotIndex < 5; slotIndex++) {
            if (getEggType(slotIndex) != -2) {  // 如果槽位类型不为空
                // 增加槽位的某个字段值
                GameUtil.getInstance().writeShort(getEggField(slotIndex, 1) + incrementValue, eggSlots, slotIndex * 5 + 1);

                // 如果槽位的当前字段值超过最大值，则进行调整
                if (getEggField(slotIndex, 1) > getEggField(slotIndex, 3)) {
                    GameUtil.getInstance().writeShort(getEggField(slotIndex, 3), eggSlots, slotIndex * 5 + 1);
                }
            }
        }
    }

}
