/*
 * A LinearLayout that takes its orientation and background color from an EvMmLayout handed to
 * inin; its drawing override only defers to the parent.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.view.Mm;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EvMmView extends LinearLayout {

    private EvMmLayout layout;

    public EvMmView(Context context) {
        super(context);
    }

    public EvMmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void inin(EvMmLayout layout) {
        this.layout = layout;
        // The stored int goes straight to setOrientation, so it needs to hold LinearLayout's
        // HORIZONTAL or VERTICAL value.
        setOrientation(layout.orientation);
        setBackgroundColor(layout.backColor);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


    }
}
