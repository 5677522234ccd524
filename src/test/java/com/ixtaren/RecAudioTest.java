/*
 * Robolectric tests of RecAudio: recording into the audio folder and its effect on background
 * music, stopping a recorder whose stop fails, playback and deletion, and the microphone level
 * meter. Private statics are read and replaced through reflection. After each test, recording is
 * stopped and the fake audio source is cleared so neither reaches the next test.
 */
package com.ixtaren;

import static mobi.alsanex.mong.mgh.kiemhiep.mkh.EngineLines.all;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.lang.reflect.Field;

import mobi.alsanex.mong.mgh.kiemhiep.mkh.StartGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecAudioTest {
    @Before
    public void start() {
        StartGame.start();
        // Every media source is reported as 1000 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stop() {
        RecAudio.StopRecordAudio();
        ShadowAudioRecord.clearSource();
    }

    static Object field(String name) throws Exception {
        // Reads a private static of RecAudio by name, so field takes null as the instance.
        Field field = RecAudio.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void recordingPausesTheMusicAndStopResumesIt() throws Exception {
        SoundManager.PlayBackgroundMusic(SoundManagerTest.file("one.mp3"), true);
        all();
        // Starting a recording pauses the music and writes to the audio path plus the given name.
        // A second start while recording keeps the same recorder.
        RecAudio.StartRecordAudio("first.amr");
        MediaRecorder recorder = (MediaRecorder) field("mMediaRecorder");
        assertEquals(GameActivity.getAudioPath() + "/first.amr", shadowOf(recorder).getOutputPath());
        assertEquals(0, SoundManager.IsPlayingBackgroundMusic());
        RecAudio.StartRecordAudio("second.amr");
        assertEquals(recorder, field("mMediaRecorder"));

        // The first stop answers 1 and resumes the music; a second stop, with nothing recording,
        // answers 0.
        assertEquals(1, RecAudio.StopRecordAudio());
        assertEquals(1, SoundManager.IsPlayingBackgroundMusic());
        assertEquals(0, RecAudio.StopRecordAudio());
        SoundManager.StopBackgroundMusic();
    }

    @Test
    public void stopRightAfterStartReleasesTheRecorderAndReportsNoRecording() throws Exception {
        RecAudio.StartRecordAudio("short.amr");
        // A recorder whose stop throws, as when it is stopped before any audio has been recorded.
        // StopRecordAudio must still release it, clear the field and answer 0.
        MediaRecorder recorder = new MediaRecorder() {
            @Override
            public void stop() {
                throw new RuntimeException("stop failed: no audio yet");
            }
        };
        Field field = RecAudio.class.getDeclaredField("mMediaRecorder");
        field.setAccessible(true);
        field.set(null, recorder);
        assertEquals(0, RecAudio.StopRecordAudio());
        assertEquals(null, field("mMediaRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void playBackPlaysTheRecordingAndDeleteRemovesIt() throws Exception {
        // The file must exist under the audio path, since PlayBackAudio takes only its name and
        // plays that path.
        File audio = new File(GameActivity.getAudioPath(), "message.amr");
        audio.getParentFile().mkdirs();
        audio.createNewFile();
        RecAudio.PlayBackAudio("message.amr");
        MediaPlayer player = (MediaPlayer) field("mPlayer");
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(audio.getPath()), shadowOf(player).getDataSource());

        // DeleteAudio takes the same bare name and removes the file.
        RecAudio.DeleteAudio("message.amr");
        assertFalse(audio.exists());
    }

    private static void microphone(short level) {
        // Every read is filled with samples alternating between +level and -level, a square wave
        // of that amplitude.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = (short) (i % 2 == 0 ? level : -level);
                }
                return sizeInShorts;
            }
        });
    }

    @Test
    public void levelMeterMeasuresTheMicrophoneOnlyWhileRecording() throws Exception {
        // When not recording, the meter answers 1000. While recording, silence gives 0 and an
        // amplitude of 30000 gives 45.
        assertEquals(1000, RecAudio.GetRecordingLevelMeter());
        RecAudio.StartRecordAudio("level.amr");
        microphone((short) 0);
        assertEquals(0, RecAudio.GetRecordingLevelMeter());
        microphone((short) 30000);
        assertEquals(45, RecAudio.GetRecordingLevelMeter());
        // The meter's AudioRecord is expected to be uninitialized after it has measured.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, ((AudioRecord) field("audioRecord")).getState());
    }
}
