/*
 * Owns a floating "ball" overlay window and a small side menu, both added directly through
 * WindowManager with the application context. show2 checks overlay permission, creates the views
 * and wires the drag and click handling. detachActivity then adds the ball to the screen, and hide
 * removes it along with any menu. Dragging moves the ball, and releasing snaps it to the nearest
 * side edge. Every interaction restarts a 2-second timer that makes the ball half transparent and
 * slides it two-thirds off that edge. The ballShowing and menuShowing flags guard every addView
 * and removeView, so a view is only removed after it has been added.
 */
package com.dh.platform.widget.floatball;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.ChannelHelper;

public class FloatBallManager {

    /**
     * A single instance per process; only the first caller's Activity supplies the context, and
     * later arguments are ignored.
     */
    private static FloatBallManager instance;

    // app level settings
    private Context context;

    // click listener
    private View.OnClickListener clickListener;

    // manager
    private WindowManager windowManager;

    // floating ball
    private FloatImageView ballView;
    private WindowManager.LayoutParams ballParams;

    // float menu
    private FloatMenuView menuView;
    private WindowManager.LayoutParams menuParams;
    private View touchMask; // an invisible view for watching click events on menu.

    // flag
    private boolean initialized = false;
    private boolean ballShowing = false;
    private boolean menuShowing = false;

    /**
     * Built when the manager is constructed, so fade callbacks run on the looper of the thread
     * that first called getInstance.
     */
    private Handler handler = new Handler();

    /**
     * This fade step sets alpha to 0.5 and then skips the slide when x is already outside [0,
     * screenWidth - width], meaning the ball is already tucked. With a 144 px ball, 144 / 3 * 2 =
     * 96: at the left edge x becomes -96, and at the right edge x grows by 96, leaving a 48 px
     * strip visible.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!menuShowing && ballParams != null && ballShowing) {
                ballParams.alpha = 0.5f;
                if (ballParams.x <0 || ballParams.x > getScreenWidth() - ballView.width)
                    return;
                if (ballParams.x == 0) {
                     ballParams.x = -ballView.width / 3 * 2;
                } else  {
                    ballParams.x += ballView.width / 3 * 2;
                }
                windowManager.updateViewLayout(ballView, ballParams);
            }
        }
    };

    /**
     * Only the application context is kept, so the singleton holds no reference to the Activity.
     */
    private FloatBallManager(Activity activity) {
        context = activity.getApplicationContext();
    }

    public static FloatBallManager getInstance(Activity context) {
        if (instance == null) {
            instance = new FloatBallManager(context);
        }
        return instance;
    }

