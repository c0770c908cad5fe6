/*
 * Draws a shadow over the page on the left while the pager swipes. setPosition stores the scroll
 * offset and redraws the view. draw then darkens the whole view and paints a gradient strip whose
 * left edge l moves with that offset.
 */
package cn.nr19.mbrowser.view.main.window.vp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import cn.nr19.u.ScreenUtils;
import cn.nr19.u.utils.Fun;

/**
 * vp 左边缩放页的 阴影
 * */
public class VpLeftShadowView extends View {
    private GradientDrawable mShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x66000000, 0x00000000});

    private int width,height,shadowWidth;

    private float position;

    public VpLeftShadowView(Context context) {
        super(context);
        mShadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        width = ScreenUtils.getScreenWidth(getContext());
        // The height adds the status bar so that the strip spans the full screen.
        height = ScreenUtils.getScreenHeight(getContext())+ScreenUtils.getStatusHeight(getContext());
        shadowWidth = Fun.dip2px(getContext(),10);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int l = width - (int)(width * Math.abs(position)) - shadowWidth;
        // For example, width 1000, shadowWidth 30 and position 0.5 give l 470, t 53 and alpha 53,
        // so the colour is #35000000. An alpha under 16 gives a one-digit hex value and a string
        // that parseColor rejects, so the catch keeps the fill transparent.
        int t = (int)((width - l) / (float)width * 100.0f);
        int alpha = Math.round(t * 100 * 1.0f / 100.0f);
        int c = Color.TRANSPARENT;
        try {
            c = Color.parseColor("#" + Integer.toHexString(alpha) + "000000");
        }catch (Exception e){}
        canvas.drawColor(c);
        mShadowDrawable.setBounds(l, 0, l + shadowWidth, height);
        mShadowDrawable.draw(canvas);
    }

    public void setPosition(float pos){
        this.position = pos;
        invalidate();
    }

}
