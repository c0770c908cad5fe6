/*
 * Keeps an ordered list of Page objects for the pager, and each position's fragment is the Page
 * itself. Pages are appended at the end and removed only from the end.
 */
package cn.nr19.mbrowser.frame.window;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.nr19.mbrowser.frame.page.impl.Page;
import cn.nr19.mbrowser.frame.window.vp2.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class WindowAdapter extends FragmentStateAdapter {

    private List<Page> nList = new ArrayList<>();

    public WindowAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    public void add(Page page) {
        nList.add(page);
        notifyItemChanged(nList.size());
    }

    /**
     * Returns null for -1 or for an index past the end; any other negative index reaches List.get
     * and throws.
     */
    public Page get(int index) {
        if (index == -1 || index >= nList.size()) {
            return null;
        }
        return nList.get(index);
    }

    /**
     * Does nothing on an empty list.
     */
    public void remove() {

        if (nList.size() > 0) {
            nList.remove(nList.size() - 1);
            notifyItemChanged(nList.size());
        }
    }

    @Override
    public boolean containsItem(long itemId) {
        return super.containsItem(itemId);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return nList.get(position);
    }

    @Override
    public int getItemCount() {
        return nList.size();
    }
}
