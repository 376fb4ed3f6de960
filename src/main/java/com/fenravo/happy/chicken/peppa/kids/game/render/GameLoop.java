/*
 * Runs the render thread: a loop that, about every 15 ms, updates the player chicken's and every
 * egg's animation state from wall-clock time and then draws one frame to the SurfaceHolder. Other
 * threads set the public chicken, counter, background and sound fields and add eggs. The eggs list
 * is locked with synchronized both while it is updated and while it is drawn, and the chicken
 * field is copied to a local before use. start launches the thread once; running must be true and
 * paused false for frames to update, and clearing loopRunning lets run return.
 */
package com.fenravo.happy.chicken.peppa.kids.game.render;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

public final class GameLoop implements Runnable {
    /**
     * Iterated under its own monitor in both run and drawFrame, so other threads that change it
     * need the same lock to avoid changing it mid-iteration.
     */
    public final List<FallingEgg> eggs;
    /**
     * loopRunning keeps the thread alive; running and paused only skip updating and drawing while
     * the loop keeps cycling.
     */
    public volatile boolean loopRunning;
    public volatile boolean paused;
    public volatile boolean running;

    public ChickenSprite chicken;
    public EggCounter eggCounter;
    public EggTimeCounter timeCounter;
    public BackgroundColor background;
    public SoundPlayer soundPlayer;

    private SurfaceHolder surfaceHolder;
    /**
     * Wall-clock ms when the last updated frame started. It is 0 before the first one and is not
     * set for skipped frames, so the first pass, and the first after a pause, does not sleep.
     */
    private long lastFrameTime;

    public GameLoop(SurfaceHolder surfaceHolder) {
        this.eggs = new ArrayList<FallingEgg>();
        this.surfaceHolder = surfaceHolder;
    }

