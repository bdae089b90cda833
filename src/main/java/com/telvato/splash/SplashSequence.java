/*
 * Plays a list of splashes one at a time: each splash's finish callback starts the next index.
 * After the last one, or at once for an empty list, the caller's listener is notified.
 */
package com.telvato.splash;

import android.app.Activity;

import com.telvato.callback.SplashListener;

import java.util.ArrayList;
import java.util.List;

public class SplashSequence {
    private List<SplashImage> list = new ArrayList<SplashImage>();

    public void addSplash(SplashImage splash) {
        list.add(splash);
    }

    public void play(Activity activity, SplashListener listener) {
        play(activity, listener, 0);
    }

    private void play(final Activity context, final SplashListener listener, final int index) {
        if (index >= list.size()) {
            listener.onFinish();
        } else {
            list.get(index).play(context, new SplashListener() {
                @Override
                public void onFinish() {
                    play(context, listener, index + 1);
                }
            });
        }
    }
}
