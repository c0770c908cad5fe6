/*
 * Draws a cover-style horizontal turn: one page stays still while the other slides over it or off
 * it, with a 30-pixel shadow along the moving edge. Only the left rectangles change, so the right
 * ones keep the full page size.
 */
package cn.nr19.mbrowser.fn.read.view_book.anim;

import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class BookCoverAnim extends BookLevelAnim{

    private GradientDrawable    mBackShadowDrawableLR;

    public BookCoverAnim(View mView, int nViewWidth, int nViewHeight, NReadAnimListener nListener) {
        super(mView, nViewWidth, nViewHeight, nListener);
        int [] mBackShadowColors = new int[] {0x66000000,0x00000000};
        mBackShadowDrawableLR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mBackShadowColors);
        mBackShadowDrawableLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    @Override
    protected void drawScrolling(Canvas canvas) {
        int left = (int) Math.abs(nStartX- nCurrX);
        if(nDirection.type == NReadAnimGetPageType.Prev){
            // A finger back past its start counts as zero distance, so the page never moves the
            // wrong way.
            if(nStartX - nCurrX >0){
                left = 0;
            }

            nLeftDstRect.left = 0;
            nLeftDstRect.right = left;
            nLeftSrcRect.left = nViewWidth - left;
            nLeftSrcRect.right = nViewWidth;

            canvas.drawBitmap(nCurrPage,nRightSrcRect,nRightDstRect,null);
            canvas.drawBitmap(nNextPage,nLeftSrcRect,nLeftDstRect,null);

            addShadow(left, canvas);
        }else{
            if(nStartX - nCurrX <0){
                left = 0;
            }

            // Example: width 1000, start 800, current 500 gives left 300; current-page columns 300
            // to 1000 land at 0 to 700 over the next page, with the shadow at 700 to 730.
            nLeftDstRect.left = 0;
            nLeftDstRect.right = nViewWidth - left;
            nLeftSrcRect.left = left;
            nLeftSrcRect.right = nViewWidth;

            canvas.drawBitmap(nNextPage,nRightSrcRect,nRightDstRect,null);
            canvas.drawBitmap(nCurrPage,nLeftSrcRect,nLeftDstRect,null);

            addShadow(nViewWidth - left, canvas);
        }
    }

    private void addShadow(int left, Canvas canvas) {
        final int width = 30;
        mBackShadowDrawableLR.setBounds(left, 0, left + width, nViewHeight);
        mBackShadowDrawableLR.draw(canvas);
    }
}
