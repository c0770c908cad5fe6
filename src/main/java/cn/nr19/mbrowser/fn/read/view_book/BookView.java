/*
 * Custom View that splits chapter text into pages and shows them through a page-turn animation. It
 * keeps a three-chapter window of previous, current and next BookPage objects, plus curPostion,
 * the page index within the current chapter. It requests chapters from the listener, and delivered
 * content arrives through addBook, which paginates it with nPaint and nLineHeight. The animation
 * asks for neighbouring pages through NReadAnimListener and draws them into bitmaps. A finished
 * swipe then moves curPostion or shifts the chapter window. inin must run before drawing or touch
 * can act, and setPaint must run before content is added, because pagination reads nPaint.
 */
package cn.nr19.mbrowser.fn.read.view_book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.fn.read.view_book.anim.BookAnim;
import cn.nr19.mbrowser.fn.read.view_book.anim.BookCoverAnim;
import cn.nr19.mbrowser.fn.read.view_book.anim.NReadAnimListener;
import cn.nr19.mbrowser.fn.read.view_book.anim.NReadSlideAnin;
import cn.nr19.mbrowser.fn.read.view_book.event.OnBookListener;
import cn.nr19.mbrowser.fn.read.view_book.item.BookContent;
import cn.nr19.mbrowser.fn.read.view_book.item.BookPage;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;

import java.util.ArrayList;
import java.util.List;

public class BookView extends View {
    protected BookAnim nAnim;//动画
    /**
     * Current chapter index; it stays -1 until skip sets it, and skip ignores a request for the
     * index already held.
     */
    private int curChapter = -1;
    /**
     * Paginated current chapter. nPrev and nNext hold its neighbours and are null until delivered.
     */
    private BookPage nBook;
    private BookPage nPrev;
    private BookPage nNext;
    /**
     * Page index within nBook; drawCurPage clamps it to the last page when it runs past the page
     * count.
     */
    private int curPostion;
    private int nViewWidth;
    private int nViewHeight;
    /**
     * Extra pixels after each text line, used the same way in pagination and drawing.
     */
    private int nLineHeight;
    private int nBackColor;
    private Paint nPaint;
    /**
     * Direction of the page the animation last prepared: -1 previous, 1 next, 0 none. pageChange
     * reads it to decide what to commit.
     */
    private int nAnimNewPageType;
    private OnBookListener nBookListener;


    /**
     * Touch-down time and position, compared on ACTION_UP to tell a tap from a drag.
     */
    protected long nDownTime;
    protected float nDownX;
    protected float nDownY;

    /**
     * Stores the listener and size, then builds the animation; nAnim stays null until this runs,
     * so onDraw and onTouchEvent do nothing until then.
     */
    public void inin(OnBookListener listener, int w, int h) {
        nBookListener = listener;
        nViewWidth = w;
        nViewHeight = h;
        initAnim();
    }

    public void initAnim() {
        NReadAnimListener listener = new NReadAnimListener() {
            @Override
            public boolean getPrevPage(Bitmap curPage) {
                // Cleared first, so a refused request leaves pageChange nothing to commit.
                nAnimNewPageType = 0;
                if (nBook == null || nBook.nContent.size() == 0) {
                    return false;
                }
                // Inside the chapter the previous page is local; at page 0 the last page of nPrev
                // is shown instead.
                if (curPostion > 0) {
                    drawPage(curPage, nBook.nContent.get(curPostion - 1), nBook);
                    nAnimNewPageType = -1;
                    return true;
                }
                if (nPrev == null || nPrev.nContent.size() == 0) {
                    App.echo("没有啦");
                    return false;
                }
                drawPage(curPage, nPrev.nContent.get(nPrev.nContent.size() - 1), nPrev);
                nAnimNewPageType = -1;
                return true;
            }

            @Override
            public boolean getNextPage(Bitmap curPage) {
                nAnimNewPageType = 0;
                if (nBook == null || nBook.nContent.size() == 0) {
                    App.echo("稍等片刻");
                    return false;
                }
                // Before the last page the next page is local; on the last page the first page of
                // nNext is shown instead.
                if (curPostion + 1 < nBook.nContent.size()) {
                    drawPage(curPage, nBook.nContent.get(curPostion + 1), nBook);
                    nAnimNewPageType = 1;
                    return true;
                }
                if (nNext == null || nNext.nContent.size() == 0) {
                    App.echo("没有啦");
                    return false;
                }
                drawPage(curPage, nNext.nContent.get(0), nNext);
                nAnimNewPageType = 1;
                return true;
            }

            @Override
            public void reCurPage() {
                drawCurPage(nAnim.getCurPage());
            }

            @Override
            public void pageChange(boolean bySwipe) {
                // Only a swipe commits the turn, in the direction prepared earlier. For example,
                // on page 11 of 12 a next swipe calls skipNext, which resets curPostion to 0 in
                // the new chapter.
                if (bySwipe) {
                    if (nAnimNewPageType == -1) {
                        if (curPostion > 0) {
                            curPostion--;
                        } else {
                            // Enters the previous chapter on its last page.
                            skipPrev(nPrev.nContent.size() - 1);
                        }
                        reCurPage();
                    } else if (nAnimNewPageType == 1) {
                        if (curPostion < nBook.nContent.size() - 1) {
                            curPostion++;
                        } else {
                            skipNext();
                        }
                        reCurPage();
                    }
                }
                nAnimNewPageType = 0;
            }
        };
        // The slide and cover settings each map to their own animation class.
        switch (BookUtils.getRead1Anim(getContext())) {
            case slide: {
                nAnim = new NReadSlideAnin(this, nViewWidth, nViewHeight, listener);
                break;
            }
            case cover:
              nAnim = new BookCoverAnim(this, nViewWidth, nViewHeight, listener);
                break;
        }
        nAnim.re();
    }

