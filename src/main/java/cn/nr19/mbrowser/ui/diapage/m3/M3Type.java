/*
 * Enumeration of types that has a single constant, video.
 */
package cn.nr19.mbrowser.ui.diapage.m3;

public enum M3Type {
    /**
     * 视频
     */
    video,
    ;
}
