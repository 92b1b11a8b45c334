/*
 * Plays a video asset scaled to fit the screen, and closes when playback ends or the user taps the
 * root view. The asset name comes from the intent or from saved state. The player is created in
 * onCreate but loaded and started only in surfaceCreated, once a surface exists, which also sizes
 * the surface to the video's aspect ratio. onDestroy releases the player.
 */
package com.bridemex.drivingtest;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.bridemex.drivingtest.data.CategoryStore;
import com.bridemex.lgvtheorytestfree.R;

import java.io.IOException;

public class VideoPlayerActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener  {

	SurfaceView surfaceView;
	MediaPlayer mediaPlayer;
	View rootView;
	String videoName;

	@Override
	public void onClick(View v) {
		SoundPlayer.play(R.raw.click, this);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);

		if (savedInstanceState != null)
			videoName = savedInstanceState.getString("VideoName");
		else
			videoName = getIntent().getExtras().getString("VideoName");

		surfaceView = findViewById(R.id.video_view);
		rootView = findViewById(R.id.root_view);
		rootView.setOnClickListener(this);

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});

		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.release();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("VideoName", videoName);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The surface is created again when the user comes back, so the player is set up afresh.
		mediaPlayer.reset();
		mediaPlayer.setDisplay(holder);

		try {
			// An asset's descriptor can point into a larger file, so the start offset and length
			// select only this video's bytes.
			AssetFileDescriptor afd = getAssets().openFd(CategoryStore.getVideoAssetPath(videoName));
			long start = afd.getStartOffset();
			// Despite its name, end holds the length, which is what setDataSource takes as its
			// third argument.
			long end = afd.getLength();
			mediaPlayer.setDataSource(afd.getFileDescriptor(), start, end);
			afd.close();
			mediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}

		resizeVideo();
		mediaPlayer.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Scales the video by the smaller of the two ratios, so it fits the root view without
	 * distortion. Example: a 1080x1920 view and a 1280x720 video give ratios 0.84375 and 2.667;
	 * the smaller one sets the surface to 1080x607.
	 */
	void resizeVideo() {
		// Returns before any layout change if the surface or the player is missing.
		if(surfaceView == null || mediaPlayer == null)
			return;

		int surfaceWidth = rootView.getWidth();
		int surfaceHeight = rootView.getHeight();
		float videoWidth = mediaPlayer.getVideoWidth();
		float videoHeight = mediaPlayer.getVideoHeight();

		float widthRatio = surfaceWidth / videoWidth;
		float heightRatio = surfaceHeight / videoHeight;
		float ratio = Math.min(widthRatio, heightRatio);

		surfaceWidth = (int)(videoWidth * ratio);
		surfaceHeight = (int)(videoHeight * ratio);

		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		params.width = surfaceWidth;
		params.height = surfaceHeight;
		surfaceView.setLayoutParams(params);
	}
}
