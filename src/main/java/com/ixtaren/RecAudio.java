/*
 * Records microphone audio into a named file under GameActivity's audio path with one static
 * MediaRecorder, and plays back or deletes such files by name. StartRecordAudio pauses the
 * background music through SoundManager and StopRecordAudio resumes it, so the two calls bracket a
 * recording. A non-null mMediaRecorder marks a recording in progress and blocks a second start.
 * GetRecordingLevelMeter samples the microphone on its own through a short-lived AudioRecord while
 * that recording runs.
 */
package com.ixtaren;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

public class RecAudio {
	/**
	 * Non-null while a recording is being set up or is active; start, stop and the level meter all
	 * test it.
	 */
	private static MediaRecorder mMediaRecorder;
	private static MediaPlayer mPlayer;
	private static File mRecAudioFile;
	private static int SAMPLE_RATE_IN_HZ = 8000; // 设置采样率,
	private static AudioRecord audioRecord;
	private static int bufferSize;
	
	public static void StartRecordAudio(String name) {
		try {
			// Returns without effect while a recording is already active, so the first file keeps
			// recording.
			if (mMediaRecorder != null)	return;
			
			SoundManager.PauseBackgroundMusic();
			
			String pathname =  GameActivity.getAudioPath()+"/"+ name;
			Log.i("test","pathname=="+pathname);
			
			mRecAudioFile = new File(pathname);									/*创建录音存放的路径*/
			mMediaRecorder = new MediaRecorder();
			// MediaRecorder needs this order: source, then output format, then encoder and output
			// file, then prepare and start; any other order makes a call throw
			// IllegalStateException into the catch below.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);		/*设置录音需要的声音源 这里是麦克风*/
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);	/*设置录音的输出格式 这里是默认格式*/
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);	/*设置录音的编码器类型 这里是默认编码器*/
			Log.i("test", "设置输出文件的路径 path =="+mRecAudioFile.getAbsolutePath());
			mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());		/*设置输出路径*/
			mMediaRecorder.prepare();                 							/*准备录音*/
			mMediaRecorder.start();                 							/*开启录音*/
		} catch (Exception e) {
			Log.i("test", "哈哈 录音开始错误");
			e.printStackTrace();
			// Releasing and clearing the recorder after a failure lets the next call try again
			// and makes StopRecordAudio return 0, so the music paused above resumes here.
			if (mMediaRecorder != null) mMediaRecorder.release();
			mMediaRecorder = null;
			SoundManager.ResumeBackgroundMusic();
		}
	}

	/**
	 * Returns 1 when a running recording was stopped, 0 when none was running or stopping failed
	 * (for example right after the start, before any audio), which leaves no usable file.
	 */
	public static int StopRecordAudio() {
		if (mRecAudioFile != null && mMediaRecorder != null) {
			// Music resumes whether or not the stop below succeeds.
			SoundManager.ResumeBackgroundMusic();
			Log.i("test", "StopRecordAudio");
			int stopped = 1;
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
				stopped = 0;
			}
			// Release and clear on both outcomes, so a failed stop still frees the microphone and
			// lets StartRecordAudio run again.
			mMediaRecorder.release();
			mMediaRecorder = null;
			
			return stopped;
		}
		
		return 0;
	}
	

	public static void PlayBackAudio(String name) {
		String fileName = GameActivity.getAudioPath()+"/"+name;
		
		// The Runnable is invoked directly with run(), so preparation and start happen
		// synchronously on the calling thread.
		new Runnable() {
			@Override
			public void run() {
				mPlayer = new MediaPlayer();
		        try {
		        	Log.i("test", " PlayBackAudio  fileName==="+fileName);
		            mPlayer.setDataSource(fileName);
		            mPlayer.prepare();
		            mPlayer.start();
		        } catch ( Exception e) {
		        	Log.e("test", " 播放录音文件出错啦  name==>" +fileName);
		        }
				
			}
		}.run();
	}

	private static void stopAudioPlaying() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	public static void DeleteAudio(String name) {
		String fileName = GameActivity.getAudioPath()+"/"+name;
		
		Log.i("test", " DeleteAudio fileName==="+fileName );
		GameActivity.deleteDirectory(fileName);
	}

	/**
	 * Returns 1000 while no recording is active and 5000 if opening or reading the microphone
	 * throws; otherwise it returns a level computed from one buffer of 16-bit mono PCM at 8000 Hz.
	 */
	public static int GetRecordingLevelMeter() {
		if (mMediaRecorder == null) {
			return 1000;
		}

		try{
			 bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
					AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);   
			
	        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,    
	                SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO,   
	                AudioFormat.ENCODING_PCM_16BIT, bufferSize);      
	          
	        audioRecord.startRecording();   					// 开始录制      
	                
	        // bufferSize counts bytes and each 16-bit sample is two bytes, hence the halving.
	        short[] buffer = new short[bufferSize / 2];  
	        int r = audioRecord.read(buffer, 0, buffer.length);
	        
	        long v = 0;    
	        
	        // 将 buffer 内容取出，进行平方和运算    
	        for (int i = 0; i < buffer.length; i++) {    
	            // Each product is at most 32768 squared, about 1.07e9, which fits in an int before
	            // it is added to the long sum.
	            v += buffer[i] * buffer[i];    
	        }    
	          
	        audioRecord.stop(); 
	        audioRecord.release();

	        // devalue is the mean square over the r samples read; the cast below applies before
	        // the division. Example: a mean of 40,000,000 gives 4000, shifted right to 2000, and
	        // 2000/1000 returns 2; any mean below 20,000,000 returns 0.
	        float devalue=(float) v/r;
	        int value=(Math.abs((int)devalue/10000)>>1);
	         
	        Log.d("test", String.valueOf(devalue));  
	        Log.i("test", "GetRecordingLevelMeter  value=" + value);
			return (value/1000);
		} catch (Exception e) {
			e.printStackTrace();

			return 5000;
		}
		
	}	
	
}
