/*
 * Draws a slide turn where both pages move together: the outgoing page shifts by the drag distance
 * and the incoming page fills the gap it leaves.
 */
package cn.nr19.mbrowser.fn.read.view_book.anim;

import android.graphics.Canvas;
import android.view.View;

public class NReadSlideAnin extends BookLevelAnim{

    public NReadSlideAnin(View mView, int nViewWidth, int nViewHeight,
                          NReadAnimListener nListener) {
        super(mView, nViewWidth, nViewHeight, nListener);
    }

    @Override
    public void drawScrolling(Canvas canvas) {
        int dis = (int) Math.abs(nStartX - nCurrX);
        if (nDirection.type == NReadAnimGetPageType.Prev) {
            // Distance is zero once the finger crosses back past its start.
            if(nStartX - nCurrX >0){
                dis = 0;
            }
            // Backward turn: the previous page's rightmost dis columns appear at the left edge
            // while the current page is pushed right by dis.
            nLeftDstRect.left = 0;
            nLeftDstRect.right = dis;
            nLeftSrcRect.left = nViewWidth - dis;
            nLeftSrcRect.right = nViewWidth;

            nRightDstRect.left = dis;
            nRightDstRect.right = nViewWidth;
            nRightSrcRect.left = 0;
            nRightSrcRect.right = nViewWidth - dis;

            canvas.drawBitmap(nCurrPage, nRightSrcRect, nRightDstRect, null);
            canvas.drawBitmap(nNextPage, nLeftSrcRect, nLeftDstRect, null);
        } else {
            if(nStartX - nCurrX <0){
                dis = 0;
            }
            // Example: width 1000, distance 300, forward turn: current-page columns 300 to 1000 go
            // to 0 to 700 and next-page columns 0 to 300 go to 700 to 1000.
            nLeftDstRect.left = 0;
            nLeftDstRect.right = nViewWidth - dis;
            nLeftSrcRect.left = dis;
            nLeftSrcRect.right = nViewWidth;

            nRightDstRect.left = nViewWidth - dis;
            nRightDstRect.right = nViewWidth;
            nRightSrcRect.left = 0;
            nRightSrcRect.right = dis;

            canvas.drawBitmap(nNextPage, nRightSrcRect, nRightDstRect, null);
            canvas.drawBitmap(nCurrPage, nLeftSrcRect, nLeftDstRect, null);
        }
    }

}
