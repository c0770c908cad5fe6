/*
 * Adds page-turn animation and touch handling on top of the drawing layer. initAnim picks a cover
 * or slide animation and gives it a listener. Through that listener the animation draws the
 * neighbouring pages into bitmaps and reports when a turn completes. jumpPage then shifts the
 * chapter window if the new page belongs to the next or previous chapter, and updates nCurrPage.
 * Taps in the left or right third turn the page, or open the menu when there is no page that way;
 * the middle third always opens the menu.
 */
package cn.nr19.mbrowser.frame.function.read.nread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import cn.nr19.mbrowser.frame.function.read.listener.OnReadDataListener;
import cn.nr19.mbrowser.frame.function.read.nread.anim.NReadAnim;
import cn.nr19.mbrowser.frame.function.read.nread.anim.NReadAnimListener;
import cn.nr19.mbrowser.frame.function.read.nread.anim.NReadCoverAnin;
import cn.nr19.mbrowser.frame.function.read.nread.anim.NReadOnClickListener;
import cn.nr19.mbrowser.frame.function.read.nread.anim.NReadSlideAnin;
import cn.nr19.mbrowser.frame.function.read.nread.hz.NReadPageItem;
import cn.nr19.mbrowser.frame.function.read.ui.ReadUtils;

public abstract class NReadViewAnim extends NReadViewDraw{

    protected float nDownX;
    protected float nDownY;
    protected long nDownTime;
    /**
     * Created by initAnim; onDraw, onTouchEvent, computeScroll and onSkip all use it, so initAnim
     * must run first.
     */
    private NReadAnim nAnim;
    protected NReadOnClickListener nReadOnClickListener;

    public NReadViewAnim(Context context, OnReadDataListener listener) {
        super(context,listener);
    }

    public void setBackImageBitmap(Bitmap bitmap){
        nBackBitmap = bitmap;
        postInvalidate();
    }

    /**
     * initAnim runs after super.init() because it reads nViewWidth and nViewHeight.
     */
    @Override
    protected void init() {
        super.init();
        initAnim();
    }

    public void initAnim(){

        NReadAnimListener l = new NReadAnimListener() {
            @Override
            public boolean getPrevPage(Bitmap view) {
                // The candidate page is remembered so pageChange can jump to it if the turn
                // completes; false tells the animation there is no page that way.
                nAnimNewPage = NReadViewAnim.this.getPrevPage();
                if (nAnimNewPage != null){
                    drawPage(view,nAnimNewPage);
                    return true;
                }
                return false;
            }

            @Override
            public boolean getNextPage(Bitmap view) {
                nAnimNewPage = NReadViewAnim.this.getNextPage();
                if (nAnimNewPage != null){
                    drawPage(view,nAnimNewPage);
                    return true;
                }
                return false;
            }

            @Override
            public void reCurPage() {
                drawPage(nAnim.getCurPage(),nCurrPage);
            }

            @Override
            public void pageChange(boolean hasNew) {//页面变化，换上了新的页面
                // hasNew false means the turn was cancelled, so the current page stays.
                if (hasNew){
                    jumpPage(nAnimNewPage);
                }
            }

            // The page id indexes the page list of its own chapter, so the chapter window is
            // shifted first, then the page is looked up in the new current chapter.
            private void jumpPage(NReadPageItem item){
                if (item == null) return;

                if (nNextChapter != null && nNextChapter.index == item.chapterId){
                    toNextChapter();
                }else if (nPrevChapter != null && nPrevChapter.index == item.chapterId){
                    toPrevChapter();
                }

                if (nCurrChapter != null){
                    nCurrPage = nCurrChapter.page.get(item.id);
                }

                preNextPage();
                prePrevPage();
                postInvalidate();
            }
        };
        // Any setting other than cover, including scroll, gets the slide animation.
        switch (ReadUtils.getRead1Anim(getContext())){
            case cover:
                nAnim = new NReadCoverAnin(this,nViewWidth,nViewHeight,l);
                break;
            case slide:
            default:
                nAnim = new NReadSlideAnin(this,nViewWidth,nViewHeight,l);
                break;
        }
        nAnim.re();
    }

    @Override
    public void onSkip() {
        super.onSkip();
        nAnim.re();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawColor(nBackColor);

        // Without a current page the animation has nothing to draw, so a loading text is painted
        // at (100,100) over the background colour.
        if (nCurrPage == null){
            canvas.drawText("加载中",100,100,paint标题);
        }else {
            nAnim.draw(canvas);
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The animation sees every event first; tap handling below only runs on up and down.
        nAnim.onTouch(event);

        switch (event.getAction()){
            case MotionEvent.ACTION_UP:
                // A tap means under 300 ms and under 10 px of movement on each axis since
                // ACTION_DOWN.
                boolean isClickUp = System.currentTimeMillis() - nDownTime < 300;
                boolean isClickDown = Math.abs(nDownX - event.getX()) < 10 && Math.abs(nDownY - event.getY()) < 10;
                if (isClickUp && isClickDown){
                    // With a width of 1080, x below 360 goes back, x above 720 goes forward, and
                    // the middle opens the menu.
                    int down = nViewWidth / 3;
                    if (event.getX() < down){//向前
                        if (getPrevPage() == null){
                            nReadOnClickListener.showMenu();
                        }else {
                            jumpPrevPage();
                        }
                    }else if (event.getX() > nViewWidth - down){//向后
                        if (getNextPage() == null){
                            nReadOnClickListener.showMenu();
                        }else {
                            jumpNextPage();
                        }
                    }else {
                        nReadOnClickListener.showMenu();
                    }
                }

                break;

            case MotionEvent.ACTION_DOWN:
                nDownX = event.getX();
                nDownY = event.getY();
                nDownTime = System.currentTimeMillis();
                break;
        }

        // Returning true keeps the rest of each gesture coming to this view.
        return true;
    }

    /**
     * Empty hooks called on side taps; a subclass can override them.
     */
    protected void jumpPrevPage(){
    }

    protected void jumpNextPage(){
    }

    public void setReadOnClickListener(NReadOnClickListener l){
        nReadOnClickListener = l;
    }

    /**
     * Lets the animation advance each time the framework asks the view to update scrolling.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        nAnim.computScroll();
    }
}
