package cn.nr19.mbrowser.fun.read.nread.anim;

import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Cover effect: one page slides over a page that stays still, with a 30 px shadow at its moving
 * edge.
 */
public class NReadCoverAnin extends NReadLevelAnim {

    // 左右翻阅阴影 Drawable
    private GradientDrawable mBackShadowDrawableLR;

    public NReadCoverAnin(View view, int nViewWidth, int nViewHeight, NReadAnimListener listener) {
        super(view,nViewWidth,nViewHeight,listener);
        //初始化唯一的渐变方向阴影
        mBackShadowDrawableLR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x66000000, 0x00000000});
        mBackShadowDrawableLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    @Override
    protected void drawScrolling(Canvas canvas) {
        int dis = (int) Math.abs(nStartX - nCurrX);
        if (nDirection.type == NReadAnimGetPageType.Prev){
            // Dragging past the start the wrong way clamps dis to 0, so the page never moves
            // backwards.
            if (nStartX - nCurrX > 0){
                dis = 0;
            }
            // The previous page enters from the left, and its rightmost dis columns are drawn at
            // 0..dis. With width 1080 and dis 200, source columns 880..1080 are copied.
            nLeftDstRect.left = 0 ;
            nLeftDstRect.right = dis;
            nLeftSrcRect.left = nViewWidth - dis;
            nLeftSrcRect.right = nViewWidth;

            // The right rectangles are never changed here, so the still page is always drawn full
            // size.
            canvas.drawBitmap(nCurrPage,nRightSrcRect,nRightDstRect,null);
            canvas.drawBitmap(nNextPage,nLeftSrcRect,nLeftDstRect,null);
            addShadow(dis,canvas);
        }else {
            if (nStartX - nCurrX < 0){
                dis = 0;
            }
            // For the next page, the current page slides left over the full next page, with
            // columns dis..width drawn at 0..width-dis.
            nLeftDstRect.left = 0;
            nLeftDstRect.right = nViewWidth - dis;
            nLeftSrcRect.left = dis;
            nLeftSrcRect.right = nViewWidth;

            canvas.drawBitmap(nNextPage,nRightSrcRect,nRightDstRect,null);
            canvas.drawBitmap(nCurrPage,nLeftSrcRect,nLeftDstRect,null);
            addShadow(nViewWidth - dis,canvas);
        }
    }

    // 添加阴影
    private void addShadow(int left,Canvas canvas) {
        int i = left + 30;
        mBackShadowDrawableLR.setBounds(left, 0, i, nViewHeight);
        mBackShadowDrawableLR.draw(canvas);
    }
}
