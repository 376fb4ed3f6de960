/*
 * Builds a full-screen SurfaceView, loads four sounds into one SoundPlayer and fills a GameLoop
 * with the sprites, counters and background before the loop starts. The lifecycle callbacks only
 * flip flags on that loop: onResume starts it, onPause sets paused, the surface callbacks set
 * running, and onDestroy clears loopRunning. A touch on the UI thread changes the chicken's timing
 * fields and adds an egg to the eggs list, which the loop thread also reads, so that list is
 * locked.
 */
package com.fenravo.happy.chicken.peppa.kids.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.fenravo.happy.chicken.peppa.kids.game.render.BackgroundColor;
import com.fenravo.happy.chicken.peppa.kids.game.render.ChickenSprite;
import com.fenravo.happy.chicken.peppa.kids.game.render.EggCounter;
import com.fenravo.happy.chicken.peppa.kids.game.render.EggTimeCounter;
import com.fenravo.happy.chicken.peppa.kids.game.render.FallingEgg;
import com.fenravo.happy.chicken.peppa.kids.game.render.GameLoop;
import com.fenravo.happy.chicken.peppa.kids.game.render.SoundPlayer;
import com.ui.lib.util.DensityHelper;

/**
 * Shows the game surface and runs one GameLoop on it. A tap makes the chicken hop and lay an egg.
 */
public final class MainActivity extends Activity implements SurfaceHolder.Callback, View.OnTouchListener {
    public GameLoop loop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        surfaceView.setOnTouchListener(this);
        setContentView(surfaceView);

        SoundPlayer soundPlayer = new SoundPlayer();
        // The ids from load go into static fields of SoundPlayer, which is where sprites read
        // them; each onCreate overwrites them with ids from its new pool.
        SoundPlayer.SOUND_LAY = soundPlayer.soundPool.load(this, R.raw.lay, 1);
        SoundPlayer.SOUND_CHICKEN = soundPlayer.soundPool.load(this, R.raw.chicken, 1);
        SoundPlayer.SOUND_CRACK = soundPlayer.soundPool.load(this, R.raw.crack, 1);
        SoundPlayer.SOUND_FALL = soundPlayer.soundPool.load(this, R.raw.fall, 1);

        // Every loop field is set here, in onCreate, so all of them are in place before onResume
        // calls start.
        loop = new GameLoop(surfaceView.getHolder());
        loop.soundPlayer = soundPlayer;
        loop.chicken = new ChickenSprite(this, soundPlayer);
        loop.eggCounter = new EggCounter(this);
        loop.timeCounter = new EggTimeCounter(this);
        // grass green, under the white counters
        loop.background = new BackgroundColor(0xFF2E7D32);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loop.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GameLoopTest and MainActivityTest show that the chicken stops updating while this is
        // set.
        loop.paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing loopRunning ends the loop thread; MainActivityTest waits for GameLoop.run to
        // leave every stack after destroy.
        loop.loopRunning = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // running follows the surface, set here and cleared when the surface is destroyed.
        loop.running = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        loop.running = false;
    }

    /**
     * Hops from the chicken's own place, opens its mouth a second later and lays an egg under its
     * body, on its ground line.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the finger going down counts, so holding or dragging a finger still lays one egg
        // per touch.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        long now = System.currentTimeMillis();
        ChickenSprite chicken = loop.chicken;
        loop.soundPlayer.playSound(SoundPlayer.SOUND_CHICKEN);
        chicken.flapStartTime = now;
        // Zero offsets make the hop start from posX and posY, and the fresh mouthOpenStartTime
        // with the cleared flag starts a new mouth opening for this tap.
        chicken.hopOffsetX = 0;
        chicken.hopOffsetY = 0;
        chicken.mouthOpenStartTime = now;
        chicken.mouthOpenSoundPlayed = false;
        // a FallingEgg is 70 dp high
        FallingEgg egg = new FallingEgg(this, loop.soundPlayer, chicken.posX + chicken.width / 4,
                chicken.posY + chicken.height - DensityHelper.dpToPx(70f));
        // The egg's top is 70 dp above the chicken's bottom edge, which is 210 px at density 3.
        // The list is locked because the loop thread walks it.
        synchronized (loop.eggs) {
            loop.eggs.add(egg);
        }
        // count grows once per tap, while timestamps keeps each tap time; timeCounter.count is
        // later set from the taps of the last minute.
        loop.eggCounter.count++;
        loop.timeCounter.timestamps.add(now);
        // Returning true takes the down event, so the rest of that gesture also comes to this
        // listener.
        return true;
    }
}
