/*
 * Holds up to three paginated chapters, the one at nCurSort and its two neighbours, and keeps the
 * shown page in step as data arrives or the reader jumps. addBook paginates an incoming unit into
 * the matching slot. skip moves to a chapter either by shifting neighbours or by clearing
 * everything and asking the listener to load. reDraw repaginates every held chapter after settings
 * change.
 */
package cn.nr19.mbrowser.fun.read.nread;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.nr19.browser.app.m.Out;
import cn.nr19.mbrowser.fun.read.ReadBook;
import cn.nr19.mbrowser.fun.read.ReadState;
import cn.nr19.mbrowser.fun.read.listener.OnReadDataListener;

@SuppressLint("ViewConstructor")
public class NReadView extends NReadViewAnim{

    public NReadView(Context context, OnReadDataListener listener) {
        super(context,listener);
    }

    @Override
    public void onRefresh() {
    }

    /**
     * 添加数据
     * @param book
     */
    public void addBook(ReadBook book){

        // Units for chapters more than one away from nCurSort match no branch and are dropped.
        if(book.chapterIndex == nCurSort){
            nCurrChapter = parserBook(nCurrChapter,book);
            // When pagination yields no pages, the failure is reported and the shown page is left
            // as it was.
            if ( nCurrChapter.page.size() == 0 ){
                Out.out(-1,"阅读器①无法读到正文","阅读器①无法读到正文，请检测正文规则是否正确！",null);
                return;
            }

            // Example: reading page id 7 when a reload paginates to 5 pages lands on the page with
            // index 4.
            if( nCurrPage == null ){
                /* 当前页面还未加载，直接从新内容中设置 line=0 的 page */
                nCurrPage = nCurrChapter.page.get(0);
            }else if( nCurrPage.id >= nCurrChapter.page.size()){
                /* 总页面数没有之前读取的多，切换到最后一个 page */
                nCurrPage = nCurrChapter.page.get( nCurrChapter.page.size() - 1 );
            } else {
                /* 找到上次阅读的 page */
                nCurrPage = nCurrChapter.page.get( nCurrPage.id );
            }

            reBook(book);

            /* 更新上下一页数据 */
            preNextPage();
            prePrevPage();
            postInvalidate();
            return;

        } else if(book.chapterIndex == nCurSort + 1){
            // Neighbour chapters are only parsed and their page step prepared; the shown page does
            // not change.
            nNextChapter = parserBook(nNextChapter,book);
            preNextPage();
            return;
        } else if(book.chapterIndex == nCurSort - 1 ){

            nPrevChapter = parserBook(nPrevChapter,book);
            prePrevPage();
            return;
        }


    }

    /**
     * 阅读器数据外部跳转
     * @param sort
     */
    public void skip(int sort){

        // chapterChange runs on every entry, including each recursive call below.
        nContentListener.chapterChange(sort);

        nCurrPage = null;

        if(nCurSort == sort ){
            /* 章节相同，则打开当前界面，做一次异步加载即可 */
            if(nCurrChapter == null){
                // A load already in progress is not requested again.
                if(nState!= ReadState.loading){

                    if(nContentListener.preChapter(sort)){
                        onState(ReadState.loading);
                    } else {
                        onState(ReadState.Null);
                    }

                }
            } else if (nCurrChapter.page.size() > 0) {
                nCurrPage = nCurrChapter.page.get(0);
                postInvalidate();
            }
            prePrevPage();
            preNextPage();
            return;
        } else if( nCurSort + 1 == sort ){
            toNextChapter();
            // The recursive call takes the first branch only once the chapter shift has made
            // nCurSort equal sort.
            skip(sort);
            return;
        } else if (nCurSort - 1 == sort){
            toPrevChapter();
            skip(sort);
            return;
        }
        // Example of a far jump: with nCurSort at 5, skip(9) clears all chapters, sets state ing
        // and nCurSort 9, then re-enters with no chapter. Since the state is not loading, it asks
        // preChapter(9); true sets loading and false sets Null.
        nCurrChapter = null;
        nNextChapter = null;
        nPrevChapter = null;
        onState(ReadState.ing);
        nCurSort = sort;
        skip(nCurSort);
    }

    /**
     * 重新绘制
     * 1、字体大小
     * 2、背景
     * 3、阅读方式
     * 4、阅读字体
     */
    @Override
    public void reDraw(){
        reConfig();
        if(nCurrChapter != null){
            nCurrChapter = parserPageSize(nCurrChapter);
            getCurrPage();
            postInvalidate();
        }


        if(nNextChapter != null){
            nNextChapter = parserPageSize(nNextChapter);
        }

        if(nPrevChapter != null){
            nPrevChapter = parserPageSize(nPrevChapter);
        }
    }

    /**
     * 获取 当前章节加载状态
     * @return
     */
    public boolean getCurrChapterIsloading(){
        // True only while both a chapter and a page exist and that page is marked loading.
        if(nCurrChapter != null && nCurrPage != null && nCurrPage.state == ReadState.loading){
            return true;
        } else {
            return false;
        }
    }

    /**
     * 重新加载数据
     */
    public void reloadData(){
        // Clearing every slot makes skip take the no-chapter path, requesting the current chapter
        // again unless a load is already running.
        nCurrChapter = null;
        nCurrPage = null;
        nNextChapter = null;
        nPrevChapter = null;
        skip(nCurSort);
    }

}
