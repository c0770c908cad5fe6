/*
 * Lists three screen modes: fullscreen, Verical and smallscreen.
 */
package cn.nr19.mbrowser.fun.videoplayer.mplayer;

public enum MPlayerScreenType {
    fullscreen,
    Verical,
    smallscreen
}
