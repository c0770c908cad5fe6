/*
 * A clickable frame that inflates a tips layout and owns a TickTimer whose ticks are handled by
 * CancelCountdownListener. That listener counts down on the cancel button and, at the end, hides
 * this view and calls close on the optional TipViewListener. Views are fetched through a small id
 * cache, and the timer and the listener are exposed through getters and setters.
 */
package app.fileselect;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.nr19.mbrowser.R;

import app.ui.TickTimer;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class CountdownTipView extends FrameLayout {
    public HashMap _$_findViewCache;
    @Nullable
    public TipViewListener listener;
    @NotNull
    public TickTimer timer;

    public interface TipViewListener {
        void close();

        void onClick(int which, boolean flag);
    }

    /**
     * Looks the id up in a map created on first use; a null from findViewById is stored too but
     * reads back as a miss, so a missing view is searched for again on every call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @NotNull
    public final TickTimer getMTimer() {
        return this.timer;
    }

    @Nullable
    public final TipViewListener getNListener() {
        return this.listener;
    }

    public final void setMTimer(@NotNull TickTimer tickTimer) {
        Intrinsics.checkNotNullParameter(tickTimer, "<set-?>");
        this.timer = tickTimer;
    }

    public final void setNListener(@Nullable TipViewListener tipViewListener) {
        this.listener = tipViewListener;
    }

    /**
     * A null context throws NullPointerException before the frame is built, and the countdown
     * listener is attached to the timer here so that ticks update this view's button.
     */
    public CountdownTipView(@Nullable Context context) {
        super(requireContext(context));
        View.inflate(getContext(), R.layout.frame_tips_openapp, this);
        setClickable(true);
        TickTimer tickTimer = new TickTimer();
        getContext();
        Intrinsics.checkNotNullExpressionValue(tickTimer, "UTimer().inin(context)");
        this.timer = tickTimer;
        tickTimer.listener = new CancelCountdownListener(this);
    }

    // The context must be checked before the super constructor runs
    private static Context requireContext(@Nullable Context context) {
        if (context == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        return context;
    }
}
