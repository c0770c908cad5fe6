/*
 * Draws a paged book into the bitmaps of a page-turn animation and keeps a three-chapter window
 * (previous, current, next) around the page being read. The animation calls NextPage and LastPage
 * through its listener to turn pages. When a turn crosses a chapter edge, the window shifts and
 * the event listener is asked for the chapter that is now missing. The displaced page and chapter
 * are saved so that cancelPage can undo a turn the user abandoned. nEvent, nStyles, nDiaUtils and
 * pageAnim (built by setSlideStype) are used without null checks, so they must be set before
 * paging or drawing.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.read.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.m.cn.DensityUtils;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.qz.mou.fun.read.core.item.NBookChapter;
import cn.nr19.mbrowser.fun.qz.mou.fun.read.core.item.NBookLine;
import cn.nr19.mbrowser.fun.qz.mou.fun.read.core.item.NBookPage;
import cn.nr19.mbrowser.fun.read.nread.read_ui.NBookEvent;
import cn.nr19.mbrowser.fun.read.nread.read_ui.animation.CoverPageAnim;
import cn.nr19.mbrowser.fun.read.nread.read_ui.animation.HorizonPageAnim;
import cn.nr19.mbrowser.fun.read.nread.read_ui.animation.NonePageAnim;
import cn.nr19.mbrowser.fun.read.nread.read_ui.animation.PageAnimation;
import cn.nr19.mbrowser.fun.read.nread.read_ui.animation.ScrollPageAnim;
import cn.nr19.mbrowser.fun.read.nread.read_ui.animation.SimulationPageAnim;
import cn.nr19.mbrowser.fun.read.nread.read_ui.animation.SlidePageAnim;

public class NBook extends View {

    public NBookPage nCutPage;
    /**
     * Page shown before the latest turn; cancelPage restores it.
     */
    public NBookPage nCancelPage;

    public NBookChapter
            nCutChapter;

    /**
     * nCancelChapter is non-null only after a turn crossed a chapter edge. It holds the neighbour
     * pushed out of the window, or an empty NBookChapter when that slot was null, so the null
     * check alone signals a crossing.
     */
    public NBookChapter nLastChapter,nCancelChapter
            ,nNextChapter;

    public NReadState nState = NReadState.LOADING;
    public String nStateMsg;

    public NBookStyle nStyles;

    public NBookEvent nEvent;

    public boolean nReady = true;

    public NBookDiaUtil nDiaUtils;

    public PageAnimation pageAnim;

    /**
     * Direction of the latest page change, read by cancelPage; NEW means there is nothing to roll
     * back.
     */
    public NewPageType newPageType;

    public enum NewPageType {
        NEW,
        NEXT,
        LAST;
    }

    public NBook(Context context) {
        super(context);
        init();
    }

    public NBook(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setListener(NBookEvent e) {
        this.nEvent = e;
    }

    public void init() {
    }

    /**
     * Only the current id or an adjacent id can be reached. For any other id, or an adjacent
     * chapter that isn't loaded, the current chapter becomes null and false is returned. E.g.
     * current 7, request 8: the loaded next chapter becomes current, 7 becomes previous, and the
     * emptied next slot triggers preChapter(9).
     */
    public boolean skipChapter(int id) {

        NBookChapter next = null;
        if (nCutChapter == null) {
            return false;
        }
        if (id == nCutChapter.id) {
            next = nCutChapter;
        }else
        if (id == nCutChapter.id -1) {
            next = nLastChapter;
            nNextChapter = nCutChapter;
            nLastChapter = null;
        }else
        if (id == nCutChapter.id + 1) {
            next = nNextChapter;
            nLastChapter = nCutChapter;
            nNextChapter = null;
        }

        nCutChapter = next;
        if (nCutChapter == null) {
            return false;
        }
        skipPage(0);

        if (nNextChapter == null) {
            nEvent.preChapter(nCutChapter.id + 1);
        }

        if (nLastChapter == null) {
            nEvent.preChapter(nCutChapter.id - 1);
        }
        return true;
    }

    /**
     * idx must be a valid index into the page list. A missing or empty chapter switches to the
     * load-error state instead of drawing. NEW makes a later cancelPage do nothing.
     */
    public void skipPage(int idx) {

        if (nCutChapter == null || nCutChapter.pageList.size() <= 0) {
            setState(NReadState.LOADERR);
        }else {
            newPageType = NewPageType.NEW;
            nCutPage = nCutChapter.pageList.get(idx);
            setState(NReadState.READING);
            drawCurPage();
        }
    }


    /**
     * 翻页动画监听
     */
    private PageAnimation.OnPageChangeListener mPageAnimListener = new PageAnimation.OnPageChangeListener() {
        @Override
        public boolean hasPrev() {
            return LastPage();
        }

        @Override
        public boolean hasNext() {
            return NextPage();
        }

        @Override
        public void pageCancel() {
            cancelPage();
        }
    };


    public void setState(NReadState state) {
        setState(state,null);
    }

    /**
     * postInvalidate lets this be called off the UI thread.
     */
    public void setState(NReadState state,String msg) {
        nState = state;
        nStateMsg = msg;
        postInvalidate();
    }


    public void drawCurPage() {

        if (!nReady) return;

        if (pageAnim instanceof ScrollPageAnim) {
            ((ScrollPageAnim) pageAnim).resetBitmap();
        }

        Bitmap bitmap = pageAnim.getNextBitmap();
        drawBit(bitmap);
    }

    /**
     * Used after a turn. Horizontal animations get changePage called before the new page is drawn
     * into their next bitmap.
     */
    public void drawNextPage() {
        if (!nReady) return;

        if (pageAnim instanceof HorizonPageAnim) {
            ((HorizonPageAnim) pageAnim).changePage();
        }

        drawBit(pageAnim.getNextBitmap());
    }

    /**
     * Maps style 1 to simulation, 2 to cover, 3 to slide, 4 to none and 5 to scroll, with any
     * other value giving simulation. It does nothing until the view size is known, because each
     * animation is built from viewWidth and viewHeight.
     */
    public void setSlideStype(int style) {

        if (nStyles.viewWidth == 0 || nStyles.viewHeight == 0) {
            return;
        }

        nDiaUtils.setMode(style);

        switch (style) {
            case 1: //仿真
                pageAnim = new SimulationPageAnim(nStyles.viewWidth,nStyles.viewHeight,this,mPageAnimListener);
                break;
            case 2: // 覆盖
                pageAnim = new CoverPageAnim(nStyles.viewWidth,nStyles.viewHeight,this,mPageAnimListener);
                break;
            case 3: //滑动
                pageAnim = new SlidePageAnim(nStyles.viewWidth,nStyles.viewHeight,this,mPageAnimListener);
                break;
            case 4: //无
                pageAnim = new NonePageAnim(nStyles.viewWidth,nStyles.viewHeight,this,mPageAnimListener);
                break;
            case 5: // 滚动
                pageAnim = new ScrollPageAnim(nStyles.viewWidth,nStyles.viewHeight,0,0,this,mPageAnimListener);
                break;
            default:
                pageAnim = new SimulationPageAnim(nStyles.viewWidth,nStyles.viewHeight,this,mPageAnimListener);
                break;
        }

        if (nCutPage != null)
            drawCurPage();
    }

    /**
     * Returns false when no page follows, which the animation receives through hasNext. Clearing
     * nCancelChapter first lets getNextPage flag a chapter crossing.
     */
    public boolean NextPage() {

        if (nCutPage == null || nCutChapter == null)
            return false ;

        nCancelChapter = null;

        NBookPage p = getNextPage();
        if (p == null) return false;
        newPageType = NewPageType.NEXT;
        nCancelPage = nCutPage;
        nCutPage = p;
        drawNextPage();

        // After a crossing the next slot is empty, so the chapter after the new current one is
        // requested.
        if (nCancelChapter != null) {
            nEvent.preChapter(nCutChapter.id + 1);
        }
        return true ;
    }

    /**
     * Mirrors NextPage, requesting the chapter before the new current one after crossing backward.
     */
    public boolean LastPage() {

        if (nCutPage == null || nCutChapter == null)
            return false ;

        nCancelChapter = null;

        NBookPage p = getLastPage();

        if (p == null) return false;

        newPageType = NewPageType.LAST;
        nCancelPage = nCutPage;
        nCutPage = p;
        drawNextPage();

        if (nCancelChapter != null) {
            nEvent.preChapter(nCutChapter.id - 1);
        }
        return true;
    }

    /**
     * Steps by pageId + 1, which relies on page ids matching list positions. E.g. pageId 4 in a
     * 5-page chapter: 5 < 5 fails, so the next chapter's first page is used if it has pages.
     */
    private NBookPage getNextPage() {

        if (nCutChapter == null || nCutChapter.pageList == null)
            return null;

        // 如果下未到末尾, 那么直接返回
        if (nCutPage.pageId + 1 < nCutChapter.pageList.size()) {
            return nCutChapter.pageList.get(nCutPage.pageId + 1);
        }

        if (nNextChapter != null && (nNextChapter.pageList != null && nNextChapter.pageList.size() > 0)) {
            nCancelChapter = nLastChapter;
            nCancelChapter = nCancelChapter == null ? new NBookChapter() : nCancelChapter;
            nLastChapter = nCutChapter;
            nCutChapter = nNextChapter;
            nNextChapter = null;
            return nCutChapter.pageList.get(0);
        }

        return null;
    }
    private NBookPage getLastPage() {

        if (nCutChapter == null) return null;

        // On page 0 it moves into the previous chapter and returns that chapter's last page.
        if (nCutPage.pageId > 0) {
            return nCutChapter.pageList.get(nCutPage.pageId - 1);
        }

        if (nLastChapter != null && (nLastChapter.pageList != null && nLastChapter.pageList.size() > 0)) {
            nCancelChapter = nNextChapter;
            nCancelChapter = nCancelChapter == null ? new NBookChapter() : nCancelChapter;
            nNextChapter = nCutChapter;
            nCutChapter = nLastChapter;
            nLastChapter = null;
            return nCutChapter.pageList.get(nCutChapter.pageList.size() - 1);
        }

        return null;
    }

    /**
     * Undoes the latest turn when the animation cancels it. After a backward crossing the window
     * is (null, old previous, old current) with the old next saved; this restores (old previous,
     * old current, saved). Resetting to NEW makes a repeated call a no-op.
     */
    public void cancelPage() {
        if (newPageType == null) return ;
        switch (newPageType) {
            case LAST: {
                nCutPage = nCancelPage;
                if (nCancelChapter != null) {
                    nLastChapter = nCutChapter;
                    nCutChapter = nNextChapter;
                    nNextChapter = nCancelChapter;
                }
                break;
            }
            case NEXT: {
                nCutPage = nCancelPage;
                if (nCancelChapter != null) {
                    nNextChapter = nCutChapter;
                    nCutChapter = nLastChapter;
                    nLastChapter = nCancelChapter;
                }
                break;
            }
            default:
                break;
        }
        newPageType = NewPageType.NEW;
    }

    /**
     * The footer goes into the animation's background bitmap and the text into the given bitmap.
     * The text is skipped when no page is set.
     */
    public void drawBit(Bitmap bit) {
        drawBitBackground(pageAnim.getBgBitmap());
        if (nCutPage != null) {
            drawBitContent(bit);
        }
        invalidate();
    }

    private void drawBitBackground(Bitmap bit) {
        Canvas canvas = new Canvas(bit);

        canvas.drawColor(nStyles.pageBackColor);

        Paint p = new Paint();
        p.setTextSize(DensityUtils.dip2px(getContext(), 12));
        p.setAntiAlias(true);
        p.setColor(nStyles.pageBackColor);
        canvas.drawRect(0, 0, nStyles.viewWidth, nStyles.viewHeight, p);

        // 绘制章节名字和页码
        p.setColor(getContext().getResources().getColor(R.color.msg));
        // Baseline sits one text size above the bottom edge, lowered by the font's bottom metric.
        float height = nStyles.viewHeight - p.getTextSize() + p.getFontMetrics().bottom;
        float x = nStyles.marginAbout;

        String chapterName = nCutChapter != null ? nCutChapter.name : "加载中";
        if (chapterName != null)
            canvas.drawText(chapterName, x, height, p);

        String pageName;
        // 1-based label, e.g. pageId 2 of 10 pages gives "3/10"; chapters of one page or less show
        // "--".
        if (nCutPage == null || nCutChapter == null || nCutChapter.pageList.size() <=1) {
            pageName = "--";
        }else {
            pageName = (nCutPage.pageId + 1) + "/" + nCutChapter.pageList.size();
        }
        canvas.drawText(pageName, nStyles.viewWidth - x - p.measureText(pageName), height, p);
    }

    /**
     * Uses the same gap and line-height rules that parsePage used to split the page.
     */
    public void drawBitContent(Bitmap bit) {

        Canvas canvas = new Canvas(bit);

        if (nStyles.slideStyles == 5)
            canvas.drawColor(nStyles.pageBackColor);
        int Y = nStyles.marginUw;
        int X = nStyles.marginAbout;

        int lineMargin = DensityUtils.dip2px(getContext(), nStyles.marginLine);

        for (int L = 0 ; L < nCutPage.textLine.size(); L++) {
            NBookLine line = nCutPage.textLine.get(L);
            // type 2 lines hold image sources, not text
            if (line.type == 2 || line.text == null) continue;

            Paint p = nStyles.textPaint;

            switch (line.type) {
                case 0:
                    // A paragraph gap precedes each non-continuation line except the first. With
                    // newLineMargin 10 the gap is 10, or 15 for type 1 and 20 for type 3.
                    if (L > 0 && !line.connect) Y += nStyles.newLineMargin;
                    p = nStyles.textPaint;
                    break;
                case 1: {
                    if (L > 0 && !line.connect) Y += nStyles.newLineMargin * 1.5;
                    p = nStyles.titlePaint;
                    break;
                }
                case 3: {
                    if (L > 0 && !line.connect) Y += nStyles.newLineMargin * 2;
                    p = nStyles.titlePaint;
                    break;
                }
            }

            canvas.drawText(line.text, X, Y, p);
            // Advance by text size plus line spacing converted from dp.
            Y += (p.getTextSize() + lineMargin);
        }
    }

}
