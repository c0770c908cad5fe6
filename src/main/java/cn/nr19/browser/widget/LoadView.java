/*
 * A FrameLayout that inflates the vpload layout into itself and starts the load animation in its
 * GifView. Each constructor calls init, so the content exists however the view is created.
 */
package cn.nr19.browser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.m.cn.view.GifView;
import cn.nr19.mbrowser.R;

public class LoadView extends FrameLayout {
    public LoadView(Context context) {
        super(context);
        init();
    }

    public LoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated views directly to this layout.
        View v = View.inflate(getContext(), R.layout.vpload,this);
        GifView gif = (GifView) v.findViewById(R.id.gifView);
        gif.setMovieResource(R.raw.load);
    }
}
