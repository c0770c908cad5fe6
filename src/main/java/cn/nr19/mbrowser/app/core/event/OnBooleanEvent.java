/*
 * Callback interface reporting a single boolean result.
 */
package cn.nr19.mbrowser.app.core.event;

/**
 * bool值回调
 * */
public interface OnBooleanEvent {
    void end(boolean res);
}
