/*
 * An image view that draws an EvLayout-driven frame beneath its picture and loads the picture with
 * Glide. inin only stores the layout and setImg loads an address on its own, so either can be
 * called first.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.view.Tp;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cn.nr19.mbrowser.fun.qz.mou.ev.view.EvDrawUtil;

import com.bumptech.glide.Glide;

public class EvTpView extends AppCompatImageView {

    private EvTpLayout layout;

    public EvTpView(Context context) {
        super(context);
    }

    public EvTpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void inin(EvTpLayout layout) {
        this.layout = layout;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Before inin runs the layout is null, so only the image is drawn.
        if(layout!=null) {
            // The frame is drawn before super.onDraw so that the image paints over it.
            EvDrawUtil.drawFrame(canvas, layout);
        }
        super.onDraw(canvas);
    }

    public void setImg(String img){
        Glide.with(getContext()).load(img).into(this);
    }
}
