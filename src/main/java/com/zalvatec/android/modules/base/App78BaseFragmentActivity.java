/*
 * Base FragmentActivity that records each live instance in the application's alive map, opens the
 * XMPP connection on every resume and closes it on stop once the app is no longer in the
 * foreground, and inspects touch gestures in dispatchTouchEvent before normal dispatch. Two
 * gesture features share the start time and coordinates recorded on ACTION_DOWN. With auto-hide
 * enabled, a mostly vertical move longer than autoHideDis reports its direction once per gesture
 * to the OverScrollAutoHideListener. With isCanSilidingReturn set, a quick horizontal fling to the
 * right calls returnHook, which finishes the activity, and a quick fling to the left calls goHook.
 * Subclasses switch these features on and may override both hooks.
 */
package com.zalvatec.android.modules.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ami.bal.application.BaseApplication;
import com.zalvatec.android.R;
import com.zalvatec.android.common.dialog.App78Dialog;
import com.zalvatec.android.config.App78AppConfig;
import com.zalvatec.android.modules.project.util.XmppConnectUtil;

import java.util.List;

/**
 * APP基类(Activity)
 *
 */
@SuppressLint("Registered")
public class App78BaseFragmentActivity extends FragmentActivity {

    // ------------------------------------- 滑动常量------------------------------------ //
    /**
     * 限定侧滑最大时间(400 毫秒)
     */
    protected static long DELTA_TIME = 400;
    /**
     * 限定滑动时，手指滑动的最大Y像素点
     */
    protected static long DELTA_Y = 80;
    /**
     * 限定侧滑时，最小返回速度
     */
    protected static float RETURN_SPEED = (float) 1.5;
    // ------------------------------------- 滑动参数------------------------------------ //
    protected boolean isDay = true;
    /**
     * Created in onCreate with the dialog theme and left for subclasses to use.
     */
    protected App78Dialog app78Dialog;
    /**
     * True from ACTION_DOWN until the gesture is ruled out as a sliding return: by a MOVE arriving
     * more than DELTA_TIME after the DOWN, by a second pointer going down, or by the UP itself.
     */
    protected boolean isSlidingReturning = false;
    /**
     * Written on ACTION_DOWN by both the auto-hide block and the sliding block, so both features
     * time and measure from the same touch-down.
     */
    protected long startSlidingTime = 0;
    protected long lastSlidingTime = 0;
    /**
     * Start point of the current gesture, used both for the auto-hide distance test and for the
     * sliding-return Y drift and X speed.
     */
    protected float startX = 0;
    protected float startY = 0;
    /**
     * End point, set only on ACTION_UP while a sliding return is still possible.
     */
    protected float lastX = 0;
    protected float lastY = 0;
    /**
     * False by default, so the sliding-return gesture is off until a subclass sets it.
     */
    protected boolean isCanSilidingReturn = false;

    /**
     * Latches true once a move qualifies, so the listener is called at most once per gesture;
     * ACTION_UP clears it.
     */
    private boolean isHideAvailable = false; // 是否可以让actionBar隐藏
    /**
     * Either 1 or -1, as returned by getMoveDirct.
     */
    private int direction; // 滑动方向
    private boolean isAutoEnable = false; // 用于控制是否隐藏的标志变量。
    private OverScrollAutoHideListener overScrollAutoHideListener;

    // 判断在滑动条件下是否满足隐藏条件。这里的autoHideDis控制了能够隐藏的滑动范围，以免太过敏感快速显示或隐藏。
    private int autoHideDis = 5;

