/*
 * Holds the state shared by the page-turn animations: the two page bitmaps, the view size, the
 * listener, a linear Scroller, the velocity tracker, touch positions and flags. getDirection turns
 * a finger step into a direction and has the listener render the neighbouring page into nNextPage.
 * getFDirection measures how far the finger then moves back against that direction.
 */
package cn.nr19.mbrowser.fn.read.view_book.anim;

import android.graphics.Bitmap;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

public abstract class BookAnimConfig {

    /**
     * True means horizontal steps choose the direction and completed turns swap bitmaps; false
     * uses vertical steps.
     */
    protected boolean isLevelScroll = true;
    protected NReadAnimListener nListener;
    protected Scroller nScroller;
    protected VelocityTracker nVelocityTracker;


    protected boolean isAniming;
    protected boolean isTouching;
    protected float nStartX;
    protected float nStartY;
    protected float nCurrX;
    protected float nCurrY;
    /**
     * Distance moved against the chosen direction since the finger last moved with it; read when
     * deciding whether to cancel.
     */
    protected float nFScrollSize;
    protected NReadDirection nDirection = NReadDirection.None;

    protected int nViewWidth;
    protected int nViewHeight;
    public Bitmap getCurPage(){
        return nCurrPage;
    };


    /**
     * Only the stored sizes change; the page bitmaps keep their original size.
     */
    public void reWidth2Height(int nViewWidth, int nViewHeight){
        this.nViewWidth = nViewWidth;
        this.nViewHeight = nViewHeight;
    }

    protected Bitmap nCurrPage;
    protected Bitmap nNextPage;


    protected View mView;


    protected void setPositionRecord(float x, float y, float x1, float y1) {
        nStartX = x1;
        nStartY = y1;
        nCurrX = x;
        nCurrY = y;
    }

    protected void getDirection(float x, float y, float nx, float ny) {

        NReadDirection dir;

        // Example: previous x 500, new x 480 gives toLeft, which asks for the next page.
        if(isLevelScroll){
            if (x == nx){
                dir = NReadDirection.None;
            }
            else if (nx > x){
                dir = NReadDirection.toLeft;
            }
            else {
                dir = NReadDirection.toRight;
            }
        }else {
            if (y == ny){
                dir = NReadDirection.None;
            }else if (ny > y){
                dir = NReadDirection.toUp;
            }else {
                dir = NReadDirection.toDown;
            }
        }

        boolean isAllow = false;

        switch (dir.type){
            case Next: isAllow = nListener.getNextPage(nNextPage);  break;
            case Prev: isAllow = nListener.getPrevPage(nNextPage); break;
            default: break;
        }
        // If the listener supplies no page, or the step was zero, the direction stays None and the
        // next move tries again.
        if(!isAllow){
            nDirection = NReadDirection.None;
        }else{
            nDirection = dir;
        }
    }

    /**
     * A step with the direction resets the count and a step against it adds its length; e.g.
     * toRight from 500 to 520 resets, then back to 505 adds 15.
     */
    protected void getFDirection(float x,float y,float nx,float ny){
        if(nDirection == NReadDirection.toRight){
            float size = nx - x;
            if(size < 0){
                nFScrollSize = 0;
            }else {
                nFScrollSize += Math.abs(size);
            }
        }else

        if(nDirection == NReadDirection.toLeft){
            float size = nx - x;
            if(size > 0){
                nFScrollSize = 0;
            }else {
                nFScrollSize += Math.abs(size);
            }
        }else

        if(nDirection == NReadDirection.toUp){
            float size = ny - y;
            if(size > 0){
                nFScrollSize = 0;
            }else {
                nFScrollSize += Math.abs(size);
            }
        }else

        if(nDirection == NReadDirection.toDown){
            float size = ny - y;
            if(size < 0){
                nFScrollSize = 0;
            }else {
                nFScrollSize += Math.abs(size);
            }
        }

    }

    public BookAnimConfig(View mView, int nViewWidth, int nViewHeight, NReadAnimListener nListener) {
        this.mView = mView;
        this.nViewWidth = nViewWidth;
        this.nViewHeight = nViewHeight;
        this.nListener = nListener;
        // Both pages are full view size with no alpha channel.
        this.nCurrPage = Bitmap.createBitmap(nViewWidth, nViewHeight, Bitmap.Config.RGB_565);
        this.nNextPage = Bitmap.createBitmap(nViewWidth, nViewHeight, Bitmap.Config.RGB_565);

        // The linear interpolator keeps the settle scroll at a constant speed.
        nScroller = new Scroller(this.mView.getContext(), new LinearInterpolator());
    }
}
