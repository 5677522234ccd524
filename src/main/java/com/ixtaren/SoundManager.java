/*
 * Static audio hub with three separate channels: MediaPlayer-backed effects held as SoundData in
 * soundData and keyed by the hash of their source name, short effects loaded into a SoundPool and
 * tracked in loadTable by sound ID, and one background track. Effect and background volumes are
 * clamped to 0..1 and kept separately, and an effect volume of 0 makes both effect play methods
 * return without playing. OnPause pauses whatever is playing and flags it, and OnResume resumes
 * only flagged entries, so the two work as a pair.
 */
package com.ixtaren;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Vector;

public class SoundManager
{
	/**
	 * One row of loadTable: the SoundPool sound ID, the requested name and the stream ID of its
	 * latest play.
	 */
	private static class EffectData {
		int effectID;
		String effectName;
		int streamID;
	};
	
	static SoundData background = null;
	static float backgroundVolume = 1.0f;
	/**
	 * At most 10 streams play at once; UnloadAllSoundEffect replaces this pool with a new one.
	 */
	static SoundPool effectPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	static Vector<EffectData> loadTable = new Vector<EffectData>(100);
	static float effectVolume = 1.0f;
	public static Vector<SoundData> soundData = new Vector<SoundData>(); // sounddata vector

	public static int LoadMediaSoundEffect(String mediaSource)
	{
		int hashCode = mediaSource.hashCode();
		// Lookup is by hashCode alone, so a repeated name returns its existing key without a
		// second SoundData; nothing is loaded until the first play.
		if (FindMediaSoundEffect(hashCode) != null)
		{
			return hashCode;
		}
		else
		{
			SoundData data = new SoundData(mediaSource);
			soundData.add(data);
		}
		return hashCode;
	}
	
	public static void UnloadMediaSoundEffect(int hashCode)
	{
		SoundData data = FindMediaSoundEffect(hashCode);
		if (data != null)
		{
			data.unload();
			soundData.remove(data);
		}
	}
	
	public static void UnloadAllMediaSoundEffect()
	{
		// Each entry's players are released before the list is emptied.
		for (int i = 0; i < soundData.size(); i++)
		{
			SoundData data = soundData.elementAt(i);
			data.unload();
		}
		soundData.clear();
	}

	private static SoundData FindMediaSoundEffect(int hashCode)
	{
		for (int i = 0; i < soundData.size(); i++)
		{
			SoundData data = soundData.elementAt(i);
			if (hashCode == data.getHashcode())
			{
				return data;
			}
		}
		return null;
	}
	
	public static void PlayMediaEffect(int hashCode, boolean loop)
	{
		if (effectVolume == 0)
			return;
		SoundData data = FindMediaSoundEffect(hashCode);
		if (data != null){
			// setVolume2 only stores the volume, which play's asynchronous preparation then
			// applies.
			data.setVolume2(effectVolume);
			data.play(loop);
		}
	}
		
	public static void StopMediaEffect(int hashCode)
	{
		SoundData data = FindMediaSoundEffect(hashCode);
		if (data != null)
			data.stop();
	}
	
	public static void StopMediaEffects(int[] hashCode)
	{
		for (int i = 0; i < hashCode.length; i++)
		{
			StopMediaEffect(hashCode[i]);
		}
	}
	
	public static void StopAllMediaEffect()
	{
		for (int i = 0; i < soundData.size(); i++)
		{
			SoundData data = soundData.elementAt(i);
			// Only entries reporting playing are stopped; unprepared ones already report not
			// playing.
			if (data.isPlaying())
			{
				data.stop();				
			}
		}
	}
	
	public static void SetEffectVolume(float volume)
	{
		// Example: 1.5 becomes 1 and -0.2 becomes 0.
		if (volume < 0)
			volume = 0;
		if (volume > 1)
			volume = 1;
		effectVolume = volume;
	}
	
	public static float GetEffectVolume()
	{
		return effectVolume;
	}
	
	private static int FindSoundEffect(String effectName)
	{
		for (int i = 0; i< loadTable.size(); i++)
		{
			EffectData data = loadTable.elementAt(i);

			// Matches by reference first, so a null name finds a null row, then by equals; 0 is
			// returned when no row matches, and LoadSoundEffect reads 0 as not loaded.
			if (effectName == data.effectName || (effectName != null && effectName.equals(data.effectName)))
			{
				return data.effectID;
			}
		}
		return 0;
	}
	
	/**
	 * Returns the row index, not the ID, or -1 when absent.
	 */
	private static int FindSoundEffect(int effectID)
	{		
		for (int i = 0; i < loadTable.size(); i++)
		{
			EffectData data = loadTable.elementAt(i);
			if (effectID == data.effectID)
			{			
				return i;
			}
		}
		return -1;
	}
	