    /**
     * 设置画笔
     * **/
    public void setPaint(Paint paint) {
        // Text size changes where pages break, so every loaded chapter is paginated again before
        // the animation redraws.
        nPaint = paint;
        if(nBook == null || nBook.nContent.size() == 0){
            return;
        }
        if(nPrev != null){
            nPrev = rePage(nPrev);
        }
        if(nNext != null){
            nNext = rePage(nNext);
        }
        nBook = rePage(nBook);
        nAnim.re();
    }
    /**
     * Re-paginates a chapter by joining its lines back into one text, with null markers becoming
     * newlines. The text is run through parserBookContent as one fresh piece at
     * lastMergeContentPosition. A trailing error page is removed first and appended again, so it
     * stays last. The old title then overwrites the one looked up for curChapter.
     */
    private BookPage rePage(BookPage book){
        if (book.nContent.size() == 0) {
            return book;
        }
        BookContent c = new BookContent();
        c.position = book.lastMergeContentPosition;
        c.chapterPosition = curChapter;

        BookPage.Content errMerge = null;
        BookPage.Content content = book.nContent.get(book.nContent.size()-1);
        if(content.state == -1){//如果失败加载
            errMerge = content;
            book.nContent.remove(book.nContent.size()-1);
        }//否则是文章内容

        StringBuilder text = new StringBuilder();
        for (BookPage.Content c1 : book.nContent){
            for(String v : c1.value){
                if(v == null){
                    text.append("\n");
                }else {
                    text.append(v);
                }
            }
        }
        c.text = text.toString();

        int idx = curPostion;
        BookPage books =  parserBookContent(null, c);
        books.title = book.title;

        // Keeps the reading index when it still fits. Only re-paging nBook may clamp the shared
        // curPostion.
        if(book == nBook && books.nContent.size() < idx){
            // For example, with idx 9 and 5 new pages, curPostion becomes 4.
            curPostion = books.nContent.size() - 1;
        }else {
            curPostion = idx;
        }
        if(errMerge != null) books.nContent.add(errMerge);
        return books;
    }

    /**
     * Redraws only when a chapter is loaded; otherwise the colour takes effect at the next draw.
     */
    public void setBackColor(int color) {
        nBackColor = color;
        if (nBook != null) {
            nAnim.re();
        }
    }

    public void setLineHeight(int height) {
        // Line spacing changes how many lines fit on a page, so all loaded chapters are paginated
        // again, as in setPaint.
        nLineHeight = height;
        if (nBook == null) {
            return;
        }
        if (nPrev != null) {
            nPrev = rePage(nPrev);
        }
        if (nNext != null) {
            nNext = rePage(nNext);
        }
        nBook = rePage(nBook);
        nAnim.re();
    }

    /**
     * 跳转
     * **/
    public void skip(int idx) {
        // Picking the current chapter again does nothing. Otherwise the whole window is discarded,
        // and the chapter and both neighbours are requested. They return through addBook, which
        // files each one by index.
        if (curChapter == idx) {
            return;
        }
        curChapter = idx;
        nBook = null;
        nNext = null;
        nPrev = null;
        nBookListener.chapterChange(curChapter);
        nBookListener.getChapter(idx);
        nBookListener.getChapter(idx - 1);
        nBookListener.getChapter(idx + 1);
        postInvalidate();
    }

