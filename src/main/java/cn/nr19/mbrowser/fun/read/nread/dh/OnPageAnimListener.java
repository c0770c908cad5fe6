/*
 * Callbacks to cancel a page flip or ask for the next or previous page.
 */
package cn.nr19.mbrowser.fun.read.nread.dh;

public interface OnPageAnimListener {
    void cancelFilp();
    boolean getNext();
    boolean getPrev();
}
