/*
 * Keeps the height of an activity's content view matched to the visible window area, so the layout
 * shrinks and grows as the soft keyboard changes that area. assistActivity attaches a global
 * layout listener to the first child of android.R.id.content. On each layout pass, the usable
 * height is recomputed and, only when it has changed, written into that child's FrameLayout params
 * before a layout is requested. The content view must already be set, since child 0 is read at
 * once.
 */
package cn.nr19.browser.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * <p>
 * 解决在设置了<code>android:windowSoftInputMode="adjustResize"</code>后，仍不能出现输入框覆盖的问题
 */
public class WindowSoftModeAdjustResizeExecutor {
    private View mChildOfContent;
    /**
     * This starts at 0, so the first layout pass always applies a height.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    public static void assistActivity(Activity activity) {
    new WindowSoftModeAdjustResizeExecutor(activity);
}

    private WindowSoftModeAdjustResizeExecutor(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);

        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // The comparison stops a loop, since requestLayout triggers another global layout whose
        // height is unchanged.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // This reduces to usableHeightNow; for example, root 2000 and usable 1200 give a
            // difference of 800 and a height of 1200.
            frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }

    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // From Lollipop on, only the bottom edge is used, so the area above the visible frame also
        // counts as usable.
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return (r.bottom - r.top);
        } else {
            return r.bottom;
        }
    }
}
