/*
 * A reading view on top of NBook that draws either the current page through pageAnim or a centred
 * status message. Chapter data enters through addChapter, is parsed by dataUtil and merged into
 * the current, previous or next chapter. refresh then re-paginates all three and re-selects the
 * current page by its index. skipChapter resolves relative jumps; when the base class cannot jump,
 * it resets to a loading placeholder and asks the host through preChapter. Touches are split into
 * swipes, centre taps that open the menu, and other taps, and all but the centre taps go to
 * pageAnim.
 */
package cn.nr19.mbrowser.fun.read.nread.read_ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import cn.m.cn.DensityUtils;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.fun.qz.mou.fun.read.core.NBook;
import cn.nr19.mbrowser.fun.qz.mou.fun.read.core.NBookDataUtil;
import cn.nr19.mbrowser.fun.qz.mou.fun.read.core.NBookDiaUtil;
import cn.nr19.mbrowser.fun.qz.mou.fun.read.core.NBookStyle;
import cn.nr19.mbrowser.fun.qz.mou.fun.read.core.NReadState;
import cn.nr19.mbrowser.fun.qz.mou.fun.read.core.item.EReadChapter;
import cn.nr19.mbrowser.fun.qz.mou.fun.read.core.item.NBookChapter;
import cn.nr19.mbrowser.fun.read.nread.read_ui.animation.PageAnimation;
import cn.nr19.mbrowser.fun.read.nread.read_ui.animation.ScrollPageAnim;

public class NBookView extends NBook {
    public NBookView(Context context) {
        super(context);
    }

    public NBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(nStyles.pageBackColor);
        // With no current page there is nothing for the animation to draw, so a status text chosen
        // from nState is shown instead; any state not listed keeps the default loading text.
        if (nCutPage != null) {
            pageAnim.draw(canvas);
        }else{
            Paint paint = new Paint();
            paint.setColor(nStyles.textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(DensityUtils.dip2px(getContext(),16));
            paint.setAntiAlias(true);// 设置画笔的锯齿效果
            paint.setSubpixelText(true);
            String msg="加载中";

            switch (nState){
                case LOADERR:
                    msg="读取章节内容失败";
                    break;
                case LoadSortIng:
                    msg="加载列表中";
                    break;
                case LoadSortFail:
                    msg="加载章节错误";
                    break;
                case LoadSortEnd:
                    msg="读取章节列表完毕";
                    break;
            }

            // Extra detail in nStateMsg is appended after a blank line.
            if(nStateMsg!=null){
                msg+="\n\n"+nStateMsg;
            }

            // Centred on the window size from MyApp.winInfo, not the view size, and raised by half
            // the text size.
            int y = MyApp.winInfo.height/2;
            canvas.drawText(msg , MyApp.winInfo.width/2 , y-paint.getTextSize()/2 , paint);
        }
    }

    /**
     * Parser that turns incoming chapters into NBookChapter objects and text lines into page
     * lists; it is created in init.
     */
    public NBookDataUtil dataUtil;

    /**
     * setMenuBackColor calls setDiaBack on this helper, so it has to be set first.
     */
    public void setnDiaUtils(NBookDiaUtil host){
        nDiaUtils = host;
    }

    @Override
    public void init() {
        super.init();
        nStyles = new NBookStyle(this);
        dataUtil = new NBookDataUtil(this);
    }

    /** 应用样式 **/
    public void inin(){
        // Applies the slide style currently held in nStyles.
        setSlideStype(nStyles.slideStyles);
    }

    /** 切换页面背景色**/
    public void setPageBackColor(int color){
        nStyles.pageBackColor = color;
        nEvent.onPageBackColorChange(color);
        // Redraws so the new background shows at once.
        drawCurPage();
    }

    /** 切换菜单背景色**/
    public void setMenuBackColor(int color){
        // Unlike the page colour, this triggers no redraw; only the dialogs and the host are
        // updated.
        nStyles.menuBackColor = color;
        nDiaUtils.setDiaBack(color);
        nEvent.onMenuBackColorChange(color);
    }

