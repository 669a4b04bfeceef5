package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Small replacement for the Nokia UI API's DirectGraphics, which no registry serves. It draws
 * through the MIDP 2.0 Graphics it wraps: manipulation 8192 (FLIP_HORIZONTAL) mirrors the
 * image, any other value draws it unchanged.
 */
public class DirectGraphics {
    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        if (manipulation == 8192) {
            graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x, y, anchor);
        } else {
            // Any other manipulation, such as FLIP_VERTICAL (16384), a rotation, or 8192 combined
            // with another flag, is drawn unchanged in this stub. Nokia's DirectGraphics applies
            // those flips and rotations.
            graphics.drawImage(image, x, y, anchor);
        }
    }
}