    /**
     * 跳转到下一章
     */
    public void skipNext() {
        // Shifts the window forward; curChapter decreases when isDesc is true and increases
        // otherwise. The new neighbour is requested one further in the same direction.
        this.nPrev = nBook;
        // When reached from pageChange, getNextPage has already confirmed that nNext has pages.
        nBook = nNext;
        nNext = null;
        curPostion = 0;
        if (nBookListener.isDesc()) {
            curChapter--;
            nBookListener.getChapter(curChapter - 1);
        } else {
            curChapter++;
            nBookListener.getChapter(curChapter + 1);
        }
        nBookListener.chapterChange(curChapter);
    }

    /**
     * 跳转到上一章
     */
    public void skipPrev(int startPostion) {
        // Mirror of skipNext: the old chapter becomes nNext and the new one opens at startPostion.
        // With isDesc the chapter index rises instead of falling.
        nNext = nBook;
        nBook = nPrev;
        nPrev = null;
        curPostion = startPostion;
        if (nBookListener.isDesc()) {
            curChapter++;
            nBookListener.getChapter(curChapter + 1);
        } else {
            curChapter--;
            nBookListener.getChapter(curChapter - 1);
        }
        nBookListener.chapterChange(curChapter);
    }

    /**
     * The index of the next chapter depends on order: curChapter+1 when ascending, curChapter-1
     * when descending. For example, with curChapter 5 and isDesc true, index 4 is the next
     * chapter.
     */
    private boolean isNextChapter(int idx) {
        return !nBookListener.isDesc() && idx == curChapter + 1
                ||
                nBookListener.isDesc() && idx == curChapter - 1;
    }

    private boolean isPrevChapter(int idx) {
        return nBookListener.isDesc() && idx == curChapter + 1
                ||
                !nBookListener.isDesc() && idx == curChapter - 1;
    }

    public int getCurChapter() {
        return curChapter;
    }

    /**
     * Puts delivered content into the window slot whose chapter index matches, and drops content
     * for any other chapter. Only content for the current chapter triggers a redraw.
     */
    public void addBook(BookContent chapterContent) {
        if (curChapter == chapterContent.chapterPosition) {
            nBook = parserBookContent(nBook, chapterContent);
            postInvalidate();
            return;
        }
        if (isPrevChapter(chapterContent.chapterPosition)) {
            nPrev = parserBookContent(nPrev, chapterContent);
            return;
        }
        if (isNextChapter(chapterContent.chapterPosition)) {
            nNext = parserBookContent(nNext, chapterContent);
        }
    }

