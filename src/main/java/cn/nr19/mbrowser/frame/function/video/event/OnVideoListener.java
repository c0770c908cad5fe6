/*
 * Callback that reports one video event kind together with one integer value.
 */
package cn.nr19.mbrowser.frame.function.video.event;

public interface OnVideoListener {
    void change(VideoInfoType type, int i);
}
