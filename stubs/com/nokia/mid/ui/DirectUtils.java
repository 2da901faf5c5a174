// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: it holds only the
// members the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    /** Returns a DirectGraphics that draws on g through Graphics.drawRegion. */
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int t;
                switch (manipulation) {
                    case 0: t = Sprite.TRANS_NONE; break;
                    case 90: t = Sprite.TRANS_ROT270; break;
                    case 180: t = Sprite.TRANS_ROT180; break;
                    case 270: t = Sprite.TRANS_ROT90; break;
                    case 8192: t = Sprite.TRANS_MIRROR; break;
                    case 8282: t = Sprite.TRANS_MIRROR_ROT90; break;
                    case 8372: t = Sprite.TRANS_MIRROR_ROT180; break;
                    case 8462: t = Sprite.TRANS_MIRROR_ROT270; break;
                    // This stub throws on vertical flips (16384), which the Nokia API accepts.
                    default: throw new IllegalArgumentException("manipulation " + manipulation);
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), t, x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }
}
