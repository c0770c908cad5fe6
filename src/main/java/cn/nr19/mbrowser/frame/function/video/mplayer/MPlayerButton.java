/*
 * Names the player control button that was pressed, for click callbacks.
 */
package cn.nr19.mbrowser.frame.function.video.mplayer;

public enum MPlayerButton {
    back,
    full,
    dlna,
    seng,
    play,
}
