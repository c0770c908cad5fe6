/*
 * A text view configured from an EvTtLayout through inin, which applies the text, background,
 * color, size and gravity in one pass.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.view.Tt;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.app.data.config.MColor;

public class EvTtView extends AppCompatTextView {

    private EvTtLayout layout;

    public EvTtView(Context context) {
        super(context);
    }

    public EvTtView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void inin(EvTtLayout layout) {
        this.layout = layout;
        setText(layout.t);

        setBackgroundColor(layout.backColor);

        int textColor = MColor.text();
        // A textColor of zero counts as unset and falls back to MColor's text color, so an
        // explicit 0 color cannot be chosen.
        if(layout.textColor != 0) textColor = this.layout.textColor;

        // A size of zero falls back to 16; setTextSize reads the value in scaled pixels.
        int textSize = 16;
        if(layout.textSize != 0) textSize = this.layout.textSize;
        M.log("tt zi" , layout.t);

        setTextColor(textColor);
        setTextSize(textSize);

        // An nw of zero leaves the view's existing gravity unchanged.
        if(layout.nw!=0) setGravity(layout.nw);

    }

    public void setText(String s) {
        super.setText(s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
}
