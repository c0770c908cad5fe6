/*
 * Control component that stays hidden until the player reports that playback has completed, then
 * shows an end screen. The constructor inflates the layout and binds it through ButterKnife. The
 * generated binding class then routes taps on the exit and replay buttons to clickListener, and
 * the player's onPlayStateChanged() callbacks toggle the visibility.
 */
package cn.nr19.dkplayer.vm;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import cn.nr19.mbrowser.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

/**
 * 播放器播放完成后
 */
public final class VmCompleteVue extends FrameLayout implements IControlComponent {
    /**
     * Receives the tapped exit or replay button from the binding's click handlers; while null,
     * those taps do nothing.
     */
    @Nullable
    public Function1<? super View, Unit> clickListener;
    public VmCompleteVue(@NotNull Context context) {
        super(context);
        // Inflating must come before binding, because bind() looks up btnExit and btnReplay inside
        // this view and fails if either is absent.
        View.inflate(getContext(), R.layout.vm_complete, this);
        ButterKnife.bind( this, this);
        // Starts hidden so nothing shows before the first STATE_PLAYBACK_COMPLETED.
        setVisibility(GONE);
    }

    public final void setTuodong(boolean tuodong) {
    }

    @NotNull
    public final View getView() {
        return (View)this;
    }

    public void attach(@NotNull ControlWrapper controlWrapper) {
        // Throws at once if the player passes a null wrapper.
        Intrinsics.checkNotNullParameter(controlWrapper, "controlWrapper");
    }

    /**
     * Only STATE_PLAYBACK_COMPLETED makes this view visible; every other state hides it again.
     */
    public void onPlayStateChanged(int playState) {
        switch(playState) {
            case VideoView.STATE_PLAYBACK_COMPLETED:
                this.setVisibility(View.VISIBLE);
                break;
            default:
                this.setVisibility(View.GONE);
        }

    }

    public void onPlayerStateChanged(int playerState) {
    }

    public void setProgress(int duration, int position) {
    }

    public void onVisibilityChanged(boolean isVisible, @Nullable Animation anim) {
    }

    public void onLockStateChanged(boolean lock) {
    }

    @Nullable
    public final Function1<View, Unit> getClickListener() {
        // Unchecked cast from the wildcard field type; the stored function is returned as it is.
        return (Function1<View, Unit>) this.clickListener;
    }

    public final void setClickListener(@Nullable Function1<? super View, Unit> clickListener) {
        this.clickListener = clickListener;
    }
}
