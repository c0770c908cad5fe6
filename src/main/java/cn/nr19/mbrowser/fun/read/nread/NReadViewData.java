/*
 * Keeps a window of three chapters (previous, current, next) plus the current page, and turns each
 * incoming ReadBook into laid-out pages. parserBook merges a ReadBook into a chapter: it compares
 * the bookId of the chapter's last page with readBook.pageIndex to decide whether to skip, replace
 * or append. It then adds either a row-less state page or cleaned text rows, and after text it
 * re-flows the whole chapter through parserPageSize. getNextPage and getPrevPage look across
 * chapter boundaries. toNextChapter and toPrevChapter shift the window, report nCurSort through
 * chapterChange, then call preNextPage or prePrevPage. Those two ask nContentListener for more
 * content only when no neighbouring page is loaded and the current page is complete.
 */
package cn.nr19.mbrowser.fun.read.nread;

import android.content.Context;
import android.graphics.Paint;

import cn.m.cn.像素;
import cn.nr19.mbrowser.fun.read.ReadBook;
import cn.nr19.mbrowser.fun.read.ReadState;
import cn.nr19.mbrowser.fun.read.listener.OnReadDataListener;
import cn.nr19.mbrowser.fun.read.nread.hz.NReadChapter;
import cn.nr19.mbrowser.fun.read.nread.hz.NReadPageItem;
import cn.nr19.mbrowser.fun.read.nread.hz.NReadPageRowItem;
import cn.nr19.u.utils.J;

import java.util.ArrayList;
import java.util.List;

public abstract class NReadViewData extends NReadViewState {

    protected NReadChapter nCurrChapter;         // 当前章节
    protected NReadChapter nPrevChapter;         // 上一章，可以为空
    protected NReadChapter nNextChapter;         // 下一章，可以为空
    protected NReadChapter nKillChapter;
    protected NReadPageItem nCurrPage;           // 当前页
    protected NReadPageItem nAnimNewPage;

    /**
     * Moved by exactly one in toNextChapter and toPrevChapter and passed to chapterChange; it is
     * kept separately from any chapter's index field.
     */
    public int nCurSort;                         // 当前章节序号，

    public NReadViewData(Context context, OnReadDataListener nContentListener) {
        super(context, nContentListener);
    }


    /**
     * Does nothing when J.empty reports readBook.next as empty; otherwise it hands readBook to the
     * listener and runs this class's own prefetch check only if the listener returns true.
     */
    protected void reBook(ReadBook readBook) {
        if ( !J.empty(readBook.next) ) {
            if (nContentListener.preNextPage(readBook)) {
                preNextPage();
            }
        }
    }

    /**
     * Requires nCurrChapter to be non-null; the current page becomes the chapter's first page, or
     * null when the chapter has no pages yet, and the view is then redrawn.
     */
    @Override
    public void onSkip() {
       super.onSkip();
       nCurrPage = null;
       if ( nCurrChapter.page.size() > 0 ) {
           nCurrPage = nCurrChapter.page.get(0);
       }
       postInvalidate();

    }

    /**
     * 预加载
     * 上一页，(需要保证在排版前执行)
     */
    protected void prePrevPage() {
        // Only asks when no earlier page exists in either the current or the loaded previous
        // chapter, and the current page is complete, so a page still showing a loading state sends
        // no request.
        if ( getPrevPage() == null) {
            if ( nCurrPage != null && nCurrPage.state == ReadState.complete ) {
                nContentListener.preChapter(nCurrChapter.index - 1);
            }
        }
    }
    /**
     * 预加载
     * 自动转下一页
     */
    protected void preNextPage() {
        if ( getNextPage() == null ) {
            if ( nCurrPage != null && nCurrPage.state == ReadState.complete ) {
                // A non-null nextURL means the chapter continues on another book page, so that
                // page is requested with pageIndex set to bookIndex, the last book page merged
                // into the chapter; otherwise the whole next chapter is requested.
                if ( nCurrChapter.nextURL != null ) { // 排版后的链接
                    ReadBook rb = new ReadBook();
                    rb.next         = nCurrChapter.nextURL;
                    rb.chapterIndex = nCurrChapter.index;
                    rb.pageIndex    = nCurrChapter.bookIndex;
                    nContentListener.preNextPage(rb);
                } else {
                    nContentListener.preChapter(nCurrChapter.index + 1);
                }
            }
        }
    }

