/*
 * Identifies player buttons; MVideoPlayer reports back, dlna and seng taps.
 */
package cn.nr19.mbrowser.fun.videoplayer.mplayer;

public enum MPlayerButton {
    back,
    full,
    dlna,
    seng,
    play
}
