/*
 * A full-screen overlay that offers two choices, labelled 男 and 女, and reports the one picked to
 * an OnSexClickListener before dismissing itself. flyIn fades the whole view in, then
 * bottomViewFlyIn grows the bottom panel from its bottom edge with a small overshoot. Every
 * dismissal goes through cancel: a tap on the backdrop, the cancel row or an option, or a downward
 * fling; the Back key calls bottomViewFlyOut directly. The fly-out ends by calling flyOut, which
 * fades the view and removes it from its parent. isAnimationing is shared by all these steps so
 * that cancel and Back do nothing while a transition is running.
 */
package com.zalvatec.android.modules.user.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvatec.android.R;

/**
 * 选择性别界面组件  
 */  
public class SexSelectorView extends RelativeLayout implements GestureDetector.OnGestureListener {  
    
    /**
     * Codes passed to OnSexClickListener.onClick: FROM_M from the first option row (labelled 男),
     * FROM_F from the second (labelled 女).
     */
    public static final int FROM_M = 2;  
    public static final int FROM_F = 3;  
    
    private View baseView;  
    private RelativeLayout mainRl;  
    private LinearLayout bottomLl;  
    private LinearLayout cameraLl;  
    private LinearLayout galleryLl;  
    private LinearLayout cancelLl;  
    private OnSexClickListener onSexClickListener;  
    /**
     * Set while a fade or a panel scale animation runs; cancel and onKeyDown check it so a second
     * transition cannot start on top of a running one.
     */
    private boolean isAnimationing = false;  
    private GestureDetector gestureDetector;  
    /**
     * Used by onFling: a fling dismisses only if it moves more than 100 px downward and its Y
     * velocity is above 100 px/s.
     */
    private float minVelocityY = 100;  
    private float minDistanceY = 100;  
  
    public SexSelectorView(Context context) {  
        super(context);  
        init();  
    }  
  
