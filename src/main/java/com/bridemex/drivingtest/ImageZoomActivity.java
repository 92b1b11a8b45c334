/*
 * Shows one image full screen and closes on a tap or on Back. The image name comes from the saved
 * state on recreation, otherwise from the "Image_Zoom" intent extra, and CategoryStore.loadImage
 * supplies the bitmap. Closing outside portrait first requests portrait and sets
 * closeAfterRotation. onConfigurationChanged then finishes once the new configuration is portrait.
 * finishZoom picks a plain or an animated finish according to disableAnimation.
 */
package com.bridemex.drivingtest;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bridemex.drivingtest.data.CategoryStore;
import com.bridemex.lgvtheorytestfree.R;

public class ImageZoomActivity extends BaseActivity {

    /**
     * Set in onCreate and used as the Context for the click sound inside the touch listener.
     */
    public static ImageZoomActivity instance;

    public String imageName;

    ImageView imageView;
    boolean closeAfterRotation;

    boolean disableAnimation;

    private void finishZoom() {

        // disableAnimation is read from the state bundle in onCreate, and onSaveInstanceState
        // stores true under its key.
        if (disableAnimation)
            finish();
        else
            finishAnimated();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagezoom);

        instance = this;

        if (savedInstanceState != null) {
            imageName = savedInstanceState.getString("Image_Zoom");
        } else {
            imageName = getIntent().getExtras().getString("Image_Zoom");
        }

        disableAnimation = getStateBundle().getBoolean("disableAnimation");

        imageView = findViewById(R.id.IMG_ZOOM);
        imageView.setImageBitmap(CategoryStore.loadImage(imageName));

        // Wires click event
        imageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Only the down event closes, so one tap triggers a single close even though move
                // and up events follow it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Click event
                    SoundPlayer.play(R.raw.click, instance);
                    closeZoom();
                }
                // Returning true consumes every touch event on the image.
                return true;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("Image_Zoom", imageName);
        // Always true here; onCreate reads this key through getStateBundle to choose a finish
        // without the animated transition.
        outState.putBoolean("disableAnimation", true);
        super.onSaveInstanceState(outState);
    }

    public void onBackPressed() {
        closeZoom();
    }

    void closeZoom() {

        int orientation = getResources().getConfiguration().orientation;

        // If not in portrait mode, lock orientation to portrait and let the
        // onConfigurationChanged method finish after a short delay
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            finishZoom();
        } else {
            // The flag tells onConfigurationChanged to finish once portrait is reached, instead of
            // treating the rotation as an ordinary one.
            closeAfterRotation = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // When closing outside portrait mode the orientation is changed
        // to portrait first and the activity is finished briefly afterwards
        if (closeAfterRotation && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The finish is posted with a 1 ms delay rather than called directly inside the
            // configuration callback.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    finishZoom();
                }
            }, 1);
        }
    }
}
