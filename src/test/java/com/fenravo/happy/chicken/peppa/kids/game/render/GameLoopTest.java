/*
 * Drives the real loop thread of a started MainActivity under Robolectric, tapping through
 * dispatched touch events. Instead of waiting seconds, the tests move time by backdating start
 * times on eggs and on the chicken. runFor lets the loop run and then pauses it, so the sound
 * playbacks read from ShadowSoundPool no longer change while the test reads them. The drawing test
 * runs a second GameLoop over a holder whose canvas paints into a bitmap, shares the activity's
 * sprites with it, and reads pixels back.
 */
package com.fenravo.happy.chicken.peppa.kids.game.render;

import static com.fenravo.happy.chicken.peppa.kids.game.render.MainActivityTest.startGame;
import static com.fenravo.happy.chicken.peppa.kids.game.render.MainActivityTest.surface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fenravo.happy.chicken.peppa.kids.game.MainActivity;
import com.fenravo.happy.chicken.peppa.kids.game.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;

/** On a 1233 x 2673 px display at density 3, where the chicken at (300, 600) px is on the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class GameLoopTest {
    private GameLoop loop;

    @After
    public void endLoop() {
        // Stops the loop thread that the test started so it does not keep running into the next
        // test.
        loop.loopRunning = false;
    }

    private static void tap(MainActivity activity) {
        long now = SystemClock.uptimeMillis();
        // The touch position is irrelevant, because onTouch only reads the action.
        surface(activity).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    private void age(FallingEgg egg, long ms) {
        // Locked because the loop thread reads eggs; backdating startTime by ms makes the egg that
        // old at once.
        synchronized (loop.eggs) {
            egg.startTime = System.currentTimeMillis() - ms;
        }
    }

    /** Runs the loop for ms, then pauses it so that the sounds it played can be read. */
    private void runFor(long ms) throws InterruptedException {
        loop.paused = false;
        Thread.sleep(ms);
        loop.paused = true;
        // The extra 50 ms lets the loop finish any frame it was in when paused was set.
        Thread.sleep(50);
    }

    @Test
    public void tapsHopLayAndCountEggsOfTheLastMinute() throws Exception {
        MainActivity activity = startGame().get();
        loop = activity.loop;
        ShadowSoundPool sounds = shadowOf(loop.soundPlayer.soundPool);
        // This timestamp is 61 s old, outside the last minute, so after the loop runs the count is
        // 2 and not 3.
        loop.timeCounter.timestamps.add(System.currentTimeMillis() - 61_000);
        tap(activity);
        tap(activity);
        // onTouch runs on the test thread, so the eggs, counts and chicken sounds are already
        // there with no loop run.
        assertEquals(2, loop.eggs.size());
        assertEquals(2, loop.eggCounter.count);
        assertEquals(3, loop.timeCounter.timestamps.size());
        assertEquals(2, sounds.getResourcePlaybacks(R.raw.chicken).size());

        // 1900 ms is past the mouth opening a second after a tap; the two quick taps share one
        // opening, so lay plays once.
        runFor(1900);
        assertEquals(2, loop.timeCounter.count);
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.lay).size());
        assertTrue(loop.chicken.hopOffsetX > 0);

        tap(activity);
        // Moving the mouth start back 1000 ms opens the mouth at once, so 300 ms of running is
        // enough for the second lay sound.
        loop.chicken.mouthOpenStartTime -= 1000;
        runFor(300);
        assertEquals(2, sounds.getResourcePlaybacks(R.raw.lay).size());
    }

    @Test
    public void eggCracksHatchesSlidesOffAndIsRemoved() throws Exception {
        MainActivity activity = startGame().get();
        loop = activity.loop;
        ShadowSoundPool sounds = shadowOf(loop.soundPlayer.soundPool);
        tap(activity);
        tap(activity);
        FallingEgg hatching = loop.eggs.get(0);
        FallingEgg staying = loop.eggs.get(1);

        // At an age of 7100 ms the egg has cracked but not yet fallen: one crack sound and no fall
        // sound.
        age(hatching, 7100);
        runFor(300);
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.crack).size());
        assertEquals(0, sounds.getResourcePlaybacks(R.raw.fall).size());

        // At 7800 ms the fall sound plays, the crack is not replayed, and fallOffset has gone
        // negative.
        age(hatching, 7800);
        runFor(300);
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.crack).size());
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.fall).size());
        assertTrue(hatching.fallOffset < 0);

        // At 20 s the hatched egg is removed, and only the younger egg from the second tap stays.
        age(hatching, 20_000);
        runFor(100);
        assertEquals(Arrays.asList(staying), loop.eggs);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawsBackgroundEggsChickenAndCounters() throws Exception {
        MainActivity activity = startGame().get();
        // Stops the activity's own loop so that only the new loop draws.
        activity.loop.loopRunning = false;
        final Bitmap bitmap = Bitmap.createBitmap(1233, 2673, Bitmap.Config.ARGB_8888);
        // Each lockCanvas gives a canvas over the same bitmap, so every frame paints into it.
        loop = new GameLoop(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(bitmap);
            }
        });
        loop.chicken = activity.loop.chicken;
        loop.eggCounter = activity.loop.eggCounter;
        loop.timeCounter = activity.loop.timeCounter;
        loop.background = activity.loop.background;
        loop.eggs.add(new FallingEgg(activity, activity.loop.soundPlayer, 600, 1500));
        // No surface callbacks reach this holder, so running has to be set by hand.
        loop.running = true;
        loop.start();
        Thread.sleep(200);
        loop.loopRunning = false;
        // The 50 ms lets the last frame finish before the pixels are read.
        Thread.sleep(50);

        assertEquals(0xFF2E7D32, bitmap.getPixel(600, 2500)); // background
        assertEquals(0xFFFFF8E1, bitmap.getPixel(664, 1596)); // egg
        assertEquals(0xFFFFD54F, bitmap.getPixel(516, 760)); // chicken body
        assertEquals(0xFFFF9800, bitmap.getPixel(356, 734)); // closed mouth beside it
        assertEquals(0xFFFFF8E1, bitmap.getPixel(96, 108)); // egg counter icon
        assertEquals(0xFF42A5F5, bitmap.getPixel(96, 264)); // time counter icon
    }
}
