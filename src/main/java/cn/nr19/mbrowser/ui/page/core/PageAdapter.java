/*
 * ViewPager adapter over a list of pages and their display names. add appends a page, makes it the
 * current position and tags its view with its index under R.id.tab, and instantiateItem refreshes
 * that tag. getItemPosition reports POSITION_NONE only for the view whose tag equals nCutPosition,
 * so notifyDataSetChanged rebinds just that page. del kills and removes a page without calling
 * notifyDataSetChanged.
 */
package cn.nr19.mbrowser.ui.page.core;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import cn.nr19.mbrowser.R;

import java.util.ArrayList;
import java.util.List;

public class PageAdapter extends PagerAdapter {

    public class PageData {
        public Page page;
        public String name;
    }

    private List<PageData> nList = new ArrayList<>();

    public int nCutPosition=0;

    @SuppressLint("WrongConstant")
    public PageAdapter() {
    }

    public List<PageData> getList() {
        return nList;
    }

    public void add(Page page) {
        add(null,page);
    }
    public void add(String name,Page page) {
        PageData pageData = new PageData();
        pageData.page = page;
        // For example, adding to a list of three pages sets nCutPosition and the tag to 3, and a
        // null name becomes "3".
        nCutPosition = nList.size();
        pageData.page.setTag(R.id.tab, nList.size());
        pageData.name = name;
        if(name==null) pageData.name = Integer.toString(nList.size());
        nList.add(pageData);
        notifyDataSetChanged();
    }
    public void del(int position) {
        // An empty list or a position past the end is ignored.
        if(nList.isEmpty()||position>=nList.size()) return;
        // The page is killed before it leaves the list.
        nList.get(position).page.kill();
        nList.remove(position);
    }

    public int size() {
        return nList.size();
    }

    @Override
    public int getCount() {
        return nList.size();
    }


    public Page get(int position) {
        // Out-of-range positions return null rather than throwing.
        if(nList.size()>position&&position>-1) {
            return nList.get(position).page;
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(nList.get(position).page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        nList.get(position).page.setTag(R.id.tab,position);
        return nList.get(position).page;
    }


    @Override
    public int getItemPosition(Object object) {
        Object tag = ((View) object).getTag(R.id.tab);
        if(tag!=null) {
            int tab = (int) tag;
            if (nCutPosition==tab)
                return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }



    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view handed in is removed, even if its page has already left the list.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the end has no title.
        if(position >= nList.size()) {
            return null;
        }
        return nList.get(position).name;
    }

}
