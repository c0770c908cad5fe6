/*
 * Stand-in for BannerViewPager 3.x's BaseBannerAdapter (com.zhpan.bannerview), not served by any
 * registry: names the page layout and binds a data item to a page. Written from the project's
 * callers.
 */
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerAdapter<T> {

    protected List<T> mList = new ArrayList<>();

    /** Binds data (the item at position of a list of pageSize items) to the page's holder. */
    protected abstract void bindData(BaseViewHolder<T> holder, T data, int position, int pageSize);

    /** Layout resource of a page of the given view type. */
    public abstract int getLayoutId(int viewType);

    protected int getViewType(int position) {
        return 0;
    }

    public BaseViewHolder<T> createViewHolder(ViewGroup parent, View itemView, int viewType) {
        return new BaseViewHolder<>(itemView);
    }

    public List<T> getData() {
        return mList;
    }

    void setData(List<T> list) {
        mList = list == null ? new ArrayList<T>() : new ArrayList<>(list);
    }

    int getListSize() {
        return mList.size();
    }

    /** Inflates and binds the page for a real (not looped) position. */
    View createPage(ViewGroup parent, int realPosition) {
        int viewType = getViewType(realPosition);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        BaseViewHolder<T> holder = createViewHolder(parent, itemView, viewType);
        bindData(holder, mList.get(realPosition), realPosition, mList.size());
        return itemView;
    }
}
