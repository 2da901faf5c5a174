// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: it holds only the
// members the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    /**
     * Draws img at (x, y) with a Nokia manipulation: 0, 90, 180, 270 (counter-clockwise rotations),
     * 8192 (FLIP_HORIZONTAL) or 8192 plus one of the rotations (rotate first, then flip).
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