    /**
     * 当前章节的最后一夜加载完成时 , 显示下一章
     */
    protected void toNextChapter() {
        // Rotates the window forward: the old previous chapter is dropped, the old current becomes
        // previous and the loaded next becomes current (null if none was loaded). nCurrPage is not
        // changed here, so the preNextPage check reads it against the new nCurrChapter.
        nCurSort ++ ;

        NReadChapter curr = nCurrChapter;
        NReadChapter next = nNextChapter;

        nPrevChapter = curr;

        nCurrChapter = next;
        nNextChapter = null;

        // 章节变化，请求预加载
        nContentListener.chapterChange(nCurSort);

        preNextPage();
    }

    /**
     * Mirror of toNextChapter: the old next chapter is dropped, the previous one becomes current
     * and the previous slot is emptied before prefetching backwards.
     */
    protected void toPrevChapter() {
        nCurSort -- ;
        nNextChapter = nCurrChapter;
        nCurrChapter = nPrevChapter;
        nPrevChapter = null;
        nContentListener.chapterChange(nCurSort);
        prePrevPage();
    }


    /**
     * 获取当前页的下一页
     */
    protected NReadPageItem getNextPage() {
        // Relies on a page's id being its index in its chapter's list, as parserPageSize assigns
        // it; with 5 pages and current id 4, 4 > 4 is false, so the first page of the next chapter
        // is returned if one is loaded.
        if (nCurrPage == null) return null;
        if (nCurrChapter.page.size() - 1 > nCurrPage.id ) {
            return nCurrChapter.page.get( nCurrPage.id + 1 );
        } else if (nNextChapter != null && nNextChapter.page.size() > 0) {
            return nNextChapter.page.get(0);
        } else {
            return null;
        }
    }

    /**
     * At id 0 it steps back to the last page of the loaded previous chapter, for example index 7
     * when that chapter has 8 pages.
     */
    protected NReadPageItem getPrevPage() {
        if (nCurrPage == null) return null;
        if (nCurrPage.id > 0 ) {
            return nCurrChapter.page.get( nCurrPage.id - 1 );
        } else if (nPrevChapter != null && nPrevChapter.page.size() > 0) {
            return nPrevChapter.page.get(nPrevChapter.page.size()-1);
        } else {
            return null;
        }
    }

    /**
     * Re-resolves nCurrPage by id against the current page list, so a page object left stale after
     * parserPageSize replaced the list is swapped for the page now at that position. When the id
     * is out of range it returns null and leaves nCurrPage as it was.
     */
    protected NReadPageItem getCurrPage() {
        if (nCurrChapter == null || nCurrPage == null) return null;
        if (  nCurrPage.id < nCurrChapter.page.size()
                &&  nCurrPage.id > -1
        ) {
            nCurrPage = nCurrChapter.page.get( nCurrPage.id );
            return nCurrPage;
        } else {
            return null;
        }
    }

    /** hz , 新版解析流程
     * @param readBook   新内容
     * @param out 由拷贝而来的chapter
     */
    protected NReadChapter parserBook(NReadChapter out,ReadBook readBook) {
        // When out is null, getChapter has already parsed readBook, so its pages carry bookId
        // equal to pageIndex. The replace branch below strips those pages and parses the content
        // again.
        NReadChapter chapter = out;
        if (chapter == null) {
            chapter = getChapter(readBook);
        }

        // Example with a last-page bookId of 3: pageIndex 2 is older and pageIndex 5 leaves a gap,
        // so both return out unchanged; pageIndex 3 removes every page of book page 3 before
        // re-adding it; pageIndex 4 is appended.
        if ( chapter.page.size() > 0 ) {
            // 不拼接在过量的页面上
            if ( chapter.page.get(chapter.page.size()-1).bookId > readBook.pageIndex ) {
                return out;
            }
            // 跳页面不拼接
            if ( chapter.page.get(chapter.page.size()-1).bookId < readBook.pageIndex - 1 ) {
                return out;
            }
            // 修改页面
            if ( chapter.page.get(chapter.page.size()-1).bookId == readBook.pageIndex ) {
                // i advances only when nothing is removed, because remove shifts the next page
                // into slot i.
                int i = 0;
                while (chapter.page.size() > i) {
                    if ( chapter.page.get(i).bookId == readBook.pageIndex )  {
                        chapter.page.remove(i);
                    } else {
                        i++;
                    }
                }
            }
        }

        if (readBook.state == ReadState.complete) {
            chapter = parserContentBook(chapter, readBook);
        } else {
            chapter = parserStateBook(chapter, readBook);
        }
        // Records the latest merged book page; preNextPage sends it as pageIndex when following
        // nextURL.
        chapter.bookIndex = readBook.pageIndex;
        return chapter;
    }

