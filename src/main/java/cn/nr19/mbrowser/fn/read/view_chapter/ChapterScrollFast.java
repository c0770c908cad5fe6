/*
 * Fast-scroll handle for the chapter list that supplies its own layout resource.
 */
package cn.nr19.mbrowser.fn.read.view_chapter;

import android.content.Context;
import android.util.AttributeSet;

import cn.nr19.mbrowser.R;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class ChapterScrollFast extends VerticalRecyclerViewFastScroller {
    public ChapterScrollFast(Context context) {
        super(context);
    }

    public ChapterScrollFast(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the XML constructor sets the handle colour to 0, which is fully transparent in
        // ARGB.
        setHandleColor(0);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.chapter_scroll_fast;
    }

}