    /**
     * Appends one piece of a chapter's content to book and splits its text into pages. A piece is
     * accepted only if its position equals lastMergeContentPosition or the one after; other pieces
     * are ignored. A repeat of the last position replaces the last page only when that page is an
     * error page.
     */
    public BookPage parserBookContent(BookPage book, BookContent chapterContent) {
        if (book == null) book = new BookPage();
        if (book.nContent == null) {
            book.nContent = new ArrayList<>();
        }

        StringBuilder localContenet = new StringBuilder("");
        if (chapterContent.position >= book.lastMergeContentPosition
        && chapterContent.position <= book.lastMergeContentPosition+1) {
            if (chapterContent.position == book.lastMergeContentPosition && book.nContent.size() > 0) {
                if (book.nContent.get(book.nContent.size() - 1).state != -1) {
                    return book;
                }
                if (book.nContent.get(book.nContent.size() - 1).state == 1 && chapterContent.errmsg == null) {
                    for (String str : book.nContent.get(book.nContent.size() - 1).value) {
                        if (str == null) {
                            localContenet.append("\n");
                        } else {
                            localContenet.append(str);
                        }
                    }
                    book.nContent.remove(book.nContent.size() - 1);
                } else if (book.nContent.get(book.nContent.size() - 1).state == -1) {
                    book.nContent.remove(book.nContent.size() - 1);
                }
            }

            // An error becomes a one-line page with state -1, which drawPage shows as a loading
            // screen.
            if (chapterContent.errmsg != null) {
                BookPage.Content ct = new BookPage.Content(book.nContent.size() - 1);
                ct.state = -1;
                ct.value = new ArrayList<>();
                ct.value.add(chapterContent.errmsg);
                book.nContent.add(ct);
            } else {
                String text = localContenet.toString() + chapterContent.text;
                // Strips HTML: <br> and </p> become line breaks, remaining tags and named entities
                // are dropped, and ASCII spaces are removed.
                text = text.replaceAll("&nbsp;", "")
                        .replace(" ", "")//去之前的空格
                        .replace("<br>", "\n")//禁止换行
                        .replace("</p>", "\n")//禁止换行
                        .replaceAll("<[^>]*>", "")//去除所有标签
                        .replaceAll("&[a-zA-Z]{1,10};", "")//去除未处理标签
                        .replace("\n\n", "\n");//去除多余换行

                List<BookPage.Content> contents = new ArrayList<>();
                BookPage.Content browserbookContent = new BookPage.Content(book.nContent.size() + contents.size());
                String[] contentPhs = text.split("\n");
                float nowY = 0;//记录换行到下一页
                for (String s : contentPhs) {
                    if (J.empty(s)) continue;

                    // The usable area leaves 40dp of horizontal margin in total and 120dp of
                    // vertical space for the top offset and footer.
                    int w = nViewWidth - Fun.dip2px(getContext(), 40);
                    int h = nViewHeight - Fun.dip2px(getContext(), 120);
                    s = s.trim().replace("　", ""); //去除空格
                    while (s.contains("  ")) {
                        s = s.replace("  ", " ");
                    }//删除多余空格

                    // Each line adds text size plus nLineHeight to the running height. breakText
                    // gives how many characters fit in width w. When the height reaches h, the
                    // page closes and a new one starts. For example, with text size 40, line
                    // height 20 and h 600, ten lines fit, because the eleventh reaches 640.
                    while (s.length() > 0) {
                        nowY += nPaint.getTextSize();
                        if (nowY >= h) {
                            contents.add(browserbookContent);
                            browserbookContent = new BookPage.Content(book.nContent.size() + contents.size());
                            nowY = nPaint.getTextSize();
                        }
                        int pos = nPaint.breakText(s, true, w, null);
                        browserbookContent.value.add(s.substring(0, pos));
                        s = s.substring(pos);
                        nowY += nLineHeight;
                        //避免标点单独成行
                        if (s.length() == 1) {
                            String[] ts  = new String[]{"，","。","“","：","；"};
                            String[] ls  = new String[]{"，","。","“","：","；"};

                            // A single leftover listed mark is appended to the line just emitted
                            // and the rest is cleared, even if that line then exceeds w.
                            for (int i=0;i<ts.length;i++){
                                String p = ts[i];
                                String n = ls[i];
                                if(p.equals(s)){
                                    browserbookContent.value.set(browserbookContent.value.size()-1,
                                            browserbookContent.value.get(browserbookContent.value.size()-1)+n);
                                    s = "";
                                }
                            }
                            for (String p : ls){
                                if(p.equals(s)){
                                    browserbookContent.value.set(browserbookContent.value.size()-1,
                                            browserbookContent.value.get(browserbookContent.value.size()-1)+p);
                                    s = "";
                                }
                            }
                        }
                    }

                    // A paragraph end adds one text size of height and is marked by a null entry,
                    // which drawContent draws as a gap and rePage turns back into a newline.
                    nowY += nPaint.getTextSize();
                    //换段
                    browserbookContent.value.add(null);
                }
                // Keeps the last, partly filled page.
                if (browserbookContent.value.size() > 0) {
                    contents.add(browserbookContent);
                }
                book.nContent.addAll(contents);
            }

            // The title is fetched from the listener only while none is set.
            if(J.empty(book.title)){
                book.title = nBookListener.getChapterName(chapterContent.chapterPosition);
            }
            // Recorded so that the next piece must repeat this position or follow it.
            book.lastMergeContentPosition = chapterContent.position;
        }
        return book;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        //背景颜色
        canvas.drawColor(nBackColor);
        // The background is painted even before the animation exists.
        if (nAnim == null) return;
        nAnim.draw(canvas);
        super.onDraw(canvas);
    }

    /**
     * 刷新当前页
     **/
    private void drawCurPage(Bitmap bitmap) {
        // With no pages, a placeholder in state -2 is drawn; drawPage shows its fixed loading
        // label instead of the placeholder's text.
        if (nBook == null || nBook.nContent.size() == 0) {
            BookPage.Content c = new BookPage.Content(0);
            c.state = -2;
            c.value.add("从前有群狼，窜场了~ 稍等片刻");
            drawPage(bitmap, c, nBook);
            return;
        }
        // curPostion can exceed the page count after re-pagination, so it is clamped to the last
        // page.
        if (curPostion >= nBook.nContent.size()) {
            curPostion = nBook.nContent.size() - 1;
        }
        drawPage(bitmap, nBook.nContent.get(curPostion), nBook);
    }

