/*
 * Which neighbouring page a gesture turns to, or none.
 */
package cn.nr19.mbrowser.fn.read.view_book.anim;

public enum NReadAnimGetPageType {
    Next,
    Prev,
    None
}
