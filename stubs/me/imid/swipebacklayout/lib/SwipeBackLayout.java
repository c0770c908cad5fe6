/*
 * Stand-in for SwipeBackLayout 1.x (me.imid.swipebacklayout.lib), not served by any registry:
 * a FrameLayout that wraps an activity's content and lets an edge swipe slide it away and finish
 * the activity. Written from the project's callers; only the members they use.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the left edge is tracked, and the content slides by setTranslationX with no edge shadow,
 * unlike the library, which can also track other edges through setEdgeTrackingEnabled and draws a
 * shadow.
 */
public class SwipeBackLayout extends FrameLayout {

    /** Edge flag: the swipe starts at the left edge. */
    public static final int EDGE_LEFT = 1;

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    /** Fraction of the width past which a released swipe finishes the activity. */
    private static final float SCROLL_THRESHOLD = 0.3f;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    private final List<SwipeListener> mListeners = new ArrayList<>();
    private Activity mActivity;
    private View mContentView;
    private boolean mEnable = true;
    private final int mEdgeSize;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mEdgeDown;
    private boolean mDragging;
    private boolean mOverThreshold;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mEdgeSize = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        mListeners.remove(listener);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    /** Moves the activity's content view into this layout and puts this layout in the decor. */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (decorChild == null || decorChild == this) return;
        decor.removeView(decorChild);
        addView(decorChild);
        mContentView = decorChild;
        decor.addView(this);
    }

    /** Slides the content out and finishes the activity. */
    public void scrollToFinishActivity() {
        for (SwipeListener l : mListeners) l.onEdgeTouch(EDGE_LEFT);
        settleTo(getWidth(), true);
    }

    private View target() {
        return mContentView != null ? mContentView : (getChildCount() > 0 ? getChildAt(0) : null);
    }

    private void notifyState(int state, float percent) {
        for (SwipeListener l : mListeners) l.onScrollStateChange(state, percent);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mEdgeDown = mDownX <= mEdgeSize;
                mDragging = false;
                mOverThreshold = false;
                if (mEdgeDown) {
                    for (SwipeListener l : mListeners) l.onEdgeTouch(EDGE_LEFT);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mEdgeDown && ev.getX() - mDownX > mTouchSlop
                        && Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    notifyState(STATE_DRAGGING, 0f);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnable) return super.onTouchEvent(ev);
        View content = target();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return mEdgeDown || ev.getX() <= mEdgeSize;
            case MotionEvent.ACTION_MOVE:
                if (content != null && (mDragging || mEdgeDown)) {
                    mDragging = true;
                    float dx = Math.max(0, ev.getX() - mDownX);
                    content.setTranslationX(dx);
                    float percent = getWidth() == 0 ? 0 : dx / getWidth();
                    notifyState(STATE_DRAGGING, percent);
                    if (!mOverThreshold && percent >= SCROLL_THRESHOLD) {
                        mOverThreshold = true;
                        for (SwipeListener l : mListeners) l.onScrollOverThreshold();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging && content != null) {
                    // Only the distance decides here, so a fast fling that ends short of the
                    // threshold slides back, unlike the library, where a rightward release
                    // velocity also finishes the activity.
                    boolean finish = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && content.getTranslationX() >= getWidth() * SCROLL_THRESHOLD;
                    settleTo(finish ? getWidth() : 0, finish);
                    mDragging = false;
                    mEdgeDown = false;
                    return true;
                }
                mEdgeDown = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void settleTo(final int x, final boolean finish) {
        View content = target();
        notifyState(STATE_SETTLING, getWidth() == 0 ? 0 : (float) x / getWidth());
        if (content == null) {
            if (finish && mActivity != null) mActivity.finish();
            return;
        }
        // A fixed 200 ms view animation settles the content, where the library scrolls it with
        // ViewDragHelper.
        content.animate().translationX(x).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                notifyState(STATE_IDLE, getWidth() == 0 ? 0 : (float) x / getWidth());
                if (finish && mActivity != null && !mActivity.isFinishing()) {
                    mActivity.finish();
                    mActivity.overridePendingTransition(0, 0);
                }
            }
        }).start();
    }
}
