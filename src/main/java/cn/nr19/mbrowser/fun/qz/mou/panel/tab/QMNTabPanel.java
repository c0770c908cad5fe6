/*
 * Shows child modules as pages in a swipeable pager, with a sliding tab strip bound to it. onStart
 * inflates the layout and connects the adapter to mPagerList, and a page listener keeps the
 * current index and the two edge flags up to date. load reads the child names as a JSON string
 * list from the "m" entry of nItem.ors. For each name it builds, loads and adds one QNMView page
 * and one tab. onStart must run before load, since load adds to the adapter and tab strip created
 * there.
 */
package cn.nr19.mbrowser.fun.qz.mou.panel.tab;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.viewpage.CnViewPagerAdapter;
import cn.nr19.browser.widget.viewpage.CnViewPagerItem;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.net.nex.NexState;
import cn.nr19.mbrowser.fun.qz.en.QNMView;
import cn.nr19.mbrowser.fun.qz.en.ui.QMNAbs;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.or.viewpager.MViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class QMNTabPanel extends QMNAbs {

    private View mRoot;
    private SlidingTabLayout mTab;
    private MViewPager mPager;
    private CnViewPagerAdapter mPagerAdapter;

    /**
     * Shared with the adapter: load appends to it and then notifies the adapter.
     */
    private List<CnViewPagerItem> mPagerList = new ArrayList<>();
    private int cutItemIndex = 0;

    /**
     * isSwipeForward is true on the last page and isSwipeBack on the first; with three pages and
     * index 2, forward is true and back is false.
     */
    public boolean isSwipeForward;
    public boolean isSwipeBack;

    public QMNTabPanel(MainActivity activity) {
        super(activity);
    }


    @Override
    public void onStart() {
        super.onStart();

        mRoot = View.inflate(getContext(),R.layout.qz_n_panel_tab_g1,this);

        mTab = (SlidingTabLayout) findViewById(R.id.tab);
        mPager = (MViewPager) findViewById(R.id.pager);

        mPagerAdapter = new CnViewPagerAdapter(mPagerList);

        mPager.setSlide(true);
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageScrollStateChanged(int position) { }
            @Override
            public void onPageSelected(int position) {
                // Re-selecting the current page leaves the index and flags as they are.
                if (cutItemIndex == position)
                    return;
                cutItemIndex = position;
                // 判断滑动页面是否能前进/后退
                isSwipeBack = cutItemIndex == 0;
                isSwipeForward = (cutItemIndex == mPagerList.size() - 1);
            }
        });
        mTab.setViewPager(mPager);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void load() {

        List<String> items = null;
        try {
            String m = QMUtils.getValue(nItem.ors, "m");
            // A missing value or bad JSON leaves items null, which the check below reports as a
            // failure.
            items = (new Gson().fromJson(m,new TypeToken<List<String>>(){}.getType()));
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (items == null || items.size() == 0) {
            M.out2(nItem.sign + " 没有子模块");
            onState(NexState.fail,"没有子模块");
            return;
        }
        for (String item : items) {

            // 没有找到子模块
            if (nEvent.getMou(item) == null) {
                M.out2("找不到子模块：" + item);
                break;
            }

            QNMView view = new QNMView(getContext());
            view.inin(nEvent,item,nHost);
            view.setOnTouchListener(nTouchListener);
            view.load();
            CnViewPagerItem pagerItem = new CnViewPagerItem(view,item);
            mPagerList.add(pagerItem);

            mTab.addNewTab(item);

            // The adapter is told after each page so its count matches the list before the next
            // page is added.
            mPagerAdapter.notifyDataSetChanged();

        }
        // If no page was added, size() - 1 is -1, so isSwipeForward stays false and isSwipeBack is
        // true.
        isSwipeBack = cutItemIndex == 0;
        isSwipeForward = (cutItemIndex == mPagerList.size() - 1);

    }

    /**
     * Returns false for any arguments.
     */
    public boolean canSlide(int r, int i) {
        return false;
    }
}
