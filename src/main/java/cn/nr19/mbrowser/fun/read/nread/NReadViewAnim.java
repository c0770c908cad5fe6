/*
 * Adds page-turn animation and tap handling on top of the drawing layer. The animation, cover or
 * slide as chosen in reading settings, asks the listener for the previous or next page. The
 * listener draws that page into a bitmap and remembers it in nAnimNewPage. When a turn completes,
 * that page becomes current, with a chapter shift first if it belongs to a neighbour. Touch events
 * go to the animation first, and short taps are then read by screen third as previous page, menu
 * or next page.
 */
package cn.nr19.mbrowser.fun.read.nread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.fun.read.listener.OnReadDataListener;
import cn.nr19.mbrowser.frame.function.read.nread.anim.NReadAnim;
import cn.nr19.mbrowser.frame.function.read.nread.anim.NReadAnimListener;
import cn.nr19.mbrowser.frame.function.read.nread.anim.NReadCoverAnin;
import cn.nr19.mbrowser.frame.function.read.nread.anim.NReadOnClickListener;
import cn.nr19.mbrowser.frame.function.read.nread.anim.NReadSlideAnin;
import cn.nr19.mbrowser.fun.read.nread.hz.NReadPageItem;
import cn.nr19.mbrowser.fun.read.ui.ReadUtils;

public abstract class NReadViewAnim extends NReadViewDraw {

    private NReadAnim nAnim;


    public NReadViewAnim(Context context, OnReadDataListener listener) {
        super(context,listener);
    }

    @Override
    protected void init() {
        super.init();
        initAnim();
    }

    public void initAnim(){

        // The callbacks share nAnimNewPage: a get call stores the candidate page and pageChange
        // later commits that same page.
        NReadAnimListener listener = new NReadAnimListener() {

            /**
             * 获取上一页
             * @param bitmap
             * @return
             */
            @Override
            public boolean getPrevPage(Bitmap bitmap) {
                nAnimNewPage = NReadViewAnim.this.getPrevPage();
                // Returning false tells the animation there is no page to turn to; nothing is
                // drawn.
                if(nAnimNewPage!=null){
                    drawPage(bitmap,nAnimNewPage);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean getNextPage(Bitmap bitmap) {
                nAnimNewPage = NReadViewAnim.this.getNextPage();
                if( nAnimNewPage != null ){
                    drawPage(bitmap,nAnimNewPage);
                    return true;
                } else {
                    return false;
                }


            }

            @Override
            public void reCurPage() {
                // Redraws the shown page into the animation's current-page bitmap.
                drawPage(nAnim.getCurPage(),nCurrPage);
            }

            /**
             * 页面改变
             * @param isPostpone true=切换成功 false=失败
             */
            @Override
            public void pageChange(boolean isPostpone) {
                // A cancelled turn keeps the current page; nAnimNewPage is overwritten by the next
                // get call.
                if(isPostpone){
                    jumpPage(nAnimNewPage);
                }
            }

            /**
             * 跨页面
             */
            private void jumpPage(NReadPageItem ni){

                if( ni == null ) return;

                // The chapter shift must come before the page lookup, since ni.id indexes the
                // pages of the chapter that becomes current.
                if( nNextChapter != null && nNextChapter.index == ni.chapterId ){
                    toNextChapter();
                } else if( nPrevChapter != null && nPrevChapter.index == ni.chapterId ){
                    toPrevChapter();
                }

                if(nCurrChapter != null){
                    nCurrPage = nCurrChapter.page.get(ni.id);
                }

                preNextPage();
                prePrevPage();

                postInvalidate();

            }

        };

        M.log("ReadUtils.getRead1Anim(getContext())",ReadUtils.getRead1Anim(getContext()));

        // Scroll and any other value fall through to the slide animation; both animations take the
        // full window size from MyApp.winInfo.
        switch (ReadUtils.getRead1Anim(getContext())){
            case cover:
                nAnim = new NReadCoverAnin(this, MyApp.winInfo.width,MyApp.winInfo.height,listener);
                break;
            case slide:
            default:
                nAnim = new NReadSlideAnin(this, MyApp.winInfo.width,MyApp.winInfo.height,listener);
                break;
        }
        nAnim.re();

    }


    @Override
    public void onSkip() {
        super.onSkip();
        // re() runs again after each jump, as it does right after the animation is created.
        nAnim.re();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(nBackColor);

        // Until a page exists, the view shows a fixed loading text at (100,100) in the title paint
        // instead of the animation.
        if(nCurrPage != null ){
            nAnim.draw(canvas);
        } else {
            canvas.drawText("加载中",100,100,paint标题);
        }
        super.onDraw(canvas);
    }

    protected long nDownTime;
    protected float nDownX,nDownY;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the animation before tap detection, so a tap is also seen by it.
        nAnim.onTouch(event);

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                nDownX = event.getX();
                nDownY = event.getY();
                nDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:

                // A tap means under 300 ms from down to up and under 10 px of movement on each
                // axis.
                boolean fast = System.currentTimeMillis() - nDownTime < 300;
                boolean small = Math.abs(nDownX - event.getX()) < 10 && Math.abs(nDownY - event.getY()) < 10;
                if(fast && small){
                    // Example: a width of 1080 gives ww 360, so x below 360 turns back, x above
                    // 720 turns forward, and the middle opens the menu. At either edge with no
                    // page in that direction, the menu opens instead.
                    int ww = nViewWidth / 3;
                    if(event.getX() < ww){
                        if( getPrevPage() == null ){
                            nReadOnClickListener.showMenu();
                        } else {
                            jumpPrevPage();
                        }
                    } else if(event.getX() > (nViewWidth - ww)){
                        if( getNextPage() == null ){
                            nReadOnClickListener.showMenu();
                        } else {
                            jumpNextPage();
                        }
                    } else {
                        nReadOnClickListener.showMenu();
                    }
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                break;

        }




        // Consuming every event, including ACTION_DOWN, keeps the following move and up events
        // coming to this view.
        return true;
    }

    protected NReadOnClickListener nReadOnClickListener;
    /**
     * Must be set before the first tap that opens the menu, since showMenu is called without a
     * null check.
     */
    public void setReadOnClickListener(NReadOnClickListener readOnClickListener){
        nReadOnClickListener = readOnClickListener;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Lets the animation advance its scroll on each frame the framework computes.
        nAnim.computScroll();
    }

    /**
     * Empty in this class, as is jumpNextPage; subclasses may override them to turn pages on a
     * tap.
     */
    protected void jumpPrevPage(){

    }

    protected void jumpNextPage(){

    }

}
