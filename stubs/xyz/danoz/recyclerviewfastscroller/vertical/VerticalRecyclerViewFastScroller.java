/*
 * Stand-in for RecyclerViewFastScroller 0.1.3 (xyz.danoz.recyclerviewfastscroller), whose served
 * build takes only the pre-AndroidX RecyclerView: a vertical bar with a handle that follows the
 * list's scroll position and, when dragged or tapped, scrolls an androidx RecyclerView to the
 * matching position. Written from the project's callers; only the members they use.
 */
package xyz.danoz.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalRecyclerViewFastScroller extends FrameLayout {

    private final View mHandle;
    private RecyclerView mRecyclerView;

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
            float progress = range <= 0 ? 0f : (float) recyclerView.computeVerticalScrollOffset() / range;
            moveHandleTo(progress);
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int layout = getLayoutResourceId();
        if (layout != 0) {
            try {
                LayoutInflater.from(context).inflate(layout, this, true);
            } catch (RuntimeException ignored) {
                // a missing layout leaves the plain bar and handle below
            }
        }
        float d = context.getResources().getDisplayMetrics().density;
        mHandle = new View(context);
        mHandle.setBackgroundColor(Color.GRAY);
        addView(mHandle, new LayoutParams((int) (6 * d), (int) (48 * d)));
    }

    /** Layout inflated behind the handle; none by default. */
    protected int getLayoutResourceId() {
        // Returns 0, so the constructor inflates nothing and builds a plain grey handle in code,
        // unlike the library, whose vertical scroller returns its own bar-and-handle layout here.
        return 0;
    }

    public void setHandleColor(int color) {
        mHandle.setBackgroundColor(color);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /** The listener to add to the RecyclerView so the handle follows the list. */
    public RecyclerView.OnScrollListener getOnScrollListener() {
        return mOnScrollListener;
    }

    private void moveHandleTo(float progress) {
        float max = getHeight() - mHandle.getHeight();
        mHandle.setY(Math.max(0, Math.min(max, progress * max)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                float progress = getHeight() == 0 ? 0 : Math.max(0f, Math.min(1f, event.getY() / getHeight()));
                moveHandleTo(progress);
                scrollListTo(progress);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollListTo(float progress) {
        if (mRecyclerView == null || mRecyclerView.getAdapter() == null) return;
        int count = mRecyclerView.getAdapter().getItemCount();
        if (count == 0) return;
        int position = Math.min(count - 1, (int) (progress * count));
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
        } else {
            mRecyclerView.scrollToPosition(position);
        }
    }
}
