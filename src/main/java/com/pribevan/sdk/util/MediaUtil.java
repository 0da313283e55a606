/*
 * Plays one audio file at a time through a single MediaPlayer that is built once in the static
 * block and shared by the lazily created instance. playMusic resets the player, points it at a
 * file in the "unfold" folder under the app's files directory and prepares it asynchronously. The
 * prepared listener then starts playback unless stopMusic ran in between. noMusic records an empty
 * request, which makes getAudioDuration return 0.
 */
package com.pribevan.sdk.util;

import android.app.Application;
import android.media.MediaPlayer;
import android.util.Log;

import com.pribevan.sdk.PribevanSDK;

import java.io.File;
import java.io.IOException;

public class MediaUtil{

	private static MediaUtil instance = null;

	public static boolean isPaused = false;

	private boolean stopped = false;

	private boolean noMusic;

	private static final MediaPlayer player;

	private String getFilePath(Application mContext, String mediaId){
		File appFilePath = mContext.getApplicationContext().getFilesDir();
		File cacheFilePath = new File(appFilePath.getAbsolutePath(), "/unfold");
		// For example, mediaId "a.mp3" resolves to the files directory plus "/unfold/a.mp3".
		return cacheFilePath.getAbsolutePath()+"/"+mediaId;
	}

	static{
		player = new MediaPlayer();
	}

	public static MediaUtil getInstance(){
		if(instance == null){
			instance = new MediaUtil();
		}
		return instance;
	}

	public int getAudioDuration(){
		int result = 0;
		if(!noMusic && player != null){
			result = player.getDuration();
		}
		return result;
	}

	public void pauseMusic(){
		if(player.isPlaying()){
			player.pause();
		}
	}

	public void playMusic(Application mContext, String mediaId){
		// Clears any earlier stop so that the coming onPrepared call is allowed to start playback.
		stopped = false;
		if(mediaId!=null && !mediaId.isEmpty()){
			String filePath = getFilePath(mContext, mediaId);
			noMusic = false;
			if(player.isPlaying()){
				player.stop();
			}
			// reset returns the player to idle, the only state in which setDataSource is accepted.
			player.reset();
			try {
				player.setDataSource(filePath);
			} catch (IOException e) {
				Log.d(PribevanSDK.TAG,e.getMessage());
				// Without a source the player stays idle, where prepareAsync would throw.
				return;
			}
			player.prepareAsync();
			player.setOnPreparedListener(preparedListener);
		} else{
			noMusic =true;
			pauseMusic();
		}		
	}

	public void resumeMusic(){
		if(isPaused){
			player.seekTo(player.getCurrentPosition());
			player.start();
		}
	}

	public void stopMusic(){
		stopped = true;
		try{
			if(player!=null && player.isPlaying()){
				player.stop();
			}
		} catch(Exception e){
			Log.d("StopMusic", "Ex-----");
		}
	}

	MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			// A stopMusic call made while preparation is pending sets stopped, so the prepared
			// player stays silent.
			if(!stopped){
			player.start();
			}
		}
	};

}