    /**
     * Without permission it returns before anything is built, leaving initialized false so
     * detachActivity does nothing.
     */
    public void show2(Activity activity, View.OnClickListener clicklistener) {
        clickListener = clicklistener;
        if (!checkOverlayPermission(activity)) return;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ballView = new FloatImageView(context);
        menuView = new FloatMenuView(context);
        View.OnTouchListener touchListener = new View.OnTouchListener() {

            // lastX and lastY give the per-move delta, while downX and downY give the total travel
            // used to tell a tap from a drag.
            float lastX, lastY, downX, downY;

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                /* event.getRawX ()获取的是手指所在的绝对坐标即相对于手机屏幕的坐标。
                   event.getX()/ event.getY() 代表的是手指所在的相对坐标，相对于当前屏幕
                   最左上角为(0,0)点坐标。*/
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (ballParams != null) {
                            ballParams.alpha = 1.0f;
                            windowManager.updateViewLayout(ballView, ballParams);
                        }
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float xInScreen = event.getRawX();
                        float yInScreen = event.getRawY();
                        // Snaps to the nearer edge, for example on a 1080 px screen a release at
                        // x=600 puts the ball at 1080 - width; y is left where it was dropped.
                        if (xInScreen < getScreenWidth()/ 2) {// left side
                            xInScreen =  0;
                        } else {
                            xInScreen =  getScreenWidth() -  ballView.width;
                        }
                        ballParams.x = (int) xInScreen;
                        windowManager.updateViewLayout(ballView, ballParams);
                        scheduleFade();
                        // Travel over 6 px on either axis counts as a drag, and returning true
                        // consumes the up event so the click listener does not fire.
                        if (Math.abs(event.getRawX() - downX) > 6 || Math.abs(yInScreen - downY) > 6) {
                            // for intercept onClick
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float xDiff = event.getRawX() - lastX;
                        float yDiff = event.getRawY() - lastY;

                        // Small jitter under 6 px leaves an open menu in place.
                        if (menuShowing && (Math.abs(xDiff) > 6 || Math.abs(yDiff) > 6)) {
                            hideMenu(); // if menu shown, hide it.
                        }

                        // Compound assignment truncates the float delta to int, dropping sub-pixel
                        // movement on each move.
                        ballParams.x += xDiff;
                        ballParams.y += yDiff;

                        //刷新
                        windowManager.updateViewLayout(ballView, ballParams);
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        break;
                }
                return false;
            }
        };
        ballView.setOnTouchListener(touchListener);
        ballView.setOnClickListener(clickListener);
        initialized = true;
    }

    /**
     * Check whether we are allowed to draw float window.
     */
    public boolean checkOverlayPermission(Activity activity) {
        // On API 23 and later without permission, it opens the overlay settings page for this
        // package, shows a toast either way and returns false; a missing settings activity is only
        // logged.
        if (!hasOverlayPermission()) {
            /* 启动绘制浮动窗口权限开关页面 */
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION" , Uri.parse("package:" + context.getPackageName()));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                new DHException(e).log();
            }
            Toast.makeText(context,ChannelHelper.getAppName(context) + " " + DHResourceUtils.getString("dh_err_alert_window", context), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public void detachActivity(Activity activity) {
        // show the ball that show2 built
        if (!initialized || ballShowing) return;
        // The params are built once and reused, so the ball reappears where it was last left after
        // hide.
        if (ballParams == null) {
            ballParams = new WindowManager.LayoutParams();
            ballParams.gravity = Gravity.LEFT | Gravity.TOP;
            ballParams.width = ballView.width;
            ballParams.height = ballView.height;
            // API 26 and later use TYPE_APPLICATION_OVERLAY and earlier versions use TYPE_PHONE.
            ballParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            // Not focusable, so key input stays with the app; not touch modal, so touches outside
            // the ball reach the windows beneath.
            ballParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            ballParams.format = PixelFormat.RGBA_8888;
        }
        windowManager.addView(ballView, ballParams);
        ballShowing = true;
        scheduleFade();
    }


    /**
     * True only when overlay permission is granted and show2 has not yet succeeded.
     */
    private boolean canShow() {
        return hasOverlayPermission() && !initialized;
    }

    @SuppressLint("NewApi")
    private boolean hasOverlayPermission() {
        // Below API 23 the overlay permission is granted at install, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    public void hide() {
        Log.v("isFloatBallShow:" + ballShowing);
        // Removes the pending fade before detaching the ball, then hides the menu whether or not
        // the ball was showing.
        if (ballView != null && ballShowing) {
            handler.removeCallbacks(runnable);
            windowManager.removeView(ballView);
            ballShowing = false;
        }
        hideMenu();
    }

    private void showMenu() {
        // touch mask
            WindowManager.LayoutParams maskParams = new WindowManager.LayoutParams();
            maskParams.width = getScreenWidth();
            maskParams.height = getScreenHeight() - getStatusBarHeight();
            maskParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            maskParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            maskParams.format = PixelFormat.RGBA_8888;

            // The mask is added before the menu, so the menu sits above it; any touch on the mask
            // closes the menu and restarts the fade timer.
            touchMask = new View(context);
            touchMask.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            touchMask.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideMenu();
                    scheduleFade();
                    return false;
                }
            });
            windowManager.addView(touchMask, maskParams);
        menuShowing = true;
        // menu view
        if (menuParams == null) {
            menuParams = new WindowManager.LayoutParams();
            menuParams.gravity = Gravity.LEFT;
            // The menu is 150 dp wide and 20 dp shorter than the ball, and these params are built
            // only once.
            menuParams.width = dpToPx(context, 150);
            menuParams.height = ballView.height - dpToPx(context, 20);
            menuParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            menuParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            menuParams.format = PixelFormat.RGBA_8888;
        }
        // the menu should appears right beside the icon view.
        menuParams.y = ballParams.y;
        // A ball at the right edge puts the menu to its left, for example at 1080 - 144 - 450 =
        // 486 px; otherwise the menu starts just right of the ball.
        if (ballParams.x > ballView.width) {
            menuParams.x = getScreenWidth() - ballView.width - menuParams.width;
        } else {
            menuParams.x = ballView.width;
        }
        windowManager.addView(menuView, menuParams);
    }

    public void hideMenu() {
        // The mask and menu are removed together, because showMenu always adds both.
        if (menuView != null && menuShowing) {
            windowManager.removeView(touchMask);
            windowManager.removeView(menuView);
            menuShowing = false;
        }
    }

    /**
     * get screen width
     * @return screen width
     */
    public int getScreenWidth() {
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size.x;
    }

    /**
     * get screen height.
     * @return screen height
     */
    public int getScreenHeight() {
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size.y;
    }

    /**
     * get height of status bar
     * @return status bar height in pixels, or 0 if unknown
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Reads the framework's "status_bar_height" dimension; an identifier of 0 means it was not
        // found, and the result is 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * schedule a task to fade the ball;
     */
    private void scheduleFade() {
        // Removing first keeps only one fade pending, so each call restarts the full 2000 ms wait.
        handler.removeCallbacks(runnable); // let's avoid runnable redundance:)
        handler.postDelayed(runnable, 2000);
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel, for example 48 dp at density 3.0
        // gives 144.5, which becomes 144.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The inverse of dpToPx, with the same round-to-nearest for positive values.
        return (int) (pxValue / scale + 0.5f);
    }
}
