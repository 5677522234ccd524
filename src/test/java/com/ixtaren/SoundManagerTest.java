/*
 * Robolectric tests of SoundManager's three kinds of sound: MediaPlayer effects kept in soundData,
 * SoundPool effects kept in loadTable, and a single background music player. These are statics
 * shared across tests, so unload clears the effects, resets both volumes to 1 and stops the music
 * after each test.
 */
package com.ixtaren;

import static mobi.alsanex.mong.mgh.kiemhiep.mkh.EngineLines.all;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alsanex.mong.mgh.kiemhiep.mkh.StartGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/** hit.ogg is a test asset; a sound named in getFile is a file under GameActivity.getPath(). */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
    @Before
    public void start() {
        StartGame.start();
        // Every media source is reported as 1000 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void unload() {
        SoundManager.UnloadAllMediaSoundEffect();
        SoundManager.SetEffectVolume(1);
        SoundManager.SetBackgoundMusicVolume(1);
        SoundManager.StopBackgroundMusic();
    }

    public static String file(String name) throws Exception {
        // Creates an empty file under getPath and answers only its name, the form the load and
        // play calls take.
        File file = new File(GameActivity.getPath(), name);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        return name;
    }

    static MediaPlayer player(SoundData data) throws Exception {
        // Reads the private MediaPlayer of one SoundData.
        Field player = SoundData.class.getDeclaredField("player");
        player.setAccessible(true);
        return (MediaPlayer) player.get(data);
    }

    @Test
    public void mediaEffectsLoadOncePlayFromAssetOrFileAndStop() throws Exception {
        // A media effect's id is the hash of its name, and loading the same name again answers
        // that id without adding an entry.
        int hit = SoundManager.LoadMediaSoundEffect("hit.ogg");
        assertEquals(hit, SoundManager.LoadMediaSoundEffect("hit.ogg"));
        assertEquals("hit.ogg".hashCode(), hit);
        int voice = SoundManager.LoadMediaSoundEffect(file("voice.mp3"));
        // A name that is neither an asset nor a file still gets an entry, which is not valid.
        // soundData keeps the entries in load order.
        int missing = SoundManager.LoadMediaSoundEffect("missing.mp3");
        assertEquals(3, SoundManager.soundData.size());
        SoundData hitData = SoundManager.soundData.get(0);
        SoundData voiceData = SoundManager.soundData.get(1);

        // The effect volume of 0.5 becomes the player's left volume, and a looping play sets the
        // player to loop; playing the invalid entry starts nothing.
        SoundManager.SetEffectVolume(0.5f);
        SoundManager.PlayMediaEffect(hit, true);
        SoundManager.PlayMediaEffect(voice, false);
        SoundManager.PlayMediaEffect(missing, false);
        all();
        assertTrue(hitData.isPlaying() && voiceData.isPlaying());
        assertFalse(SoundManager.soundData.get(2).IsValid());
        assertEquals(0.5f, shadowOf(player(hitData)).getLeftVolume(), 0);
        assertTrue(player(hitData).isLooping());

        // StopMediaEffect stops only that id, while StopAllMediaEffect stops every media effect.
        SoundManager.StopMediaEffect(hit);
        assertFalse(hitData.isPlaying());
        assertTrue(voiceData.isPlaying());
        SoundManager.StopAllMediaEffect();
        assertFalse(voiceData.isPlaying());

        // At an effect volume of 0, a play is skipped.
        SoundManager.SetEffectVolume(0);
        SoundManager.PlayMediaEffect(hit, false);
        all();
        assertFalse(hitData.isPlaying());

        // Unloading one id drops just its entry; unloading all of them empties soundData.
        SoundManager.UnloadMediaSoundEffect(hit);
        assertEquals(2, SoundManager.soundData.size());
        assertFalse(SoundManager.soundData.contains(hitData));
        SoundManager.UnloadAllMediaSoundEffect();
        assertTrue(SoundManager.soundData.isEmpty());
    }

    /** Robolectric's SoundPool answers 0 to an asset's load: this one loads it as a named path. */
    static class Pool extends SoundPool {
        Pool() {
            super(10, AudioManager.STREAM_MUSIC, 0);
        }

        @Override
        public int load(AssetFileDescriptor afd, int priority) {
            // Reloads the asset as a path named after its length. LoadSoundEffect("hit.mp3") is
            // expected to open the 63-byte hit.ogg asset, so the playbacks appear under "asset of
            // 63 bytes".
            return load("asset of " + afd.getLength() + " bytes", priority);
        }
    }

    /** Robolectric's SoundPool answers stream 1 to each play and keeps no stop: this one numbers streams from 101 and keeps stops. */
    @Implements(SoundPool.class)
    public static class Streams extends ShadowSoundPool {
        /**
         * Static because Robolectric creates the shadow instances itself and the test reads the
         * stops through the class.
         */
        static final List<Integer> stopped = new ArrayList<>();
        /**
         * Starts at 100, so the first play answers stream 101 and the second answers 102.
         */
        private int streams = 100;

        @Implementation
        protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
            // Records the playback as the base shadow does before numbering the stream.
            super._play(soundID, leftVolume, rightVolume, priority, loop, rate);
            return ++streams;
        }

        @Implementation
        protected void stop(int streamID) {
            stopped.add(streamID);
        }
    }

    @Test
    @Config(shadows = Streams.class)
    public void poolEffectsLoadTheOggAssetPlayAtTheEffectVolumeStopTheirStreamAndUnload() {
        Pool pool = new Pool();
        SoundManager.effectPool = pool;
        // The same name answers the same id, and a name without an asset answers 0 each time. The
        // table then holds 3 entries.
        int hit = SoundManager.LoadSoundEffect("hit.mp3");
        assertTrue(hit != 0);
        assertEquals(hit, SoundManager.LoadSoundEffect("hit.mp3"));
        assertEquals(0, SoundManager.LoadSoundEffect("none.mp3"));
        assertEquals(0, SoundManager.LoadSoundEffect("none.mp3"));
        assertEquals(3, SoundManager.loadTable.size());

        // The effect volume is clamped to the range 0 to 1: 1.5 reads back as 1 and -0.2 as 0.
        SoundManager.SetEffectVolume(1.5f);
        assertEquals(1f, SoundManager.GetEffectVolume(), 0);
        // Of the three plays, the one at volume 1 loops (loop -1) and takes stream 101, the one at
        // 0 is skipped, and the one at 0.25 plays once (loop 0) and takes stream 102.
        SoundManager.PlayEffect(hit, true);
        SoundManager.SetEffectVolume(-0.2f);
        assertEquals(0f, SoundManager.GetEffectVolume(), 0);
        SoundManager.PlayEffect(hit, false);
        SoundManager.SetEffectVolume(0.25f);
        SoundManager.PlayEffect(hit, false);
        // Each Playback lists the sound id, left and right volume, priority, loop and rate.
        assertEquals(Arrays.asList(new ShadowSoundPool.Playback(hit, 1, 1, 0, -1, 1), new ShadowSoundPool.Playback(hit, 0.25f, 0.25f, 0, 0, 1)),
                shadowOf(pool).getPathPlaybacks("asset of 63 bytes"));
        // StopEffects stops only the latest stream played for the id, 102.
        SoundManager.StopEffects(new int[] {hit});
        assertEquals(Arrays.asList(102), Streams.stopped);

        SoundManager.UnloadSoundEffect(hit);
        assertEquals(2, SoundManager.loadTable.size());
        // UnloadAllSoundEffect empties the table and replaces the pool with a new one.
        SoundManager.UnloadAllSoundEffect();
        assertTrue(SoundManager.loadTable.isEmpty());
        assertNotSame(pool, SoundManager.effectPool);
    }

    @Test
    public void backgroundMusicFollowsPlayPauseResumeStopAndVolume() throws Exception {
        SoundManager.SetBackgoundMusicVolume(0.5f);
        // The second track ends the first player, which is released, and only the new player
        // remains.
        SoundManager.PlayBackgroundMusic(file("one.mp3"), true);
        all();
        MediaPlayer first = player(SoundManager.background);
        assertEquals(1, SoundManager.IsPlayingBackgroundMusic());
        assertEquals(0.5f, shadowOf(first).getLeftVolume(), 0);

        SoundManager.PlayBackgroundMusic(file("two.mp3"), false);
        all();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // The music volume is clamped to 1 and applied at once to the current player.
        SoundManager.SetBackgoundMusicVolume(3);
        assertEquals(1f, SoundManager.GetBackgoundMusicVolume(), 0);
        assertEquals(1f, shadowOf(player(SoundManager.background)).getLeftVolume(), 0);

        SoundManager.PauseBackgroundMusic();
        assertEquals(0, SoundManager.IsPlayingBackgroundMusic());
        SoundManager.ResumeBackgroundMusic();
        assertEquals(1, SoundManager.IsPlayingBackgroundMusic());
        // ASSERT makes any call in an invalid player state fail the test. So stop, and the resume
        // after it, must not misuse the stopped player, and that resume must not restart the
        // music.
        shadowOf(player(SoundManager.background)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        SoundManager.StopBackgroundMusic();
        assertEquals(0, SoundManager.IsPlayingBackgroundMusic());
        SoundManager.ResumeBackgroundMusic();
        assertEquals(0, SoundManager.IsPlayingBackgroundMusic());
    }

    @Test
    public void onPauseMarksOnlyWhatPlaysAndOnResumeResumesThose() throws Exception {
        SoundManager.LoadMediaSoundEffect("hit.ogg");
        SoundManager.LoadMediaSoundEffect(file("voice.mp3"));
        SoundManager.PlayMediaEffect("hit.ogg".hashCode(), false);
        SoundManager.PlayMediaEffect("voice.mp3".hashCode(), false);
        SoundManager.PlayBackgroundMusic(file("one.mp3"), true);
        all();
        SoundData hit = SoundManager.soundData.get(0);
        SoundData voice = SoundManager.soundData.get(1);
        // voice is stopped before OnPause, so only hit and the music are marked paused, and only
        // they are resumed.
        SoundManager.StopMediaEffect("voice.mp3".hashCode());

        SoundManager.OnPause();
        assertTrue(hit.isPause() && !hit.isPlaying() && SoundManager.background.isPause());
        assertFalse(voice.isPause());
        SoundManager.OnResume();
        assertTrue(hit.isPlaying() && !hit.isPause());
        assertEquals(1, SoundManager.IsPlayingBackgroundMusic());
        assertFalse(voice.isPlaying());
    }
}
