/*
 * Drives a player control bar from player callbacks. onPlayStateChanged() resets the seek bar and
 * syncs the play button, and setProgress() maps position and buffering onto the bar and writes
 * both time labels. onPlayerStateChanged() picks the header, and onVisibilityChanged() decides
 * whether the bar shows. Its view fields are filled by VmDefaultVue_ViewBinding and cleared on
 * unbind, and any getter or callback that reads an unset field throws
 * UninitializedPropertyAccessException naming it. Taps on the five bound buttons all arrive at
 * click(), which hands the view to clickListener, and setSpeed() writes the speed button's label.
 */
package cn.nr19.dkplayer.vm;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.nr19.mbrowser.R;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.PlayerUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;

/**
 * Control bar whose seek bar, time labels and header frames follow player callbacks. attach() must run
 * before onPlayStateChanged(), onVisibilityChanged(true) or a non-drag setProgress(), since a missing wrapper ends in a throw there.
 */
public final class VmDefaultVue extends FrameLayout implements IControlComponent {
    /**
     * Filled by the binding and reset to null by unbind(); every read in this class checks it and
     * throws if it is unset.
     */
    @BindView(R.id.seekBar)
    @NotNull
    public SeekBar seekProgress;
    @BindView(R.id.ttCurTime)
    @NotNull
    public TextView ttCurTime;
    @BindView(R.id.ttTotalTime)
    @NotNull
    public TextView ttTotalTime;
    @BindView(R.id.btnPlay)
    @NotNull
    public ImageView btnPlay;
    @BindView(R.id.frameHeadFullDisplay)
    @NotNull
    public View frameHeadFullDisplay;
    @BindView(R.id.frameHeadDefaultDisplay)
    @NotNull
    public View frameHeadDefaultDisplay;
    /**
     * Receives every tapped button from click(), so it must tell them apart by the view it gets;
     * null means taps are ignored.
     */
    @Nullable
    public Function1<? super View, Unit> clickListener;
    /**
     * While true, setProgress() returns without touching the bar, the buffering or the labels;
     * setTuodong() is the only method here that sets it.
     */
    public boolean dragging;
    /**
     * Null until attach(); reads in the callbacks throw UninitializedPropertyAccessException
     * rather than a plain NullPointerException.
     */
    public ControlWrapper controlWrapper;
    /**
     * Raw map from view id to the found view, created on the first setSpeed() call.
     */
    public HashMap viewCache;
    @NotNull
    public final SeekBar getSeekProgress() {

        SeekBar seekProgress = this.seekProgress;
        if (seekProgress != null) {
            return seekProgress;
        } else {
            // throwUninitializedPropertyAccessException always throws; the throw null after it
            // only tells the compiler this branch does not return. The other getters follow the
            // same pattern.
            Intrinsics.throwUninitializedPropertyAccessException("seekProgress");
            throw null;
        }
    }

    public final void setSeekProgress(@NotNull SeekBar seekProgress) {
        // Throws at once on a null argument, so the field can only be cleared through the
        // binding's unbind().
        Intrinsics.checkNotNullParameter(seekProgress, "<set-?>");
        this.seekProgress = seekProgress;
    }

    @NotNull
    public final TextView getTtCurTime() {

        TextView ttCurTime = this.ttCurTime;
        if (ttCurTime != null) {
            return ttCurTime;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("ttCurTime");
            throw null;
        }
    }

    public final void setTtCurTime(@NotNull TextView ttCurTime) {
        Intrinsics.checkNotNullParameter(ttCurTime, "<set-?>");
        this.ttCurTime = ttCurTime;
    }

    @NotNull
    public final TextView getTtTotalTime() {

        TextView ttTotalTime = this.ttTotalTime;
        if (ttTotalTime != null) {
            return ttTotalTime;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("ttTotalTime");
            throw null;
        }
    }

    public final void setTtTotalTime(@NotNull TextView ttTotalTime) {
        Intrinsics.checkNotNullParameter(ttTotalTime, "<set-?>");
        this.ttTotalTime = ttTotalTime;
    }

    @NotNull
    public final ImageView getBtnPlay() {

        ImageView btnPlay = this.btnPlay;
        if (btnPlay != null) {
            return btnPlay;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("btnPlay");
            throw null;
        }
    }

    public final void setBtnPlay(@NotNull ImageView btnPlay) {
        Intrinsics.checkNotNullParameter(btnPlay, "<set-?>");
        this.btnPlay = btnPlay;
    }

