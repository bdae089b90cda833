/*
 * Shows one full-screen splash image with a fade animation, then calls the subclass's
 * onSplashFinish. The subclass sets drawableId and overA before super.onCreate, which builds the
 * layout and the SplashImage from them. With isShowSplashInCreate true, the first onResume plays
 * the splash. With it false, nothing plays until the subclass calls showSplash.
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

public abstract class SingleSplashActivity extends Activity {
    private static final String TAG = "SingleSplashActivity";

    private RelativeLayout layout;
    private ImageView image;

    /**
     * Alpha that the image fades out to after its hold time: 0 ends fully transparent and 1 keeps
     * it opaque.
     */
    protected float overA;
    protected int drawableId;

    private SplashImage _splashImage;
    /**
     * Chooses who starts the splash: true lets onResume do it, while false leaves it to
     * showSplash. It must be set before onResume runs.
     */
    protected boolean isShowSplashInCreate = true;
    private boolean splashStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        layout = new RelativeLayout(this);
        layout.setBackgroundColor(getBackgroundColor());
        layout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

        image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams paramsCover = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        layout.addView(image, paramsCover);

        Log.d(TAG, "drawableId " + drawableId);
        _splashImage = new SplashImage(layout, image, drawableId, overA);

        setContentView(layout, layoutParams);
    }

    /**
     * Does nothing when onResume owns the start. Otherwise each call plays the splash again and
     * ends in onSplashFinish.
     */
    protected void showSplash() {
        if (!isShowSplashInCreate) {
            _splashImage.play(this, new SplashListener() {
                @Override
                public void onFinish() {
                    onSplashFinish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // splashStarted stops later resumes from replaying the splash after the first one.
        if (isShowSplashInCreate && !splashStarted) {
            splashStarted = true;
            _splashImage.play(this, new SplashListener() {
                @Override
                public void onFinish() {
                    onSplashFinish();
                }
            });
        }
    }

    public int getBackgroundColor() {
        return Color.BLACK;
    }

    public abstract void onSplashFinish();
}
