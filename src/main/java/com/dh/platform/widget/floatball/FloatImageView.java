/*
 * A fixed-size transparent container holding one full-size ImageView, whose background is the
 * "dh_floatview" drawable. FloatBallManager reads its public width and height in pixels to size
 * the overlay window and to position, snap and fade the ball.
 */
package com.dh.platform.widget.floatball;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;

public class FloatImageView extends RelativeLayout {
    /**
     * These start as dp values; only the single-argument constructor converts them to pixels
     * before init uses them.
     */
    public int width = 48;
    public int height = 48;

    private ImageView icon;

    public FloatImageView(Context context) {
        super(context);

        width  = FloatBallManager.dpToPx(context, width);
        height = FloatBallManager.dpToPx(context, height);
        init();
    }

    public FloatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public void init() {
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(width, height);


        setBackgroundResource(android.R.color.transparent);
        setLayoutParams(rootParams);

        LayoutParams floatParams = new LayoutParams(LayoutParams. MATCH_PARENT, LayoutParams.MATCH_PARENT);
        icon = new ImageView(getContext());
        // The language is applied before the drawable is looked up, and again on every
        // configuration change.
        DHUIHelper.setLanguage(getContext());
        icon.setBackgroundResource(DHResourceUtils.getDrawable("dh_floatview", getContext()));
        addView(icon, floatParams);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DHUIHelper.setLanguage(getContext());
    }
}
