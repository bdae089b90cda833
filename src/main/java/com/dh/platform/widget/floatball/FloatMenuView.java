/*
 * Builds in code a white, centered horizontal row holding one black text label, and places it
 * inside this LinearLayout. The row carries a slide-up translate animation that startSlide can
 * replay.
 */
package com.dh.platform.widget.floatball;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FloatMenuView extends LinearLayout{

    private TranslateAnimation slideAnimation;

    public FloatMenuView(Context context) {
        super(context);

        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout layout = new LinearLayout(context);
        viewParams.gravity = Gravity.CENTER;
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(viewParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundResource(android.R.color.white);


        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setTextSize with a plain number uses sp, while setPadding takes raw pixels, so the 10 is
        // not scaled by density.
        int fontSize=16;
        int padding=10;
        TextView tv_title = new TextView(context);
        tv_title.setTextSize(fontSize);
        tv_title.setPadding(padding,padding,padding,padding);
        // The label is wrapped in a font tag and parsed with Html.fromHtml so it renders in black.
        tv_title.setText(Html.fromHtml("<font color='#000000'>" + "User Canter" + "</font>"));
        layout.addView(tv_title,tvParams);


        // Moves from one full own-height below its place (Y 1.0) to its place (Y 0.0) over 500 ms;
        // fillAfter keeps the end position.
        slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f);
        slideAnimation.setDuration(500L);
        slideAnimation.setFillAfter(true);
        layout.setAnimation(slideAnimation);
        tv_title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        addView(layout,viewParams);
    }


    /**
     * Calling start resets the animation to begin on the next drawn frame, replaying the slide
     * attached in the constructor.
     */
    public void startSlide() {
        slideAnimation.start();
    }
}
