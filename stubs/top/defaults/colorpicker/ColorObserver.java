/*
 * Stand-in for top.defaults colorpicker's ColorObserver, not served by any registry: told of every
 * colour the picker takes. Written from the project's callers.
 */
package top.defaults.colorpicker;

public interface ColorObserver {
    void onColor(int color, boolean fromUser, boolean shouldPropagate);
}
