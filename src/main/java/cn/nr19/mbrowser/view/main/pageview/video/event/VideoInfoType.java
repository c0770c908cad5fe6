/*
 * Kinds of player events reported through OnVideoListener: three error causes and progress
 * updates.
 */
package cn.nr19.mbrowser.view.main.pageview.video.event;

public enum VideoInfoType {

    err_net,
    err_unsupported,
    err_timer,

    info_progress_change,
}
