/*
 * Receives MVideoPlayer's back, dlna and seng button taps.
 */
package cn.nr19.mbrowser.fun.videoplayer.mplayer;

public interface OnButtonClickEvent {
    void onclick(MPlayerButton event);
}
