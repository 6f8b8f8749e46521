/*
 * dispatchTouchEvent sees each gesture before the ViewPager does. A mostly downward, single-finger
 * move past the touch slop cancels the pager's own handling and switches to the moving status,
 * after which drag transforms currentShowView directly. When a drag is released short of the
 * threshold, reset animates it back through drag while all touches are swallowed. A release far
 * enough down leaves the view as dragged and hands it to onPictureRelease. The status, the down
 * point and the moved flag carry over between the events of one gesture.
 */
package com.quadelin.dragviewpager.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

import com.quadelin.dragviewpager.util.ScreenUtils;

/**
 * A ViewPager whose shown picture can be dragged down to close: the picture follows the finger,
 * shrinking and fading the black background as it goes down. Released lower than a sixth of the
 * screen it closes (onPictureRelease); released higher it springs back. A tap without moving is
 * onPictureClick. The adapter tells which view is shown through setCurrentShowView.
 */
public class DragViewPager extends ViewPager {

    /**
     * Callbacks for the host: each drag step, a tap, and a release far enough down to close.
     */
    public interface IAnimClose {
        void onPictureSwapDown(View v, float distanceX, float distanceY);

        void onPictureClick();

        void onPictureRelease(View v);
    }

    /**
     * STATUS_MOVING lasts from the start of a drag to its release; STATUS_RESETTING lasts for the
     * spring-back animation.
     */
    private static final int STATUS_NORMAL = 0;
    private static final int STATUS_MOVING = 1;
    private static final int STATUS_RESETTING = 2;
    /**
     * Smallest picture scale, reached once the picture is dragged down 70% of the screen height.
     */
    private static final float MIN_SCALE = 0.3f;
    private static final long RESET_DURATION = 200;

    private final int touchSlop;
    private final int screenHeight;
    private int currentStatus = STATUS_NORMAL;
    private float downX;
    private float downY;
    private boolean moved;
    private View currentShowView;
    private IAnimClose iAnimClose;

    public DragViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        screenHeight = ScreenUtils.getScreenHeight(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setIAnimClose(IAnimClose iAnimClose) {
        this.iAnimClose = iAnimClose;
    }

    public void setCurrentShowView(View currentShowView) {
        this.currentShowView = currentShowView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the spring-back runs, touches are consumed and reach neither the pager nor the
        // pages, so a new drag cannot start mid-animation.
        if (currentStatus == STATUS_RESETTING) {
            return true;
        }
        // Deltas from the ACTION_DOWN point in raw screen coordinates, so the picture's own
        // translation does not feed back into them; on ACTION_DOWN itself they are stale but
        // unused.
        float dx = ev.getRawX() - downX;
        float dy = ev.getRawY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once true, moved stays true until the next ACTION_DOWN; it decides whether the
                // release counts as a tap.
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true;
                }
                // For example, with a slop of 16, dx 5 and dy 30 start a drag, while dx 40 and dy
                // 30 stay a page swipe.
                if (currentStatus == STATUS_NORMAL && currentShowView != null && dy > touchSlop
                        && dy > Math.abs(dx) && ev.getPointerCount() == 1) {
                    // The pager and the page stop following this gesture; the drag takes it.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    currentStatus = STATUS_MOVING;
                }
                if (currentStatus == STATUS_MOVING) {
                    drag(dx, dy);
                    // Returning without calling super keeps a drag's moves away from the pager.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentStatus == STATUS_MOVING) {
                    // On a screen 1920 pixels high, the release must be more than 320 pixels below
                    // the down point; without a listener every drag springs back.
                    if (dy > screenHeight / 6f && iAnimClose != null) {
                        // The view is not reset, so its translation, its scale and the faded
                        // background stay as dragged for the listener to take over.
                        currentStatus = STATUS_NORMAL;
                        iAnimClose.onPictureRelease(currentShowView);
                    } else {
                        reset(dx, dy);
                    }
                    return true;
                }
                // A tap is an UP with no move beyond the slop; a cancelled gesture never counts as
                // a tap.
                if (!moved && ev.getActionMasked() == MotionEvent.ACTION_UP && iAnimClose != null) {
                    iAnimClose.onPictureClick();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Moves the shown picture by (dx, dy), scaled down and the background faded by how far down
     * it is.
     */
    private void drag(float dx, float dy) {
        // Only downward distance shrinks the picture: with a screen height of 2000 and dy 500, the
        // scale is 0.75 and the background alpha 191; above the down point the scale stays 1.
        float scale = Math.max(MIN_SCALE, 1 - Math.max(dy, 0) / screenHeight);
        currentShowView.setTranslationX(dx);
        currentShowView.setTranslationY(dy);
        currentShowView.setScaleX(scale);
        currentShowView.setScaleY(scale);
        setBackgroundColor(Color.argb((int) (255 * scale), 0, 0, 0));
        if (iAnimClose != null) {
            iAnimClose.onPictureSwapDown(currentShowView, dx, dy);
        }
    }

    /**
     * Animates the picture from (dx, dy) back to its place.
     */
    private void reset(final float dx, final float dy) {
        currentStatus = STATUS_RESETTING;
        // The value runs from 1 to 0 and scales the release offsets, so each frame goes through
        // drag and also reaches onPictureSwapDown; the last frame restores zero offset, full scale
        // and an opaque background.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(RESET_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                drag(dx * fraction, dy * fraction);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Touches are accepted again only once the animation has ended.
                currentStatus = STATUS_NORMAL;
            }
        });
        animator.start();
    }
}