    @SuppressLint("ClickableViewAccessibility")
    private void init() {  
  
        findView();  
  
        // An OnTouchListener runs before onTouchEvent, so this is the path that feeds
        // gestureDetector; onDown returning true keeps the event stream coming so that onFling can
        // fire.
        setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                return SexSelectorView.this.gestureDetector.onTouchEvent(event);  
            }  
        });  
  
        // The panel starts hidden, and cancel acts only when it is VISIBLE, so nothing can dismiss
        // the view until bottomViewFlyIn has started.
        bottomLl.setVisibility(INVISIBLE);  
  
        mainRl.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                cancel();  
            }  
        });  
  
        cancelLl.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                cancel();  
            }  
        });  
  
        // The listener is optional; the panel is dismissed whether or not one is set.
        cameraLl.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                if (onSexClickListener != null) {  
                    onSexClickListener.onClick(FROM_M);  
                }  
                cancel();  
            }  
        });  
  
        galleryLl.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                if (onSexClickListener != null) {  
                    onSexClickListener.onClick(FROM_F);  
                }  
                cancel();  
            }  
        });  
        
        // The option rows come from a shared layout, so the first child of each row is relabelled
        // here; a ClassCastException follows if that child is not a TextView.
        TextView mTv = ((TextView)cameraLl.getChildAt(0));
        TextView fTv = ((TextView)galleryLl.getChildAt(0));
        mTv.setText("男");
        fTv.setText("女");
    }  
  
    private void findView() {  
        gestureDetector = new GestureDetector(this);  
        // Inflating with this as the root attaches the layout as children and returns this, so
        // baseView is this view itself.
        baseView = LayoutInflater.from(getContext()).inflate(R.layout.view_headicon, this);  
        mainRl = (RelativeLayout) baseView.findViewById(R.id.head_icon_main_rl);  
        bottomLl = (LinearLayout) baseView.findViewById(R.id.head_icon_main_ll);  
        cameraLl = (LinearLayout) baseView.findViewById(R.id.head_icon_camera_ll);  
        galleryLl = (LinearLayout) baseView.findViewById(R.id.head_icon_gallery_ll);  
        cancelLl = (LinearLayout) baseView.findViewById(R.id.head_icon_cancel_ll);  
    }  
  
    /** 
     * 主界面飞入动画 
     */  
    protected void bottomViewFlyIn() {  
        // The panel's height goes from 0 to 1.2 over 250 ms, then sa2 takes it from 1.2 to 1.0
        // over 150 ms; a pivot of 1.0 relative to self anchors the growth at the bottom edge.
        ScaleAnimation sa1 = new ScaleAnimation(1.0f, 1.0f, 0, 1.2f, Animation.RELATIVE_TO_SELF, 1.0f,  
                Animation.RELATIVE_TO_SELF, 1.0f);  
        sa1.setDuration(250);  
        final ScaleAnimation sa2 = new ScaleAnimation(1.0f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f,  
                Animation.RELATIVE_TO_SELF, 1.0f);  
        sa2.setDuration(150);  
        sa1.setAnimationListener(new Animation.AnimationListener() {  
            @Override  
            public void onAnimationStart(Animation animation) {  
                // VISIBLE is set at start because the panel was INVISIBLE until now, and cancel
                // needs VISIBLE to act later.
                SexSelectorView.this.isAnimationing = true;  
                SexSelectorView.this.bottomLl.setVisibility(View.VISIBLE);  
            }  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
            }  
            @Override  
            public void onAnimationEnd(Animation animation) {  
                // The flag clears here, when the first phase ends, so it is already false while
                // sa2 plays its 150 ms settle.
                SexSelectorView.this.isAnimationing = false;  
                SexSelectorView.this.bottomLl.startAnimation(sa2);  
            }  
        });  
  
        bottomLl.startAnimation(sa1);  
    }  
  
    /** 
     * 主界面飞出动画 
     */  
    protected void bottomViewFlyOut() {  
        // The reverse of the fly-in: height 1.0 to 1.2 over 150 ms, then 1.2 to 0 over 250 ms,
        // anchored at the bottom edge.
        ScaleAnimation sa1 = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 1.0f,  
                Animation.RELATIVE_TO_SELF, 1.0f);  
        sa1.setDuration(150);  
        final ScaleAnimation sa2 = new ScaleAnimation(1.0f, 1.0f, 1.2f, 0f, Animation.RELATIVE_TO_SELF, 1.0f,  
                Animation.RELATIVE_TO_SELF, 1.0f);  
        sa2.setDuration(250);  
        sa1.setAnimationListener(new Animation.AnimationListener() {  
            @Override  
            public void onAnimationStart(Animation animation) {  
                SexSelectorView.this.isAnimationing = true;  
            	SexSelectorView.this.bottomLl.setVisibility(View.VISIBLE);  
            }  
  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
            }  
  
            @Override  
            public void onAnimationEnd(Animation animation) {  
                SexSelectorView.this.bottomLl.startAnimation(sa2);  
            }  
        });  
  
        sa2.setAnimationListener(new Animation.AnimationListener() {  
            @Override  
            public void onAnimationStart(Animation animation) {}  
            @Override  
            public void onAnimationRepeat(Animation animation) {}  
            @Override  
            public void onAnimationEnd(Animation animation) {  
                // The collapsed panel is hidden, then the whole-view fade starts; that fade ends
                // with the view removed.
                SexSelectorView.this.isAnimationing = false;  
                SexSelectorView.this.bottomLl.setVisibility(View.INVISIBLE);  
                SexSelectorView.this.flyOut();  
            }  
        });  
  
        bottomLl.startAnimation(sa1);  
    }  
  
    protected void cancel() {  
  
        // Repeated taps during a dismissal start only one fly-out, because the first one sets
        // isAnimationing.
        if (!SexSelectorView.this.isAnimationing && bottomLl.getVisibility() == View.VISIBLE) {  
            SexSelectorView.this.bottomViewFlyOut();  
        }  
    }  
  
    /** 
     * 整体飞入 
     */  
    public void flyIn() {  
        // The whole view fades in over 300 ms and the panel animation is chained on its end, so
        // the full entrance takes 300 + 250 + 150 = 700 ms.
        AlphaAnimation aa = new AlphaAnimation(0f, 1f);  
        aa.setDuration(300);  
        aa.setAnimationListener(new Animation.AnimationListener() {  
            @Override  
            public void onAnimationStart(Animation animation) {  
                SexSelectorView.this.isAnimationing = true;  
                SexSelectorView.this.setVisibility(View.VISIBLE);  
            }  
  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
            }  
  
            @Override  
            public void onAnimationEnd(Animation animation) {  
                SexSelectorView.this.isAnimationing = false;  
                SexSelectorView.this.bottomViewFlyIn();  
            }  
        });  
  
        startAnimation(aa);  
    }  
  
    /** 
     * 整体飞出 
     */  
    public void flyOut() {  
        // A 300 ms fade to transparent, after which destroy detaches the view.
        AlphaAnimation aa = new AlphaAnimation(1f, 0f);  
        aa.setDuration(300);  
        aa.setAnimationListener(new Animation.AnimationListener() {  
            @Override  
            public void onAnimationStart(Animation animation) {  
                SexSelectorView.this.isAnimationing = true;  
                SexSelectorView.this.setVisibility(View.VISIBLE);  
            }  
  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
            }  
  
            @Override  
            public void onAnimationEnd(Animation animation) {  
                SexSelectorView.this.isAnimationing = false;  
                SexSelectorView.this.destroy();  
            }  
        });  
  
        startAnimation(aa);  
    }  
  
    /** 
     * 从当前窗口删除自己 
     */  
    protected void destroy() {  
        // Nothing happens if the view is already detached.
        if (this.getParent() != null) {  
            ((ViewGroup) this.getParent()).removeView(this);  
        }  
    }  
  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back is consumed while anything is animating, and also when it starts a fly-out; in
        // every other case default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            if (isAnimationing) {  
                return true;  
            }  
            if (bottomLl.getVisibility() == View.VISIBLE) {  
                bottomViewFlyOut();  
                return true;  
            }  
        }  
        return super.onKeyDown(keyCode, event);  
    }  
  
    public interface OnSexClickListener {  
        public void onClick(int from);  
    }  
  
    /**
     * Returns the same field that setOnSexClickListener assigns.
     */
    public OnSexClickListener getOnHeadIconClickListener() {  
        return onSexClickListener;  
    }  
  
    public void setOnSexClickListener(OnSexClickListener onHeadIconClickListener) {  
        this.onSexClickListener = onHeadIconClickListener;  
    }  
  
    @SuppressLint("ClickableViewAccessibility")
    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
        return gestureDetector.onTouchEvent(event);  
    }  
  
    @Override  
    public boolean onDown(MotionEvent e) {  
        return true;  
    }  
  
    @Override  
    public void onShowPress(MotionEvent e) {  
  
    }  
  
    @Override  
    public boolean onSingleTapUp(MotionEvent e) {  
        return false;  
    }  
  
    @Override  
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {  
        return false;  
    }  
  
    @Override  
    public void onLongPress(MotionEvent e) {  
    }  
  
    @Override  
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {  
        // For example, a fling from y=200 to y=350 (150 px down) at 400 px/s dismisses; an upward
        // fling makes the difference negative and never qualifies. The result is false in every
        // case.
        if (e2.getY() - e1.getY() > minDistanceY && velocityY > minVelocityY) {  
            cancel();  
        }  
        return false;  
    }  
  
}
