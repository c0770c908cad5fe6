/*
 * Handles the two buttons of a CountdownTipView. Mode 0 reports (0, true) and mode 1 reports (1,
 * false) to the TipViewListener. Both modes then call close and hide the tip view. Any other mode
 * throws a NullPointerException.
 */
package unnamed;

import android.view.View;

import app.fileselect.CountdownTipView;

import org.jetbrains.annotations.Nullable;

public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final Object tipView;
    public final Object listener;

    public DialogClickListener(int mode, Object tipView, Object listener) {
        this.mode = mode;
        this.tipView = tipView;
        this.listener = listener;
    }

    @Override
    public final void onClick(@Nullable View v) {
        int mode = this.mode;
        if (mode != 0) {
            if (mode != 1) {
                throw null;
            }
            ((CountdownTipView.TipViewListener) listener).onClick(1, false);
            ((CountdownTipView.TipViewListener) listener).close();
            ((CountdownTipView) tipView).setVisibility(View.GONE);
            // In both modes the listener is notified before the view is hidden, so its callbacks
            // run while the tip is still visible.
            return;
        }
        ((CountdownTipView.TipViewListener) listener).onClick(0, true);
        ((CountdownTipView.TipViewListener) listener).close();
        ((CountdownTipView) tipView).setVisibility(View.GONE);
    }
}
