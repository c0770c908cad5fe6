/*
 * Keeps a view's layout height equal to the visible part of the window while the soft keyboard
 * covers the bottom. On every global layout, adjustHeight compares the visible frame's bottom with
 * a baseline height, writes the result into the view's own LayoutParams and requests layout only
 * when the height changes. The two-view constructor listens on a second view and lets
 * KeyboardLayoutListener move the baseline when that view's height changes.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class SoftKeyboardResizer {

    // 需要重新调节的视图 rootView
    public View target;

    // 原始 LayoutParams
    public ViewGroup.LayoutParams originalParams;

    // 基线高度
    public int baseHeight;

    public SoftKeyboardResizer(View target) {

        this.target = target;

        final ViewTreeObserver observer = target.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(this::adjustHeight);

        // This is the same LayoutParams object the view holds, so writing its height resizes the
        // view directly.
        this.originalParams = this.target.getLayoutParams();
        // The root height can still be 0 before the first layout; adjustHeight then retries it.
        this.baseHeight = this.target.getRootView().getHeight();

    }

    public SoftKeyboardResizer(View target, View layoutTarget) {

        this.target = target;

        this.originalParams = this.target.getLayoutParams();
        this.baseHeight = this.target.getRootView().getHeight();

        final ViewTreeObserver observer = layoutTarget.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(this::adjustHeight);

        layoutTarget.addOnLayoutChangeListener(new KeyboardLayoutListener(this));

    }

    public final void adjustHeight() {

        // 排除视图错误
        if (this.originalParams == null) {
            this.originalParams = this.target.getLayoutParams();
            if (this.originalParams == null)
                return;
        }

        // 排除基线高错误
        if (this.baseHeight == 0) {
            this.baseHeight = this.target.getRootView().getHeight();
            if (this.baseHeight == 0)
                return;
        }

        // 1. 获取可视区域
        Rect rect = new Rect();
        this.target.getWindowVisibleDisplayFrame(rect);
        // 2. 获取可视高度
        int keyboardTop = rect.bottom;
        // 3. 获取当前软键盘高度
        int height = this.baseHeight;
        // For example, with a baseline of 2000 and a visible frame bottom of 1200, the height
        // becomes 1200. A frame bottom at or below the baseline's value in the other direction
        // leaves the full baseline.
        if (keyboardTop < this.baseHeight)
            height -= this.baseHeight - keyboardTop;
        // 4. 设置视图高度
        if (originalParams.height != height) {
            originalParams.height = height;
            // Layout is requested only on a real change. requestLayout triggers another global
            // layout, so writing unconditionally would loop.
            target.requestLayout();
        }

    }

}
