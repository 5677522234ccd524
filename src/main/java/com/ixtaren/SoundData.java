/*
 * Plays one sound, named by an asset path or by a path under GameActivity's data directory,
 * through an inner MediaPlayer created on each play rather than the MediaPlayer it extends. play
 * builds that player, registers this object as its prepared, completion and error listener and
 * prepares it asynchronously; onPrepared then applies the stored loop flag and volume and starts
 * it. bPrepared gates pause, resume, stop, isPlaying and immediate volume changes, and completion
 * or an error drops the inner player. The hash of the source string is the key SoundManager finds
 * entries by.
 */
package com.ixtaren;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;

class SoundData extends MediaPlayer  implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener
{
	private MediaPlayer player;
	private boolean bLoop;
	/**
	 * Set by SoundManager when it pauses a playing sound on app pause and cleared when it resumes;
	 * kept apart from the player's own state.
	 */
	private boolean bPause;
	private boolean bPrepared=false;
	/**
	 * Stored volume, applied in onPrepared and kept across plays.
	 */
	private float volume=1.0f;
	private String mediaSource = "";
	private int hashcode;
	
	public boolean isPause() {
		return bPause;
	}

	public void setPause(boolean bPause) {
		this.bPause = bPause;
	}
	
	/**
	 * Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		if (mp != null)
		{
			mp.release();
			player = null;
		}
		bPrepared = false;
		return true;
	}
	
	public void onPrepared(MediaPlayer mp)
	{
		bPrepared = true;
		player.setLooping(bLoop);
		player.seekTo(0);
		player.setVolume(volume, volume);
		player.start();
	}
	
	public void onCompletion(MediaPlayer mp)
	{
		// Only a non-looping player is released here; player is cleared in both cases, so IsValid
		// turns false after completion.
		if (mp != null && !mp.isLooping())
		{
			mp.release();
		}
		bPrepared = false;
		player = null;
	}
		
	public SoundData(String mediaSource)
	{
		super();
		hashcode = mediaSource.hashCode();
		this.mediaSource = mediaSource;
	}
	
	public boolean IsValid()
	{
		return player != null;
	}
	
	public int getHashcode() {
		return hashcode;
	}
	
	/**
	 * Each call discards any existing player and starts over from loading and asynchronous
	 * preparation, so play restarts the sound rather than resuming it.
	 */
	public void play(boolean bLoop)
	{
		if (player != null)
		{
			player.release();
			player = null;
			bPrepared = false;
		}
		
		this.bLoop = bLoop;
		if (player == null)
		{
			bPrepared = false;
			try
			{
				// Assets are tried first; MediaPlayer allows closing the descriptor once
				// setDataSource returns.
				AssetFileDescriptor fd = GameActivity.app.getApplicationContext().getAssets().openFd(mediaSource);
				player = new MediaPlayer();
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			catch (Exception e)
			{
				player = null;
			}
			
			// fall back to a file under the game's data path
			if (player == null)
			{
				try {
					player = new MediaPlayer();
					String filePath = GameActivity.getPath() +"/"+mediaSource;
					File file = new File(filePath);
			
					FileInputStream input = new FileInputStream(file);
					player.setDataSource(input.getFD());
					input.close();
				}
				catch (Exception e) {
					player = null;
				}
			}
		}
		
		if (player != null)
		{
			if (!bPrepared)
			{
				try
				{
					player.setOnCompletionListener(this);
					player.setOnPreparedListener(this);
					player.setOnErrorListener(this);
					// Returns at once; playback starts in onPrepared, and until then pause, stop
					// and isPlaying do nothing.
					player.prepareAsync();
				}
				catch (Exception e)
				{
					
				}
			}
			else
			{
				player.setLooping(this.bLoop);
				player.seekTo(0);
				player.setVolume(volume, volume);
				player.start();				
			}
		}
	}
	
	/**
	 * Until prepared, and again after stop, this and resume/stop do nothing, so calls made during
	 * preparation are dropped.
	 */
	public void pause()
	{
		if (player != null && bPrepared)
		{
			player.pause();
		}
	}
	
	public void resume()
	{
		if (player != null && bPrepared)
		{
			player.start();
		}
	}
	
	public void stop()
	{
		if (player != null && bPrepared)
		{
			player.stop();
			bPrepared = false;
		}
	}
	
	/**
	 * Releases both the inner player and the inherited MediaPlayer.
	 */
	public void unload()
	{
		if (player != null)
		{
			player.release();
			player = null;
		}
		bPrepared = false;
		super.release();
	}
	
	public boolean isPlaying()
	{
		if (player != null && bPrepared)
			return player.isPlaying();
		return false;
	}
	
	public void setVolume(float volume)
	{
		if (player != null && bPrepared)
		{
			player.setVolume(volume, volume);
		}
		// Stored even when not yet prepared, so it takes effect once onPrepared runs.
		this.volume = volume;
	}
	
	public void setVolume2(float volume)
	{
		// Only stores the volume for the next onPrepared and never touches a player that is
		// already playing.
		this.volume=volume;
	}
}
