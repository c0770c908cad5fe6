package cn.nr19.mbrowser.fun.read.nread.anim;

import android.graphics.Canvas;
import android.view.View;

/**
 * Slide effect: both pages move together, one pushing the other across the view.
 */
public class NReadSlideAnin extends NReadLevelAnim {

    public NReadSlideAnin(View view, int nViewWidth, int nViewHeight, NReadAnimListener listener) {
        super(view,nViewWidth,nViewHeight,listener);
    }

    @Override
    public void drawScrolling(Canvas canvas) {
        int dis = (int) Math.abs(nStartX - nCurrX);
        if (nDirection.type == NReadAnimGetPageType.Prev){
            // Dragging past the start the wrong way clamps dis to 0.
            if (nStartX - nCurrX > 0){
                dis = 0;
            }
            // For the previous page, its right dis columns appear at the left while the current
            // page shifts right by dis.
            nLeftDstRect.left = 0 ;
            nLeftDstRect.right = dis;
            nLeftSrcRect.left = nViewWidth - dis;
            nLeftSrcRect.right = nViewWidth;

            nRightDstRect.left = dis;
            nRightDstRect.right =  nViewWidth;
            nRightSrcRect.left = 0;
            nRightSrcRect.right =  nViewWidth - dis;

            canvas.drawBitmap(nCurrPage,nRightSrcRect,nRightDstRect,null);
            canvas.drawBitmap(nNextPage,nLeftSrcRect,nLeftDstRect,null);

        }else {
            if (nStartX - nCurrX < 0){
                dis = 0;
            }
            // For the next page, the current page shifts left by dis and the next page's left dis
            // columns fill the right edge.
            nLeftDstRect.left = 0;
            nLeftDstRect.right = nViewWidth - dis;
            nLeftSrcRect.left = dis;
            nLeftSrcRect.right = nViewWidth;

            nRightDstRect.left = nViewWidth - dis;
            nRightDstRect.right =  nViewWidth;
            nRightSrcRect.left = 0;
            nRightSrcRect.right =  dis;

            canvas.drawBitmap(nNextPage,nRightSrcRect,nRightDstRect,null);
            canvas.drawBitmap(nCurrPage,nLeftSrcRect,nLeftDstRect,null);
        }
    }


}
