/*
 * Turns book chapters into pages and tracks the reading position across a window of three
 * chapters: previous, current and next. parserBook builds a chapter from a Read1Book, either as
 * raw text rows or as a single state page. parserPageSize then re-flows those rows into
 * screen-sized pages using the view's paints and spacing. getNextPage and getPrevPage step through
 * pages and cross into the neighbouring chapters. toNextChapter and toPrevChapter move the window
 * and ask the listener to preload the chapter that became missing. Page lookups rely on each
 * page's id being equal to its index in its chapter's page list.
 */
package cn.nr19.mbrowser.frame.function.read.nread;

import android.content.Context;
import android.graphics.Paint;

import cn.nr19.mbrowser.frame.function.read.ReadState;
import cn.nr19.mbrowser.frame.function.read.listener.OnReadDataListener;
import cn.nr19.mbrowser.frame.function.read.nread.hz.NReadChapter;
import cn.nr19.mbrowser.frame.function.read.nread.hz.NReadPageItem;
import cn.nr19.mbrowser.frame.function.read.nread.hz.NReadPageRowItem;
import cn.nr19.mbrowser.frame.function.read.read1.Read1Book;
import cn.nr19.u.utils.Fun;

import java.util.ArrayList;
import java.util.List;

public abstract class NReadViewData extends NReadViewState {

    public NReadViewData(Context context, OnReadDataListener nContentListener) {
        super(context, nContentListener);
    }

    /**
     * 当前展示的页
     */
    protected NReadPageItem nCurrPage;

    /**
     * 当前章节
     */
    protected NReadChapter nCurrChapter;

    /**
     * 上一章节
     */
    protected NReadChapter nPrevChapter;

    /**
     * 下一章节
     */
    protected NReadChapter nNextChapter;

    protected NReadChapter nKillChapter;

    /**
     * 动画期间显示的下一页/上一页
     */
    protected NReadPageItem nAnimNewPage;

    /**
     * 当前章节ID
     */
    public int nCurChapter;


    /**
     * 跳章成功
     */
    @Override
    public void onSkip() {
        super.onSkip();
        // After the parent handles the skip, the view shows the first page of the new current
        // chapter, or no page if that chapter has no pages. nCurrChapter must already be set
        // before this runs.
        nCurrPage = null;
        if (nCurrChapter.page.size() >0 ) nCurrPage = nCurrChapter.page.get(0);
        postInvalidate();
    }

    /**
     * 加载上一页资源
     */
    protected void prePrevPage() {
        NReadPageItem page = getPrevPage();
        if (page != null) {
            return;
        }
        // The listener is asked for the previous chapter only when no earlier page exists and the
        // current page is fully loaded, so a loading or failed state page does not trigger more
        // requests.
        if (nCurrPage != null &&
                nCurrPage.state == ReadState.complete) {
            nContentListener.preChapter(nCurrChapter.index - 1);
        }
    }

    /**
     * 预加载下一页资源
     */
    protected void preNextPage() {
        NReadPageItem page = getNextPage();
        if (page != null) {
            return;
        }
        // Works the same way as prePrevPage, but requests chapter index + 1 when getNextPage finds
        // nothing.
        if (nCurrPage != null &&
                nCurrPage.state == ReadState.complete) {
            nContentListener.preChapter(nCurrChapter.index + 1);
        }
    }



    /**
     * 获取下一页
     */
    protected  NReadPageItem getNextPage() {
        if (nCurrPage == null) return  null;
        NReadPageItem page = null;
        // Example: with three pages and current id 1, the next page is page 2. At id 2 the test 2
        // > 2 fails, so the first page of the next chapter is used, or null if that chapter is
        // absent or empty.
        if (nCurrChapter.page.size() - 1 > nCurrPage.id) {
            // 下页索引在同章节内
            page = nCurrChapter.page.get(nCurrPage.id + 1);
        } else if (nNextChapter != null && nNextChapter.page.size() > 0) {
            // 打开下一章节
            page = nNextChapter.page.get(0);

        }
        return page;
    }

