/*
 * Shows a full-screen series of splash images one after another, then hands control to the
 * subclass through onSplashFinish. onCreate builds one full-screen layout holding one image view
 * and wraps each id in drawableIdList in a SplashImage that shares those two views, so each image
 * replaces the previous bitmap. onResume starts the SplashSequence once. The subclass must fill
 * drawableIdList before super.onCreate runs, because the loop reads it there.
 */
package com.telvato.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvato.callback.SplashListener;

public abstract class MultiSplashActivity extends Activity {
    private static final String TAG = "MultiSplashActivity";

    private RelativeLayout layout;
    private ImageView image;
    protected int[] drawableIdList;

    private SplashSequence sequence = new SplashSequence();
    /**
     * Set on the first onResume, so later resumes (for example after returning from another
     * activity) do not replay the sequence.
     */
    private boolean sequenceStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        layout = new RelativeLayout(this);
        layout.setBackgroundColor(getBackgroundColor());
        // Stays invisible until SplashImage starts its fade-in and makes it visible.
        layout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

        image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams paramsCover = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        layout.addView(image, paramsCover);

        for (int drawableId : drawableIdList) {
            Log.d(TAG, "drawableId " + drawableId);
            // Every image gets fade-out target 0, so each one ends fully transparent before the
            // next begins.
            sequence.addSplash(new SplashImage(layout, image, drawableId, 0.0f));
        }

        setContentView(layout, layoutParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sequenceStarted) {
            return;
        }
        sequenceStarted = true;
        sequence.play(this, new SplashListener() {
            @Override
            public void onFinish() {
                onSplashFinish();
            }
        });

    }

    public int getBackgroundColor() {
        return Color.BLACK;
    }

    public abstract void onSplashFinish();
}
