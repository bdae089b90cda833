/*
 * Splash screen that fades in an image and then launches the game activity whose class name is
 * read from config. On a first install with dh_serverId not equal to 9999, a permission check
 * decides instead: success starts the game and failure finishes. Otherwise the configured
 * splash_time is clamped and used as the fade duration.
 */
package com.dh.platform.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.widget.splash.BaseSpashActivity;

public class SplashActivity extends BaseSpashActivity {

    /**
     * Resolved from gameAcitivityName; it stays null when the class cannot be loaded, and
     * startGameActivity then only finishes.
     */
    private Class<?> mainClass = null;
    /**
     * Fade duration in milliseconds that appendAnimation uses.
     */
    int splash_time = 0;
    private ImageView image = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DHFramework.DHConfig config = DHFramework.getInstance().getConf(this);
        String gameAcitivityName = config.DATA.getString("gameAcitivityName");

        // A missing or wrong class name is logged through DHException instead of being thrown.
        try {
            mainClass = Class.forName(gameAcitivityName);
        } catch (Exception ex) {
            new DHException(ex).log();
        }

        setContentView(DHResourceUtils.getLayout("splash_layout", this));

        image = (ImageView) findViewById(DHResourceUtils.getId("iv_splash", this));
        image.setBackgroundResource(DHResourceUtils.getDrawable("plugin_splash", this));

        // This local shadows the field; only the clamped result is copied into this.splash_time.
        int splash_time = config.DATA.getInt("splash_time", 0);//单位毫秒，0默认三秒，大于8秒按8秒处理
        boolean open_splash = config.DATA.getBoolean("open_splash", true);//是否开启闪屏功能
        if (!open_splash) {
            // A negative value marks the splash as off, which makes the game start right away
            // below.
            splash_time = -1000;
        }
        Log.d("splash_time:" + splash_time);

        int dh_serverId = config.DATA.getInt("dh_serverId");

        if (isFristInstall(mActivity) && dh_serverId != 9999) {
            hasBasicPermission(new PermissionsListener() {
                @Override
                public void onSuccess() {
                    startGameActivity();
                }

                @Override
                public void onFail() {
                    finish();
                }
            });
        } else {
            // Mapping: a negative value starts the game now, 0 becomes 3000, and 8000 or more
            // becomes 8000, e.g. 12000 gives 8000 while 5000 stays 5000.
            if (splash_time < 0) {
                startGameActivity();
            } else if (splash_time == 0) {
                this.splash_time = 3000;
            } else if (splash_time >= 8000) {
                this.splash_time = 8000;
            } else {
                this.splash_time = splash_time;
            }
            appendAnimation();
        }
    }

    private void appendAnimation() {
        AlphaAnimation ani = new AlphaAnimation(0, 1);
        // With a repeat count of 0 the reverse mode never applies, so the fade runs once from
        // transparent to opaque.
        ani.setRepeatMode(Animation.REVERSE);
        ani.setRepeatCount(0);
        ani.setDuration(splash_time);
        Log.d("显示闪屏,闪屏时间 " + splash_time + " 毫秒");

        image.setAnimation(ani);

        ani.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The game starts as soon as the fade ends.
                startGameActivity();
            }
        });
    }

    private void startGameActivity() {
        if (mainClass != null) {
            Intent intent = new Intent(SplashActivity.this, mainClass);
            startActivity(intent);
            // A transition of 0, 0 switches to the game without an animation.
            overridePendingTransition(0, 0);
            finish();
        } else {
            Log.d("gameActivity读取失败");
            finish();
        }
    }

    /**
     * The empty body ignores back presses while the splash shows.
     */
    @Override
    public void onBackPressed() {

    }

}
