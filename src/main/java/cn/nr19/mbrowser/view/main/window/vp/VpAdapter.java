/*
 * Backs a ViewPager with an in-memory list of Page fragments. Pages are appended with add and cut
 * from the end with delRightPage. getItemPosition reports any page no longer in the list as gone,
 * so the pager drops it.
 */
package cn.nr19.mbrowser.view.main.window.vp;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.nr19.mbrowser.view.main.page.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * 窗口内页 vp adapter
 * */
public class VpAdapter extends FragmentPagerAdapter {

    private List<Page> nList = new ArrayList<>();

    public VpAdapter(FragmentManager fm , int t) {
        // The behavior argument 1 is FragmentPagerAdapter's mode in which only the current
        // fragment is resumed.
        super(fm,1);
    }

    public void add(Page item) {
        nList.add(item);
        notifyDataSetChanged();
    }

    /**
     * 删除 pos 右边的 所有page
     * */
    public void delRightPage(int pos){
        if(getCount() < pos) return;
        // Keeps indices 0..pos. For example, with five pages and pos 1, the last three pages are
        // removed.
        while (nList.size() > pos+1){
            nList.remove(nList.size() - 1);
        }
    }

    @Override
    public Page getItem(int position) {
        return nList.get(position);
    }

    @Override
    public int getCount() {
        return nList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        for (Page page: nList){
            if(object == page) return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the page's hashCode, so it follows the page object rather than its
        // index.
        return nList.get(position).hashCode();
    }

}