    /**
     * The new chapter takes its index, title and bookIndex from readBook; its pages come from the
     * same state/content split as parserBook.
     */
    protected NReadChapter getChapter(ReadBook readBook) {
        NReadChapter chapter = new NReadChapter();
        chapter.index = readBook.chapterIndex;
        chapter.title = readBook.name;
        chapter.bookIndex = readBook.pageIndex;
        if ( readBook.state != ReadState.complete ) {
            parserStateBook(chapter, readBook);
        } else {
            parserContentBook(chapter, readBook);
        }
        return chapter;
    }

    /**
     * 不完整页面解析
     */
    private NReadChapter parserStateBook(NReadChapter out, ReadBook readBook) {
        // Appends a page with no rows that carries readBook.state; drawPage renders such a page
        // through drawState. Because parserPageSize rebuilds pages only from rows, this
        // placeholder disappears at the next re-flow.
        NReadPageItem item = new NReadPageItem();
        item.chapterId = readBook.chapterIndex;
        item.id = 0;
        item.state = readBook.state;
        item.bookId = readBook.pageIndex;
        out.page.add(item);
        return out;
    }

    /**
     * 完成页面解析
     */
    private NReadChapter parserContentBook(NReadChapter out, ReadBook readBook) {
        // With null text nothing is appended and no re-flow happens.
        if ( readBook.text == null ) {
            return out;
        }

        /**
         * 网页解析简单版
         */
        String array = readBook.text.replaceAll("&nbsp;","").replace(" ","").replace("<br>","\n").replace("</p>","\n").replaceAll("<[^>]*>","").replaceAll("&[a-zA-Z]{1,10};","").replace("\n\n","\n");

        // The cleanup removes &nbsp; and ASCII spaces, turns <br> and </p> into newlines, and
        // strips other tags and named entities. It then halves newline pairs in one pass:
        // "a<br><br>b" becomes "a\n\nb" and then "a\nb", while three newlines in a row still leave
        // two.
        NReadPageItem readPageItem = new NReadPageItem();
        readPageItem.bookId = readBook.pageIndex;
        String[] ss = array.split("\n");
        for (String s:ss) {
            readPageItem.row.add(
                    new NReadPageRowItem(
                            0, s
                    )
            );
        }

        out.page.add(readPageItem);

        // The whole chapter is re-flowed, not just the new page, and chapter.page is replaced with
        // the result.
        out = parserPageSize(out);
        return out;
    }






