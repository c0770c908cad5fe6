/*
 * Names the player control that was pressed when clicks are reported through OnButtonClickEvent.
 */
package cn.nr19.mbrowser.view.main.pageview.video.mplayer;

public enum  MPlayerButton {
    back,
    full,
    dlna,
    seng,
    play
}
