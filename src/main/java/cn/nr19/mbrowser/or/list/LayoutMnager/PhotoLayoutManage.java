package cn.nr19.mbrowser.or.list.LayoutMnager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.browser.app.m.M;

public class PhotoLayoutManage extends LinearLayoutManager {

    /**
     * 为 true 时按第一项的高度测量
     */
    public boolean autoHeight;

    public PhotoLayoutManage(Context context, boolean b) {
        super(context);
        this.autoHeight = b;
    }

    /**
     * When autoHeight is set, the view uses the width spec's size and the first item's measured
     * height, not the full list. On any exception, such as an empty adapter, the default
     * measurement is used instead.
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        if (recycler == null) return;
        try {
            View view = recycler.getViewForPosition(0);
            if(view != null){
                    measureChild(view, 0, 0);
                    int measuredWidth = View.MeasureSpec.getSize(widthSpec);
                    int measuredHeight = view.getMeasuredHeight();
                    M.log(measuredHeight,measuredWidth,"tesss");
                if(autoHeight){
                    setMeasuredDimension(measuredWidth, measuredHeight);
                }else {
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                }
            }
        }catch (Exception e){
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }
    /**
     * An IndexOutOfBoundsException from the base layout pass is printed and dropped instead of
     * propagating.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try{
            super.onLayoutChildren(recycler, state);
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

}