    /**
     * 排版修改，重新换算行高
     */
    protected NReadChapter parserPageSize(NReadChapter chapter) {


        // Works in two passes: first it joins the rows of every page back into paragraphs, then it
        // re-breaks those paragraphs into pages that fit the view.
        NReadPageItem currItem; // 当前读取页
        int containerHeight;   // 剩余空间高度
        int containerWidth;    // 容器宽度
        NReadPageRowItem aR;     // 要要加入页面的段落
        Paint           mPaint;  // 当前画笔


        int mlen = chapter.page.size();

        List<NReadPageRowItem> articinfo = new ArrayList<>();           // 临时串联，整章单列
        List<Integer> articBook = new ArrayList<>();                     // 每个段落所属的书页
        StringBuilder cs = new StringBuilder();
        // Rows collect in cs until a row flagged icSectionStart begins a new paragraph. cs is
        // flushed at the end of every page, so a paragraph never spans two book pages, and
        // articBook stores each paragraph's bookId at the same index as articinfo.
        for (NReadPageItem item: chapter.page) {
            int type = 0;
            for (NReadPageRowItem p: item.row) {
                 if ( p.icSectionStart && cs.length() > 0 ) {
                     articinfo.add(new NReadPageRowItem(type,cs.toString()));
                     articBook.add(item.bookId);
                     cs = new StringBuilder();
                 }
                 type = p.type;

                 cs.append(p.text);
            }
            if ( cs.length() >0 ) {
                articinfo.add(new NReadPageRowItem(cs.toString(), type));
                articBook.add(item.bookId);
                cs = new StringBuilder();
            }
        }

        List<NReadPageItem> newPage = new ArrayList<>();
        currItem = new NReadPageItem();
        currItem.id = 0;
        currItem.state = ReadState.complete;
        currItem.chapterId = chapter.index;

        // Usable height is the view height minus n状态栏高度, two n行距 and a 像素.dip2px(getContext(), 25)
        // margin; for example, 1920 - 60 - 2*20 - 75 = 1745.
        containerHeight = nViewHeight - n状态栏高度 - 2 * n行距 - 像素.dip2px(getContext(), 25);
        containerWidth = nViewWidth - 2 * n左右缩进;

        int yPos = 0;
        int r = 0;
        for (NReadPageRowItem row:articinfo) {
            // r is advanced before the null check so articBook stays aligned with articinfo even
            // when a paragraph is skipped.
            int bookId = articBook.get(r++);
            // 空段落跳过
            if( row.text == null){
                continue;
            }

            // trim also removes the indent spaces added by an earlier re-flow, so the indent is
            // not doubled when a chapter is laid out again.
            String data = row.text.trim().replace("　","");

            // 首行缩进
            data = get首行缩进字符() + data;

            // 不同书页的段落不共用一页
            if (currItem.row.size() > 0 && currItem.bookId != bookId) {
                newPage.add(currItem);
                yPos = 0;
                currItem = new NReadPageItem();
                currItem.state = ReadState.complete;
                currItem.id = newPage.size();
                currItem.chapterId = chapter.index;
            }
            currItem.bookId = bookId;

            // The paint choice and title margin here must match drawContent, otherwise drawn lines
            // would overflow the height this loop measured.
            switch (row.type) {
                case 0:
                    mPaint = this.paint正文;
                    break;
                case 1:
                    mPaint = this.paint标题;
                    yPos += nTitleUPMaring;
                    break;
                default:
                    mPaint = this.paint正文;
                    break;
            }
            // 一个段落开头
            if (currItem.row.size() > 0) {
                yPos += n首行行距;
            }

            boolean first = true;
            int y;
            // Each pass takes as many characters as breakText fits in containerWidth. If the
            // line's baseline would pass containerHeight, the page is closed and the line starts a
            // new page. With yPos 1700, a text size of 48 and a limit of 1745, y = 1748 starts a
            // new page where y = 48 and yPos becomes 48 + n行距.
            while (data.length() > 0) {
                y = (int) (yPos + mPaint.getTextSize());
                // 页面排版顺时叠放
                if ( y > containerHeight ) {
                    // 回车时
                    newPage.add(currItem);
                    y = (int) mPaint.getTextSize();

                   currItem = new NReadPageItem();
                   currItem.state = ReadState.complete;
                   currItem.id = newPage.size();
                   currItem.chapterId = chapter.index;
                   currItem.bookId = bookId;
                }

                int numHint = mPaint.breakText(data, true, containerWidth, null);

                aR = new NReadPageRowItem();
                aR.text = data.substring(0, numHint);
                aR.type = row.type;
                // Only the first line of each paragraph is flagged, which drawContent uses for the
                // paragraph gap and the next re-flow uses to rebuild the same paragraphs.
                aR.icSectionStart = first;
                currItem.row.add(aR);

                yPos = y + n行距;
                data = data.substring(numHint);

                if (first) {
                    first = false;
                }
            }

        }

        // The last page is kept only if it has rows, so a chapter with no text ends with an empty
        // page list.
        if (currItem.row.size() > 0) {
            newPage.add(currItem);
        }

        chapter.page = newPage;
        return chapter;
    }


    /**
     * Gives n首行缩进 ASCII spaces, or an empty string when that value is zero or less.
     */
    private String get首行缩进字符() {
        StringBuilder data = new StringBuilder("");
        for (int i = 0; i < n首行缩进; i++) {
            data.append(" ");
        }

        return data.toString();
    }


    /**
     * Searches only the three loaded chapters, in the order current, next, previous, and returns
     * null for any other index.
     */
    protected NReadChapter getChapter(int index) {
        if(nCurrChapter!= null && nCurrChapter.index == index) return nCurrChapter;
        if(nNextChapter!= null && nNextChapter.index == index) return nNextChapter;
        if(nPrevChapter!= null && nPrevChapter.index == index) return nPrevChapter;

        return null;
    }

}
