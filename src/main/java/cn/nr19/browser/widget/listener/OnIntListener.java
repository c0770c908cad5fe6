/*
 * Callback interface with one method that receives a single int value.
 */
package cn.nr19.browser.widget.listener;

public interface OnIntListener {

    void i(int width);

}