    @NotNull
    public final View getFrameHeadFullDisplay() {

        View frameHeadFullDisplay = this.frameHeadFullDisplay;
        if (frameHeadFullDisplay != null) {
            return frameHeadFullDisplay;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("frameHeadFullDisplay");
            throw null;
        }
    }

    public final void setFrameHeadFullDisplay(@NotNull View frameHeadFullDisplay) {
        Intrinsics.checkNotNullParameter(frameHeadFullDisplay, "<set-?>");
        this.frameHeadFullDisplay = frameHeadFullDisplay;
    }

    @NotNull
    public final View getFrameHeadDefaultDisplay() {

        View frameHeadDefaultDisplay = this.frameHeadDefaultDisplay;
        if (frameHeadDefaultDisplay != null) {
            return frameHeadDefaultDisplay;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("frameHeadDefaultDisplay");
            throw null;
        }
    }

    public final void setFrameHeadDefaultDisplay(@NotNull View frameHeadDefaultDisplay) {
        Intrinsics.checkNotNullParameter(frameHeadDefaultDisplay, "<set-?>");
        this.frameHeadDefaultDisplay = frameHeadDefaultDisplay;
    }

    protected VmDefaultVue() {
        super(null);
    }

    @NotNull
    public final View getView() {
        return (View)this;

    }

    /**
     * STATE_IDLE and STATE_PLAYBACK_COMPLETED clear both the played and the buffered progress. For every state, the play
     * button's selected flag then follows the wrapper's isPlaying().
     */
    public void onPlayStateChanged( int playState) {
        // States other than these two skip the switch and go straight to the play button update.
        switch(playState) {
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                // Played and buffered progress are both zeroed, so an idle or finished player
                // shows an empty bar.
                SeekBar seekProgress = this.seekProgress;
                if (seekProgress != null) {
                    seekProgress.setProgress(0);
                    seekProgress = this.seekProgress;
                    if (seekProgress != null) {
                        seekProgress.setSecondaryProgress(0);
                        // break leaves the switch, and the play button update below still runs for
                        // these two states.
                        break;
                    }

                    Intrinsics.throwUninitializedPropertyAccessException("seekProgress");
                    throw null;
                }

                Intrinsics.throwUninitializedPropertyAccessException("seekProgress");
                throw null;
        }

        ImageView btnPlay = this.btnPlay;
        if (btnPlay != null) {
            ControlWrapper controlWrapper = this.controlWrapper;
            if (controlWrapper == null) {
                Intrinsics.throwUninitializedPropertyAccessException("controlWrapper");
                throw null;
            }
            // Selected while the wrapper reports playing; any state in which isPlaying() is false
            // clears it.
            btnPlay.setSelected(controlWrapper.isPlaying());
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("btnPlay");
            throw null;
        }
    }

    /**
     * Stores the wrapper that onPlayStateChanged(), setProgress() and onVisibilityChanged() read later.
     */
    public void attach( @NotNull ControlWrapper controlWrapper) {
        Intrinsics.checkNotNullParameter(controlWrapper, "controlWrapper");
        this.controlWrapper = controlWrapper;
    }

    /**
     * Sets the dragging flag, which makes setProgress() skip all updates.
     */
    public final void setTuodong(boolean tuodong) {
        this.dragging = tuodong;
    }

