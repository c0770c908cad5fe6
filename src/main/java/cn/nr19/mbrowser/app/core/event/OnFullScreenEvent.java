/*
 * Callback interface notified when full-screen state turns on or off.
 */
package cn.nr19.mbrowser.app.core.event;

/**
 * 全屏回调
 * */
public interface OnFullScreenEvent {
    void stateChange(boolean is_full);
}
