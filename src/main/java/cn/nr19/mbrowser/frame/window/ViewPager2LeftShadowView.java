/*
 * Draws a full-height shade over the page that is sliding away, driven by the position
 * ViewPager2CoverTransformer passes in, in the range [-1,0]. Each draw fills the view with a black
 * tint whose alpha grows with |position|. It then paints a gradient strip that ends at x =
 * width·(1−|position|).
 */
package cn.nr19.mbrowser.frame.window;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.u.utils.Fun;

/**
 * 左边缘阴影View
 */
public class ViewPager2LeftShadowView extends View {

    private GradientDrawable mShadowDrawable;
    private int width;
    //阴影所占的宽度
    private int shadowWidth;
    private float position;

    public void setPosition(float position) {
        this.position = position;
        //阴影偏移
        invalidate();
    }
    public ViewPager2LeftShadowView(Context context) {
        super(context);
        mShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x66000000, 0x00000000});
        mShadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        width = App.getWinInfo().width;
        shadowWidth = Fun.dip2px(getContext(), 10);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // For example, with width 1000, shadowWidth 30 and position -0.5: currWidth is 500,
        // offsetLeft is 470, and ylRatio is (530/1000)·100 = 53, so the color text is "#35000000".
        // The *100/100 steps leave the truncated int unchanged.
        int currWidth = width - (int) ((width * Math.abs(position)));
        //offsetLeft 为除阴影外的大小
        int offsetLeft = currWidth - shadowWidth;
        //阴影占比
        int ylRatio = Math.round((int) (((float) (width - offsetLeft) / width) * 100) * 100 * 1.0f / 100f);
        int h = 0;
        //阴影颜色
        try {
            // A ratio under 16 gives a single hex digit, seven in all, which parseColor rejects. h
            // then stays 0 and the fill is transparent.
            h = Color.parseColor("#" + Integer.toHexString(ylRatio) + "000000");
        } catch (Exception ignored) { }
        //填充遮罩
        canvas.drawColor(h);

        //绘制阴影
        mShadowDrawable.setBounds(offsetLeft, 0, offsetLeft + shadowWidth, App.getWinInfo().height);
        mShadowDrawable.draw(canvas);
    }

}