    /**
     * PLAYER_NORMAL shows the default header and hides the full one; PLAYER_FULL_SCREEN does the reverse. Any other
     * state leaves both unchanged.
     */
    public void onPlayerStateChanged( int playerState) {
        if (playerState == VideoView.PLAYER_NORMAL) {
            // The full-screen header is changed first, so if it is unbound the method throws
            // before the default header is touched.
            View frame = this.frameHeadFullDisplay;
            if (frame != null) {
                frame.setVisibility(View.GONE);
                frame = this.frameHeadDefaultDisplay;
                if (frame != null) {
                    frame.setVisibility(View.VISIBLE);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("frameHeadDefaultDisplay");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("frameHeadFullDisplay");
            throw null;
        } else if (playerState == VideoView.PLAYER_FULL_SCREEN) {
            View frame = this.frameHeadFullDisplay;
            if (frame != null) {
                frame.setVisibility(View.VISIBLE);
                frame = this.frameHeadDefaultDisplay;
                if (frame != null) {
                    frame.setVisibility(View.GONE);
                    return;
                }

                Intrinsics.throwUninitializedPropertyAccessException("frameHeadDefaultDisplay");
                throw null;
            } else {

                Intrinsics.throwUninitializedPropertyAccessException("frameHeadFullDisplay");
                throw null;
            }
        }

    }

    /**
     * Expects duration and position in the same unit and maps their ratio onto the bar's range,
     * then updates buffering and both labels. Does nothing at all while dragging is true.
     */
    public void setProgress( int duration, int position) {
        if (!this.dragging) {
            SeekBar seekBar;
            // A duration of 0 or less disables the bar and leaves its progress as it was, which
            // also keeps the ratio below from dividing by zero.
            if (duration > 0) {
                seekBar = this.seekProgress;
                if (seekBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("seekProgress");
                    throw null;
                }
                seekBar.setEnabled(true);
                // The ratio is taken in double, since in int arithmetic 50000 / 200000 would give
                // 0. Example: position 50000 and duration 200000 give 0.25.
                double pos = (double)position * 1.0D / (double)duration;
                seekBar = this.seekProgress;
                if (seekBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("seekProgress");
                    throw null;
                }
                // Scales the ratio to the bar's max and truncates toward zero: 0.25 with max 1000
                // gives 250, and 0.2499 gives 249. A position beyond the duration gives a value
                // above max.
                int progress = (int)(pos * (double)seekBar.getMax());
                seekBar = this.seekProgress;
                if (seekBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("seekProgress");
                    throw null;
                }
                seekBar.setProgress(progress);
            } else {
                seekBar = this.seekProgress;
                if (seekBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("seekProgress");
                    throw null;
                }
                seekBar.setEnabled(false);
            }

            ControlWrapper controlWrapper = this.controlWrapper;
            if (controlWrapper == null) {
                Intrinsics.throwUninitializedPropertyAccessException("controlWrapper");
                throw null;
            }

            // The buffered part is updated even when the bar was just disabled, so every call that
            // is not skipped needs a controlWrapper.
            int percent = controlWrapper.getBufferedPercentage();
            seekBar = this.seekProgress;
            if (seekBar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("seekProgress");
                throw null;
            }
            // At 95 percent or more the bar is filled to its max. Below that the percentage is
            // multiplied by 10, so 40 becomes 400, which is 40% of a bar whose max is 1000.
            if (percent >= 95) {
                seekBar.setSecondaryProgress(seekBar.getMax());
            } else {
                seekBar.setSecondaryProgress(percent * 10);
            }

            TextView timeView = this.ttTotalTime;
            if (timeView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ttTotalTime");
                throw null;
            }
            // Both labels are rewritten on each call, including when duration is 0.
            timeView.setText(PlayerUtils.stringForTime(duration));
            timeView = this.ttCurTime;
            if (timeView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ttCurTime");
                throw null;
            }
            timeView.setText(PlayerUtils.stringForTime(position));
        }
    }

    /**
     * Shown only when asked to be visible and the wrapper's isFullScreen() is false; otherwise GONE. The
     * animation argument is not used.
     */
    public void onVisibilityChanged( boolean isVisible, @Nullable Animation anim) {
        int visibility;
        if (isVisible) {
            // The wrapper is only read when showing, so hiding works even before attach().
            ControlWrapper controlWrapper = this.controlWrapper;
            if (controlWrapper == null) {
                Intrinsics.throwUninitializedPropertyAccessException("controlWrapper");
                throw null;
            }

            // Full screen keeps the bar hidden even when the controller asks to show it.
            if (!controlWrapper.isFullScreen()) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
        } else {
            visibility = View.GONE;
        }

        this.setVisibility(visibility);
    }

    public void onLockStateChanged( boolean lock) {
    }

    /**
     * Every button the binding wires (play, exit, speed, share, full screen) calls this method;
     * with no clickListener set, the tap is dropped.
     */
    @OnClick
    public final void click( @NotNull View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        Function1<? super View, Unit> listener = this.clickListener;
        if (listener != null) {
            listener.invoke(view);
        }

    }

    public final void setSpeed(@NotNull String string) {
        Intrinsics.checkNotNullParameter(string, "string");
        // the speed button is looked up once and then kept in the view cache
        int btnSpeed = R.id.btnSpeed;
        // The map is created on first use.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // Found views are cached by id; the cast below throws ClassCastException if the id belongs
        // to a view that is not a TextView.
        View view = (View) viewCache.get(btnSpeed);
        if (view == null) {
            view = findViewById(btnSpeed);
            viewCache.put(btnSpeed, view);
        }
        ((TextView) view).setText(string);
    }

    @Nullable
    public final Function1<View, Unit> getClickListener() {
        // Unchecked cast from the wildcard field type; the same function object is returned.
        return (Function1<View, Unit>) clickListener;
    }

    public final void setClickListener(@Nullable Function1<? super View, Unit> clickListener) {
        this.clickListener = clickListener;
    }

}
