/*
 * Shows several child modules as swipeable pages under a sliding tab bar. onStart inflates the
 * layout and binds the pager, adapter and tab bar. load reads child module ids from the "m"
 * setting as a JSON string list, runs each through QMRunUtils, and adds its view as a page and a
 * tab. One OnTouchEvent, built in the constructor and given to every child, decides on each
 * horizontal drag whether the pager swipes or the parent may take the gesture. cutItemIndex,
 * updated on page change, drives that decision.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.panel.tab;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.net.nex.NexState;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QMUtils;
import cn.nr19.mbrowser.frame.function.qz.run.mou.QMRunUtils;
import cn.nr19.mbrowser.frame.function.qz.run.ui.QMNAbs;
import cn.nr19.mbrowser.widget.MViewPager;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.nr19.u.adapter.viewpage.UViewPagerAdapter;
import cn.nr19.u.adapter.viewpage.UViewPagerItem;
import cn.nr19.u.event.OnTouchEvent;
import cn.nr19.u.event.OnTouchType;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签面板
 */
public class QMNTabPanel extends QMNAbs {

    private View mRoot;
    private SlidingTabLayout mTab;
    private MViewPager mPager;

    /**
     * 页面
     */
    private List<UViewPagerItem> mPagerList = new ArrayList<>();

    private UViewPagerAdapter mPagerAdapter;

    /**
     * Index of the visible page, starting at 0.
     */
    private int cutItemIndex = 0;

    public QMNTabPanel(Activity ctx) {
        super(ctx);
        // Built in the constructor so touchEvent exists before load hands it to the children.
        ininTouchListner();
    }

    @Override
    public String onStart() {
        super.onStart();

        mRoot = inflate(getContext(), R.layout.qz_n_panel_tab_g2,this);
        mTab = findViewById(R.id.qn_tab);

        mPager = findViewById(R.id.qn_pager);

//        禁止布局被拖过后反弹
        mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mPagerAdapter = new UViewPagerAdapter(mPagerList);

        mPager.setAdapter(mPagerAdapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Selecting the current page again changes nothing; otherwise the flags mark the
                // first and last pages, so with three pages, selecting index 2 sets
                // isSwipeForward.
                if(cutItemIndex == position) return;
                cutItemIndex = position;
                isSwipeBack = cutItemIndex == 0;
                isSwipeForward = cutItemIndex == mPagerList.size() - 1;
            }
        });
        mTab.setViewPager(mPager);
        return null;
    }

    public boolean isSwipeBack;
    public boolean isSwipeForward;

    @Override
    public void load() {

        List<String> items;
        // A missing or malformed "m" value becomes null, and "[]" gives an empty list; both end in
        // the fail state.
        try {
            String ms = QMUtils.getValue(nItem.ors,"m");
            items = new Gson().fromJson(ms, new TypeToken<List<String>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
            items = null;
        }

        if(items == null || items.size() == 0){
            onState(NexState.fail,"没有子模块");
            return;
        }

        for(String id:items){
            QMItem qmm = nEvent.getMou(id);

            // The first unknown id stops the loop, so earlier ids keep their pages and later ones
            // are skipped.
            if(qmm == null) break;

            QMRunUtils qmru = new QMRunUtils(getContext());

            // Every child gets the same event, host and touchEvent, so drags inside pages pass
            // through this panel's rules.
            qmru.inin(nEvent,qmm,nHost);
            qmru.setOnTouchListener(touchEvent);
            qmru.load();

            // The module id serves as both the page key and the tab label.
            UViewPagerItem item = new UViewPagerItem(qmru.getChild(),id);
            mPagerList.add(item);
            mTab.addNewTab(id);
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Minimum horizontal drag in pixels before the parent may take a gesture.
     */
    private int nHorizontalLength;
    private boolean allowPatentSlide;
    private OnTouchEvent touchEvent;

    private void ininTouchListner(){

        touchEvent = new OnTouchEvent(new OnTouchEvent.Listener(){

            @Override
            public void down(View view, float px, float py) {
                super.down(view, px, py);
                // Each new touch starts with the pager locked and the parent denied until a
                // horizontal move decides.
                allowPatentSlide = false;
                mPager.setSlide(false);
            }

            @Override
            public void horizontal(View v, float x1, float y1, float x2, float y2) {
                super.horizontal(v, x1, y1, x2, y2);
                // Casts the current page's view to QMNAbs and asks that child whether the parent
                // may slide.
                QMNAbs panel = (QMNAbs) mPagerList.get(cutItemIndex).view;
                setHasSlide(panel.allowPatentSlide(touchEvent.type),touchEvent.type);
                // A permitted gesture also needs abs(x2) above the threshold; with a 216 px
                // threshold, a 150 px drag stays denied.
                allowPatentSlide = allowPatentSlide && Math.abs(x2) > nHorizontalLength;
            }

            @Override
            public void onTouch(View v, MotionEvent event) {
               super.onTouch(v, event);
               // Leftward drags are never forwarded, and rightward drags are forwarded only while
               // the parent is allowed to slide.
               if(touchEvent.type == OnTouchType.toLeft ||
                       (touchEvent.type == OnTouchType.toRight && !allowPatentSlide)){
                   return;
               }
                if(nTouchListener != null) nTouchListener.onTouch(v,event);
            }
        });
        touchEvent.nPriorityType = 2;
        // For example, a 1080 px wide window with touchEnablePercentage 20 gives 1080 × 0.2 = 216.
        nHorizontalLength = (int) (App.getWinInfo().width * (AppConfig.touchEnablePercentage/100f));
    }

    private void setHasSlide(boolean allow, OnTouchType type){
        // With a single page, index 0 is also the last, so the first-page branch decides: a
        // rightward drag goes to the parent and any other lets the pager swipe.
        if(!allow){
            allowPatentSlide = false;
            mPager.setSlide(false);
            return;
        }

        if(cutItemIndex == 0){
            if(type == OnTouchType.toRight){
                mPager.setSlide(false);
                allowPatentSlide = true;
            }else{
                mPager.setSlide(true);
                allowPatentSlide = false;
            }
            return;
        }

        // On the last page, a leftward drag goes to the parent; middle pages always let the pager
        // swipe.
        if(cutItemIndex == mPagerAdapter.getCount() - 1){
            if(type == OnTouchType.toLeft){
                mPager.setSlide(false);
                allowPatentSlide = true;
            }else{
                mPager.setSlide(true);
                allowPatentSlide = false;
            }
            return;
        }

        mPager.setSlide(true);
        allowPatentSlide = false;

    }

    @Override
    public boolean allowPatentSlide(OnTouchType type) {
        return allowPatentSlide;
    }
}
