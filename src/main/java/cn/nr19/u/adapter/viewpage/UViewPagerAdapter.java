/*
 * Serves pages from a list of UViewPagerItem, placing each item's view into the pager and taking
 * it out again on destroy. Adding or removing through the adapter notifies the pager; changes made
 * straight to the list from getList need notifyDataSetChanged by the caller.
 */
package cn.nr19.u.adapter.viewpage;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 以视图为页面的 PagerAdapter
 */
public class UViewPagerAdapter extends PagerAdapter {

    private List<UViewPagerItem> mTabPagers;

    public UViewPagerAdapter() {
        mTabPagers = new ArrayList<>();
    }

    public UViewPagerAdapter(List<UViewPagerItem> tabPages) {
        // Keeps the caller's list itself, so later changes to it are changes to the adapter.
        this.mTabPagers = tabPages;
    }

    public void add(UViewPagerItem item) {
        mTabPagers.add(item);
        notifyDataSetChanged();
    }

    public int size() {
        return mTabPagers.size();
    }

    public UViewPagerItem getItem(int index) {
        if (index >= 0 && mTabPagers.size() > index) return mTabPagers.get(index);
        return null;
    }

    public List<UViewPagerItem> getList() {
        return mTabPagers;
    }

    public void removeTabPage(int index) {
        if (index < 0 || index >= mTabPagers.size()) return;
        mTabPagers.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTabPagers.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mTabPagers.get(position).view;
        // A view can have only one parent, so it is detached from any earlier container first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view, -1, -1);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position >= mTabPagers.size()) return null;
        return mTabPagers.get(position).title;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so each data change rebuilds all pages from the current
        // list.
        return POSITION_NONE;
    }
}
