/*
 * Reacts to layout changes of the observed view by taking its new height as the resizer's
 * baseline. When that differs from the target's current layout height, it calls adjustHeight
 * again.
 */
package app.ui;

import android.view.View;

public final class KeyboardLayoutListener implements View.OnLayoutChangeListener {
    public final SoftKeyboardResizer resizer;

    public KeyboardLayoutListener(SoftKeyboardResizer resizer) {
        this.resizer = resizer;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        SoftKeyboardResizer resizer = this.resizer;
        // bottom minus top is the observed view's new height, which becomes the baseline for the
        // keyboard check.
        resizer.baseHeight = bottom - top;
        if (resizer.baseHeight != resizer.originalParams.height) {
            resizer.adjustHeight();
        }
    }
}