    /**
     * Draws the background and footer first. Error and placeholder pages then get a centred label,
     * using night colours when read_style is 3. Other pages get their text lines.
     */
    private void drawPage(Bitmap bitmap, BookPage.Content content, BookPage book) {
        drawBack(bitmap, content, book);
        if (content.state == -1 || content.state == -2) { //加载异常
            Paint paint   = new Paint();
            paint.setTextSize(Fun.dip2px(getContext(), 20));
            paint.setAntiAlias(true);
            if(MSetupUtils.get("read_style",0) == 3){
                paint.setColor(getContext().getResources().getColor(R.color.night_text));
            }else {
                paint.setColor(getContext().getResources().getColor(R.color.day_text));
            }
            Canvas canvas = new Canvas(bitmap);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("加载中", nViewWidth / 2f, nViewHeight / 2f, paint);
        } else {//正常显示内容
            drawContent(bitmap, content);
        }
    }

    //绘制背景、标题和页码
    protected void drawBack(Bitmap bitmap, BookPage.Content content, BookPage book) {
        // The footer sits 20dp above the bottom, with the title at the left and "page / total"
        // 25dp in from the right edge. For example, page id 4 of 12 shows "5 / 12".
        Canvas canvas    = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setTextSize(Fun.dip2px(getContext(), 13));
        paint.setAntiAlias(true);
        paint.setColor(nBackColor);
        //绘制背景
        canvas.drawRect(0, 0, nViewWidth, nViewHeight, paint);
        if (content.state == -1 || content.state == -2) {
            return;
        }

        String title = "--";
        if(!J.empty(book.title)){
            title = book.title;
        }
        if(MSetupUtils.get("read_style",0) == 3){
            paint.setColor(getContext().getResources().getColor(R.color.night_msg));
        }else {
            paint.setColor(getContext().getResources().getColor(R.color.day_msg));
        }
        float y   = nViewHeight - paint.getTextSize() + paint.getFontMetrics().bottom-Fun.dip2px(getContext(), 20);
        //左侧标题
        canvas.drawText(title, Fun.dip2px(getContext(), 20), y, paint);
        //右侧页码
        title     = (content.id + 1) +" / "+book.nContent.size();
        float w = paint.measureText(title);
        canvas.drawText(title, nViewWidth - Fun.dip2px(getContext(), 25) - w, y, paint);
    }

    //绘制内容
    protected void drawContent(Bitmap bitmap, BookPage.Content content) {
        Canvas canvas    = new Canvas(bitmap);

        // Text starts 20dp from the left and one text size below a 55dp top offset. Each line
        // advances by text size plus nLineHeight, and each null marker by text size only, matching
        // the pagination.
        int left   = Fun.dip2px(getContext(), 20);
        int nowY   = Fun.dip2px(getContext(), 55) + (int) nPaint.getTextSize();
        for (String str : content.value) {
            if(str != null) {
                canvas.drawText(str, left, nowY, nPaint);
                nowY += nLineHeight;
            }
            nowY += nPaint.getTextSize();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(nAnim == null){
            return super.onTouchEvent(ev);
        }
        // The animation sees every event first; after that the view only checks for taps.
        nAnim.onTouch(ev);


        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                nDownX = ev.getX();
                nDownY = ev.getY();
                nDownTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A tap lasts under 300 ms and moves under 10 px on each axis. Only taps in the
                // middle third reach onClick; for example, width 1080 gives range 360, so x from
                // 360 to 720 counts.
                boolean isClick = System.currentTimeMillis() - nDownTime < 300;//判断是否点击
                boolean isStill = Math.abs(nDownX - ev.getX()) < 10 &&  Math.abs(nDownY - ev.getY()) < 10;

                if(isClick && isStill){
                    int range = nViewWidth/3;
                    if(ev.getX() < range || ev.getX() > nViewWidth - range){
                        break;
                    }else {
                        nBookListener.onClick();
                    }
                }
                break;
            }
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if(nAnim != null) {
            // Lets the animation move its scroll forward whenever the view computes scroll while
            // drawing.
            nAnim.computScroll();
        }
    }

    public BookView(Context context) {
        super(context);
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
