/*
 * Holds one chapter's loaded text, or its error message, along with its chapter index and
 * position.
 */
package cn.nr19.mbrowser.fn.read.view_book.item;

public class BookContent {
    public int chapterPosition;
    // 内容
    public String text;
    // 出错
    public String errmsg;

    public int position;
}
