/*
 * Plays a short sound resource at half volume when the sound preference is on, and resets and
 * releases the player when playback completes. An exception, such as one from create returning
 * null, is caught and dropped, so it does not reach the caller.
 */
package com.bridemex.drivingtest;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {

	public static void play(int resId, Context context) {
		try {
			AppPreferences preferences = AppPreferences.getInstance(context);
			if (preferences.isSoundEnabled()) {
				MediaPlayer mediaPlayer = MediaPlayer.create(context, resId);
				mediaPlayer.setVolume(0.5f, 0.5f);
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							mp.reset();
							mp.release();
						} catch(Exception e) {
						}
					}
				});
				mediaPlayer.start();
			}
		} catch(Exception e) {
		}
	}
}
