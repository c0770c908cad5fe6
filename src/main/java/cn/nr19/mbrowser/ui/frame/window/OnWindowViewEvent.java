package cn.nr19.mbrowser.ui.frame.window;

/**
 * Callbacks from a WindowView to its host, fired from page changes and touch handling.
 */
public interface OnWindowViewEvent {
    /**
     * 当 window 项目改变
     */
    void refreshWindowList();

    /**
     * 当 nav 位置被外物调整时
     */
    void refreshNavPosition();

    /**
     * 当用户 touch 屏幕触屯事件
     * position 偏差值
     */
    void onNavTouchPositionChange(float position);
}
