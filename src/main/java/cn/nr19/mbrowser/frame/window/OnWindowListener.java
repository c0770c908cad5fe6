/*
 * Callbacks from a window to its host; WindowFragment uses them to move and refresh the navigation
 * bar.
 */
package cn.nr19.mbrowser.frame.window;

public interface OnWindowListener {
    void refreshNavPosition();

    void onNavTouchPositionChange( float offset);

    void displayNav();

    void refreshWindowList();
}