    @Override
    protected void onCreate(Bundle paramBundle) {
        // Registers this instance under its class name, so a second live instance of the same
        // class replaces the first one's entry. Nothing is registered if the application isn't a
        // BaseApplication or its map is null.
        super.onCreate(paramBundle);
        app78Dialog = new App78Dialog(this, R.style.dialogTheme);
        //将当前的activity放入到全局的aliveActivities里
        Application application = this.getApplication();
        if (application instanceof BaseApplication) {
            if (((BaseApplication) application).getAliveHashMap() != null) {
                ((BaseApplication) application).getAliveHashMap().put(this.getClass().getName(), this);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //当前的activity销毁后需要将全局的aliveActivities中移除
        Application application = this.getApplication();
        if (application instanceof BaseApplication) {
            // Removes the entry only while it still points at this instance, so destroying an
            // older instance keeps a newer instance of the same class registered.
            if (((BaseApplication) application).getAliveHashMap() != null
                    && ((BaseApplication) application).getAliveHashMap().get(this.getClass().getName()) == this)
                ((BaseApplication) application).getAliveHashMap().remove(this.getClass().getName());
        }

    }

    protected void onPause() {
        super.onPause();
        if (App78AppConfig.IS_DEBUG_MODE) {
        }
    }

    protected void onResume() {
        super.onResume();
        if (App78AppConfig.IS_DEBUG_MODE) {
        }
        // Runs on every resume; onStop closes the connection only when no foreground process of
        // this package remains.
        XmppConnectUtil.initXmpp(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean isfinish;

        // Back finishes the activity with the slide-out animation and returns true, so the
        // framework's default back handling never runs; every other key goes to super.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            isfinish = true;
        } else {
            isfinish = super.onKeyDown(keyCode, keyEvent);
        }
        return isfinish;
    }

    /**
     * 常用方法
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = true;
        /** 先处理AutoEnable 松手后状态是隐藏或者显示状态不变 */
        if (isAutoEnable) {
            // The auto-hide block only records and reports; it never consumes an event, so control
            // always continues to the sliding block and to super.
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: // 侧滑判断记录
                    startSlidingTime = System.currentTimeMillis();
                    startX = ev.getX();
                    startY = ev.getY();
                    break;

                case MotionEvent.ACTION_UP:
                    isHideAvailable = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isHideAvailable) {
                        // Example with the default autoHideDis of 5: start (100, 200), current
                        // (110, 220) gives moveY 20 > 5 and ratio 20 / 10 = 2 > 1, so it
                        // qualifies, and getMoveDirct returns -1 because the finger moved down.
                        isHideAvailable = isHideAvailable(ev.getX(), ev.getY(),
                                startX, startY);
                        direction = getMoveDirct(ev.getY(), startY);
                        if (isHideAvailable) {
                            if (overScrollAutoHideListener != null) { // 可以回掉处理显示隐藏
                                overScrollAutoHideListener
                                        .onOverScroll(direction);
                            }
                        }
                    }
                    break;
            }

        }
        /** 后处理侧滑事件 */
        if (isCanSilidingReturn) {
            // The masked action lets ACTION_POINTER_DOWN be recognised whichever pointer index it
            // comes from.
            int action = ev.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN: // 侧滑判断记录
                    isSlidingReturning = true;
                    startSlidingTime = System.currentTimeMillis();
                    startX = ev.getX();
                    startY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE: // 时间上的判断
                    if (isSlidingReturning
                            && (System.currentTimeMillis() - startSlidingTime) > DELTA_TIME) {
                        isSlidingReturning = false;
                    }
                    break;
                case MotionEvent.ACTION_UP: // 速度上的判断
                    if (isSlidingReturning) {
                        lastX = ev.getX();
                        lastY = ev.getY();
                        lastSlidingTime = System.currentTimeMillis();
                        // Example: an UP 300 px right of the start, 150 ms after the DOWN and with
                        // less than 80 px of Y drift, gives 2.0 px/ms > 1.5. returnHook then runs,
                        // and the method returns true without calling super, so the views never
                        // receive this UP.
                        if (isSlidingReturn()) {
                            returnHook();
                            return ret;
                        }
                        // 추가的事件处理
                        if (isSlidingGo()) {
                            goHook();
                            return super.dispatchTouchEvent(ev);
                        }
                    }
                    // Any UP that matched neither fling ends the candidate gesture.
                    isSlidingReturning = false;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:// 当有别的手指接触时，不做滑动处理
                    isSlidingReturning = false;
                    break;
            }

        }

        // Every event not consumed by a return fling reaches normal dispatch here.
        ret = super.dispatchTouchEvent(ev);

        return ret;

    }

    /**
     * 滑动隐藏判断
     *
     * @return
     * @Title: getMoveDirct
     * @Description: 返回正值：说明是向上滑动,返回负值，说明是向下滑动。
     */
    private int getMoveDirct(float currentY, float lastY) {
        // Equal Y also yields 1, so a move with no vertical change counts as upward
        // (SCROLL_DIRECT_TO_BOTTOM); only a downward move gives -1 (SCROLL_DIRECT_TO_TOP).
        int ret = 1;
        if (currentY > lastY) {
            ret = -1;
        }
        return ret;
    }

    /**
     * 判断是否是上下滑动且满足可以显示或隐藏actionbar的条件。
     */
    private boolean isHideAvailable(float currentX, float currentY,
                                    float lastX, float lastY) {

        float moveY = (currentY - lastY);
        float moveX = (currentX - lastX);

        // With moveX of 0 the float division gives Infinity, so a purely vertical move longer than
        // autoHideDis passes. With no movement at all it gives NaN, but the distance test has
        // already failed.
        boolean ret = (Math.abs(moveY) > autoHideDis && Math.abs(moveY)
                / Math.abs(moveX) > 1);

        return ret;
    }

    /**
     * 判断方法
     *
     * @return
     * @Title: isSlidingReturn
     */
    private boolean isSlidingReturn() {
        boolean ret = false;
        if (isSlidingReturning) {
            if (Math.abs(startY - lastY) < DELTA_Y) { // Y上没偏移太大
                // t is in milliseconds and is raised from 0 to 1 to avoid dividing by zero. speed
                // is in pixels per millisecond and is positive for a rightward move.
                long t = lastSlidingTime - startSlidingTime;
                float w = lastX - startX;
                if (t == 0) {
                    t = 1;
                }
                float speed = w / t;
                if (speed > RETURN_SPEED) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * 事件触发
     *
     * @Title: returnHook
     * @Description: 具体某个事件可以重载
     */
    protected void returnHook() {
        // Default action for a return fling; subclasses override it to react differently.
        finish();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    /**
     * @return
     * @Title:isSlidingGo
     */
    private boolean isSlidingGo() {
        boolean ret = false;
        if (isSlidingReturning) {
            if (Math.abs(startY - lastY) < DELTA_Y) { // Y上没偏移太大
                long t = lastSlidingTime - startSlidingTime;
                float w = lastX - startX;
                if (t == 0) {
                    t = 1;
                }
                float speed = w / t;
                // Mirror of isSlidingReturn with the sign reversed: the fling must move leftward
                // faster than RETURN_SPEED pixels per millisecond.
                if (speed < -RETURN_SPEED) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * @return void
     * @Title:goHook
     * @Description: 具体某个事件可以重载
     */
    protected void goHook() {

    }

    /**
     * 半自动判断哪个方向去隐藏显示actionbar
     */
    public interface OverScrollAutoHideListener {
        /*
         * 内容滑动到ScrollView底部，手势的方向是向上的
		 */
        public static final int SCROLL_DIRECT_TO_BOTTOM = 1;

        /*
         * 内容滑动到ScrollView顶部，手势的方向是向下的
		 */
        public static final int SCROLL_DIRECT_TO_TOP = -1;

        /**
         * 用户滑动满足action bar隐藏 条件
         *
         * @param scrollDir 参数值为：SCROLL_DIRECT_TO_TOP
         *                  或者SCROLL_DIRECT_TO_BOTTOM
         */
        public void onOverScroll(int scrollDir);

    }

    public boolean isAutoEnable() {
        return isAutoEnable;
    }

    public void setAutoEnable(boolean isAutoEnable) {
        this.isAutoEnable = isAutoEnable;
    }

    public OverScrollAutoHideListener getOverScrollAutoHideListener() {
        return overScrollAutoHideListener;
    }

    public void setOverScrollAutoHideListener(
            OverScrollAutoHideListener overScrollAutoHideListener) {
        this.overScrollAutoHideListener = overScrollAutoHideListener;
    }

    public int getAutoHideDis() {
        return autoHideDis;
    }

    /**
     * Minimum vertical distance in pixels since ACTION_DOWN; a smaller value makes auto-hide react
     * to shorter moves.
     */
    public void setAutoHideDis(int autoHideDis) {
        this.autoHideDis = autoHideDis;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Moving between this app's own activities keeps a foreground process, so the connection
        // stays open; it closes only once the app has left the foreground.
        if (!isAppOnForeground()) {
            XmppConnectUtil.close2Do();
        }
    }

    /**
     * 程序是否在前台运行
     *
     * @return
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only a process whose name equals the package name is matched, so other processes of the
        // app don't count as foreground.
        String packageName = getApplicationContext().getPackageName();

        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list is treated as being in the background.
        if (appProcesses == null)
            return false;

        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

}
