/*
 * Holds view width and height fields; inin has an empty body.
 */
package cn.nr19.mbrowser.fn.read.view_book;

public class BookDrawUtils {
    private int nViewWidth;
    private int nViewHeight;


    public void inin() {

    }
}
