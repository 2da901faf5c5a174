package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: one image cut into frames (rects[code] = {x, y, w, h}) and sequences of
 * (frame code, ticks) pairs (sequences[seq]). It keeps no playback state.
 */
public final class Pet2 {

    public Image image;

    public short[][] rects;

    public short[][] sequences;

    public Pet2() {
    }

    public int frameCount(int seq) {
        // Each frame takes two shorts, so a trailing odd value is not counted.
        return sequences[seq].length / 2;
    }

    // field 0 = frame code, 1 = ticks.
    public int frameData(int seq, int i, int field) {
        // Frame i starts at index 2*i: frame 3's ticks are at index 7.
        return sequences[seq][2 * i + field];
    }

    // Drops the sheet; GameUtil.reloadSprite refills the same object.
    public void release() {
        image = null;
        rects = null;
        sequences = null;
    }
}
