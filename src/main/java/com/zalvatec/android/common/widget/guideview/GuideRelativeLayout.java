/*
 * Overlay for the activity's decor view that dims the screen and cuts a transparent circle over a
 * target view, then places a description image, an arrow image and a button image around that hole
 * according to a step index. show() posts a delayed runnable that attaches the overlay and fades
 * it in. It then waits for the target's first global layout before running refreshTarget (hole
 * centre and radius), refreshViews (images and positions) and onShown, in that order. Calling
 * show() again while showing redoes those three steps at once. dismiss() cancels a pending attach,
 * detaches the view and reports onDismiss.
 */
package com.zalvatec.android.common.widget.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.ScreenUtil;
import com.zalvatec.android.modules.other.MainActivity;

public class GuideRelativeLayout extends RelativeLayout {

    private OnGuideRelativeLayoutListener onGuideRelativeLayoutListener;
    private View targetView;
    private Activity mActivity;
    /**
     * Step index passed to show(); it picks the case in refreshViews (1, 2 or 3) and is handed
     * back to both listener callbacks.
     */
    private int curIndex = 0;
    /**
     * Becomes true when show() schedules the attach, before the view is actually added, and is
     * cleared only by dismiss().
     */
    private boolean isShowing = false;
    /**
     * Offscreen layer the size of the canvas, created lazily in onDraw; refreshTarget sets it to
     * null so the next draw rebuilds it.
     */
    private Bitmap bitmap;
    private Canvas temp;
    private Paint transparentPaint;
    private PorterDuffXfermode porterDuffXfermode;
    private Paint paint;
    private Paint bitmapPaint;
    /**
     * Half the target's width when not custom; in custom mode refreshTarget leaves it unchanged.
     */
    private int radius = 0;//绘制圆圈半径
    /**
     * When true, showhintPoints is read as an offset from the target's top-left corner instead of
     * being replaced by the target's centre.
     */
    private boolean custom;
    /**
     * Hole centre in window coordinates once refreshTarget has run; onDraw and refreshViews both
     * read it. Before that, onDraw's read throws NullPointerException, and its catch block
     * swallows it.
     */
    private Point showhintPoints;
    private ImageView desIv;
    private ImageView arrowIv;
    private ImageView btnIv;

    /**
     * Ids let the RelativeLayout rules in refreshViews place one image ABOVE, BELOW or RIGHT_OF
     * another.
     */
    static final int DESID = 101;
    static final int ARROWID = 102;
    static final int BTNID = 103;

