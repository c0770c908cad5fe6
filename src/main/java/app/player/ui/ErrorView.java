/*
 * Error overlay for the video player that starts hidden, comes to the front and shows when the
 * play state reaches -1, and hides again at state 0. Its replay and exit buttons each get a
 * PlayerClickListener built with a distinct code (0 and 1) and this view. An optional click
 * callback is kept in a public field with a getter and setter.
 */
package app.player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import cn.nr19.mbrowser.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.PlayerClickListener;

import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.controller.ControlWrapper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 错误提示界面
 */
public final class ErrorView extends LinearLayout implements IControlComponent {

  @Nullable public Function1<? super View, Unit> clickListener;

  /**
   * Delegates to the three-argument constructor with no attributes and a zero style.
   */
  public ErrorView(Context context) {
    this(context, null, 0);
  }

  public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, null);
    // Starts hidden so nothing shows until an error state arrives.
    setVisibility(GONE);
    // Inflated with attachToRoot true, so the layout's views become children of this view and the
    // two button lookups below can find them.
    LayoutInflater.from(getContext()).inflate(R.layout.vm_error, this, true);
    findViewById(R.id.btnReplay)
            .setOnClickListener(new PlayerClickListener(0, this));

    findViewById(R.id.btnExit)
            .setOnClickListener(new PlayerClickListener(1, this));
    // Clickable, so taps on the overlay are consumed here rather than reaching views beneath it.
    setClickable(true);
  }


  @Override
  public void onPlayStateChanged(int playState) {
    if (playState == -1) {
      // Raised above sibling components in the same parent so the error panel is not covered.
      bringToFront();
      setVisibility(VISIBLE);
    } else if (playState == 0) {
      setVisibility(GONE);
    }
  }

  @Override
  public void onPlayerStateChanged(int playState) {

  }

  @Override
  public void onVisibilityChanged(boolean isShow, @NotNull Animation anim) {

  }

  @Override
  public void attach(@NotNull ControlWrapper controlWrapper) {
  }

  @Override
  public void onLockStateChanged(boolean isLocked) {

  }

  @NotNull
  @Override
  public View getView() {
    return this;
  }

  @Override
  public void setProgress(int position, int duration) {

  }

  @Nullable
  public final Function1<View, Unit> getClickListener() {
    return (Function1<View, Unit>) clickListener;
  }

  public final void setClickListener(@Nullable Function1<? super View, Unit> clickListener) {
    this.clickListener = clickListener;
  }
}
