/*
 * Stand-in for DKPlayer 3.2 (com.dueeeke.videoplayer), not served by any registry: a plain player stand-in that decodes nothing and shows no picture but keeps the state callers read (url, headers, speed, position, play and player states).
 * One part of a controller's UI, told of every state change.
 */
package com.dueeeke.videoplayer.controller;

import android.view.View;
import android.view.animation.Animation;

public interface IControlComponent {
    void attach(ControlWrapper controlWrapper);

    View getView();

    void onVisibilityChanged(boolean isVisible, Animation anim);

    void onPlayStateChanged(int playState);

    void onPlayerStateChanged(int playerState);

    void setProgress(int duration, int position);

    void onLockStateChanged(boolean isLocked);
}
