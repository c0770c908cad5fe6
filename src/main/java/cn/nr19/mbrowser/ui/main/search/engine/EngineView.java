/*
 * A FrameLayout that shows the saved search engines as tabbed pages, with one page per category
 * row and a final uncategorised page with sort 0. From here the user picks, adds, edits, moves and
 * deletes engines and categories. Each change writes through LitePal and then calls reload, which
 * clears all tabs and pages, reads categories and engines on a background thread, and posts each
 * page's view building to the main thread through MyApp.handler. setCutEngine marks one engine as
 * selected across all pages, records it in mCutEngine and passes it to the Listener.
 */
package cn.nr19.mbrowser.ui.main.search.engine;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.cn.Pw;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.nr19.browser.widget.viewpage.CnViewPagerAdapter;
import cn.nr19.browser.widget.viewpage.CnViewPagerItem;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.core.MUi;
import cn.nr19.mbrowser.app.data.config.MColor;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.or.list.TagListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.or.viewpager.MViewPager;
import cn.nr19.mbrowser.sql.EngineSortSql;
import cn.nr19.mbrowser.sql.EngineSql;
import cn.nr19.mbrowser.ui.page.batchsearch.setup.BatchSearchSetVv;
import cn.nr19.mbrowser.ui.page.core.PageUtils;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * func： 搜索引擎列表
 */
public class EngineView extends FrameLayout {

    public MViewPager mPager;
    public SlidingTabLayout mTab;
    /**
     * Holds -1 until setCutEngine finds a match; reload falls back to the default engine only
     * while this is below 1.
     */
    private int mCutEngine = -1;
    public CnViewPagerAdapter mPagerAdapter;
    /**
     * Receives the ItemList each time setCutEngine matches an id; null means nobody is told.
     */
    private Listener mListener;

    /**
     * Because inflate is given this as the root, the returned view is this EngineView itself.
     */
    private View mRoot;
    //当前已选择的分类
    private int mCutSort;

    public EngineView(@NonNull Context context) {
        super(context);
        init();
    }