    public void addChapter(EReadChapter chapter){
        NBookChapter book = dataUtil.parse(chapter);
        // Data that arrives before any chapter is current is dropped. Otherwise it is matched
        // against the current id: with current id 5, chapter 6 fills nNextChapter, chapter 4 fills
        // nLastChapter, and chapter 9 is ignored.
        if(nCutChapter == null )return;
        if(book.id == nCutChapter.id){
            nCutChapter = ininChapter(nCutChapter,book);
            // The state is moved off LOADING before skipChapter, so its early return for the
            // chapter still loading does not fire and the merged pages are shown.
            if( nState == NReadState.LOADING || nCutPage == null) {
                setState(NReadState.LOADEND);
                skipChapter(book.id);
            }
            refresh();
        }else if(chapter.chapter == nCutChapter.id + 1){
            nNextChapter = ininChapter(nNextChapter,book);
        }else if(chapter.chapter == nCutChapter.id - 1){
            nLastChapter = ininChapter(nLastChapter,book);
        }
    }

    /**
     * With data.page at 0 the target is replaced by data. Otherwise page is copied and data's
     * lines are appended, so a target of 30 lines plus data with 20 lines gives 50. The result is
     * re-paginated, and callers must keep the returned object because the target may have been
     * swapped.
     */
    public  NBookChapter ininChapter(NBookChapter target,NBookChapter data){
        if(target==null) target = new NBookChapter();

        if(data.page==0){
            target = data;
        }else{
            target.page = data.page;
            target.textLine.addAll(data.textLine);
        }

        refresh(target);
        return target;
    }

    /** 跳转到指定的章节ID **/
    @Override
    public boolean skipChapter(int chapter){
        // A second request for the chapter that is already loading counts as success, so the host
        // is not asked again.
        if(nCutChapter!=null && chapter == nCutChapter.id && nState == NReadState.LOADING){
            return true;
        }
        // -11 and -12 stand for the previous and next chapter, and they need a current chapter:
        // with current id 7, -12 becomes 8.
        if(chapter == -11){
            if(nCutChapter == null)return false;
            chapter = nCutChapter.id-1;
        }else if(chapter == -12){
            if(nCutChapter == null)return false;
            chapter = nCutChapter.id+1;
        }
        boolean isskip = super.skipChapter(chapter);
        // When the base class cannot show the chapter, every chapter and the page are cleared. A
        // placeholder holding only the id becomes current, the status text is drawn, and the host
        // is asked for content. The method then returns false.
        if(!isskip){
            nCutPage = null;
            nCutChapter = null;
            nLastChapter = null;
            nNextChapter = null;
            setState(NReadState.LOADING);
            nCutChapter = new NBookChapter();
            nCutChapter.id = chapter;
            invalidate();
            nEvent.preChapter(chapter);
        }
        return isskip;
    }

    /**
     * Re-reads the styles, re-paginates all three chapters, then keeps the same page index,
     * clamped to the last page. Example: index 12 with a bigger font leaving 9 pages selects index
     * 8, and a chapter with no pages clears the current page.
     */
    public void refresh(){
        nStyles.inin();
        refresh(nCutChapter);
        refresh(nLastChapter);
        refresh(nNextChapter);

        if(nCutPage!=null){
            int index = nCutPage.pageId;
            int length = nCutChapter.pageList.size();
            if(length>index){
                nCutPage=nCutChapter.pageList.get(index);
            }else{
                if(length>0){
                    nCutPage=nCutChapter.pageList.get(length-1);
                }else{
                    nCutPage = null;
                }
            }
        }


        drawCurPage();
        invalidate();
    }

    public void refresh(NBookChapter old){
        if(old == null)return;
        // A chapter without text lines keeps its old page list.
        if(old.textLine == null)return;
        old.pageList = null;
        old.pageList = dataUtil.parsePage(old.textLine);
    }

