/*
 * Base Activity that registers itself in the application's alive-activity map, opens XMPP on every
 * resume, and closes XMPP once the app is no longer in the foreground. dispatchTouchEvent follows
 * each gesture from ACTION_DOWN to ACTION_UP. The gesture is dropped if it lasts longer than
 * DELTA_TIME, if a second finger touches, or if the vertical drift reaches DELTA_Y. Otherwise the
 * horizontal speed selects returnHook for a rightward swipe or goHook for a leftward one. The Back
 * key also calls returnHook, so overriding that one method changes both the key and the swipe
 * behaviour.
 */
package com.zalvatec.android.modules.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ami.bal.application.BaseApplication;
import com.zalvatec.android.R;
import com.zalvatec.android.common.dialog.App78Dialog;
import com.zalvatec.android.modules.project.util.XmppConnectUtil;

import java.util.List;

/**
 * APP基类(Activity)
 * <p>
 * 子类在自己的onCreate里设置布局并调用findView/init/initHandler/loadData（loadData的线程把结果发给initHandler建的handler，须先建它），基类不调用它们。
 */
@SuppressLint("Registered")
public abstract class App78BaseActivity extends Activity {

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

    /**
     * Created in onCreate with the dialogTheme style, so subclasses can use it after calling
     * super.onCreate.
     */
    protected App78Dialog app78Dialog;
    protected Handler handler;
    protected Handler dataLoadHandler;
    /**
     * 是否允许侧滑返回
     */
    protected boolean isCanSiliding = true;
    /**
     * 是否允许反向侧滑(goHook)
     */
    protected boolean isCanGo = true;

    // ------------------------------------- 滑动参数------------------------------------ //
    private boolean isSlidingReturning = false;
    /**
     * Times come from System.currentTimeMillis and positions are touch coordinates in pixels. The
     * start values are reset on every ACTION_DOWN, and the last values are set only on ACTION_UP.
     */
    private long startSlidingTime = 0;
    private long lastSlidingTime = 0;
    private float startX = 0;
    private float startY = 0;
    private float lastX = 0;
    private float lastY = 0;

    protected abstract void findView();

    protected abstract void init();

    protected abstract void loadData();

    protected abstract void initHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app78Dialog = new App78Dialog(this, R.style.dialogTheme);
        //将当前的activity放入到全局的aliveActivities里
        Application application = this.getApplication();
        // The map is keyed by class name, so a second instance of the same activity class replaces
        // the first entry.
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
            // The entry is removed only if it still points to this instance, so destroying an
            // older instance does not unregister a newer one of the same class.
            if (((BaseApplication) application).getAliveHashMap() != null
                    && ((BaseApplication) application).getAliveHashMap().get(this.getClass().getName()) == this)
                ((BaseApplication) application).getAliveHashMap().remove(this.getClass().getName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        XmppConnectUtil.initXmpp(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop of one activity runs after the next one is already shown. Moving between this
        // app's activities therefore keeps the connection open, and it closes only when the app's
        // process is no longer foreground.
        if (!isAppOnForeground()) {
            XmppConnectUtil.close2Do();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back is consumed and sent to returnHook, so the default Activity back handling never
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnHook();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * 侧滑返回处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isCanSiliding) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: // 侧滑判断记录
                    // Every finger-down starts a new candidate swipe.
                    isSlidingReturning = true;
                    startSlidingTime = System.currentTimeMillis();
                    startX = ev.getX();
                    startY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE: // 时间上的判断
                    // For example, a finger held down for 500 ms passes the 400 ms limit and
                    // cancels the swipe.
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
                        float speed = getSlidingSpeed();
                        // For example, moving 300 px to the right in 150 ms gives 2.0 px/ms, which
                        // is above 1.5, so the screen goes back. The UP event is consumed, so
                        // child views never receive it.
                        if (speed > RETURN_SPEED) {
                            returnHook();
                            return true;
                        }
                        // A fast leftward swipe calls goHook but still passes the UP event on to
                        // the children.
                        if (isCanGo && speed < -RETURN_SPEED) {
                            goHook();
                            return super.dispatchTouchEvent(ev);
                        }
                    }
                    isSlidingReturning = false;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:// 当有别的手指接触时，不做滑动处理
                    // A second finger cancels the swipe for the rest of this gesture.
                    isSlidingReturning = false;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 横向滑动速度(像素/毫秒)，向右为正；Y上偏移太大时为0
     */
    private float getSlidingSpeed() {
        // For example, a vertical drift of 80 px or more returns 0, and neither speed branch acts
        // on 0.
        if (Math.abs(startY - lastY) >= DELTA_Y) {
            return 0;
        }
        long t = lastSlidingTime - startSlidingTime;
        // Avoids dividing by zero when the down and up events fall in the same millisecond.
        if (t == 0) {
            t = 1;
        }
        return (lastX - startX) / t;
    }

    /**
     * 事件触发：返回，具体某个页面可以重载
     */
    protected void returnHook() {
        finish();
        // Plays the push-right animations for the screen being closed.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 事件触发：向左快速滑动，具体某个页面可以重载
     */
    protected void goHook() {

    }

    /**
     * 程序是否在前台运行
     */
    private boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list is treated as not being in the foreground.
        if (appProcesses == null)
            return false;
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The app counts as foreground only if the process named after the package has
            // IMPORTANCE_FOREGROUND.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
