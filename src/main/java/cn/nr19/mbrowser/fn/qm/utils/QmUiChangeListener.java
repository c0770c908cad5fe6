/*
 * Two-method interface, each method taking a boolean flag for a header element.
 */
package cn.nr19.mbrowser.fn.qm.utils;

public interface QmUiChangeListener {

    void hideHeadXian(boolean is);

    void hideHead(boolean is);

}
