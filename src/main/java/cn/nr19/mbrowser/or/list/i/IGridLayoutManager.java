/*
 * Grid layout manager whose vertical scrolling can be switched off at runtime through
 * setScrollEnabled.
 */
package cn.nr19.mbrowser.or.list.i;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class IGridLayoutManager extends GridLayoutManager {

    private boolean isScrollEnabled = true;
    public IGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
    public IGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public IGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollEnabled(boolean flag)
    {
        this.isScrollEnabled = flag;
    }


    @Override
    public boolean canScrollVertically() {
        // Vertical scrolling needs both the flag and the base manager's own answer, so enabling it
        // never turns on scrolling for a horizontal grid.
        return isScrollEnabled && super.canScrollVertically();
    }
}
