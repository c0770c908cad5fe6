/*
 * Drives the countdown of a CountdownTipView: each timer tick relabels its cancel button, and the
 * finish hides the view and asks its listener to close.
 */
package app.fileselect;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import app.ui.ids.ViewIds;
import app.ui.TickTimer;

import app.util.text.StringHelper;

import kotlin.jvm.internal.Intrinsics;

public final class CancelCountdownListener implements TickTimer.TickListener {

    public final CountdownTipView tipView;

    public CancelCountdownListener(CountdownTipView countdownTipView) {
        this.tipView = countdownTipView;
    }

    // Shows the remaining count on the cancel button
    @Override
    @SuppressLint({"SetTextI18n"})
    public void onTick(int i) {
        // The button is looked up through the view's id cache, and a null result throws
        // NullPointerException instead of skipping the update.
        TextView textView = (TextView) this.tipView._$_findCachedViewById(ViewIds.buttonCancel);
        if (textView != null) {
            // The shown count is 8 minus the tick index, so tick 3 reads 5 and tick 8 reads 0.
            textView.setText(StringHelper.newStringBuilderFrom("取消（").append(Integer.valueOf(8 - i)).append("）").toString());
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    public void onFinish() {
        // The listener is optional.
        this.tipView.setVisibility(View.GONE);
        CountdownTipView.TipViewListener nListener = this.tipView.getNListener();
        if (nListener != null) {
            nListener.close();
        }
    }
}
