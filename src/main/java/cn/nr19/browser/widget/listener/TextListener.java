/*
 * Callback interface whose single method receives one String value.
 */
package cn.nr19.browser.widget.listener;

public interface TextListener {

    void text(String text);

}
