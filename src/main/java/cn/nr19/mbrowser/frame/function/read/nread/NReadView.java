/*
 * Keeps a window of three parsed chapters (previous, current at index nCurChapter, next) and the
 * page shown from the current one. addBook fills whichever slot matches the incoming chapter index
 * and ignores any other index. skip moves the window, and when the current chapter is missing it
 * asks the listener to load it. reDraw and onRefresh re-read settings and re-paginate or rebuild
 * the animation.
 */
package cn.nr19.mbrowser.frame.function.read.nread;

import android.content.Context;

import cn.nr19.browser.app.m.Out;
import cn.nr19.mbrowser.frame.function.read.ReadState;
import cn.nr19.mbrowser.frame.function.read.listener.OnReadDataListener;
import cn.nr19.mbrowser.frame.function.read.read1.Read1Book;

public class NReadView extends NReadViewAnim {

    public NReadView(Context context, OnReadDataListener listener) {
        super(context,listener);
    }

    /**
     * Re-reads size and settings, then rebuilds the animation so it uses the new size and style.
     */
    @Override
    public void onRefresh() {
        ininConfig();
        initAnim();
        postInvalidate();
    }

    /**
     * 核心方法，添加或读取内容，按章节
     * @param add 章节内容
     */
    public void addBook(Read1Book add) {
        if (add.index == nCurChapter){//添加的是当前章节，进行刷新
            nCurrChapter = parserBook(add);
            // An empty page list shows an error and returns, but the empty chapter stays stored as
            // current.
            if (nCurrChapter.page.size() == 0){
                Out.out(-1,"阅读器①无法读到正文", "阅读器①无法读到正文，请检测正文规则是否正确！",null);
                return;
            }

            // Keeps the page position when the chapter is re-parsed; for example, page id 12 in a
            // chapter that now has 10 pages clamps to the last page, id 9.
            if (nCurrPage == null){
                nCurrPage = nCurrChapter.page.get(0);
            }else if (nCurrPage.id >= nCurrChapter.page.size()){
                nCurrPage = nCurrChapter.page.get(nCurrChapter.page.size() - 1);
            }else {
                nCurrPage = nCurrChapter.page.get(nCurrPage.id);
            }

            // Neighbour pages are prepared after nCurrPage is set, because they are found relative
            // to it.
            preNextPage();
            prePrevPage();

            postInvalidate();
        }else if (add.index == nCurChapter + 1){//添加的是下一章
            nNextChapter = parserBook(add);
            preNextPage();
        }else if (add.index == nCurChapter - 1){//添加的是上一章
            nPrevChapter = parserBook(add);
            prePrevPage();
        }
    }

    /**
     * Notifies the listener and clears the page before deciding. An unloaded current chapter is
     * requested once, and the loading-state check stops repeated requests. preChapter returning
     * false sets the Null state.
     */
    public void skip(int i) {
        nContentListener.chapterChange(i);
        nCurrPage = null;
        if (nCurChapter == i){

            if (nCurrChapter == null){

                if (nState != ReadState.loading){
                    if (nContentListener.preChapter(i)){
                        onState(ReadState.loading);
                    }else {
                        onState(ReadState.Null);
                    }
                }
            }else if (nCurrChapter.page.size() > 0){
                nCurrPage = nCurrChapter.page.get(0);
                postInvalidate();
            }

            prePrevPage();
            preNextPage();
        }else if (nCurChapter + 1 == i){//到下一章
            toNextChapter();
            // Recurses with the same i; this relies on toNextChapter or toPrevChapter having moved
            // nCurChapter onto i.
            skip(i);
        }else if (nCurChapter - 1 == i){//到上一章
            toPrevChapter();
            skip(i);
        }else {
            // Far jump, for example from chapter 5 to 9: the three cached chapters are dropped,
            // nCurChapter becomes 9, and the recursive call requests chapter 9. chapterChange
            // fires once for each of the two calls.
            nCurrChapter = null;
            nNextChapter = null;
            nPrevChapter = null;

            onState(ReadState.ing);

            nCurChapter = i;

            skip(nCurChapter);

        }
    }

    /**
     * Applies new font and spacing settings by re-paginating every cached chapter; only the
     * current chapter re-picks its page and repaints.
     */
    @Override
    public void reDraw() {
        reConfig();

        if (nCurrChapter != null){
            nCurrChapter = parserPageSize(nCurrChapter);
            getCurrPage();
            postInvalidate();
        }
        if (nNextChapter != null){
            nNextChapter = parserPageSize(nNextChapter);
        }
        if (nPrevChapter != null){
            nPrevChapter = parserPageSize(nPrevChapter);
        }
    }

    /**
     * True only when a current chapter and page exist and the page is in the loading state.
     */
    public boolean getCurrChapterIsloading() {
        return nCurrChapter != null && nCurrPage != null && nCurrPage.state == ReadState.loading;
    }

    /**
     * Drops every cached chapter and the page, then reloads the same chapter index through skip.
     */
    public void reloadData() {
        nCurrChapter = null;
        nCurrPage = null;
        nNextChapter = null;
        nPrevChapter = null;
        skip(nCurChapter);
    }
}