    /**
     * Draws back to front: background, eggs, the player chicken, then the two counters, so later
     * items cover earlier ones. Each group is wrapped in save/restore so its translations do not
     * carry into the next.
     */
    private void drawFrame() {
        // lockCanvas can return null while the surface is not ready; the whole frame is then
        // skipped and nothing is posted.
        Canvas canvas = surfaceHolder.lockCanvas();

        if (canvas != null) {

            // draw main background
            if (this.background != null) {
                canvas.drawColor(background.color);
            }

            // draw eggs
            synchronized (this.eggs) {
                // Holding the lock here keeps run from removing eggs while this loop walks the
                // list.
                for (FallingEgg fallingEgg : eggs) {
                    canvas.save();
                    // Age picks the stage: before hatchTime (7600 ms) the egg is drawn rotated by
                    // tilt about its own center, whole before crackTime and cracked after it; from
                    // hatchTime on, the chick is drawn.
                    long age = (System.currentTimeMillis() - fallingEgg.startTime);
                    int offsetX = fallingEgg.positionX + fallingEgg.fallOffset;
                    int offsetY = fallingEgg.positionY;
                    // egg stages, whole or cracked
                    if (age < FallingEgg.hatchTime) {
                        canvas.translate(offsetX, offsetY);
                        // The pivot is the shell's center in the translated frame, e.g. (60, 80)
                        // for a 120 x 160 px shell.
                        canvas.rotate(fallingEgg.tilt, fallingEgg.eggDrawable.getBounds().width() / 2, fallingEgg.eggDrawable.getBounds().height() / 2);
                        if (age < FallingEgg.crackTime) {
                            fallingEgg.eggDrawable.draw(canvas);
                        } else {
                            fallingEgg.eggBrokeDrawable.draw(canvas);
                        }
                        canvas.translate(-offsetX, -offsetX);
                    } else { // egg broke, bouncing chick
                        // draw left wing
                        canvas.translate(offsetX + fallingEgg.width * fallingEgg.leftWingRatioX, offsetY + fallingEgg.height * fallingEgg.leftWingRatioY + fallingEgg.leftWingOffset);
                        // The chick is drawn as wings, mouth, body, then eyes, so the body is
                        // painted over the wings and mouth and the eyes on top; each translate is
                        // undone right after its draw.
                        fallingEgg.leftWingDrawable.draw(canvas);
                        canvas.translate(-(offsetX + fallingEgg.width * fallingEgg.leftWingRatioX), -(offsetY + fallingEgg.height * fallingEgg.leftWingRatioY + fallingEgg.leftWingOffset));
                        // draw right wing
                        canvas.translate(offsetX + fallingEgg.width * fallingEgg.rightWingRatioX, offsetY + fallingEgg.height * fallingEgg.rightWingRatioY + fallingEgg.rightWingOffset);
                        fallingEgg.rightWingDrawable.draw(canvas);
                        canvas.translate(-(offsetX + fallingEgg.width * fallingEgg.rightWingRatioX), -(offsetY + fallingEgg.height * fallingEgg.rightWingRatioY + fallingEgg.rightWingOffset));
                        // draw mouth, open or close according to timing
                        canvas.translate(offsetX + fallingEgg.width * fallingEgg.mouthRatioX, offsetY + fallingEgg.height * fallingEgg.mouthRatioY);
                        // Open only strictly between 7800 and 8400 ms of age.
                        if (age > FallingEgg.mouthOpenStart && age < FallingEgg.mouthOpenStart + FallingEgg.mouthOpenDuration) {
                            fallingEgg.mouthOpenDrawable.draw(canvas);
                        } else {
                            fallingEgg.mouthDrawable.draw(canvas);
                        }
                        canvas.translate(-(offsetX + fallingEgg.width * fallingEgg.mouthRatioX), -(offsetY + fallingEgg.height * fallingEgg.mouthRatioY));
                        // draw chicken body
                        canvas.translate(offsetX, offsetY);
                        fallingEgg.bodyDrawable.draw(canvas);
                        canvas.translate(-offsetX, -offsetY);
                        // draw eyes
                        canvas.translate(offsetX + fallingEgg.width * fallingEgg.eyeRatioX, offsetY + fallingEgg.height * fallingEgg.eyeRatioY);
                        fallingEgg.eyeDrawable.draw(canvas);
                        canvas.translate(-(offsetX + fallingEgg.width * fallingEgg.eyeRatioX), -(offsetY + fallingEgg.height * fallingEgg.eyeRatioY));
                    }
                    canvas.restore();
                }
            }

            // draw chicken sprite
            // The field is read once, so setting it to null on another thread can't break this
            // frame.
            ChickenSprite chick = chicken;
            if (chick != null) {
                canvas.save();
                // The hop offsets shift every part together, so a hop moves the whole sprite.
                int posX = chick.posX + chick.hopOffsetX;
                int posY = chick.posY + chick.hopOffsetY;
                // draw left wing
                canvas.translate(posX + chick.width * chick.leftWingRatioX, posY + chick.height * chick.leftWingRatioY + chick.leftWingOffset);
                chick.leftWingDrawable.draw(canvas);
                canvas.translate(-(posX + chick.width * chick.leftWingRatioX), -(posY + chick.height * chick.leftWingRatioY + chick.leftWingOffset));
                // draw right wing
                canvas.translate(posX + chick.width * chick.rightWingRatioX, posY + chick.height * chick.rightWingRatioY + chick.rightWingOffset);
                chick.rightWingDrawable.draw(canvas);
                canvas.translate(-(posX + chick.width * chick.rightWingRatioX), -(posY + chick.height * chick.rightWingRatioY + chick.rightWingOffset));
                // draw mouth
                canvas.translate(posX + chick.width * chick.mouthRatioX, posY + chick.height * chick.mouthRatioY);
                long mouthOpenAge = System.currentTimeMillis() - chick.mouthOpenStartTime;
                // The same window test as the sound check in run, so the open mouth and the lay
                // sound cover the same 1000 to 1600 ms after mouthOpenStartTime.
                if (mouthOpenAge > ChickenSprite.mouthOpenDelay && mouthOpenAge < ChickenSprite.mouthOpenDelay + ChickenSprite.mouthOpenDuration) {
                    chick.mouthOpenDrawable.draw(canvas);
                } else {
                    chick.mouthDrawable.draw(canvas);
                }
                canvas.translate(-(posX + chick.width * chick.mouthRatioX), -(posY + chick.height * chick.mouthRatioY));
                // draw chicken body
                canvas.translate(posX, posY);
                chick.bodyDrawable.draw(canvas);
                canvas.translate(-posX, -posY);
                // draw eyes
                canvas.translate(posX + chick.width * chick.eyeRatioX, posY + chick.height * chick.eyeRatioY);
                chick.eyeDrawable.draw(canvas);
                canvas.translate(-(posX + chick.width * chick.eyeRatioX), -(posY + chick.height * chick.eyeRatioY));
                canvas.restore();

            }
            // draw egg counter
            if (eggCounter != null) {
                EggCounter counter = eggCounter;
                canvas.save();
                canvas.translate(counter.textX, counter.textY);
                counter.eggDrawable.draw(canvas);
                // The position is relative to the translated canvas; e.g. with textX 48 and width
                // 96 px, x = 48 + 81 = 129, which lands 177 px from the left edge.
                canvas.drawText(String.valueOf(counter.count), counter.textX + (int)(counter.width * 0.85f), counter.textY + (int)(counter.height * 0.38), counter.paint);
                canvas.restore();
            }
            // draw egg time counter
            if (timeCounter != null) {
                EggTimeCounter counter = timeCounter;
                canvas.save();
                canvas.translate(counter.textX, counter.textY);
                counter.timerDrawable.draw(canvas);
                // y here is textY minus 1.4 icon heights; e.g. textY 216 and height 96 give 216 -
                // 134.4 = 81.6 inside the translation, about 298 px from the top.
                canvas.drawText(String.valueOf(counter.count), counter.textX + (int)(counter.width * 0.85f), counter.textY - counter.height * 1.4f, counter.paint);
                canvas.restore();
            }

            // Posting shows the frame and happens only for a canvas that lockCanvas returned.
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Clears paused on every call, but creates a thread only when loopRunning is false, so a
     * second call on a live loop only unpauses it.
     */
    public final void start() {
        this.paused = false;
        if (!this.loopRunning) {
            this.loopRunning = true;
            new Thread(this).start();
        }
    }

    /**
     * Each pass sleeps to fill out 15 ms since the last frame began, then skips the rest when not
     * running or paused. Otherwise it updates the chicken, then the eggs, then the time counter,
     * and draws. Updating and drawing share this thread, so drawFrame always sees the state just
     * computed.
     */
    @Override
    public final void run() {
        while (loopRunning) {
            // time since the last frame started, in ms
            long frameLength = System.currentTimeMillis() - lastFrameTime;
            // calculate the time the thread needs to sleep to keep the frame rate
            long sleepTime = 15 - frameLength;
            if (sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the sleep short; the loop ends only when loopRunning
                    // is false.
                    e.printStackTrace();
                }
            }
            if (!this.running || this.paused) {
                continue;
            }
            // mark the start of this frame
            lastFrameTime = System.currentTimeMillis();
            // update chicken class with wings position offset
            ChickenSprite chick = chicken;
            if (chick != null) {
                // The phase comes from wall-clock time, so the chicken and all eggs bob in step
                // over the same one-second cycle.
                long wingAge = System.currentTimeMillis() % 1000;
                // wings bob in opposite directions over a one-second cycle
                if (wingAge < 500) {
                    // The left wing rises from 0 to -bobAmplitude over the first half and back
                    // over the second, while the right one mirrors it so the two always sum to
                    // -bobAmplitude; e.g. with amplitude 20, wingAge 0 gives left 0 and right -20,
                    // and wingAge 250 gives -10 and -10.
                    chick.leftWingOffset = (int) -(wingAge * 1f / 500f * chick.bobAmplitude);
                    chick.rightWingOffset = -chick.bobAmplitude - chick.leftWingOffset;
                } else {
                    chick.leftWingOffset = (int) -((1000 - wingAge) * 1f / 500f * chick.bobAmplitude);
                    chick.rightWingOffset = -chick.bobAmplitude - chick.leftWingOffset;
                }
                // hop in quarters of the flap duration, the first quarter idle:
                // 1. chick.y goes up by 0.6 of the height
                // 2. chick.x goes forward by 0.7 of the width
                // 3. chick.y comes back down
                long flapAge = System.currentTimeMillis() - chick.flapStartTime;
                long flapSegment = ChickenSprite.flapDuration / 4;
                // The quarter index of flapAge picks the phase. Before 250 ms or after 1000 ms
                // nothing is written, so the offsets keep their last values. E.g. at 600 ms the
                // index is 2, and hopOffsetX = (600 - 500) / 250 * 0.7 * width = 0.28 * width.
                if (flapAge >= flapSegment && flapAge <= ChickenSprite.flapDuration) {
                    switch ((int)(flapAge / flapSegment)) {
                        case 1:
                            chick.hopOffsetY = -(int)((flapAge - flapSegment) * 1f / flapSegment * chick.height * 0.6f);
                            break;
                        case 2:
                            chick.hopOffsetX = (int)((flapAge - flapSegment * 2) * 1f / flapSegment * chick.width * 0.7f);
                            break;
                        case 3:
                            chick.hopOffsetY = -(int)((ChickenSprite.flapDuration - flapAge) * 1f / flapSegment * chick.height * 0.6f);
                            break;
                    }

                }
                // play the sound once when the mouth opens
                long mouthOpenAge = System.currentTimeMillis() - chick.mouthOpenStartTime;
                // The flag makes the lay sound play once per opening, and the window check means
                // it plays only if a frame updates within those 600 ms.
                if (!chick.mouthOpenSoundPlayed && mouthOpenAge > ChickenSprite.mouthOpenDelay && mouthOpenAge < ChickenSprite.mouthOpenDelay + ChickenSprite.mouthOpenDuration) {
                    chick.mouthOpenSoundPlayed = true;
                    chick.soundPlayer.playSound(SoundPlayer.SOUND_LAY);
                }
            }

            // update each egg according to age
            synchronized (this.eggs) {
                // remove eggs that left the screen
                List<FallingEgg> eggsToRemove = new ArrayList<FallingEgg>();
                // Eggs are collected first and removed after the loop, because removing inside a
                // for-each over the same list throws ConcurrentModificationException.
                for (FallingEgg fallingEgg : eggs) {
                    // An egg counts as off screen once its drawn X passes the right edge or falls
                    // below minus one chick width; e.g. with a 200 px width it is dropped once X <
                    // -200.
                    boolean offscreen = fallingEgg.positionX + fallingEgg.fallOffset > fallingEgg.screenWidth || fallingEgg.positionX + fallingEgg.fallOffset < -fallingEgg.width;
                    if (offscreen) { // check boundaries of egg
                        eggsToRemove.add(fallingEgg);
                    }
                }
                if (eggsToRemove.size() > 0) {
                    eggs.removeAll(eggsToRemove);
                }
                // update each egg's physics
                for (FallingEgg fallingEgg : eggs) {
                    // wing bobbing over a one-second cycle
                    long wingAge = System.currentTimeMillis() % 1000;
                    // wings bob in opposite directions
                    if (wingAge < 500) {
                        fallingEgg.leftWingOffset = (int) -(wingAge * 1f / 500f * fallingEgg.bobAmplitude);
                        fallingEgg.rightWingOffset = -fallingEgg.bobAmplitude - fallingEgg.leftWingOffset;
                    } else {
                        fallingEgg.leftWingOffset = (int) -((1000 - wingAge) * 1f / 500f * fallingEgg.bobAmplitude);
                        fallingEgg.rightWingOffset = -fallingEgg.bobAmplitude - fallingEgg.leftWingOffset;
                    }
                    // tilt the egg while it wobbles, later slide the hatched chick to the left
                    long age = System.currentTimeMillis() - fallingEgg.startTime;
                    if (age > FallingEgg.wobbleStart && age < FallingEgg.wobbleStart + FallingEgg.wobbleDuration) {
                        // Three full sine cycles in 800 ms, swinging up to 30 degrees each way;
                        // e.g. at age 6200 ms the phase is 0.25 * 6π = 1.5π, sin is -1, and tilt
                        // is -30.
                        fallingEgg.tilt = (int) (Math.sin((age - FallingEgg.wobbleStart) * 1f / FallingEgg.wobbleDuration * 6f * Math.PI) * 30);
                    } else {
                        fallingEgg.tilt = 0;
                    }
                    if (age > FallingEgg.fallStartTime) {
                        // The chick crosses one screen width every 6000 ms, moving left; e.g. 3000
                        // ms after fallStartTime it is half a screen width left of positionX, and
                        // once it passes -width the check above removes it.
                        fallingEgg.fallOffset = -(int)((age - FallingEgg.fallStartTime) * 1f / 6000f * fallingEgg.screenWidth);
                    }
                    // check for cracking keyframe
                    if (!fallingEgg.crackSoundPlayed && age > FallingEgg.crackTime) {
                        // Each key-frame sound fires on the first updated frame past its time, and
                        // its flag is set first so that later frames skip it.
                        fallingEgg.crackSoundPlayed = true;
                        fallingEgg.soundPlayer.playSound(SoundPlayer.SOUND_CRACK);
                    }
                    if (!fallingEgg.fallSoundPlayed && age > FallingEgg.fallStartTime) {
                        fallingEgg.fallSoundPlayed = true;
                        fallingEgg.soundPlayer.playSound(SoundPlayer.SOUND_FALL);
                    }
                }
            }
            if (this.timeCounter != null) {
                // Refreshed right before drawing, so the shown count uses this frame's time.
                this.timeCounter.countRecent();
            }
            // render frame
            drawFrame();
        }
    }
}
