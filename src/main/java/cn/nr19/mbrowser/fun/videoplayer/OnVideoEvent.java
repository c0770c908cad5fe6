/*
 * Callback contract with loading, end and fail(message) notifications for video events.
 */
package cn.nr19.mbrowser.fun.videoplayer;

public interface OnVideoEvent {

    void loading();
    void end();
    void fail(String msg);
}
