/*
 * Shows the search engines stored with LitePal as tabbed pages, one per category row plus a final
 * 未分类 page for engines whose sort is 0, and lets the user pick, add, edit, move, reorder and
 * delete engines and categories. reload() rebuilds every page from the database through addPage,
 * then posts a call to setSelectEngine so that the previously chosen engine, or the one from
 * getDefaultEngine, is highlighted again. Each list item carries its engine row id, and each page
 * carries its category id in sign; the long-press menus use these to look the rows back up.
 * Selecting an engine marks it in its list and passes the item to the registered Listener.
 */
package cn.nr19.mbrowser.frame.main.search.engine;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.activity.SortActivity;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.sql.EngineSortSql;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.frame.function.batchsearch.setup.BatchSearchSetupDialog;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.nr19.u.DiaTools;
import cn.nr19.u.MSettings;
import cn.nr19.u.Pw;
import cn.nr19.u.adapter.viewpage.UViewPagerAdapter;
import cn.nr19.u.adapter.viewpage.UViewPagerItem;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.tag.TagListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 搜索引擎列表
 */
public class EngineView extends FrameLayout {

    /**
     * Id of the engine last matched by setSelectEngine; -1 until one is found. reload() treats any
     * value below 1 as "none chosen".
     */
    private int mCurrEngine = -1;
    public ViewPager mPager;
    public UViewPagerAdapter mPagerAdapter;
    public SlidingTabLayout mTab;
    /**
     * Index of the page last selected in the pager; it is kept in step by onPageSelected.
     */
    private int nCurrSort;
    private Listener mListener;

    public EngineView(Context context) {
        super(context);
        init();
    }

    public EngineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Builds the pager, tab strip and add button from the layout and wires their listeners.
        // The pages themselves are only filled in by reload().
        inflate(App.aty,R.layout.main_search_engine_view,this);
        mPager = findViewById(R.id.pager);
        mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mPagerAdapter = new UViewPagerAdapter();
        mPager.setAdapter(mPagerAdapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                nCurrSort = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTab = findViewById(R.id.tab);
        // Binds the tab strip to the pager so that the tabs follow the adapter's pages.
        mTab.setViewPager(mPager);

        mTab.setOnTabLongClickListener((view, position) -> {

            // reload() always adds 未分类 last, so the final tab is the uncategorized page. It has no
            // EngineSortSql row and cannot be renamed or deleted.
            if(position == (mTab.getTabCount()-1)) {
                App.echo( "默认分类不可操作");
                return;
            }

            DiaTools.redio_mini(App.aty, UView.getX(view),UView.getY(view), (i) -> {
                if(i == 0) {
                    DiaTools.input(App.aty, "重命名", "name", (s, s2) -> {
                        if(J.empty(s)) {
                            App.echo("修改失败，名称为空");
                            return;
                        }
                        // The page's sign holds the category row id set in addPage, so the
                        // EngineSortSql row can be fetched directly by that id.
                        EngineSortSql sql = LitePal.find(EngineSortSql.class,mPagerAdapter.getItem(position).sign);
                        sql.setName(s);
                        sql.save();
                        reload();
                    });
                }
                //删除分类
                else if(i == 1) {
                    DiaTools.text(App.aty, "删除分类确认", (d, w) -> {
                        if (d == 0) {
                            // On confirmation, the category row is removed and its engines are
                            // moved to sort 0.
                            delSort(mPagerAdapter.getItem(position).sign);
                        }
                    });
                }
            },new String[]{"重命名","删除分类"});
        });

        findViewById(R.id.addeng).setOnClickListener((v) -> {

            // The menu index picks the action, in the order of the labels array passed as the last
            // argument, 0 to 5.
            DiaTools.redio_mini(App.aty, UView.getX(v),UView.getY(v), (i) -> {
                //添加分类
                if(i == 0) {
                    addSort();
                }
                //添加聚合引擎
                else if(i == 1) {
                    addBatchSearch();
                }
                //添加网页引擎
                else if(i==2) {
                    EngineUtils.addUrlEngine(App.aty,e-> { reload(); });
                }
                //添加内置快搜
                else if(i == 3) {
                    Manager.load("m:msou");
                    Manager.hideSearchFrame();
                }
                //安装快搜引擎包
                else if(i == 4) {

                    // Storage permission is requested first. The m:msouin page is opened only if
                    // the permission is granted; otherwise a message is shown instead.
                    Pw.get(b->{
                        if(b) {
                            Manager.load("m:msouin");
                            Manager.hideSearchFrame();
                        }
                        else App.echo("需要文件读取权限");
                    },Manifest.permission.WRITE_EXTERNAL_STORAGE);

                }
                //安装必搜引擎口令
                else if(i == 5) {

                    // The list is rebuilt only when the install callback reports success.
                    EngineUtils.installBugsoEngineKouling(App.aty,b->{ if(b) reload();});

                }
            },new String[]{"添加分类","创建聚合引擎","创建网页引擎","创建快搜引擎","引擎文件导入","引擎口令导入"});
        });


    }