    /**
     * Starts hidden with a transparent background; the empty click listener makes the overlay
     * clickable, so taps land on it. It also creates the paints and the CLEAR xfermode used by
     * onDraw, and adds the three images in the order description, arrow, button.
     */
    private void init() {
        setVisibility(View.GONE);
        setBackgroundColor(Color.TRANSPARENT);
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //guideView消耗点击事件，不向下传递
            }
        });

        paint = new Paint();
        bitmapPaint = new Paint();
        transparentPaint = new Paint();

        porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        desIv = new ImageView(getContext());
        arrowIv = new ImageView(getContext());
        btnIv = new ImageView(getContext());
        btnIv.setBackgroundResource(R.drawable.yd);
        int pd10 = ScreenUtil.dip2px(getContext(), 10);
        // Horizontal padding is twice the vertical padding, so the button's background is wider
        // than the image it holds.
        btnIv.setPadding(pd10 * 2, pd10, pd10 * 2, pd10);

        addView(desIv);
        desIv.setId(DESID);

        addView(arrowIv);
        arrowIv.setId(ARROWID);

        addView(btnIv);
        btnIv.setId(BTNID);
    }

    public GuideRelativeLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Draws into an offscreen bitmap rather than straight onto the view canvas. The CLEAR xfermode
     * then erases real pixels of that bitmap to full transparency before the result is copied out.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // The bitmap is sized to the canvas only when null, so it follows the canvas size
            // after each refreshTarget.
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(),
                        Bitmap.Config.ARGB_8888
                );
                temp = new Canvas(bitmap);
            }
            paint.setColor(Color.parseColor("#000000"));
            // Alpha 200 of 255 gives black about 78 percent opaque.
            paint.setAlpha(200);
            // Refilling the whole bitmap each draw paints over the previous hole, so a moved
            // target leaves no old circle behind.
            temp.drawRect(0, 0, temp.getWidth(), temp.getHeight(), paint);
            transparentPaint.setColor(getResources().getColor(android.R.color.transparent));
            transparentPaint.setXfermode(porterDuffXfermode);
            transparentPaint.setAntiAlias(true);
            int x = showhintPoints.x;
            int y = showhintPoints.y;
            // For example, a target at window position (100,300) sized 80x40 gives centre
            // (140,320) and radius 40, so the clear circle spans x 100 to 180.
            temp.drawCircle(x, y, radius, transparentPaint);
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * delay is in milliseconds before the overlay is attached; index selects the layout in
     * refreshViews.
     */
    public void show(Activity activity, final View targetView, final int index, long delay) {
        this.mActivity = activity;
        this.targetView = targetView;
        this.delay = delay;
        curIndex = index;
        if (!isShowing) {
            isShowing = true;
            showHandler = new Handler();
            showHandler.postDelayed(showRunnable = new Runnable() {

                @Override
                public void run() {
                    // The isShowing guard above keeps this addView from running twice for the same
                    // overlay while it is shown; adding a view that already has a parent throws.
                    final ViewGroup viewGroup = (ViewGroup) mActivity.getWindow().getDecorView();
                    viewGroup.addView(GuideRelativeLayout.this);
                    setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_fast);
                    startAnimation(animation);
                    final View target = GuideRelativeLayout.this.targetView;
                    ViewTreeObserver vto = target.getViewTreeObserver();
                    // Positions are read here because the target's size and location are valid
                    // only after layout. The listener removes itself on its first call.
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            target.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            // dismiss() may have removed the overlay before this layout pass; in
                            // that case nothing is computed and onShown is not fired.
                            if (getParent() == null) {
                                return;
                            }
                            refreshTarget();// 目标view在屏幕中的位置、以及大小
                            refreshViews();
                            triggerShown();
                        }
                    });
                }
            }, delay);
        } else {
            // Already showing: no re-attach or fade, and no wait for layout. The target's current
            // position is used, and onShown fires again.
            refreshTarget();// 目标view在屏幕中的位置、以及大小
            refreshViews();
            triggerShown();
        }
    }

    /**
     * Does nothing unless show() ran and dismiss() has not yet run. Removing the callback covers a
     * dismiss during the delay. onDismiss fires before isShowing is cleared, so a show() called
     * from inside onDismiss takes show's already-showing branch.
     */
    public void dismiss() {
        if (isShowing && mActivity != null) {
            if (showHandler != null) {
                showHandler.removeCallbacks(showRunnable);
            }
            setVisibility(View.GONE);
            ViewGroup viewGroup = (ViewGroup) mActivity.getWindow().getDecorView();
            viewGroup.removeView(this);
            if (onGuideRelativeLayoutListener != null) {
                onGuideRelativeLayoutListener.onDismiss(curIndex);
            }
            isShowing = false;
        }
    }

    /**
     * Both callbacks receive curIndex as set by the latest show().
     */
    public interface OnGuideRelativeLayoutListener {
        public void onDismiss(int index);

        public void onShown(int index);
    }

    private void triggerShown() {
        if (onGuideRelativeLayoutListener != null) {
            onGuideRelativeLayoutListener.onShown(curIndex);
        }
    }

    /**
     * getLocationInWindow fills l1 with the target's top-left corner in window coordinates. Adding
     * half the width and height gives the centre. For example, (100,300) plus half of 80x40 gives
     * (140,320).
     */
    private void refreshTarget() {
        // 目标view在屏幕中的位置、以及大小
        if (!custom) {
            int[] l1 = new int[2];
            targetView.getLocationInWindow(l1);
            int x1 = l1[0] + targetView.getWidth() / 2;
            int y1 = l1[1] + targetView.getHeight() / 2;
            Point p = new Point(x1, y1);
            this.showhintPoints = p;
            radius = targetView.getWidth() / 2;
        } else {
            int[] l1 = new int[2];
            targetView.getLocationInWindow(l1);
            // showhintPoints must already hold an offset from the target's top-left; the sum
            // replaces it.
            int x1 = l1[0] + showhintPoints.x;
            int y1 = l1[1] + showhintPoints.y;
            Point p = new Point(x1, y1);
            this.showhintPoints = p;
        }
        // Clearing the bitmap forces onDraw to reallocate it, and invalidate schedules that draw
        // with the new hole.
        bitmap = null;
        invalidate();
    }


    /**
     * Must run after refreshTarget, because every margin here is derived from showhintPoints and
     * the target's size. Any index other than 1, 2 or 3 leaves the images and their layout params
     * as they were.
     */
    private void refreshViews() {
        switch (curIndex) {
            case 1: {
                desIv.setImageResource(R.drawable.sy_wz);
                arrowIv.setImageResource(R.drawable.sy_xx);
                btnIv.setImageResource(R.drawable.xyb);

                //描述
                final RelativeLayout.LayoutParams desLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The target's right edge plus 20dp: centre x 140 plus half width 40 is 180, then
                // 20dp more.
                desLp.leftMargin = showhintPoints.x + targetView.getWidth() / 2 + ScreenUtil.dip2px(getContext(), 20);
                desLp.topMargin = showhintPoints.y + ScreenUtil.dip2px(getContext(), 20);
                desIv.setLayoutParams(desLp);
                //箭头
                final RelativeLayout.LayoutParams arrowLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                arrowLp.leftMargin = showhintPoints.x + ScreenUtil.dip2px(getContext(), 10);
                // The target's bottom edge plus 20dp, so the arrow starts just below the hole.
                arrowLp.topMargin = showhintPoints.y + targetView.getHeight() / 2 + ScreenUtil.dip2px(getContext(), 20);
                arrowIv.setLayoutParams(arrowLp);

                final RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                btnLp.leftMargin = ScreenUtil.dip2px(getContext(), 10);
                // The negative top margin pulls the button 20dp up from the arrow's bottom edge,
                // so the two overlap vertically.
                btnLp.topMargin = ScreenUtil.dip2px(getContext(), -20);
                btnLp.addRule(RelativeLayout.RIGHT_OF, ARROWID);
                btnLp.addRule(RelativeLayout.BELOW, ARROWID);
                btnIv.setLayoutParams(btnLp);
                btnIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This button only calls showGuide on a MainActivity host; it does not
                        // dismiss the overlay itself.
                        if (mActivity instanceof MainActivity) {
                            ((MainActivity) mActivity).showGuide();
                        }
                    }
                });
            }
            break;
            case 2: {
                desIv.setImageResource(R.drawable.cylt_wz);
                arrowIv.setImageResource(R.drawable.cylt_xx);
                btnIv.setImageResource(R.drawable.wzdl);
                //箭头
                final RelativeLayout.LayoutParams arrowLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // With ALIGN_PARENT_BOTTOM, bottomMargin is measured up from the overlay's bottom
                // edge. The arrow's bottom sits target height plus 20dp above it, with its left
                // edge at the hole's centre x.
                arrowLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                arrowLp.leftMargin = showhintPoints.x;
                arrowLp.bottomMargin = targetView.getHeight() + ScreenUtil.dip2px(getContext(), 20);
                arrowIv.setLayoutParams(arrowLp);
                //描述
                final RelativeLayout.LayoutParams desLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                desLp.addRule(RelativeLayout.ABOVE, ARROWID);
                desLp.leftMargin = ScreenUtil.dip2px(getContext(), 20);
                // The negative margin lets the description overlap the arrow's top by 10dp.
                desLp.bottomMargin = ScreenUtil.dip2px(getContext(), -10);
                desIv.setLayoutParams(desLp);

                final RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                btnLp.addRule(RelativeLayout.ABOVE, ARROWID);
                btnLp.addRule(RelativeLayout.RIGHT_OF, ARROWID);
                btnLp.leftMargin = ScreenUtil.dip2px(getContext(), 5);
                btnLp.bottomMargin = ScreenUtil.dip2px(getContext(), -10);
                btnIv.setLayoutParams(btnLp);
                btnIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For steps 2 and 3 the button closes the overlay, which reports
                        // onDismiss.
                        dismiss();
                    }
                });
            }
            break;
            case 3: {
                desIv.setImageResource(R.drawable.xqy_wz);
                arrowIv.setImageResource(R.drawable.xqy_xx);
                btnIv.setImageResource(R.drawable.wzdl);
                //箭头
                final RelativeLayout.LayoutParams arrowLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                arrowLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                arrowLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                arrowLp.rightMargin = targetView.getWidth() + ScreenUtil.dip2px(getContext(), 5);
                // Puts the arrow's bottom at the hole's centre height, provided the overlay's
                // height equals ScreenUtil's screen height. For example, screen height 1920 and
                // centre y 1700 give a bottom margin of 220.
                arrowLp.bottomMargin = ScreenUtil.getScreenHeight(getContext()) - showhintPoints.y;
                arrowIv.setLayoutParams(arrowLp);
                //描述
                final RelativeLayout.LayoutParams desLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                desLp.addRule(RelativeLayout.ABOVE, ARROWID);
                desLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                desIv.setLayoutParams(desLp);

                final RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                btnLp.addRule(RelativeLayout.BELOW, DESID);
                btnLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Spec 0 is MeasureSpec.UNSPECIFIED with size 0, so the arrow reports its natural
                // size without a layout pass.
                arrowIv.measure(0, 0);
                // Uses arrowIv's measured height for its current image.
                btnLp.topMargin = arrowIv.getMeasuredHeight();
                btnIv.setLayoutParams(btnLp);
                btnIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                break;
            }

            default:
                break;
        }
    }

    /**
     * Holds a single listener, replaced on each call; null turns both callbacks off.
     */
    public void setOnGuideRelativeLayoutListener(
            OnGuideRelativeLayoutListener onGuideRelativeLayoutListener) {
        this.onGuideRelativeLayoutListener = onGuideRelativeLayoutListener;
    }

    long delay = 0;
    /**
     * Kept so dismiss() can cancel a pending attach. The no-argument Handler binds to the calling
     * thread's Looper, so show() must be called on a thread that has one.
     */
    private Handler showHandler;
    private Runnable showRunnable;
}
