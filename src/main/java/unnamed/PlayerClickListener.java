/*
 * Handles clicks in player views by mode. Modes 0 and 1 hide an ErrorView and then pass the
 * clicked view to its click callback. Modes 2 to 13 send one fixed float to a SpeedView's
 * onClickSpeedListener. target is typed Object and cast to the type its mode expects. Any other
 * mode throws a NullPointerException.
 */
package unnamed;

import android.view.View;

import app.player.ui.ErrorView;
import app.player.ui.SpeedView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PlayerClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public PlayerClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            // Modes 0 and 1 run the same steps. The view is hidden before the callback runs, so
            // the callback sees it already gone.
            case 0:
                {
                    ((ErrorView) target).setVisibility(View.GONE);
                    Function1<View, Unit> clickListener = ((ErrorView) target).getClickListener();
                    // With no callback set, the click still hides the view.
                    if (clickListener != null) {
                        clickListener.invoke(v);
                    }
                    return;
                }
            case 1:
                {
                    ((ErrorView) target).setVisibility(View.GONE);
                    Function1<View, Unit> clickListener = ((ErrorView) target).getClickListener();
                    if (clickListener != null) {
                        clickListener.invoke(v);
                    }
                    return;
                }
            // Modes 2 to 4 send 2.5, 3.0 and 4.0. Mode order does not follow value order: modes 5
            // to 13 cover 0.5 up to 2.3, and then modes 2 to 4 continue upward.
            case 2:
                {
                    // Each speed case reads the callback at click time and skips it when null, so
                    // a click then does nothing.
                    Function1<Float, Unit> onClickSpeedListener = ((SpeedView) target).getOnClickSpeedListener();
                    if (onClickSpeedListener != null) {
                        onClickSpeedListener.invoke(2.5F);
                    }
                    return;
                }
            // Mode 3 sends 3.0.
            case 3:
                {
                    Function1<Float, Unit> onClickSpeedListener = ((SpeedView) target).getOnClickSpeedListener();
                    if (onClickSpeedListener != null) {
                        onClickSpeedListener.invoke(3.0F);
                    }
                    return;
                }
            // Mode 4 sends 4.0, the largest value here.
            case 4:
                {
                    Function1<Float, Unit> onClickSpeedListener = ((SpeedView) target).getOnClickSpeedListener();
                    if (onClickSpeedListener != null) {
                        onClickSpeedListener.invoke(4.0F);
                    }
                    return;
                }
            // Mode 5 sends 0.5, the smallest value here.
            case 5:
                {
                    Function1<Float, Unit> onClickSpeedListener = ((SpeedView) target).getOnClickSpeedListener();
                    if (onClickSpeedListener != null) {
                        onClickSpeedListener.invoke(0.5F);
                    }
                    return;
                }
            // Mode 6 sends 0.8.
            case 6:
                {
                    Function1<Float, Unit> onClickSpeedListener = ((SpeedView) target).getOnClickSpeedListener();
                    if (onClickSpeedListener != null) {
                        onClickSpeedListener.invoke(0.8F);
                    }
                    return;
                }
            // Mode 7 sends 1.0.
            case 7:
                {
                    Function1<Float, Unit> onClickSpeedListener = ((SpeedView) target).getOnClickSpeedListener();
                    if (onClickSpeedListener != null) {
                        onClickSpeedListener.invoke(1.0F);
                    }
                    return;
                }
            // Mode 8 sends 1.2.
            case 8:
                {
                    Function1<Float, Unit> onClickSpeedListener = ((SpeedView) target).getOnClickSpeedListener();
                    if (onClickSpeedListener != null) {
                        onClickSpeedListener.invoke(1.2F);
                    }
                    return;
                }
            // Mode 9 sends 1.3.
            case 9:
                {
                    Function1<Float, Unit> onClickSpeedListener = ((SpeedView) target).getOnClickSpeedListener();
                    if (onClickSpeedListener != null) {
                        onClickSpeedListener.invoke(1.3F);
                    }
                    return;
                }
            // Mode 10 sends 1.5.
            case 10:
                {
                    Function1<Float, Unit> onClickSpeedListener = ((SpeedView) target).getOnClickSpeedListener();
                    if (onClickSpeedListener != null) {
                        onClickSpeedListener.invoke(1.5F);
                    }
                    return;
                }
            // Mode 11 sends 1.7.
            case 11:
                {
                    Function1<Float, Unit> onClickSpeedListener = ((SpeedView) target).getOnClickSpeedListener();
                    if (onClickSpeedListener != null) {
                        onClickSpeedListener.invoke(1.7F);
                    }
                    return;
                }
            // Mode 12 sends 2.0.
            case 12:
                {
                    Function1<Float, Unit> onClickSpeedListener = ((SpeedView) target).getOnClickSpeedListener();
                    if (onClickSpeedListener != null) {
                        onClickSpeedListener.invoke(2.0F);
                    }
                    return;
                }
            // Mode 13 sends 2.3. Mode 2 then follows with 2.5.
            case 13:
                {
                    Function1<Float, Unit> onClickSpeedListener = ((SpeedView) target).getOnClickSpeedListener();
                    if (onClickSpeedListener != null) {
                        onClickSpeedListener.invoke(2.3F);
                    }
                    return;
                }
            // Only modes 0 to 13 are handled. Any other value fails at click time.
            default:
                throw null;
        }
    }
}
