/*
 * FrameLayout that hosts a web page's video and passes touch events to a GestureOverlayView
 * controller. onVideoInfo stores the current second and the duration that the page reports. The
 * inner VideoController reads these values as milliseconds and controls playback by running
 * JavaScript against the page's videoObj. Gestures reach the controller only after other code
 * assigns the controller field.
 */
package d.a.page.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.wellalix.config.App;
import cn.wellalix.page.web.WebKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

@SuppressLint("ClickableViewAccessibility")
public final class VideoLayout extends FrameLayout {

    //视频
    public @Nullable View videoView;

    //web页面
    public @Nullable WebKt web;

    //视频控制器
    public GestureOverlayView controller;

    //当前秒数
    public int currentSeconds;
    //视频时长 秒
    public int durationSeconds;

    public VideoLayout(@NotNull Context context) {
        super(context);
    }

    public final @Nullable View getMVideoView() {
        return this.videoView;
    }

    public final @Nullable WebKt getMWeb() {
        return this.web;
    }

    public final void setMVideoView(@Nullable View videoView) {
        this.videoView = videoView;
    }

    public final void setMWeb(@Nullable WebKt web) {
        this.web = web;
    }

    /**
     * 事件监听
     */
    @Override
    public boolean onInterceptTouchEvent(@Nullable MotionEvent ev) {
        GestureOverlayView controller = this.controller;
        if (controller != null) {
            // When a controller is set, a null event throws NullPointerException here.
            if (ev == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            controller.onTouchEvent(ev);
        }
        // The controller only observes the event; the superclass result decides interception, so
        // child views still get the touches.
        return super.onInterceptTouchEvent(ev);
    }


    /**
     * 网页视频信息回调 (WebMx.videoInfoListener): type is the JSON the page script reports (its
     * "duration" gives durationSeconds) or "error"; when type is null, progress is the current
     * playback second.
     */
    public final void onVideoInfo(@Nullable String type, int progress) {
        if (type == null) {
            this.currentSeconds = progress;
            return;
        }
        try {
            // optDouble returns 0 when "duration" is missing, and the cast truncates, so
            // {"duration":12.9} gives 12 seconds.
            this.durationSeconds = (int) new org.json.JSONObject(type).optDouble("duration", 0);
        } catch (Exception e) {
            // "error" or unreadable info leaves the duration as it was
        }
    }

    /**
     * Inner class so it can read the enclosing layout's web page and stored times.
     */
    public final class VideoController extends GestureOverlayView {

        @Override
        public void applySpeed(@NotNull String speed) {
            Intrinsics.checkNotNullParameter(speed, "speed");
            App.Companion.log("speed", speed);
            WebKt web = VideoLayout.this.getMWeb();
            if (web != null) {
                // speed is inserted into the script as is, so it must already be a number literal
                // such as 1.5.
                web.evaluateJavascript("if(videoObj != null) videoObj.playbackRate=" + speed);
            }

        }

        @Override
        public int getCurrentPosition() {
            // Stored whole seconds become milliseconds, e.g. 42 becomes 42000, so positions move
            // only in full-second steps.
            return VideoLayout.this.currentSeconds * 1000;
        }

        @Override
        public int getDuration() {
            return VideoLayout.this.durationSeconds * 1000;
        }

        @Override
        public void seekTo(long position) {
            WebKt web = VideoLayout.this.getMWeb();
            if (web != null) {
                // position is in milliseconds and long division drops the remainder, so
                // seekTo(61500) sets currentTime to 61.
                web.evaluateJavascript("if(videoObj != null) videoObj.currentTime = " + position / 1000);
            }

        }

        @Override
        public void togglePlay() {
            App.Companion.log("toggleState");
        }

        public VideoController(@NotNull Context activity) {
            super(activity);
        }
    }

}
