/*
 * Tracks timestamps and shows how many fall within the last minute, beside a timer icon.
 * GameLoop's run calls countRecent once per frame, just before drawFrame draws count. countRecent
 * stops at the first recent entry, so it relies on timestamps being stored oldest first.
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

import java.util.ArrayList;
import java.util.List;

public final class EggTimeCounter {
    /**
     * Wall-clock ms values appended outside this class; the count is only correct if they are in
     * ascending order.
     */
    public List<Long> timestamps;
    int count;

    final int width;
    final int height;
    int textX;
    int textY;
    Paint paint;
    Drawable timerDrawable;

    public EggTimeCounter(Context context) {
        this.timestamps = new ArrayList<Long>();
        this.width = DensityHelper.dpToPx(32f);
        this.height = DensityHelper.dpToPx(32f);
        this.textX = DensityHelper.dpToPx(16f);
        this.textY = DensityHelper.dpToPx(72f);
        this.paint = new Paint();
        this.paint.setColor(Color.WHITE);
        this.paint.setTextSize(DensityHelper.dpToPx(28f));
        this.timerDrawable = ContextCompat.getDrawable(context, R.drawable.egg_time);
        this.timerDrawable.setBounds(new Rect(0, 0, width, height));
    }

    // counts the timestamps of the last minute, from the first recent one to the end
    public final void countRecent() {
        // E.g. with five entries where the first younger than 60000 ms is at index 2, count
        // becomes 5 - 2 = 3. With an empty list, or no recent entry, count stays 0.
        this.count = 0;
        for (int i = 0; i < this.timestamps.size(); i++) {
            long timestamp = this.timestamps.get(i);
            if (System.currentTimeMillis() - timestamp < 60000L) {
                this.count = timestamps.size() - i;
                break;
            }
        }
    }
}
