/*
 * Callback interface receiving a pair of float scroll coordinates.
 */
package cn.nr19.mbrowser.app.core.event;

public interface OnScrollEvent {

    void onChange(float x, float y);

}
