/*
 * Holds the egg count together with the icon, paint and dp-based offsets that GameLoop's drawFrame
 * uses to draw the number beside an egg icon near the top-left corner. count is public and is
 * never changed here.
 */
package com.fenravo.happy.chicken.peppa.kids.game.render;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.fenravo.happy.chicken.peppa.kids.game.R;
import com.ui.lib.util.DensityHelper;

public final class EggCounter {
    public int count;
    final int width;
    final int height;

    int textX;
    int textY;
    Paint paint;
    Drawable eggDrawable;

    public EggCounter(Context context) {
        this.width = DensityHelper.dpToPx(32f);
        this.height = DensityHelper.dpToPx(40f);
        // Used both as the canvas translation and again inside drawText, so the text sits at about
        // twice this offset from the corner.
        this.textX = DensityHelper.dpToPx(16f);
        this.textY = DensityHelper.dpToPx(16f);
        this.paint = new Paint();
        this.paint.setColor(Color.WHITE);
        this.paint.setTextSize(DensityHelper.dpToPx(28f));
        this.eggDrawable = ContextCompat.getDrawable(context, R.drawable.egg);
        this.eggDrawable.setBounds(new Rect(0, 0, width, height));
    }
}
