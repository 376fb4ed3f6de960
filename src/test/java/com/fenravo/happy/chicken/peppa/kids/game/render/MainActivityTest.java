/*
 * Checks MainActivity's lifecycle wiring against the real loop thread. The checks cover the sounds
 * loading, the loop moving the chicken, pause and surface loss halting updates, resume and a new
 * surface restarting them with one thread, and destroy ending it. The loop is watched from
 * outside: a changing leftWingOffset shows that updates run, and thread stack traces show whether
 * GameLoop.run is alive. startGame, surface and surfaceCallbacks are also used by GameLoopTest.
 */
package com.fenravo.happy.chicken.peppa.kids.game.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.fenravo.happy.chicken.peppa.kids.game.LocalApplication;
import com.fenravo.happy.chicken.peppa.kids.game.MainActivity;
import com.fenravo.happy.chicken.peppa.kids.game.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    /** Starts the Activity as Android does, then creates its surface, which Robolectric never does. */
    static ActivityController<MainActivity> startGame() {
        // setup runs create, start and resume, so onResume has already started the loop.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Raising surfaceCreated sets loop.running, which the loop needs before it moves the
        // chicken.
        surfaceCallbacks(controller.get(), true);
        return controller;
    }

    static SurfaceView surface(MainActivity activity) {
        // setContentView made the SurfaceView the only child of the content frame.
        return (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static void surfaceCallbacks(MainActivity activity, boolean created) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface(activity)).getFakeSurfaceHolder();
        // The activity is among these callbacks because onCreate added it to this holder.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    /** Whether the loop moves the chicken's left wing within ms. */
    static boolean wingsMove(ChickenSprite chicken, long ms) throws InterruptedException {
        int start = chicken.leftWingOffset;
        // Polls every 5 ms until ms have passed, returning at the first change; 1000 ms gives
        // about 200 checks.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(5)) {
            if (chicken.leftWingOffset != start) {
                return true;
            }
        }
        return false;
    }

    static int loopThreads() {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(GameLoop.class.getName()) && frame.getMethodName().equals("run")) {
                    count++;
                    // break counts each thread once, even if run appears in more than one of its
                    // frames.
                    break;
                }
            }
        }
        return count;
    }

    @After
    public void endLoop() {
        controller.get().loop.loopRunning = false;
    }

    @Test
    public void startRunsTheLoopWithSoundsLoaded() throws Exception {
        controller = startGame();
        // Robolectric creates the Application before the Activity, so its onCreate has already set
        // instance.
        assertSame(RuntimeEnvironment.getApplication(), LocalApplication.instance);
        assertTrue(SoundPlayer.SOUND_LAY > 0 && SoundPlayer.SOUND_CHICKEN > 0
                && SoundPlayer.SOUND_CRACK > 0 && SoundPlayer.SOUND_FALL > 0);
        assertTrue(wingsMove(controller.get().loop.chicken, 1000));
    }

    @Test
    public void pauseAndSurfaceLossStopUpdatesAndLeavingEndsTheThread() throws Exception {
        controller = startGame();
        MainActivity activity = controller.get();
        ChickenSprite chicken = activity.loop.chicken;
        controller.pause();
        // The 50 ms let the loop finish its current frame before movement is watched.
        Thread.sleep(50);
        assertFalse(wingsMove(chicken, 300));
        controller.resume();
        assertTrue(wingsMove(chicken, 1000));
        controller.pause().resume();
        // A second pause and resume must not leave two threads inside GameLoop.run.
        assertEquals(1, loopThreads());

        // Raising surfaceDestroyed clears loop.running without pausing.
        surfaceCallbacks(activity, false);
        Thread.sleep(50);
        assertFalse(wingsMove(chicken, 300));
        surfaceCallbacks(activity, true);
        assertTrue(wingsMove(chicken, 1000));

        controller.pause().stop().destroy();
        // The loop thread ends on its own after loopRunning is cleared, so this waits up to a
        // second for it.
        for (long end = System.currentTimeMillis() + 1000; loopThreads() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(0, loopThreads());
    }

    @Test
    public void soundsPlayAtTheMediaVolume() {
        controller = startGame();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Music volume 7 is expected to reach the SoundPool as 7/15 on both channels.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        SoundPlayer soundPlayer = controller.get().loop.soundPlayer;
        soundPlayer.playSound(SoundPlayer.SOUND_FALL);
        List<ShadowSoundPool.Playback> playbacks = shadowOf(soundPlayer.soundPool).getResourcePlaybacks(R.raw.fall);
        assertEquals(1, playbacks.size());
        assertEquals(7f / 15f, playbacks.get(0).leftVolume, 1e-6f);
        assertEquals(7f / 15f, playbacks.get(0).rightVolume, 1e-6f);
    }
}