    /**
     * 获取上一页
     */
    protected  NReadPageItem getPrevPage() {
        if (nCurrPage == null) return  null;
        NReadPageItem page = null;
        // At page id 0 the last page of the previous chapter is returned, so paging back enters
        // that chapter at its end.
        if (nCurrPage.id > 0) {
            // 上页索引在同章节内
            page = nCurrChapter.page.get(nCurrPage.id - 1);
        } else if (nPrevChapter != null && nPrevChapter.page.size() > 0) {
            // 打开上一章节
            page = nPrevChapter.page.get(nPrevChapter.page.size() - 1);

        }
        return page;
    }

    protected void toNextChapter() {
        // Moves the window forward: the old current chapter becomes previous, and the old previous
        // chapter drops out of these fields. The next slot is cleared before preNextPage requests
        // the following chapter, which preNextPage finds through the new nCurrChapter.index.
        nCurChapter += 1;
        NReadChapter tem = nCurrChapter;
        nCurrChapter = nNextChapter;
        nNextChapter = null;
        nPrevChapter = tem;
        nContentListener.chapterChange(nCurChapter);
        preNextPage();
    }

    protected void toPrevChapter() {
        // Reverse of toNextChapter: the old current chapter becomes next, and the previous slot
        // stays empty until prePrevPage requests it.
        nCurChapter -= 1;
        NReadChapter tem = nCurrChapter;
        nCurrChapter = nPrevChapter;
        nPrevChapter = null;
        nNextChapter = tem;
        nContentListener.chapterChange(nCurChapter);
        prePrevPage();
    }

    /**
     * 更新当前页
     */
    protected void getCurrPage() {
        if (nCurrChapter == null) return;
        // Re-fetches the page with the same id from the current chapter's list, for example after
        // the chapter has been re-paged. An id out of range leaves the old page object in place.
        if (nCurrPage != null &&
                nCurrPage.id < nCurrChapter.page.size() &&
                nCurrPage.id > -1) {
            nCurrPage = nCurrChapter.page.get(nCurrPage.id);
        }
    }

    /**
     * 创建章节节点
     */
    protected NReadChapter parserBook(Read1Book book) {
        NReadChapter chapter = new NReadChapter();
        chapter.index = book.index;
        chapter.title = book.name;
        // Only a complete book yields text rows. Any other state gives one page with no rows,
        // which drawPage renders as a state message.
        if (book.state == ReadState.complete) {
            parserContentBook(chapter, book);
        } else {
            parserStateBook(chapter, book);
        }
        return chapter;
    }

    /**
     * 从 state 处理成 page
     */
    private void parserStateBook(NReadChapter chap, Read1Book book) {
        NReadPageItem page = new NReadPageItem();
        page.chapterId = book.index;
        page.id = 0;
        page.state = book.state;
        chap.page.add(page);
    }

    /**
     * 处理内容成 row
     */
    private void parserContentBook(NReadChapter chap, Read1Book book) {
        if (book.text == null) return;
        // Example: "<p>a</p><p>b</p>" becomes "a\nb\n", which splits into the two rows "a" and
        // "b". All ASCII spaces are also removed. The whole chapter lands in a single page until
        // parserPageSize splits it.
        String content = book.text.replaceAll("&nbsp;", "")
                .replace(" ", "")
                .replace("<br>", "\n")
                .replace("</p>", "\n")
                .replaceAll("<[^>]*>", "")
                .replaceAll("&[a-zA-Z]{1,10};", "")
                .replace("\n\n", "\n");
        NReadPageItem page = new NReadPageItem();
        for (String line : content.split("\n")) {
            page.row.add(new NReadPageRowItem(0, line));
        }
        chap.page.add(page);
    }

