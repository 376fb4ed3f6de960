/*
 * Holds one laid egg's drawables, timing and animation state; GameLoop's run updates its offsets,
 * tilt and sound flags each frame, and drawFrame draws it. The stage is chosen from the egg's age,
 * in ms since construction: a whole egg, a wobble, a cracked shell, then a hatched chick that
 * slides left and opens its mouth once. The same part ratios as the player chicken place the
 * chick's parts, but on an 80 x 70 dp body. GameLoop drops the egg from its list once it moves off
 * screen horizontally.
 */
package com.fenravo.happy.chicken.peppa.kids.game.render;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.fenravo.happy.chicken.peppa.kids.game.R;
import com.ui.lib.util.DensityHelper;

public final class FallingEgg {
    /**
     * Each flag is set the first time its sound plays, so the crack and fall sounds play once per
     * egg.
     */
    boolean crackSoundPlayed;
    boolean fallSoundPlayed;
    Drawable eggDrawable;
    Drawable eggBrokeDrawable;
    Drawable bodyDrawable;
    Drawable mouthDrawable;
    Drawable mouthOpenDrawable;
    Drawable leftWingDrawable;
    Drawable rightWingDrawable;
    Drawable eyeDrawable;

    /**
     * Horizontal shift in px added to positionX; it is 0 until fallStartTime, then grows negative
     * as the chick slides left.
     */
    int fallOffset;
    // tilt angle while the egg wobbles
    int tilt;
    // offset of wings position for bobbing
    int leftWingOffset;
    int rightWingOffset;
    int bobAmplitude;
    /**
     * Wall-clock ms at construction; every key frame is measured from it.
     */
    long startTime;
    SoundPlayer soundPlayer;

    final int width;
    final int height;
    /**
     * Full display width in px; it sets both the slide speed and the right-hand removal limit.
     */
    final int screenWidth;

    // key frames, in ms of egg age
    static long wobbleStart = 6000;
    /**
     * Each later key frame is built from the ones above it, giving a wobble from 6000 to 6800 ms,
     * a crack at 7000, a hatch at 7600, a slide from 7700 and an open mouth from 7800 to 8400.
     */
    static long wobbleDuration = 800;
    static long crackTime = wobbleStart + 1000;
    static long hatchTime = crackTime + 600;
    static long fallStartTime = hatchTime + 100;
    static long mouthOpenStart = fallStartTime + 100;
    static long mouthOpenDuration = 600;

    int positionX;
    int positionY;

    // ratio to egg size for each part's position
    final float leftWingRatioY = 0.78f;
    final float leftWingRatioX = 0.29f;
    final float rightWingRatioY = 0.74f;
    final float rightWingRatioX = 0.51f;
    final float mouthRatioX = 0.03f;
    final float mouthRatioY = 0.271f;
    final float eyeRatioX = 0.33f;
    final float eyeRatioY = 0.30f;

    private final int speedLimit = 60;

    public FallingEgg(Context context, SoundPlayer soundPlayer, int posX, int posY) {
        this.soundPlayer = soundPlayer;
        this.startTime = System.currentTimeMillis();
        this.width = DensityHelper.dpToPx(80f);
        this.height = DensityHelper.dpToPx(70f);
        this.screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // init resources
        this.eggDrawable = ContextCompat.getDrawable(context, R.drawable.egg);
        this.eggBrokeDrawable = ContextCompat.getDrawable(context, R.drawable.egg_broke);
        // egg shell is smaller in pixel size relative to chick's width
        this.eggDrawable.setBounds(new Rect(0, 0, (int)(width * 0.6f), (int)(width * 0.8f)));
        // Both shell images get the same 0.6 x 0.8 box, so the swap at crackTime keeps the shape
        // in place; e.g. a 200 px wide chick gets a 120 x 160 px shell.
        this.eggBrokeDrawable.setBounds(new Rect(0, 0, (int)(width * 0.6f), (int)(width * 0.8f)));
        //chicken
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
        // The eye is 0.2 x 0.1 of the width here, smaller than the 0.26 x 0.13 used on the player
        // chicken.
        this.eyeDrawable.setBounds(new Rect(0, 0, (int)(width * 0.2f), (int)(width * 0.1f)));
        // mouth is 1/4
        this.mouthDrawable.setBounds(new Rect(0, 0, (int)(width * 1f / 4f), (int)(width * 1f / 4f)));
        this.mouthOpenDrawable.setBounds(new Rect(0, 0, (int)(width * 1f / 4f), (int)(width * 1f / 4f)));

        // bob amplitude is 1/14 of the width
        bobAmplitude = (int)(width * 1f / 14f);

        // Where the egg appears, in px; the update step only ever shifts X, through fallOffset.
        positionX = posX;
        positionY = posY;
    }
}
