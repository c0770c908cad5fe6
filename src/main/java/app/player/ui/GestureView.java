/*
 * Overlay that gives feedback while the user drags on the player, using an icon, a percent or time
 * text and a progress bar inside a center container. The player calls onStartSlide, then the
 * brightness, volume or position callbacks while the drag lasts, then onStopSlide, which fades the
 * container out. The whole view is hidden for play states 0, 8, 1, 2, -1 and 5 and shown for any
 * other. attach must run before onStartSlide, because that method uses the stored ControlWrapper.
 */
package app.player.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.nr19.mbrowser.R;

import com.dueeeke.videoplayer.util.PlayerUtils;

import com.dueeeke.videoplayer.controller.IGestureComponent;
import com.dueeeke.videoplayer.controller.ControlWrapper;

/**
 * 手势视图
 */
public class GestureView extends FrameLayout implements IGestureComponent {

    /**
     * Set by attach and null until then.
     */
    public ControlWrapper controlWrapper;
    //图标
    public ImageView icon;
    //总进度
    public TextView percentText;
    //进度条
    public ProgressBar progressBar;
    //中间整个容器
    public LinearLayout centerContainer;

    public GestureView(Context context) {
        super(context);
        setVisibility(GONE);
        // The child lookups below need the inflated layout, so inflation must come first.
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_gesture_control_view, this, true);
        icon = this.findViewById(R.id.iv_icon);
        progressBar = this.findViewById(R.id.pro_percent);
        percentText = this.findViewById(R.id.tv_percent);
        centerContainer = findViewById(R.id.center_container);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // 这些播放状态下隐藏，其余状态显示
        switch (playState) {
            case 0:
            case 8:
            case 1:
            case 2:
            case -1:
            case 5:
                setVisibility(GONE);
                break;
            // Any state not listed above, for example 3, makes the view visible.
            default:
                setVisibility(VISIBLE);
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playState) {

    }

    @Override
    public void onVisibilityChanged(boolean isShow, Animation anim) {

    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }

    /**
     * 滑动改变亮度
     *
     * @param percent 亮度百分比
     */
    @Override
    public void onBrightnessChange(int percent) {
        // Shown again because onPositionChange hides the bar during seeks.
        progressBar.setVisibility(VISIBLE);
        icon.setImageResource(R.drawable.dkplayer_ic_action_brightness);
        // The value is shown as given, so a percent of 40 reads "40%" and sets the bar to 40.
        percentText.setText(percent + "%");
        progressBar.setProgress(percent);
    }

    /**
     * 滑动改变声音大小
     *
     * @param percent 音量百分比
     */
    @Override
    public void onVolumeChange(int percent) {
        progressBar.setVisibility(VISIBLE);
        // Zero or a negative percent selects the muted icon, and 1 or above selects the volume-up
        // icon.
        icon.setImageResource(percent <= 0
                ? R.drawable.dkplayer_ic_action_volume_off
                : R.drawable.dkplayer_ic_action_volume_up);
        percentText.setText(percent + "%");
        progressBar.setProgress(percent);
    }

    /**
     * 开始滑动
     */
    @Override
    public void onStartSlide() {
        // Hides the other controller parts through the wrapper, and throws a NullPointerException
        // if attach was never called.
        controlWrapper.hide();
        centerContainer.setVisibility(VISIBLE);
        // Alpha is reset because a previous onStopSlide fade leaves it at 0.
        centerContainer.setAlpha(1f);
    }

    /**
     * 滑动结束
     */
    @Override
    public void onStopSlide() {
        // Fades over 300 ms and only then sets GONE, so the container stays in place while the
        // fade runs.
        centerContainer.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                centerContainer.setVisibility(GONE);
            }
        }).start();
    }

    /**
     * 滑动快进
     *
     * @param newPosition 快进到的位置
     * @param duration    视频总时长
     */
    @Override
    public void onPositionChange(int newPosition, int oldPosition, int duration) {
        // A seek shows only text, so the bar is hidden.
        progressBar.setVisibility(GONE);
        // Equal positions fall through to the rewind icon.
        if (newPosition > oldPosition) {
            icon.setImageResource(R.drawable.dkplayer_ic_action_fast_forward);
        } else {
            icon.setImageResource(R.drawable.dkplayer_ic_action_fast_rewind);
        }
        String current = PlayerUtils.stringForTime(newPosition);
        String duration1 = PlayerUtils.stringForTime(duration);
        // Text is the current time and the total time joined by a slash, both formatted by
        // stringForTime.
        percentText.setText(String.format("%s/%s", current, duration1));
    }

    @Override
    public void setProgress(int position, int duration) {

    }

    @Override
    public View getView() {
        return this;
    }

}
