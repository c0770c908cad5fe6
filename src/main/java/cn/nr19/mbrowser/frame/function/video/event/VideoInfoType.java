/*
 * Kinds of event a player reports: three error kinds and one progress change.
 */
package cn.nr19.mbrowser.frame.function.video.event;

public enum VideoInfoType {
    err_net,
    err_unsupported,
    err_timer,
    info_progress_change //视频进度更改
}