    private void addLinkEngien() {

    }

    /**
     * 添加分类，这个分类是以页面形式显示的
     */
    private void addSort() {
        // The typed title becomes a new EngineSortSql row. reload() then shows it as a new tab
        // placed before 未分类.
        DiaTools.input(App.aty, "添加分类", "标题", (s, s2) -> {

            if (s.isEmpty()) {
                App.echo("分类名不可为空！");
                return;
            }

            EngineSortSql sql = new EngineSortSql();
            sql.name = s;
            sql.save();

            reload();
        });
    }

    /**
     * 删除分类，分类下的引擎移至未分类
     * @param sortId int 分类id
     */
    private void delSort(int sortId) {
        // Engines still point at the deleted id after this line. The update below sets their sort
        // to "0", so they show up on the 未分类 page, which addPage builds with sort 0.
        LitePal.delete(EngineSortSql.class,sortId);
        ContentValues values = new ContentValues();
        values.put("sort","0");
        LitePal.updateAll(EngineSql.class,values,"sort=?",Integer.toString(sortId));
        reload();
    }

    /**
     * 添加一页标签页
     * @param title String
     */
    private void addPage(String title,int sort) {

        if(J.empty(title)) return;

        // Only the listed columns are loaded, ordered by position, so the order on the page
        // follows the stored position values.
        List<EngineSql> sqlList = LitePal.where("sort=?",Integer.toString(sort))
                .select(
                        "id",
                        "name",
                        "valueId",
                        "type",
                        "position"
                )
                .order("position asc")
                .find(EngineSql.class);

        // A null result leaves the pager without a page for this category.
        if(sqlList == null) return;

        List<IListItem> list = new ArrayList<>();
        // sql to IListItem and set img id
        for(EngineSql sql : sqlList) {
            App.log("oo",sql.position,sql.name);
            IListItem item = new IListItem();
            item.id = sql.getId();
            item.name = sql.name;
            item.sqlId = sql.getId();
            // The engine type picks the icon: 3 uses ic_msou, 2 ic_browser, 4 ic_batch and 5
            // ic_e2. Any other type leaves imgId unset.
            switch (sql.type) {
                case 3:
                    item.imgId = R.mipmap.ic_msou;
                    break;
                case 2:
                    item.imgId = R.mipmap.ic_browser;
                    break;
                case 4:
                    item.imgId = R.mipmap.ic_batch;
                    break;
                case 5:
                    item.imgId = R.mipmap.ic_e2;
                    break;
            }
            list.add(item);
        }

        UViewPagerItem pager;
        // Setting 0 gives a fixed 4-column grid (IListView). Any other value gives a tag layout
        // wrapped in a NestedScrollView.
        int style = MSettings.get("engineListStyle",0);
        if(style == 0) {
            IListView listView = new IListView(getContext());
            listView.nRowSize = 4;
            listView.inin(R.layout.main_search_engine_item);
            listView.nAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
                // The click is mapped to the engine id through the list item, not the adapter
                // position.
                setSelectEngine(listView.get(position).id);
            });
            listView.setOnItemLongClickListener((baseQuickAdapter, view, position) -> {
                onLongClickEngine(listView,view,position);
                return true;
            });
            listView.setList(list);
            pager = new UViewPagerItem(listView,title);
        }
        else {
            NestedScrollView scrollView = new NestedScrollView(App.aty);
            scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
            TagListView tagListView = new TagListView(App.aty);
            // The id R.id.list lets setSelectEngine find the TagListView inside the scroll view
            // wrapper.
            tagListView.setId(R.id.list);
            tagListView.sign = sort;
            tagListView.nDrawImageSelectedTind = true;
            tagListView.inin(R.layout.main_search_engine_item);
            tagListView.setOnItemClickListener((view, sign, item) -> {
                setSelectEngine(item.id);
            });
            tagListView.setOnItemLongClickListener((view, position, tag) -> {
                onLongClickEngine(tagListView,view,position);
            });
            tagListView.add(list);
            scrollView.addView(tagListView);
            pager = new UViewPagerItem(scrollView,title);
        }

        // The category id is stored on the page so that the rename, delete and setEngineSort paths
        // can map the page back to its row.
        pager.sign = sort;
        mPagerAdapter.add(pager);

        mTab.addNewTab(title);
        mTab.setVisibility(VISIBLE);
    }

    private void onLongClickEngine(View viewList,View view,int position) {
        EngineSql sql = null;
        // The engine row is reloaded by the item's id, whichever list type was pressed. If the row
        // no longer exists, no menu is shown.
        if(viewList instanceof IListView) sql = LitePal.find(EngineSql.class,((IListView) viewList).get(position).id);
        else if(viewList instanceof TagListView) {
            sql = LitePal.find(EngineSql.class,((TagListView) viewList).get(position).id);
        }
        if(sql == null) return;

        EngineSql finalSql = sql;
        float x = UView.getX(view);
        float y = UView.getY(view);
        IListItem itemList = viewList instanceof IListView ? ((IListView) viewList).get(position) : ((TagListView) viewList).get(position);
        // Menu indexes 0 to 4 match the labels 编辑, 归类, 排序, 删除 and 设为默认.
        DiaTools.redio_mini(App.getCtx(), x, y, v -> {
            // 编辑
            if(v == 0) editEngine(viewList,finalSql,position);
            // 设置引擎所在的分类
            else if(v == 1) setEngineSort(LitePal.find(EngineSql.class, itemList.id));
            // 替换搜索引擎在分类中的位置
            else if(v == 2) {
                if(viewList instanceof TagListView) {
                    DiaTools.text(getContext(), "此类型排序效果欠佳，建议在 设置 搜索设置 中将引擎列表样式改成固定4列后操作。");
                }
                Intent intent = new Intent(getContext(), SortActivity.class);
                intent.putExtra("type", 6);
                intent.putExtra("layout", R.layout.main_search_engine_item);
                // SortActivity always gets 4 columns, which is why a hint is shown first for the
                // tag layout.
                intent.putExtra("rowSize", 4);
                if(viewList instanceof IListView) intent.putExtra("list",(Serializable) ((IListView) viewList).getList());
                else {
                    TagListView tagListView = (TagListView) viewList;
                    List<IListItem> list2 = new ArrayList<>(tagListView.getList());
                    for(IListItem i : list2) {
                        // The view reference on each item is cleared before the tag list's items
                        // are put into the Serializable intent extra.
                        i.view = null;
                    }
                    intent.putExtra("list",(Serializable) tagListView.getList());
                }
                // The activity is started with request code 13 and type 6.
                if (App.aty != null) App.aty.startActivityForResult(intent, 13);
            }
            // 删除引擎
            else if(v == 3) {
                DiaTools.text(App.aty, "删除确认", (o2, o3) -> {
                    if (o2 == 0) {
                        // Deletes only the engine row; reload() then rebuilds every page without
                        // it.
                        finalSql.delete();
                        reload();
                    }
                });
            }
            // 设为默认引擎
            else if(v == 4) {
                // Stores the id as the default engine and selects it right away, so that
                // getDefaultEngine returns it on later reloads.
                MSetupUtils.setDefaultSearchEngine(finalSql.getId());
                setSelectEngine(itemList.id);
                App.echo("已将 "+ finalSql.getName() +" 设为默认引擎");
            }
        },new String[]{"编辑","归类","排序","删除","设为默认"});
    }

    /**
     * 添加一个聚合搜索、可进行自定义
     */
    private void addBatchSearch() {
        BatchSearchSetupDialog dialog = new BatchSearchSetupDialog(b->{
            // A null result leaves the pages unchanged. Otherwise the pages are rebuilt and the
            // new engine is selected by its id.
            if(b == null) return;
            reload();
            setSelectEngine(b.getId());
        });
        dialog.show();
    }

    /**
     * 设置选中的引擎
     * @param nId int engine id
     */
    public void setSelectEngine(int nId) {
        // Negative ids, such as the -1 from getDefaultEngine when there are no engines, are
        // ignored without touching any selection.
        if(nId < 0) return;
        boolean find = false;
        for(UViewPagerItem i : mPagerAdapter.getList()) {
            View v;
            List<IListItem> list;
            if(i.view instanceof IListView) {
                v = i.view;
                IListView listView = (IListView) v;
                // Every grid page has its selection cleared, including the pages after a match, so
                // only one item stays highlighted.
                listView.clearSelect(MColor.text());
                list = listView.getList();
            }
            else {
                v = i.view.findViewById(R.id.list);
                TagListView tagListView = (TagListView) v;
                tagListView.cancelSelected();
                // Once a match is found, later tag pages are only deselected and not searched.
                if(find) continue;
                list = tagListView.getList();
            }
            for(int p=0;p<list.size();p++) {
                IListItem item = list.get(p);
                // Matching is by engine row id. Within a page, the search stops at the first
                // match, which is recorded in mCurrEngine and reported to the listener.
                if(item.id == nId) {
                    mCurrEngine = nId;
                    find = true;
                    if(v instanceof IListView) {
                        IListView listView = (IListView) v;
                        listView.get(p).select = true;
                        listView.get(p).color = MColor.selectedName();
                        listView.re(p);
                    }
                    else {
                        TagListView tagListView = (TagListView) v;
                        tagListView.setSelected(p);
                    }
                    if(mListener != null) mListener.onclick(item);
                    break;
                }
            }
        }
    }

    /**
     * 设置搜索引擎所在的分类
     * @param sql EngineSql engine sql
     */
    private void setEngineSort(EngineSql sql) {
        List<IListItem> list = new ArrayList<>();

        for(UViewPagerItem i : mPagerAdapter.getList()) {

            // Each choice uses the page's sign as its id, so the options are the categories in tab
            // order, and 未分类 maps to 0.
            IListItem itemList = new IListItem(i.sign, i.title,i.sign);

            list.add(itemList);
        }

        DiaTools.redio2(App.aty, "设置分类", list, i -> {
            if(i > -1) {
                // A choice of -1 or below does nothing. Otherwise the engine's sort is set to the
                // chosen category id, and reload() moves it to that page.
                sql.sort = list.get(i).id;
                sql.save();
                reload();
            }
        });
    }

    /**
     * 编辑引擎
     * @param listView TagListView or IListView
     * @param sql EngineSql engine sql
     * @param poi int position
     */
    private void editEngine(View listView, EngineSql sql, final int poi) {
        // Dispatch is on engine type. Types 3 and 5 open editor pages and close the search frame,
        // while 2 and 4 edit in a dialog and then refresh only the item at poi. Any other type
        // does nothing.
        switch (sql.getType()) {
            // 编辑快搜
            case 3:
                Manager.load("m:msou?id="+ sql.getId());
                Manager.hideSearchFrame();
                break;
            case 5:
                Manager.load_qz_edit(sql.valueId);
                Manager.hideSearchFrame();
                break;
            // 编辑网页引擎
            case 2:
                // After the save, only the name of the item at poi is updated in place, without a
                // full reload.
                editUrlEngine(sql, b -> {
                    if(listView instanceof TagListView) {
                        TagListView tagListView = (TagListView) listView;
                        tagListView.get(poi).name = sql.name;
                        tagListView.refresh(poi);
                    }
                    else if(listView instanceof IListView) {
                        IListView listView1 = (IListView) listView;
                        listView1.get(poi).name = sql.name;
                        listView1.re(poi);
                    }
                });
                break;
            // 编辑聚合引擎
            case 4:
                BatchSearchSetupDialog dialog1 = new BatchSearchSetupDialog(r->{
                    if(listView instanceof TagListView) {
                        TagListView tagListView = (TagListView) listView;
                        tagListView.get(poi).name = sql.name;
                        tagListView.refresh(poi);
                    }
                    else if(listView instanceof IListView) {
                        IListView listView1 = (IListView) listView;
                        listView1.get(poi).name = sql.name;
                        listView1.re(poi);
                    }
                });
                dialog1.show();
                // The dialog is shown before it is filled with the engine's data.
                dialog1.inin(sql);
                break;
        }
    }

    /**
     * 编辑网页引擎的名字和内容
     * @param sql EngineSql engine sql
     * @param event OnBooleanEvent 修改完成后的回调
     */
    private void editUrlEngine(EngineSql sql, OnBooleanEvent event) {
        DiaTools.input(App.aty, "编辑", "标题", "地址", sql.name, sql.value, "修改", "取消", (s, s2) -> {

            // Both the title and the address are required. Empty input is rejected and the row is
            // left unchanged.
            if(J.empty(s) || J.empty(s2)) {
                App.echo2("标题或地址均不可空，如需删除请长按引擎删除。");
                return;
            }
            sql.name = s;
            sql.value = s2;
            sql.save();

            // The callback runs only after a successful save.
            if(event!=null) event.end(true);
        });
    }

    /**
     * 重新加载列表
     */
    public void reload() {

        //清理界面并重新添加列表
        mPagerAdapter.getList().clear();
        mTab.clear();
        // The adapter list, tabs and pager views are all cleared first, so addPage can append
        // pages from index 0 again.
        mPager.removeAllViews();

        mPagerAdapter.notifyDataSetChanged();
        mTab.notifyDataSetChanged();

        App.log("reloadloist");

        //添加每个分类下的引擎
        List<EngineSortSql> list = LitePal.findAll(EngineSortSql.class);

        // Category pages follow the order returned by findAll. The 未分类 page for sort 0 is always
        // added last, which the tab long-press check relies on.
        for(EngineSortSql sql : list) {
            addPage(sql.getName(),sql.getId());
        }

        addPage("未分类",0);

        // A further notify is posted to the handler, so it runs after this method returns.
        App.getHandler().post(() -> {
            mPagerAdapter.notifyDataSetChanged();
        });

        /*
        新添加的引擎会就选中状态重置，这里重新选中
         */
        if(mCurrEngine < 1) {
            // Selection is posted too, so it runs after the rebuilt pages are in place. With no
            // previous choice (below 1), the default engine is used; otherwise the last chosen id
            // is selected again.
            App.getHandler().post(() -> {
                setSelectEngine(getDefaultEngine());
            });
        }
        else {
            App.getHandler().post(() -> {
                setSelectEngine(mCurrEngine);
            });
        }

    }

    /**
     * Callback that receives the list item of the engine matched by setSelectEngine.
     */
    public interface Listener {
        void onclick(IListItem item);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Resolves the engine id to preselect. It uses the stored default if that row still exists,
     * otherwise the first engine row, otherwise -1 with a message. For example, a stored id of 7
     * whose row was deleted, with a first row of id 2, returns 2.
     */
    public int getDefaultEngine() {
        int engineId = MSetupUtils.get(MSetupNames.defaultSearchEngine,-1);

        EngineSql engineSql;
        if(engineId != -1) {
            engineSql = LitePal.find(EngineSql.class, engineId);
            // 没有这个引擎、查询第一个引擎
            if(engineSql == null) {
                engineSql = LitePal.findFirst(EngineSql.class);
                // 一个引擎都没有
                if(engineSql == null) {
                    App.echo("没有搜索引擎");
                    return -1;
                }
                else {
                    engineId = engineSql.getId();
                }
            }
        }
        // 默认引擎都没有设置
        else {
            engineSql = LitePal.findFirst(EngineSql.class);
            // 一个引擎都没有
            if(engineSql == null) {
                App.echo("没有搜索引擎");
                return -1;
            }
            else {
                engineId = engineSql.getId();
            }
        }
        return engineId;
    }
}