    /**
     * Per-gesture state: the start point, whether the slop was passed, and whether the host let
     * the view handle the gesture.
     */
    private int mStartX = 0;
    private int mStartY = 0;
    private boolean isMove = false;
    private boolean canTouch = true;
    private RectF mCenterRect = null;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = x;
                mStartY = y;
                isMove = false;
                // The host's answer governs the whole gesture: on false, moves are swallowed and
                // lifting the finger opens the menu.
                canTouch = nEvent.onTouch();
                pageAnim.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!canTouch){
                    return true;
                }
                // 判断是否大于最小滑动值。
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Once past the slop, the gesture stays a swipe for all later moves. With a slop
                // of 24 px, a 10 px wobble is still a tap.
                if (!isMove) {
                    isMove = Math.abs(mStartX - event.getX()) > slop || Math.abs(mStartY - event.getY()) > slop;
                }
                // 如果滑动了，则进行翻页。
                if (isMove) {
                    pageAnim.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!canTouch){
                    nEvent.showMenu();
                    return true;
                }
                // 设置中间区域范围
                if (!isMove) {
                    if (mCenterRect == null) {
                        // Middle three fifths of the width and middle third of the height. On
                        // 1080x1920 that is 216–864 by 640–1280. The rectangle is built on the
                        // first tap after each size change.
                        mCenterRect = new RectF(nStyles.viewWidth/5, nStyles.viewHeight/3,
                                nStyles.viewWidth*4/5, nStyles.viewHeight*2/3);
                    }
                    // 如果点击了中间区域。
                    if (mCenterRect.contains(x, y)) {
                        if (nEvent != null) {
                            nEvent.showMenu();
                        }
                        return true;
                    }
                }
                pageAnim.onTouchEvent(event);
                break;
            default:
        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The new size feeds layout and the tap area, and the cached centre rectangle is dropped.
        nStyles.viewWidth = w;
        nStyles.viewHeight = h;
        mCenterRect = null;
        nReady = true;
    }

    /**
     * Refused in scroll mode with false. Other modes return true even when no page exists in that
     * direction or nEvent is null, in which case nothing animates.
     */
    public boolean autoPrevPage() {
        if(pageAnim instanceof ScrollPageAnim){
            return false;
        }else{
            startPageAnim(PageAnimation.Direction.PRE);
            return true;
        }
    }

    public boolean autoNextPage() {
        if(pageAnim instanceof ScrollPageAnim){
            return false;
        }else {
            startPageAnim(PageAnimation.Direction.NEXT);
            return true;
        }
    }

    /**
     * Acts like a touch at a bottom corner, the right edge for next and the left edge for
     * previous, so the animation starts from there.
     */
    private void startPageAnim(PageAnimation.Direction direction) {
        if (nEvent == null) return;
        // Stops any running animation first so the new start point takes effect.
        pageAnim.abortAnim();
        if (direction == PageAnimation.Direction.NEXT) {

            int x = nStyles.viewWidth;
            int y = nStyles.viewHeight;
            pageAnim.setStartPoint(x, y);
            pageAnim.setTouchPoint(x, y);

            // The base class's NextPage and LastPage report whether a page exists; on false no
            // animation starts.
            Boolean hasNext = NextPage();

            pageAnim.setDirection(direction);
            if (!hasNext) {
                return;
            }
        } else {
            int x = 0;
            int y = nStyles.viewHeight;
            //进行上一页的预加载
            pageAnim.setStartPoint(x, y);
            pageAnim.setTouchPoint(x, y);
            pageAnim.setDirection(direction);

            Boolean hasPrev = LastPage();
            if (!hasPrev) {
                return;
            }
        }
        // postInvalidate schedules the redraw, and computeScroll then drives the animation frame
        // by frame.
        pageAnim.startAnim();
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        //进行滑动
        super.computeScroll();
        // Called by the framework while drawing, which gives pageAnim a step to advance its
        // animation each frame.
        pageAnim.scrollAnim();
    }
}