	public static int LoadSoundEffect(String effectName)
	{
		int soundID = FindSoundEffect(effectName);
		if (soundID != 0)
			return soundID;
		
		// effects are shipped as .ogg assets in place of the requested .mp3
		try
		{
			// split takes a regular expression in which the dot matches any character; "hit.mp3"
			// yields "hit" and opens "hit.ogg", while "hit.wav" has no match and opens
			// "hit.wav.ogg".
			String fileName[] = effectName.split(".mp3");
			AssetFileDescriptor fd = GameActivity.app.getApplicationContext().
					getAssets().openFd(fileName[0]+".ogg");			
			soundID = effectPool.load(fd, 1);
			fd.close();
		}
		catch (Exception e)
		{
			
		}
		
		// A row is added even when loading failed with ID 0; lookups then report that name as not
		// loaded, so the next call tries again and appends another row.
		EffectData data = new EffectData();
		data.effectID = soundID;
		data.effectName = effectName;
		loadTable.add(data);		
		return soundID;
	}
	
	public static void UnloadSoundEffect(int effectID)
	{
		effectPool.unload(effectID);
		int index = FindSoundEffect(effectID);
		if (index >= 0)
		{
			loadTable.remove(index);			
		}
	}
	
	public static void UnloadAllSoundEffect()
	{
		// Releasing the pool invalidates every sound ID, so a fresh pool and an empty table
		// replace them.
		effectPool.release();		
		effectPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		loadTable.removeAllElements();
	}
	
	public static void PlayEffect(int effectID, boolean loop)
	{
		if (effectVolume == 0)
			return;
		// A loop count of -1 repeats until stopped and 0 plays once, at normal rate 1.0 and
		// priority 0.
		int streamID = effectPool.play(effectID, effectVolume, effectVolume, 
				0, loop ? -1 : 0, 1.0f);
		// The effect's latest stream is kept for StopEffect.
		int index = FindSoundEffect(effectID);
		if (index >= 0)
			loadTable.elementAt(index).streamID = streamID;
	}
	
	public static void StopEffect(int effectID)
	{
		int index = FindSoundEffect(effectID);
		if (index >= 0)
			effectPool.stop(loadTable.elementAt(index).streamID);
	}
	
	public static void StopEffects(int[] effectID)
	{
		for (int i = 0; i < effectID.length; i++)
		{
			StopEffect(effectID[i]);
		}
	}
	
	public static void PlayBackgroundMusic(String mediaSource, boolean loop)
	{
		// The old track is stopped and released before the new one is created.
		if (background != null)
		{
			background.stop();
			background.unload();
			background = null;
		}
		background = new SoundData(mediaSource);
		// Volume is set before play, so it is stored and applied when preparation finishes.
		background.setVolume(backgroundVolume);
		background.play(loop);
	}
	
	public static int IsPlayingBackgroundMusic()
	{
		if (background != null && background.isPlaying())
			return 1;
		return 0;
	}
	
	public static void StopBackgroundMusic()
	{
		if (background != null)
		{
			background.stop();
		}
	}
	
	/**
	 * Does not set the pause flag, so OnResume does not restart music paused here; RecAudio
	 * resumes it through ResumeBackgroundMusic.
	 */
	public static void PauseBackgroundMusic()
	{
		if (background != null)
		{
			background.pause();
		}
	}
	
	public static void ResumeBackgroundMusic()
	{
		if (background != null)
		{
			background.resume();
		}
	}
	
	public static void StopAllEffect()
	{
		
	}
	
	public static void SetBackgoundMusicVolume(float volume)
	{
		if (volume < 0)
			volume = 0;
		if (volume > 1)
			volume = 1;
			
		backgroundVolume = volume;
		if (background != null)
		{
			// Takes effect at once if the track is prepared, otherwise when preparation finishes.
			background.setVolume(volume);
		}
	}
	
	public static float GetBackgoundMusicVolume()
	{
		return backgroundVolume;
	}
	
	public static void Vibrate()
	{
		
	}

	public static void OnResume()
	{
		for (int i = 0; i < soundData.size(); i++) {
			SoundData data = soundData.elementAt(i);
			if(data.isPause())
			{
				data.resume();
				data.setPause(false);
			}
		}
		if(background!=null)
		{
			if(background.isPause())
			{
				background.resume();
				background.setPause(false);
			}
		}
	}
	
	public static void OnPause()
	{
		for (int i = 0; i < soundData.size(); i++) {
			SoundData data = soundData.elementAt(i);
			// Only sounds actually playing get the flag, so OnResume does not start sounds that
			// were already stopped or paused.
			if(data.isPlaying())
			{
				data.pause();
				data.setPause(true);
			}
		}
		if(background!=null)
		{
			if(background.isPlaying())
			{
				background.pause();
				background.setPause(true);
			}
		}
	}

}
