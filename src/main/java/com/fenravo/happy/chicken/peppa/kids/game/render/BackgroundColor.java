/*
 * Holds one color value that GameLoop's drawFrame fills the whole canvas with first.
 */
package com.fenravo.happy.chicken.peppa.kids.game.render;

public final class BackgroundColor {
    int color;

    public BackgroundColor(int color) {
        this.color = color;
    }
}
