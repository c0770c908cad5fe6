/*
 * Callbacks a book reader view uses to ask its host for chapter names, loading, ordering and the
 * base URL, and to report clicks and chapter changes.
 */
package cn.nr19.mbrowser.fn.read.view_book.event;

public abstract class OnBookListener {

    public abstract void onClick();

    public abstract boolean isDesc();

    public abstract String getChapterName(int position);

    public void onPageChapter(int cp,int pp) { }

    /**
     * 跳转指定章节，章节从0开始
     */
    public abstract void chapterChange(int position);

    public abstract boolean getChapter(int position);

    public abstract String getBaseUrl();

}