    public EngineView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // 初始化
    private void init() {
        mRoot = inflate(getContext(), R.layout.input_search_engine,this);
        mPager = mRoot.findViewById(R.id.pager);
        mPager.setSlide(true);
        mPagerAdapter = new CnViewPagerAdapter();
        mPager.setAdapter(mPagerAdapter);
        // 监听切换
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageSelected(int position) {
                // Stores the adapter position of the shown page, not the category id held in that
                // page's sign.
                mCutSort = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        mTab = mRoot.findViewById(R.id.tab);
        mTab.setViewPager(mPager);
        mTab.setOnTabLongClickListener((view, index) -> {
            // reload always appends the uncategorised page last, so the last tab index picks it
            // out; its sign is 0 and no category row backs it.
            if( index == mTab.getTabCount()-1) { // 最后一个tab为未分类，默认分类不可操作
                M.echo("默认分类不可操作");
                return;
            }
            // Option 0 renames and option 1 deletes after confirmation; index is a tab index, and
            // it matches the adapter position because addSortPage adds a tab and a page together.
            DiaTools.redio_mini(getContext(), UView.getX(view), UView.getY(view), option -> {
                if(option == 0) { // 重命名
                    JenDia.input(getContext(), "重命名", "name", (newName, s)->{
                        if ( J.empty(newName) ) {
                            M.echo("修改失败，名称为空");
                            return;
                        }
                        // The page sign is the category row id, so this loads the row behind the
                        // long-pressed tab.
                        EngineSortSql sortSql = LitePal.find(EngineSortSql.class, mPagerAdapter.getItem(index).sign);
                        sortSql.setName(newName);
                        sortSql.save();
                        reload();

                    });
                } else if( option==1){ // 删除
                    JenDia.text(getContext(), "删除分类确认", (button, di)->{
                        // Only button 0 deletes; any other button just closes.
                        if(button==0) {
                            delSort(mPagerAdapter.getItem(index).sign);
                        }
                    });
                }
            }, new String[]{"重命名", "删除分类"});
        });
        // ========= 添加引擎按钮 =========
        mRoot.findViewById(R.id.addeng).setOnClickListener(v-> {
            // The option index follows the order of the label array below, so the cases must stay
            // aligned with it.
            DiaTools.redio_mini((Activity) getContext(), UView.getX(v), UView.getY(v), option -> {
                switch (option){
                    case 0: addSort(); break;
                    case 1: addBatchSearch(); break;
                    case 2: EngineUtils.addLinkEngine(getContext(), onEngineAddEvent); break;
                    case 3: PageUtils.inin_url("m:msou", null); MUi.hideInputView(); break;
                    // Storage permission is requested before the import page opens; if it is
                    // refused, only a message is shown.
                    case 4: Pw.get(granted -> {
                            if(granted){
                                PageUtils.inin_url("m:msou_in", null);
                                MUi.hideInputView();
                            }else{
                                M.echo("需要文件读取权限");
                            }
                        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        break;
                    case 5: EngineUtils.importBugsoEngineKouling(getContext(), onEngineAddEvent); break;
                }
            }, new String[]{"添加分类", "创建聚合引擎", "创建网页引擎", "创建快搜引擎", "引擎文件导入", "引擎口令导入"});
        });
    }

    // 删除分类
    private void delSort(int sort) {
        // 分类下所有引擎都设置为默认分类
        ContentValues cv = new ContentValues();
        // Engines in the category are moved to sort 0 before the row is deleted, so none keeps an
        // id with no category behind it.
        cv.put("sort", "0");
        LitePal.updateAll(EngineSql.class,cv,"sort=?",Integer.toString(sort));
        // 删除分类
        LitePal.delete(EngineSortSql.class,sort);
        // 重载分类及引擎
        reload();
    }

    // 添加分类
    private void addSort() {
        JenDia.input(getContext(), "添加分类", "分类名", (name, s)->{
            if(name.isEmpty()){
                M.echo("分类名不可为空！");
                return;
            }
            EngineSortSql sort = new EngineSortSql();
            sort.name = name;
            // Saving gives the row a new id; reload then shows it as a tab before the
            // uncategorised one.
            sort.save();
            reload();
        });
    }

    // 添加批量搜索
    private void addBatchSearch() {
        BatchSearchSetVv view = new BatchSearchSetVv(sql -> {
            // A null result means nothing was saved, so the list is left as it is.
            if( sql == null ) return;
            reload();
            setCutEngine(sql.getId());
        });
        view.show();
    }

    // 重新载入分类和引擎
    public void reload() {
        // Each page's scroll view is emptied, and the first tab and the first page are removed
        // together until the adapter is empty, so the tab strip and the adapter stay the same
        // length.
        mPager.removeAllViews();
        while (mPagerAdapter.size()>0){
            if(mPagerAdapter.getItem(0).view instanceof NestedScrollView) {
                ((NestedScrollView) mPagerAdapter.getItem(0).view).removeAllViews();
            }
            mTab.removeTabAt(0);
            mPagerAdapter.removeTabPage(0);
        }
        mTab.notifyDataSetChanged();
        // Database reads run on this thread, and only view work is posted to the main thread;
        // posts run in order, so pages appear in category order with the uncategorised page last.
        new Thread(()->{
            // 加载分类
            List<EngineSortSql> list = LitePal.findAll(EngineSortSql.class);
            for (EngineSortSql item : list) {
                addSortPage(item.getName(), item.getId());
            }
            // 加载未分类引擎
            addSortPage("未分类", 0);

            // Posted after every page post from this thread, so the adapter is refreshed once all
            // pages have been added.
            MyApp.handler.post(() -> mPagerAdapter.notifyDataSetChanged());

            // 设定默认引擎
            if( mCutEngine < 1)
                post(()-> setCutEngine(getDefaultEngine()));

        }).start();
    }

    // 添加分类页
    private void addSortPage(String name, int sort) {
        // A blank name adds no page, so engines in such a category appear on no tab.
        if( J.empty(name)) return;
        // Runs on the caller's thread, which is the background thread when called from reload.
        List<EngineSql> sqlList = LitePal.where("sort=?", Integer.toString(sort)).find(EngineSql.class);
        if( sqlList == null )return;
        // ========= 添加到主线程的队列 =============
        MyApp.handler.post(()->{
            // 准备页面
            NestedScrollView scrollView = new NestedScrollView(getContext());
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            TagListView list = new TagListView(getContext());
            list.setId(R.id.list);
            list.setBackgroundColor(MColor.white());
            // The category id is kept both on the list and on the page (pag.sign), and
            // setEngineSort reads it from the page.
            list.sign = sort;
            list.nDrawImageSelectedTind = true;
            list.inin(R.layout.engine_item);
            // A tap selects by engine row id, so the selection is applied through setCutEngine
            // across every page.
            list.setOnItemClickListener((view, p, item) -> setCutEngine(item.id));
            list.setOnItemLongClickListener((view, p, item) -> {
                // 编辑|删除|
                EngineSql sql = LitePal.find(EngineSql.class,list.get(p).id);
                if(sql == null){
                    M.echo("--");
                    return;
                }
                DiaTools.redio_mini(App.getCtx(), UView.getX(view), UView.getY(view), option -> {
                    switch (option) {
                        case 0: editEng(list, sql, p); break;
                        case 1: JenDia.text(getContext(), "删除确认", (button, di)->{
                            if(button==0) {
                                sql.delete();
                                reload();
                            }
                        }); break;
                        // item.id is the same row id as sql, so the row is loaded again here
                        // before its category is changed.
                        case 2: setEngineSort(LitePal.find(EngineSql.class, item.id)); break;

                        case 3:{
                            if(sql == null) return;
                            // 设置为默认引擎
                            MSetupUtils.setDefaultSearchEngine(sql.getId());
                            M.echo("已将 " + sql.getName() + " 设为默认引擎");
                        }break;
                    }
                }, new String[]{"编辑", "删除", "置分类", "设为默认引擎"});
            });

            // Builds one ItemList per engine, with id set to the row id and sqlId set to valueId;
            // types 2, 3, 4 and 5 each get their own mipmap icon, and any other type keeps the
            // ItemList default.
            for(EngineSql sql : sqlList){
                ItemList item = new ItemList();
                item.id = sql.getId();
                item.name = sql.name;
                item.sqlId = sql.valueId;
                switch (sql.type){
                    case 2: item.imgId = R.mipmap.ic_browser; break;
                    case 3: item.imgId = R.mipmap.ic_msou; break;
                    case 5: item.imgId = R.mipmap.ic_e2; break;
                    case 4: item.imgId = R.mipmap.ic_batch; break;
                }
                list.addItem(item);
            }
            scrollView.addView(list);
            CnViewPagerItem pag = new CnViewPagerItem(scrollView, name);
            pag.sign = sort;
            // Adding the page and the tab together keeps tab index equal to page index, which the
            // tab long-click handler relies on.
            mPagerAdapter.addItem(pag);
            mTab.addNewTab(name);
            mTab.setVisibility(VISIBLE);
        });

    }

    /**
     *  设置监听
     */
    public void setListener( Listener listener) {
        mListener = listener;
    }

    /**
     * 设置当前选择的搜索引擎
     * @param id 当前id
     */
    public void setCutEngine(int id) {
        // Negative ids are ignored, but 0 is still searched for.
        if(id < 0) return;
        boolean is = false;
        // The selection is cleared on every page, but only the first match in page order is
        // selected; after a match, the later pages are only cleared. For example, with id 7 on
        // page 2 of 3: page 1 is cleared and searched with no match, page 2 is cleared and item 7
        // is selected, and page 3 is only cleared.
        for(CnViewPagerItem p : mPagerAdapter.getList()){
            TagListView list = p.view.findViewById(R.id.list);
            list.cancelSelected();
            if(is) continue;
            for( int i=0; i<list.getList().size(); i++) {
                ItemList item = list.get(i);
                if(item.id != id) continue;
                is = true;
                mCutEngine = id;
                list.setSelected(i);
                // 通知监听
                if(mListener!=null) mListener.onclick(item);
                break;
            }
        }
    }

    /**
     * 调整分类
     */
    private void setEngineSort(EngineSql engine){
        List<ItemList> sorts = new ArrayList<>();
        for(CnViewPagerItem page : mPagerAdapter.getList() ){
            // Builds one choice per current page with the page sign as its id, so the
            // uncategorised page offers sort 0.
            ItemList sortItem = new ItemList(page.sign, page.title, page.sign);
            sorts.add(sortItem);
        }

        DiaTools.redio2(getContext(), "设置分类", sorts, which -> {
            // A value of -1 or below means no choice was made, and the engine is left unchanged.
            if(which > -1){
                engine.sort = sorts.get(which).id;
                engine.save();
                reload();
            }
        });

    }

    /**
     * 编辑引擎
     * @param list 列表对象 （需要更新）
     * @param engine 引擎对象
     * @param position 位置 （需要更新）
     */
    private void editEng(TagListView list, EngineSql engine, int position){

        // The type decides how editing works: 5 opens load_qr with valueId, 2 opens an inline
        // dialog, 3 loads the m:msou page with the engine id, 4 opens the batch search editor, and
        // any other type does nothing.
        switch (engine.getType()){
            case 5: PageUtils.load_qr(engine.valueId, null); MUi.hideInputView(); break;
            case 2:{
                editLinkEngine(engine);
            }break;

            case 3:{
                MFn.load("m:msou?id="+ engine.getId(), false);
                MUi.hideInputView();
            }break;

            case 4:{
                // 编辑批量搜索
                BatchSearchSetVv batchSearchSetVv = new BatchSearchSetVv(sql -> {
                    //刷新本界面指定项
                    list.getList().get(position).name = sql.getName();
                    list.refresh(position);
                });
                batchSearchSetVv.show();
                batchSearchSetVv.inin(engine);
            }break;

        }
    }

    /**
     *  编辑 网址
     *  @param sql engine
     */
    private void editLinkEngine(EngineSql sql) {
        View root = View.inflate(getContext(), R.layout.vd_linkengine, null);
        EditText name = root.findViewById(R.id.tdname);
        EditText link = root.findViewById(R.id.tdlink);
        name.setText(sql.getName());
        link.setText(sql.getValue());
        ((TextView)root.findViewById(R.id.title)).setText("编辑引擎");
        Dialog dialog = JenDia.newView(getContext(), root);
        root.findViewById(R.id.enter).setOnClickListener(view -> {
            // Both fields must be filled in; if either is empty the dialog stays open.
            if(name.getText().toString().isEmpty() || link.getText().toString().isEmpty()) {
                M.echo2(getContext(), "名称和链接均不可空");
                return;
            }
            dialog.dismiss();
            // The names are compared before setName overwrites the old one; only a name change
            // needs a reload, because the list shows names and not links.
            boolean isChangeName = !sql.getName().equals(name.getText().toString());
            sql.setName(name.getText().toString());
            sql.setValue(link.getText().toString());
            sql.save();

            if(isChangeName) reload();
            M.echo("修改完毕");

        });
        root.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Called by setCutEngine with the matched list item.
     */
    public interface Listener{
       void onclick(ItemList item);
    }

    /**
     * 获取默认引擎id
     */
    public int getDefaultEngine() {
        // Reads the saved default engine id, or 1 when none has been set.
        return MSetupUtils.get(MSetupKeys.defaultSearchEngine, 1);
    }

    public List<ItemList> getList() {
        return null;
    }

    /**
     * Passed to the link engine and code import helpers; addEnd does nothing, so those routes do
     * not call reload from here.
     */
    private EngineUtils.OnEngineAddEvent onEngineAddEvent = new EngineUtils.OnEngineAddEvent() {
        @Override
        public void addEnd(boolean is) {
        }
    };

}
