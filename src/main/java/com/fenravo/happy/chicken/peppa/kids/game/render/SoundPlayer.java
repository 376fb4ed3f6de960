/*
 * Wraps a SoundPool of up to 10 streams on the music stream and plays loaded sounds at the
 * device's current music volume. The SOUND_ fields are static and start at 0, and playSound
 * ignores IDs of 0 or below, so a sound plays only once its field holds an ID above zero.
 */
package com.fenravo.happy.chicken.peppa.kids.game.render;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.fenravo.happy.chicken.peppa.kids.game.LocalApplication;

public final class SoundPlayer {
    public SoundPool soundPool;
    public static int SOUND_LAY;
    public static int SOUND_CHICKEN;
    public static int SOUND_CRACK;
    public static int SOUND_FALL;

    public SoundPlayer() {
        this.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Fetches the audio service from LocalApplication.instance on every call, so that instance has
     * to be set before any sound plays.
     */
    public final void playSound(int soundId) {
        if (soundPool != null && soundId > 0) {
            // get the current volume of media player
            AudioManager am = (AudioManager)LocalApplication.instance.getSystemService(Context.AUDIO_SERVICE);
            float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float streamVolumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Current over maximum music volume, used for both channels; e.g. 6 of 15 gives 0.4.
            float volumeRatio = streamVolumeCurrent / maxVolume;
            try {
                // play back with current volume, priority 1, no loop, rate 1.0
                soundPool.play(soundId, volumeRatio, volumeRatio, 1, 0, 1.0f);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
