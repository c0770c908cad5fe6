/*
 * Shows a batch search as a tabbed pager with one page per configured engine. Website entries load
 * the keyword-filled URL in a UWebView, and other entries run a QMRunUtils module whose child view
 * becomes the page. inin must come after the view is built: it calls super.inin to set nPageItem,
 * whose keyword every add method reads, then adds the pages and signals ready. Every web view
 * starts paused, and only the selected one is resumed, first by a delayed post and then by the
 * page change listener. A shared touch listener decides whether a horizontal swipe moves the pager
 * or is handed to the parent.
 */
package cn.nr19.mbrowser.frame.function.batchsearch.index;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.frame.function.batchsearch.setup.BatchSearchEngineItem;
import cn.nr19.mbrowser.frame.function.batchsearch.setup.BatchSearchItem;
import cn.nr19.mbrowser.frame.function.qz.core.QItem;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.run.QnHost;
import cn.nr19.mbrowser.frame.function.qz.run.event.OnQnPageUiEvent;
import cn.nr19.mbrowser.frame.function.qz.run.event.QRunEvent;
import cn.nr19.mbrowser.frame.function.qz.run.mou.QMRunUtils;
import cn.nr19.mbrowser.frame.function.qz.run.ui.QMNAbs;
import cn.nr19.mbrowser.frame.function.widget.UWebView;
import cn.nr19.mbrowser.frame.page.impl.ChildView;
import cn.nr19.mbrowser.frame.page.impl.OnChildPageEvent;
import cn.nr19.mbrowser.frame.page.impl.PageItem;
import cn.nr19.mbrowser.frame.page.webview.WebEvent;
import cn.nr19.mbrowser.widget.MViewPager;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.nr19.u.adapter.viewpage.UViewPagerAdapter;
import cn.nr19.u.adapter.viewpage.UViewPagerItem;
import cn.nr19.u.event.OnTouchEvent;
import cn.nr19.u.event.OnTouchType;
import cn.nr19.u.utils.J;

import org.litepal.LitePal;

public class BatchSearchTabView extends ChildView {


    public SlidingTabLayout mTab;
    public MViewPager mPager;
    public BatchSearchItem mItem;
    private UViewPagerAdapter nPageAdapter;
    /**
     * Index of the selected page; onPageSelected reads its old value to pause the page being left.
     */
    private int nCurPage;
    /**
     * Latest decision from setHasSlide, returned as is by allowPatentSlide.
     */
    private boolean allowPatentSlide;
    /**
     * Collects one line for each engine entry that addQnItem skips; a skipped entry gets no tab.
     */
    private String errinfo = "";

    public BatchSearchTabView(Activity context) {
        super(context);
    }

