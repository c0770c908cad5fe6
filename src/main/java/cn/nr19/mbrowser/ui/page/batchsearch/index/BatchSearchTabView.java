/*
 * Shows each engine of a merged search as its own tab page in a swipeable pager. inin walks the
 * item's engines in order: type 2 entries become web pages that load the engine URL with the page
 * host's keyword inserted, and every other type becomes a QNPage built from its database row. Each
 * page is added to the adapter under a tab of the same name and gets the touch listener stored by
 * setOnTouchListener.
 */
package cn.nr19.mbrowser.ui.page.batchsearch.index;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import cn.nr19.browser.app.m.M;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.qz.core.QItem;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.fun.qz.en.QNPage;
import cn.nr19.mbrowser.fun.qz.en.QnHost;
import cn.nr19.mbrowser.or.viewpager.MViewPager;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.ui.page.batchsearch.setup.BatchSearchEngineItem;
import cn.nr19.mbrowser.ui.page.batchsearch.setup.BatchSearchItem;
import cn.nr19.mbrowser.ui.page.core.Page;
import cn.nr19.mbrowser.ui.page.core.PageAdapter;
import cn.nr19.mbrowser.ui.page.core.PageHost;
import cn.nr19.mbrowser.ui.page.web.EWebPage;

import org.litepal.LitePal;

public class BatchSearchTabView extends FrameLayout {

    private View mRoot;
    public SlidingTabLayout mTab;
    public MViewPager mPager;
    public MainActivity ctx;
    /** 页面适配器 */
    public PageAdapter nPageAdapter;

    /** 聚合对象信息 */
    public BatchSearchItem nItem;
    /** 上级页面事件管理 */
    private PageHost nPageHost;
    /** 事件回调 */
    public OnTouchListener nTouchListener;

    public BatchSearchTabView(@NonNull MainActivity context) {
        super(context);
        ctx = context;
        init();
    }

    /**
     * The tab strip is bound to the pager here, so tabs follow the adapter pages added later by
     * inin.
     */
    private void init(){
        mRoot = View.inflate(getContext(), R.layout.batchsearch,this);
        mTab = mRoot.findViewById(R.id.tab);
        mPager = mRoot.findViewById(R.id.pager);

        nPageAdapter = new PageAdapter();
        mPager.setSlide(true);
        mPager.setAdapter(nPageAdapter);
        mTab.setViewPager(mPager);
    }

    /** 初始化 */
    public void inin(BatchSearchItem xItem, PageHost host){
        nItem = xItem;
        // Must be set before the loop, since both add methods read its keyword.
        this.nPageHost = host;

        //1 添加
        for(BatchSearchEngineItem item : nItem.item) {
            // Type 2 marks a web search URL; any other value is treated as a stored engine looked
            // up by qnId.
            if( item.type == 2 ){
                addWebItem(item);
            }else {
                addQnItem(item);
            }
        }

    }

    /** 添加 web 项目 */
    @SuppressLint("ClickableViewAccessibility")
    private void addWebItem(BatchSearchEngineItem item){
        EWebPage ewp = new EWebPage(ctx);
        ewp.hideHeadBar(true);
        ewp.getConfig().canDisplayProgress = true;
        ewp.setCore( 0 );
        ewp.inin();
        //重构链接
        String url = item.url;
        // Only the first placeholder style found is replaced, checked in this order; e.g. with
        // keyword cat, q=%key% becomes q=cat, and a URL with none of the three loads unchanged.
        if( url.contains("%key%") ){
            url = url.replace("%key%",nPageHost.keyword);
        }else if( url.contains("#key#") ){
            url = url.replace("#key#",nPageHost.keyword);
        }else if( url.contains("***") ){
            url = url.replace("***",nPageHost.keyword);
        }
        ewp.loadUrl(url);
        ewp.nPageInfo = null;
        addView(item.name,ewp);
        // Uses the stored nTouchListener, so setOnTouchListener must run before inin for pages to
        // get it, as BatchSearchPage does.
        ewp.setOnTouchListener(nTouchListener);
    }

    /** 添加 轻站 类项目 */
    @SuppressLint("ClickableViewAccessibility")
    private void addQnItem(BatchSearchEngineItem item){
        // Engines whose row no longer exists are skipped with a message and get no tab.
        QSql xSql = LitePal.find(QSql.class,item.qnId);
        if( xSql == null ){
            M.out2("聚合搜索：找不到引擎子模块 "+item.name );
            return;
        }
        QItem qItem = QUtils.tQSql2QItem(xSql);
        QnHost host = new QnHost();
        host.keyword = nPageHost.keyword;
        QNPage qp = new QNPage(ctx);
        PageHost pp = new PageHost();
        qp.inin(pp,-1,-1);
        qp.inin(qItem,qItem.ine,host);
        qp.nPageInfo = null;
        qp.hideHead(true);
        qp.hideStatebar(true);
        // The page starts loading at once with the host's keyword, not when its tab is shown.
        qp.load();
        addView(item.name,qp);
        qp.setOnTouchListener(nTouchListener);
    }

    /** 添加一个嵌套页面 */
    private void addView(String name,Page p){
        // Adapter page and tab are added together so their positions stay matched.
        nPageAdapter.add(name,p);
        mTab.addNewTab(name);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        // Kept so pages that inin adds later receive the same listener.
        nTouchListener = l;
    }
}
