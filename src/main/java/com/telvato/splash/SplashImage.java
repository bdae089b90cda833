/*
 * Plays one splash: it loads a raw resource as a bitmap into a shared image view, fades the
 * enclosing layout in and then partly or fully out, and reports completion through a
 * SplashListener. play does the loading and calls the listener at once when the resource is
 * missing, so a sequence of splashes still advances. playSplash attaches the end handler and
 * starts the animation that getAnimation builds. The layout and image view may be shared with
 * other SplashImage objects, and only one should play at a time.
 */
package com.telvato.splash;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import com.telvato.callback.SplashListener;

public class SplashImage {

    private static final String TAG = "SplashImage";

    private View _layout;
    private ImageView _imageView;

    private int _drawableId;
    private float _overA;

    public SplashImage(View layout, ImageView imageView, int drawableId, float overA) {
        _layout = layout;
        _imageView = imageView;
        _drawableId = drawableId;
        _overA = overA;
    }

    public void play(Activity activity, SplashListener listener) {
        try {
            // The resource is read as a raw stream and decoded directly. The stream is closed even
            // when decoding throws, and a failure to close is ignored.
            InputStream in = activity.getResources().openRawResource(_drawableId);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            _imageView.setImageBitmap(bitmap);
            playSplash(activity, listener);
        } catch (Resources.NotFoundException ex) {
            Log.e("TelvaToSDK", "load splash error:" + _drawableId);
            listener.onFinish();
        }
    }

    private void playSplash(Activity activity, final SplashListener listener) {
        Animation anim = getAnimation();

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                Log.d(TAG, "animation start");
            }

            @Override
            public void onAnimationRepeat(Animation a) {
                Log.d(TAG, "animation repeat");
            }

            @Override
            public void onAnimationEnd(Animation a) {
                Log.d(TAG, "animation end");
                // Hiding the layout after the set ends leaves only the window behind it until the
                // next splash or the listener's action.
                _layout.setVisibility(View.INVISIBLE);
                listener.onFinish();
            }
        });

        Log.d(TAG, "start animat ion");
        _layout.startAnimation(anim);
        // The layout is shown only after the animation is attached, so it appears through the
        // fade-in rather than at full opacity first.
        _layout.setVisibility(View.VISIBLE);
    }


    /**
     * Timeline of the set: fade-in from 0 to 1 over 0–1000 ms, a hold, then fade-out from 1 to
     * _overA over 1500–2000 ms. For example, with _overA 0.5 the image ends half transparent just
     * before onAnimationEnd hides the layout. Passing false lets each part keep its own
     * interpolator.
     */
    private Animation getAnimation() {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1000);

        Animation fadeOut = new AlphaAnimation(1, _overA);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(1500);
        fadeOut.setDuration(500);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);

        return animation;
    }
}
