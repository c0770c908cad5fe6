/*
 * An image view that fills the width it is given and derives its height from the drawable's
 * intrinsic aspect ratio. With no drawable, it falls back to normal measuring.
 */
package cn.nr19.mbrowser.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ResizableImageView extends AppCompatImageView {

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d!=null){
            // 高度根据使得图片的宽度充满屏幕
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Example: a width of 1080 with a 400x300 drawable gives ceil(1080*300/400) = 810.
            // Only the size of the width spec is used, whatever its mode.
            int height = (int)Math.ceil((float)width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
            setMeasuredDimension(width,height); //撑开画布
        } else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
