/*
 * Pager adapter over a public fragment list that callers fill themselves; after adding to or
 * clearing nList they must call notifyDataSetChanged.
 */
package cn.nr19.mbrowser.view.main.pageview.bsou.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentAdapter extends FragmentPagerAdapter {

    public List<Fragment> nList = new ArrayList<>();

    @SuppressWarnings("deprecation")
    public BaseFragmentAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside the list return null instead of throwing.
        return position < 0 || nList.size() <= position ? null : nList.get(position);
    }

    @Override
    public int getCount() {
        return nList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Matches by identity: a fragment still in the list keeps its page, while one that was
        // removed gets POSITION_NONE so the pager drops it.
        for (Fragment fragment : nList) {
            if (object == fragment) {
                return  POSITION_UNCHANGED ;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the fragment's hashCode, so an instance keeps its id when its position
        // shifts. Unlike getItem, this throws for an out-of-range position.
        return nList.get(position).hashCode();
    }



}
