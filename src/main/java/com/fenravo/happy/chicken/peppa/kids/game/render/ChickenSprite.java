/*
 * Holds the player chicken's drawables, sizes and animation state, which GameLoop's run thread
 * updates each frame and its drawFrame reads to draw the sprite. Part sizes are fixed in the
 * constructor as fractions of the body width, and the part ratios place each drawable relative to
 * posX/posY plus the hop offsets. Setting flapStartTime starts a hop. Setting mouthOpenStartTime
 * schedules a mouth opening, and the lay sound plays with it only while mouthOpenSoundPlayed is
 * false.
 */
package com.fenravo.happy.chicken.peppa.kids.game.render;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.fenravo.happy.chicken.peppa.kids.game.R;
import com.ui.lib.util.DensityHelper;

public final class ChickenSprite {
    public final int width;
    public final int height;
    public int posX;
    public int posY;
    public int hopOffsetX;
    public int hopOffsetY;
    public SoundPlayer soundPlayer;
    /**
     * Wall-clock ms reference; the mouth shows open from mouthOpenDelay to mouthOpenDelay +
     * mouthOpenDuration after it, which is 1000 to 1600 ms.
     */
    public long mouthOpenStartTime;
    /**
     * Wall-clock ms when the current hop began; the hop animates over the flapDuration ms after
     * it.
     */
    public long flapStartTime;
    public boolean mouthOpenSoundPlayed;
    /**
     * Largest wing travel in px, set to width / 14 in the constructor.
     */
    int bobAmplitude;

    Drawable bodyDrawable;
    Drawable mouthDrawable;
    Drawable mouthOpenDrawable;
    Drawable leftWingDrawable;
    Drawable rightWingDrawable;
    Drawable eyeDrawable;

    // offset of wings position for bobbing
    int leftWingOffset;
    int rightWingOffset;

    /**
     * Fractions of width (X) and height (Y) that offset each part's top-left from the body's
     * top-left; e.g. with a 300 px width the left wing is drawn 87 px right of the body.
     */
    final float leftWingRatioY = 0.78f;
    final float leftWingRatioX = 0.29f;
    final float rightWingRatioY = 0.74f;
    final float rightWingRatioX = 0.51f;
    final float mouthRatioX = 0.03f;
    final float mouthRatioY = 0.271f;
    final float eyeRatioX = 0.33f;
    final float eyeRatioY = 0.30f;

    /**
     * The mouth stays open 600 ms, starting 1000 ms after mouthOpenStartTime.
     */
    static long mouthOpenDuration = 600;
    static long mouthOpenDelay = 1000;
    /**
     * A hop lasts 1000 ms, which GameLoop splits into four 250 ms quarters.
     */
    static long flapDuration = 1000;

    public ChickenSprite(Context context, SoundPlayer soundPlayer) {
        this.soundPlayer = soundPlayer;

        // Every part bound below is derived from these two sizes, so all parts scale together.
        this.width = DensityHelper.dpToPx(120f);
        this.height = DensityHelper.dpToPx(110f);
        // init resources
        this.bodyDrawable = ContextCompat.getDrawable(context, R.drawable.main);
        this.mouthDrawable = ContextCompat.getDrawable(context, R.drawable.mouth);
        this.mouthOpenDrawable = ContextCompat.getDrawable(context, R.drawable.mouth_open);
        this.leftWingDrawable = ContextCompat.getDrawable(context, R.drawable.left);
        this.rightWingDrawable = ContextCompat.getDrawable(context, R.drawable.right);
        this.eyeDrawable = ContextCompat.getDrawable(context, R.drawable.eye);
        // set bounds for position and ratios
        this.bodyDrawable.setBounds(new Rect(0, 0, width, height));
        // wing is 1/4 of body width, ratios
        this.leftWingDrawable.setBounds(new Rect(0, 0, (int)(width * 1f / 4f), (int)(width * 1f / 4f)));
        this.rightWingDrawable.setBounds(new Rect(0, 0, (int)(width * 1f / 4f), (int)(width * 1f / 4f)));
        this.eyeDrawable.setBounds(new Rect(0, 0, (int)(width * 0.26f), (int)(width * 0.13f)));
        // mouth is 1/4
        this.mouthDrawable.setBounds(new Rect(0, 0, (int)(width * 1f / 4f), (int)(width * 1f / 4f)));
        this.mouthOpenDrawable.setBounds(new Rect(0, 0, (int)(width * 1f / 4f), (int)(width * 1f / 4f)));

        // bob amplitude is 1/14 of the width
        bobAmplitude = (int)(width * 1f / 14f);
        // Fixed starting position in raw pixels, not passed through dpToPx.
        posX = 300;
        posY = 600;
    }
}