    /**
     * 转页，将row转为page
     */
    protected NReadChapter parserPageSize(NReadChapter chap) {
        List<NReadPageRowItem> p = new ArrayList<>();

        // 打散 row
        StringBuilder sb = new StringBuilder();
        int _type = 0;
        for (NReadPageItem page : chap.page) {
            for (NReadPageRowItem rowItem : page.row) {
                // First pass joins rows back into paragraphs. A row flagged as a section start
                // closes the pending paragraph, and text still pending at the end of each source
                // page is flushed, so a paragraph never spans source pages. Each paragraph takes
                // the type of its last row.
                if (rowItem.icSectionStart && sb.length() > 0) {
                    p.add(new NReadPageRowItem(_type, sb.toString()));
                    sb = new StringBuilder();
                }
                _type = rowItem.type;
                sb.append(rowItem.text);
            }
            if (sb.length() > 0) {
                p.add(new NReadPageRowItem(sb.toString(), _type));
                sb = new StringBuilder();
            }
        }
        // 重新组装成 page;
        List<NReadPageItem> page = new ArrayList<>();
        NReadPageItem curr_page = new NReadPageItem();
        curr_page.id = 0;
        curr_page.state = ReadState.complete;
        curr_page.chapterId = chap.index;
        // Usable text height is the view height minus the status bar height, two line spacings and
        // a 25dp footer allowance. Full-screen mode reserves 10dp more, matching the lowered
        // footer in drawBack.
        int ch = nViewHeight
                - n状态栏高度
                - n行距 * 2
                - Fun.dip2px(getContext(), 25);

        if (isFullScreenMode) {
            ch -= Fun.dip2px(getContext(), 10);
        }

        int cw = nViewWidth - n左右缩进 * 2;//绘制宽度

        int idY = 0;
        int idPageId = 0;
        Paint paint;
        for (NReadPageRowItem rowItem : p) {
            if (rowItem.text == null) continue;
            // Full-width spaces are removed and the configured indent is prepended, so every
            // paragraph starts indented whatever its source text had.
            String text = rowItem.text.trim().replace("　", "");
            text = get首行缩进字符() + text;
            switch (rowItem.type){
                case 0:
                    paint = paint正文;
                    break;
                case 1:
                    paint = paint标题;
                    idY += nTitleUPMaring;
                    break;
                default:
                    paint = paint正文;
                    break;
            }

            // 分段，添加首行行距
            if (curr_page.row.size() > 0) {
                idY += n首行行距;
            }
            // 是否为段首
            boolean segment = true;
            while (text.length() > 0) {

                // 一行过后的高度
                idY += paint.getTextSize();

                // 超出一页，创建新的一页
                if (idY > ch) {
                    page.add(curr_page);
                    curr_page = new NReadPageItem();
                    curr_page.state = ReadState.complete;
                    idY = (int) paint.getTextSize();
                    idPageId += 1;
                    curr_page.id = idPageId;
                    curr_page.chapterId = chap.index;
                }

                // breakText counts the characters that fit in the drawing width. Only the first
                // chunk of each paragraph is flagged as a section start, which drawContent uses to
                // add the paragraph gap.
                int seek = paint.breakText(text, true, cw, null);
                NReadPageRowItem rowItem1 = new NReadPageRowItem();
                rowItem1.text = text.substring(0,seek);
                rowItem1.type = rowItem.type;
                rowItem1.icSectionStart = segment;// 是否为段首
                curr_page.row.add(rowItem1);

                idY += n行距;
                text = text.substring(seek);
                segment = false;
            }
        }
       // The last page is kept only if it has rows, so a chapter with no text ends up with an
       // empty page list.
       if(curr_page.row.size() > 0) page.add(curr_page);

        chap.page = page;
        return chap;
    }

    /**
     * Builds n首行缩进 ASCII spaces; zero or a negative value gives an empty string.
     */
    private String get首行缩进字符(){
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < n首行缩进; i++) {
            sb.append(" ");
        }

        return sb.toString();
    }

    /**
     * 获取章节
     */
    protected NReadChapter getChapter(int idx) {
        // Only the three chapters in the window are searched. Any other index gives null, which
        // drawBack shows as "未加载" with a page count of 0.
        if (nCurrChapter != null && nCurrChapter.index == idx) {
            return nCurrChapter;
        }
        if (nNextChapter != null && nNextChapter.index == idx) {
            return nNextChapter;
        }
        if (nPrevChapter != null && nPrevChapter.index == idx) {
            return nPrevChapter;
        }
        return null;
    }
}
