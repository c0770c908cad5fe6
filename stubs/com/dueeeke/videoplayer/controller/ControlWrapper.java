/*
 * Stand-in for DKPlayer 3.2 (com.dueeeke.videoplayer), not served by any registry: a plain player stand-in that decodes nothing and shows no picture but keeps the state callers read (url, headers, speed, position, play and player states).
 * Lets a component reach both the player view and the controller.
 */
package com.dueeeke.videoplayer.controller;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;

/**
 * Forwards every MediaPlayerControl call to the wrapped player and every IVideoController call to
 * the wrapped controller, adding nothing of its own. The toggle methods are built only from those
 * forwarded calls, so a component holding this one object can drive both the player and the
 * controller.
 */
public class ControlWrapper implements MediaPlayerControl, IVideoController {

    private final MediaPlayerControl mPlayerControl;
    private final IVideoController mController;

    public ControlWrapper(MediaPlayerControl playerControl, IVideoController controller) {
        mPlayerControl = playerControl;
        mController = controller;
    }

    @Override public void start() { mPlayerControl.start(); }
    @Override public void pause() { mPlayerControl.pause(); }
    @Override public long getDuration() { return mPlayerControl.getDuration(); }
    @Override public long getCurrentPosition() { return mPlayerControl.getCurrentPosition(); }
    @Override public void seekTo(long pos) { mPlayerControl.seekTo(pos); }
    @Override public boolean isPlaying() { return mPlayerControl.isPlaying(); }
    @Override public int getBufferedPercentage() { return mPlayerControl.getBufferedPercentage(); }
    @Override public void startFullScreen() { mPlayerControl.startFullScreen(); }
    @Override public void stopFullScreen() { mPlayerControl.stopFullScreen(); }
    @Override public boolean isFullScreen() { return mPlayerControl.isFullScreen(); }
    @Override public void setMute(boolean isMute) { mPlayerControl.setMute(isMute); }
    @Override public boolean isMute() { return mPlayerControl.isMute(); }
    @Override public void setScreenScaleType(int screenScaleType) { mPlayerControl.setScreenScaleType(screenScaleType); }
    @Override public void setSpeed(float speed) { mPlayerControl.setSpeed(speed); }
    @Override public float getSpeed() { return mPlayerControl.getSpeed(); }
    @Override public long getTcpSpeed() { return mPlayerControl.getTcpSpeed(); }
    @Override public void replay(boolean resetPosition) { mPlayerControl.replay(resetPosition); }
    @Override public void setMirrorRotation(boolean enable) { mPlayerControl.setMirrorRotation(enable); }
    @Override public Bitmap doScreenShot() { return mPlayerControl.doScreenShot(); }
    @Override public int[] getVideoSize() { return mPlayerControl.getVideoSize(); }
    @Override public void setRotation(float rotation) { mPlayerControl.setRotation(rotation); }
    @Override public void startTinyScreen() { mPlayerControl.startTinyScreen(); }
    @Override public void stopTinyScreen() { mPlayerControl.stopTinyScreen(); }
    @Override public boolean isTinyScreen() { return mPlayerControl.isTinyScreen(); }

    /** Pauses when playing, starts otherwise. */
    public void togglePlay() {
        if (isPlaying()) pause();
        else start();
    }

    /** Leaves full screen when in it (back to portrait), enters it otherwise (landscape). */
    public void toggleFullScreen(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        if (isFullScreen()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            stopFullScreen();
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            startFullScreen();
        }
    }

    /** Full screen without turning the screen. */
    public void toggleFullScreen() {
        if (isFullScreen()) stopFullScreen();
        else startFullScreen();
    }

    /** Full screen, landscape only for a video wider than tall. */
    public void toggleFullScreenByVideoSize(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        int[] size = getVideoSize();
        if (size[0] > size[1]) {
            toggleFullScreen(activity);
        } else {
            toggleFullScreen();
        }
    }

    @Override public void startFadeOut() { mController.startFadeOut(); }
    @Override public void stopFadeOut() { mController.stopFadeOut(); }
    @Override public boolean isShowing() { return mController.isShowing(); }
    @Override public void setLocked(boolean locked) { mController.setLocked(locked); }
    @Override public boolean isLocked() { return mController.isLocked(); }
    @Override public void startProgress() { mController.startProgress(); }
    @Override public void stopProgress() { mController.stopProgress(); }
    @Override public void hide() { mController.hide(); }
    @Override public void show() { mController.show(); }
    @Override public boolean hasCutout() { return mController.hasCutout(); }
    @Override public int getCutoutHeight() { return mController.getCutoutHeight(); }

    public void toggleLockState() {
        setLocked(!isLocked());
    }

    public void toggleShowState() {
        if (isShowing()) hide();
        else show();
    }
}
