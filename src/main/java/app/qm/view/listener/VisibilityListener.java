/*
 * Callback told whether its view became shown or hidden.
 */
package app.qm.view.listener;

public interface VisibilityListener {
    void onVisibleChanged(boolean isShow);
}