    @Override
    protected void init() {
        inflate(getContext(), R.layout.msou_index_webs,this);

        mTab    = findViewById(R.id.tab);
        mPager  = findViewById(R.id.pager);

        // Sliding starts enabled; the touch listener turns it off on each touch-down and
        // setHasSlide sets it again for each horizontal swipe.
        mPager.setSlide(true);

        nPageAdapter = new UViewPagerAdapter();
        mPager.setAdapter(nPageAdapter);

        mTab.setViewPager(mPager);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Pause the page being left before nCurPage moves; non-web pages have nothing to
                // pause here.
                if(getWeb(nCurPage) != null) {
                    getWeb(nCurPage).pause();
                }
                nCurPage = position;
                UWebView vWeb = getWeb(nCurPage);
                if(vWeb != null) {
                    vWeb.get().onResume();
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * Returns the page at index i only when it is a UWebView, so module pages give null; i must
     * lie within the adapter.
     */
    public UWebView getWeb(int i) {
        if(nPageAdapter.getItem(i).view instanceof UWebView) return (UWebView) nPageAdapter.getItem(i).view;
        else return null;
    }

    /**
     * The bounds check makes an empty adapter give null instead of a lookup past the end.
     */
    public View getCurView() {
        if(nCurPage >= nPageAdapter.getCount()) return null;
        return nPageAdapter.getItem(nCurPage).view;
    }


    /**
     * Order matters: super.inin stores pageItem as nPageItem before the add methods read its
     * keyword, and e.ready() runs only once every tab exists.
     */
    public void inin(BatchSearchItem item, PageItem pageItem, OnChildPageEvent e) {

        super.inin(pageItem,e);

        mItem = item;

        for (int i = 0; i< item.item.size(); i++) {
            // Null entries are skipped; type 2 entries are websites and every other type goes to
            // addQnItem with its index for error messages.
            if(item.item.get(i) == null) continue;
            if(item.item.get(i).type == 2) {
                addWebsiteEngine(item.item.get(i));
            }else
                addQnItem(i,item.item.get(i));
        }

        e.ready();

        // After 300 ms the first page is selected and its web view resumed, since each web view
        // was paused when added; an empty pager or a module first page does nothing.
        App.getHandler().postDelayed(()->{
            nCurPage = 0;
            if(nPageAdapter.getCount() == 0) return;
            UWebView vWeb = getWeb(nCurPage);
            if(vWeb == null) return;
            vWeb.get().onResume();
        },300);

    }



    public void reload() {
    }

    public void addWebsiteEngine(BatchSearchEngineItem t) {

        String url = t.url;

        // Only the first placeholder style found is replaced, though every occurrence of it is.
        // Checking *** before ** matters: for a URL ending in ***, testing ** first would leave a
        // stray asterisk after the keyword.
        if (url.contains("#KEY#")) {
            url = url.replace("#KEY#", nPageItem.keyword);
        } else if(url.contains("%key%")) {
            url = url.replace("%key%", nPageItem.keyword);
        } else if(url.contains("%s")) {
            url = url.replace("%s", nPageItem.keyword);
        } else if(url.contains("%@")) {
            url = url.replace("%@", nPageItem.keyword);
        } else if(url.contains("***")) {
            url = url.replace("***", nPageItem.keyword);
        } else  if(url.contains("**")) {
            url = url.replace("**", nPageItem.keyword);
        }

        // The shared touchEvent lets swipes inside the page decide between pager and parent
        // sliding.
        UWebView vWeb = new UWebView(getContext(),new WebEvent());
        vWeb.nDisplayProgress = true;
        vWeb.nDownRefresh = true;
        vWeb.inin();
        vWeb.setOnTouchListener(touchEvent);
        nEvent.loadEnd(true,null);

        String name = t.name;
        // Falls back to a fixed placeholder title when the engine has no name.
        if(J.empty(name)) name = "未命名";

        // Paused before loading so that only the selected page is resumed later.
        vWeb.pause();
        vWeb.load(url,null);
        // Adapter and tab strip receive pages in the same order, which keeps tab and page indexes
        // aligned.
        nPageAdapter.add(new UViewPagerItem(vWeb,name));
        mTab.addNewTab(name);
    }



    /**
     * Shared by every page. Touch-down locks the pager, and each horizontal swipe asks the current
     * page, web or module, whether the parent may slide before setHasSlide decides. Raw events are
     * forwarded to nTouchListener when one is set.
     */
    private OnTouchEvent touchEvent = new OnTouchEvent(new OnTouchEvent.Listener() {
        @Override
        public void down(View v, float sx, float sy) {
            super.down(v, sx, sy);
            mPager.setSlide(false);
        }

        @Override
        public void horizontal(View v, float sx, float sy, float ex, float ey) {
            super.horizontal(v, sx, sy, ex, ey);
            if(getCurView() instanceof UWebView) {
                setHasSlide(((UWebView)getCurView()).allowPatentSlide(touchEvent.type),touchEvent.type);
            }else if(getCurView() instanceof QMNAbs){
                setHasSlide(((QMNAbs)getCurView()).allowPatentSlide(touchEvent.type),touchEvent.type);
            }
        }

        @Override
        public void onTouch(View v, MotionEvent m) {
            super.onTouch(v, m);
            if(nTouchListener != null) nTouchListener.onTouch(v,m);
        }
    });

    private void addQnItem(int el, BatchSearchEngineItem t) {

        // The entry's qnId is looked up with LitePal; a missing record adds the one-based engine
        // number to errinfo and adds no page.
        QSql sql = LitePal.find(QSql.class,t.qnId);

        if(sql == null) {
            errinfo += "引擎"+(el+1)+" - 找不到对应的轻站\n";
            return;
        }

        QItem item = QUtils.tQSql2QItem(sql);

        QnHost host = new QnHost();
        host.keyword = nPageItem.keyword;

        // The module is chosen by item.ine from the event built for this item; if there is none,
        // the entry is skipped in the same way.
        QRunEvent p = QMRunUtils.getEvent(item);

        QMItem m = p.getMou(item.ine);

        if(m == null) {
            errinfo += "引擎"+(el+1)+"（"+item.sign+"） - 找不到搜索模块\n";
            return;
        }

        QMRunUtils vQnRunUtils = new QMRunUtils(ctx);

        // Header hide requests from the module are ignored inside this pager.
        vQnRunUtils.setQnUiEvent(new OnQnPageUiEvent() {
            @Override
            public void hideHead(boolean b) {

            }

            @Override
            public void hideHeadXian(boolean b) {

            }
        });

        // Same order as for web pages: initialise, share the touch listener, start loading, then
        // add the page and its tab, here titled by t.name with no fallback.
        vQnRunUtils.inin(p,m,host);
        vQnRunUtils.setOnTouchListener(touchEvent);
        vQnRunUtils.load();
        nPageAdapter.add(new UViewPagerItem(vQnRunUtils.getChild(), t.name));
        mTab.addNewTab(t.name);
    }

    public void kill() {
        // Views leave the pager first, then each web view is killed; module pages are only
        // detached.
        mPager.removeAllViews();
        for (UViewPagerItem item: nPageAdapter.getList()) {
            if(!(item.view instanceof UWebView)) continue;
            ((UWebView)item.view).kill();
        }
    }

    /**
     * Resumes every web view at once, unlike page selection, which resumes only one.
     */
    public void resume() {
        for (UViewPagerItem item: nPageAdapter.getList()) {
            if(item.view instanceof UWebView) ((UWebView)item.view).resume();
        }
    }

    public void pause() {
        for (UViewPagerItem item: nPageAdapter.getList()) {
            if(!(item.view instanceof UWebView)) continue;
            ((UWebView)item.view).pause();
        }
    }


    // 在首页或末页向外滑动时，交给上层处理
    private void setHasSlide(boolean ret,OnTouchType mType) {
        // A page that refuses parent sliding also locks the pager. Otherwise a swipe outward past
        // the first page (toRight) or the last page (toLeft) locks the pager and goes to the
        // parent, and any other swipe moves the pager. With one page only the first-page branch
        // runs, so only a rightward swipe goes up.
        if(!ret) {
            allowPatentSlide = false;
            mPager.setSlide(false);
        } else {
            // 当前第一页
            if(nCurPage == 0) {
                if(mType == OnTouchType.toRight) {
                    mPager.setSlide(false);
                    allowPatentSlide = true;
                }
                else {
                    mPager.setSlide(true);
                    allowPatentSlide = false;
                }
            }

            // 当前最后一页
            else if(nCurPage == nPageAdapter.getCount() - 1) {
                if(mType == OnTouchType.toLeft) {
                    mPager.setSlide(false);
                    allowPatentSlide = true;
                }
                else {
                    mPager.setSlide(true);
                    allowPatentSlide = false;
                }
            }

            else {
                mPager.setSlide(true);
                allowPatentSlide = false;
            }
        }

    }

    /**
     * Returns the flag from the latest setHasSlide call, whatever type is passed.
     */
    @Override
    public boolean allowPatentSlide(OnTouchType type) {
        return allowPatentSlide;
    }
}
