/*
 * A single callback for showing a menu.
 */
package cn.nr19.mbrowser.fn.read.view_book.anim;

public interface NReadOnClickListener {
    void showMenu();
}
