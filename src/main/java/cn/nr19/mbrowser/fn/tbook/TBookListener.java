/*
 * Callbacks for moving to next or previous content and supplying a base URL.
 */
package cn.nr19.mbrowser.fn.tbook;

public interface TBookListener {

    void next();

    void prev();

    String baseUrl();

}
