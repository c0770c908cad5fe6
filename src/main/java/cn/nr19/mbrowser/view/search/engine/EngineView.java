/*
 * Shows the search engines grouped into categories, one swipeable page per category with a tab
 * strip above, backed by the LitePal tables EngineSort (categories) and EngineSql (engines). An
 * engine belongs to a category by name through its sname column, so renaming or deleting a
 * category must also rewrite sname on the matching engines. reload() rebuilds every page from the
 * database: custom categories in position order, then a fixed default page last. setSelectEngine
 * highlights an engine on whichever page holds it, switches the pager there and notifies the
 * Listener. Nearly every menu action writes to the database and then calls reload().
 */
package cn.nr19.mbrowser.view.search.engine;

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
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.sql.EngineSort;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.core.utils.LitePalUtils;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.core.utils.kouling.KoulingUtils;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.activity.SortActivity;
import cn.nr19.mbrowser.view.diapage.setup.SearchSetupDialog;
import cn.nr19.mbrowser.view.main.pageview.bsou.setup.BatchSearchSetupDialog;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.nr19.u.DiaTools;
import cn.nr19.u.MSettings;
import cn.nr19.u.Pw;
import cn.nr19.u.adapter.viewpage.UViewPagerAdapter;
import cn.nr19.u.adapter.viewpage.UViewPagerItem;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;
import cn.nr19.u.view_list.tag.TagListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class EngineView extends FrameLayout {

    /**
     * One page per category; each adapter item carries title (the category name) and sign (the
     * EngineSort id, or 0 for the default page).
     */
    public ViewPager mPager;
    public SlidingTabLayout mTab;
    public UViewPagerAdapter mPagerAdapter;

    /**
     * Id of the last engine found by setSelectEngine; while it is below 1 (including the initial
     * -1), reload selects getDefaultEngine() instead.
     */
    private int mCurrEngine = -1;
    /**
     * Tracks the pager index, updated only from onPageSelected.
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

    /**
     * Wires up the pager, the tab strip, the tab long-press menu and the add-button menu, but
     * loads no data; reload() must be called to fill the pages.
     */
    private void init() {
        inflate(getContext(), R.layout.main_search_engine_view, this);

        mPager = findViewById(R.id.pager);
        mPager.setOverScrollMode(OVER_SCROLL_NEVER);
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
        mTab.setViewPager(mPager);
        // Long-press on a tab opens a menu: edit, add, move left, move right, delete. The last tab
        // is always the default page appended by reload(), so index tabCount-1 is refused for
        // edit, move and delete.
        mTab.setOnTabLongClickListener((view, pos) -> {
            DiaTools.redio_mini(getContext(), UView.getX(view), UView.getY(view), which -> {
                switch (which) {
                    case 0:
                        // 编辑
                        if (pos == mTab.getTabCount() -1) {
                            App.echo("默认分类不可编辑");
                            return;
                        }
                        // Rejects an empty name and any name already used by an EngineSort row,
                        // including the category's current name.
                        DiaTools.input(getContext(), "重命名", "不可重复", mPagerAdapter.getItem(pos).title, (text, opt) -> {
                            if (J.empty(text)) {
                                App.echo("修改失败，名称为空");
                                return;
                            } else if (LitePal.select("id")
                                    .where("name=?", text)
                                    .findFirst(EngineSort.class) != null) {
                                App.echo("添加失败：标题重复" + text);
                                return;
                            }

                            ContentValues v = new ContentValues();
                            v.put("name", text);
                            // Updates the category row by the id stored in the page's sign.
                            LitePal.update(EngineSort.class, v, mPagerAdapter.getItem(pos).sign);

                            // Engines point to the category by name, so every engine whose sname
                            // equals the old title is moved to the new name. This must run before
                            // the title is overwritten below, because the old title is the where
                            // argument.
                            ContentValues v2 = new ContentValues();
                            v2.put("sname", text);
                            LitePal.updateAll(EngineSql.class, v2, "sname=?", mPagerAdapter.getItem(pos).title);

                            mPagerAdapter.getItem(pos).title = text;
                            mTab.notifyDataSetChanged();
                        });
                        break;
                    case 1:
                        addSort();
                        break;
                    case 2:
                        // 左移
                        if (pos == mTab.getTabCount() -1) {
                            App.echo("默认分类不可编辑");return;
                        }
                        if (pos == 0) {
                            App.echo("已经是第一个分类了");
                            return;
                        }
                        // Swaps stored positions with the left neighbour and assumes tab index
                        // equals the stored position. Example: pos 2 gets position 1 and the
                        // category at index 1 gets position 2; reload() then re-sorts the tabs.
                        ContentValues contentValues2 = new ContentValues();
                        contentValues2.put("position", pos-1 );
                        LitePal.update(EngineSort.class,contentValues2,mPagerAdapter.getItem(pos).sign);
                        ContentValues contentValues1 = new ContentValues();
                        contentValues1.put("position", pos );
                        LitePal.update(EngineSort.class,contentValues1,mPagerAdapter.getItem((pos-1)).sign);
                        reload();
                        break;
                    case 3:
                        // 右移
                        if (pos == mTab.getTabCount() -1) {
                            App.echo("默认分类不可编辑");return;
                        } else if (pos == mTab.getTabCount() -2) {
                            App.echo("已经是最后的自定义分类了");return;
                        }
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("position",pos+1);
                        LitePal.update(EngineSort.class,contentValues,mPagerAdapter.getItem(pos).sign);
                        ContentValues contentValues3 = new ContentValues();
                        contentValues3.put("position",pos);
                        LitePal.update(EngineSort.class,contentValues3,mPagerAdapter.getItem((pos+1)).sign);
                        reload();
                        break;
                    case 4:
                        if (pos == mTab.getTabCount() -1) {
                            App.echo("默认分类不可删除");return;
                        }
                        DiaTools.text(getContext(), "删除分类确认", (which1, opt) -> {
                            if (which1 == 0) {
                                // The sign and title are read when the confirmation fires, not
                                // when the menu opened.
                                delSort(mPagerAdapter.getItem(pos).sign,mPagerAdapter.getItem(pos).title);
                            }
                        });
                        break;
                }
            }, new String[]{"编辑", "添加", "左移", "右移", "删除"});
        });

        // Add-button menu: add category, search settings, command import, import page, aggregate
        // engine, web engine, quick-search engine.
        findViewById(R.id.addeng).setOnClickListener(view -> {
            DiaTools.redio_mini(getContext(), UView.getX(view), UView.getY(view), (value) -> {
                switch (value) {
                    case 0:
                        addSort();
                        break;
                    case 1:
                        // 搜索配置
                        App.run(activity -> {
                            new SearchSetupDialog().show(activity.getSupportFragmentManager(),null);
                        });
                        break;
                    case 2:
                        // 安装口令
                        App.run(activity -> {
                            EngineUtils.installKouling(activity, (ok) -> {if (ok) reload();});
                        });
                        break;
                    case 3:
                        // 导入M搜
                        Pw.get(ok -> {
                            if (ok) {
                                Manager.load("m:msouin");
                                Manager.hideSearchFrame();
                            } else {
                                App.echo("需要文件读取权限");
                            }
                        }, "android.permission.WRITE_EXTERNAL_STORAGE");
                        break;
                    case 4:
                        // 批量搜索
                        addBatchSearch();
                        break;
                    case 5:
                        // url 引擎创建
                        App.run(activity -> {
                            // Reloads whatever the callback value is.
                            EngineUtils.addUrlEngine(activity, (ok) -> {
                                reload();
                            });
                        });
                        break;
                    case 6:
                        // 创建快搜引擎
                        Manager.load("m:msou");
                        Manager.hideSearchFrame();
                        break;
                }
            }, new String[]{"添加分类", "搜索配置", "口令导入", "MSou导入", "创建聚合引擎", "创建网页引擎", "创建快搜引擎"});
        });
    }

    /**
     * Only an empty name is refused; the new row gets just a name, and reload() places it by its
     * position column.
     */
    private void addSort() {
        DiaTools.input(getContext(), "添加分类", "标题", (text, opt) -> {
            if (text.isEmpty()) {
                App.echo("分类名不可为空！");
                return;
            }


            EngineSort engineSort = new EngineSort();
            engineSort.name = text;
            engineSort.save();

            reload();
        });
    }

    /**
     * Deletes the category row and moves its engines to sname "null", which the default page's
     * query matches. It then renumbers the remaining categories 0..n-1 in their current order, so
     * positions 0, 2, 3 become 0, 1, 2. That keeps tab index equal to position for the move
     * actions.
     */
    private void delSort(int id,String title) {
        LitePal.delete(EngineSort.class,id);

        System.currentTimeMillis();

        ContentValues v = new ContentValues();
        v.put("sname", "null");
        LitePal.updateAll(EngineSql.class, v, "sname=?", title);

        List<EngineSort> sorts = LitePal.order("position asc").find(EngineSort.class);
        for (int i = 0;i< sorts.size();i++){
            sorts.get(i).position = i;
            sorts.get(i).save();
        }
        reload();
    }

    /**新增页面*/
    private void addPage(int sign, String sort) {
        // Builds one pager page and one tab for a category name; an empty name adds nothing.
        if (J.empty(sort)) return;

        // The default page gathers engines whose sname is SQL null, the string "null" or empty;
        // any other page matches sname exactly. Only id, name, type and position are loaded,
        // ordered by position.
        List<EngineSql> list = (sort.equals("默认") ?
                LitePal.where("(sname is null) or sname=? or sname=?", "null", "")
                :
                LitePal.where("sname=?", sort))
                .select("id", "name", "type", "position")
                .order("position asc")
                .find(EngineSql.class);
        if (list == null) {
            return;
        }
        List<IListItem> data = new ArrayList<>();

        // 转换为列表项
        for (EngineSql sql : list) {
            IListItem item = new IListItem();
            item.id = sql.id;
            item.name = sql.name;
            // Types 2, 3, 4 and 5 each get their own icon; any other type leaves imgId unset.
            switch (sql.type) {
                case 2:
                    item.imgId = R.mipmap.ic_browser;
                    break;
                case 3:
                    item.imgId =  R.mipmap.ic_msou;
                    break;
                case 5:
                    item.imgId = R.mipmap.ic_e2;
                    break;
                case 4:
                    item.imgId = R.mipmap.ic_batch;
                    break;
            }
            data.add(item);
        }

        UViewPagerItem page = null;
        /*创建页面 0 固定4列，，1 流式标签，*/
        if (MSettings.get("engineListStyle",0) == 0) {
            IListView listView = new IListView(getContext());
            listView.nRowSize = 4;
            listView.inin(R.layout.main_search_engine_item);
            // A tap selects the engine by id, which also fires the Listener.
            listView.nAdapter.setOnItemClickListener((adapter, view, position) -> {
                IListItem item = listView.get(position);
                setSelectEngine(item.id);
            });

            listView.setOnItemLongClickListener((adapter, view, position) -> {
                onLongClickEngine(listView,view,position);
                return true;
            });

            listView.setList(data);

            page = new UViewPagerItem(listView, sort);
        } else {
            NestedScrollView scrollView = new NestedScrollView(getContext());
            scrollView.setOverScrollMode(OVER_SCROLL_NEVER);

            TagListView tagListView = new TagListView(getContext());
            // The id lets setSelectEngine find the tag list inside its scroll-view wrapper.
            tagListView.setId(R.id.list);
            tagListView.nDrawImageSelectedTind = true;
            tagListView.inin(R.layout.main_search_engine_item);
            tagListView.setOnItemClickListener((adapter, view, item) -> {
                setSelectEngine(item.id);
            });

            tagListView.setOnItemLongClickListener((view, index, item) -> {
                onLongClickEngine(tagListView,view,index);
            });
            tagListView.add(data);

            
            scrollView.addView(tagListView);

            page = new UViewPagerItem(scrollView, sort);
        }

        // The EngineSort id, or 0 for the default page, is later used by rename, move, delete and
        // the category picker.
        page.sign = sign;

        mPagerAdapter.add(page);
        mTab.addNewTab(sort);
        mTab.setVisibility(VISIBLE);
    }

    /**
     * Reloads the full EngineSql row by the tapped item's id and does nothing if it is gone. The
     * row and the item are then used by the menu: edit, share, category, sort, style, delete, set
     * as default.
     */
    private void onLongClickEngine(View view, View v, int position) {
        EngineSql engineSql = null;

        if (view instanceof IListView) {
            int id = ((IListView) view).get(position).id;
            engineSql = LitePal.find(EngineSql.class, id);
        } else if (view instanceof TagListView) {
            int id = ((TagListView) view).get(position).id;
            engineSql = LitePal.find(EngineSql.class, id);
        }

        if (engineSql == null) return;

        float tx = UView.getX(v);
        float ty = UView.getY(v);
        IListItem listItem = null;
        if (view instanceof IListView) {
            listItem = ((IListView) view).get(position);
        } else {
            listItem = ((TagListView) view).get(position);
        }

        EngineSql finalEngineSql = engineSql;
        IListItem finalListItem = listItem;
        DiaTools.redio_mini(App.getCtx(),tx, ty, (windex) -> {
            switch (windex) {
                case 0: // 编辑
                    editEngine(view, finalEngineSql, position);
                    break;
                case 1: // 分享
                    // Type 5 engines only show a notice. Type 4 engines ask for confirmation
                    // before building a command. Every other type builds one at once from the
                    // row's JSON.
                    if (finalEngineSql.type == 5) {
                        App.run(activity -> {
                            DiaTools.text(activity,"这是轻站的搜索引擎，请分享轻站噢，对方安装轻站后就自动添加本引擎了。");
                        });
                        return;
                    } else if (finalEngineSql.type == 4) {
                        App.run(activity -> {
                            DiaTools.text(activity,"这是聚合搜索引擎，意思是聚合了本地的一些引擎数据，如果分享给他人未必能使用，是否确定生成口令", (state, opt) -> {
                                if (state == 0) {
                                    String json = LitePalUtils.toJson(finalEngineSql);
                                    App.run(activity2 -> {
                                        KoulingUtils.dia(activity2, KoulingUtils.en(finalEngineSql.name, "υф", json));
                                    });
                                }
                            });
                        });
                        return;
                    }

                    String json = LitePalUtils.toJson(finalEngineSql);
                    App.run(activity -> {
                        KoulingUtils.dia(activity,KoulingUtils.en(finalEngineSql.name, "υф", json));
                    });
                    break;
                case 2: // 分类
                    // Offers every current page as a target, with the page's sign as the item id
                    // and its title as the name.
                    List<IListItem> items = new ArrayList<>();
                    for (UViewPagerItem item : mPagerAdapter.getList()) {
                        items.add(new IListItem(item.sign,item.title,item.sign));
                    }
                    DiaTools.redio2(getContext(), "设置分类", items, index -> {
                        if (index > -1) {
                            // The default tab (sign 0) is stored as "null", which its query matches.
                            finalEngineSql.sname = items.get(index).id == 0 ? "null" : items.get(index).name;
                            finalEngineSql.save();
                            reload();
                        }
                    });
                    break;
                case 3: // 排序
                    if (view instanceof TagListView) {
                        DiaTools.text(getContext(),"此样式排序效果会根据名称长短再分类，这里排序按样式《固定四列》为准。");
                    }

                    // Hands the current page's items to SortActivity as a Serializable list, with
                    // the same item layout and 4 columns. On any result, the listener reloads the
                    // pages.
                    Intent it = new Intent(getContext(), SortActivity.class);
                    it.putExtra("type", 6);
                    it.putExtra("layout",R.layout.main_search_engine_item);
                    it.putExtra("rowSize",4);
                    if (view instanceof IListView) {
                        it.putExtra("list", (Serializable) ((IListView) view).getList());
                    } else {
                        List<IListItem> data = new ArrayList<>(((TagListView) view).getList());
                        for (IListItem item : data) {
                            item.view = null;
                        }
                        it.putExtra("list",(Serializable) ((TagListView) view).getList());
                    }
                    App.run(activity -> {
                        activity.nResultListener = (requestCode, resultCode, data) -> {
                            reload();
                        };
                        activity.startActivityForResult(it,13);
                    });
                    break;
                case 4: // 样式
                    // Marks the active style so the picker opens on it; picking the same style
                    // returns without reloading.
                    List<IListItem> items1 = new ArrayList<>();
                    items1.add(new IListItem("固定4列"));
                    items1.add(new IListItem("流式标签"));
                    if (MSetupUtils.get("engineListStyle",0) == 0) {
                        items1.get(0).select = true;
                    } else {
                        items1.get(1).select = true;
                    }
                    App.run(activity -> {
                        DiaTools.redio_mini(activity,tx, ty, items1, (index) -> {
                            if (MSetupUtils.get("engineListStyle",0) == index) return;
                            MSetupUtils.set("engineListStyle",index);
                            reload();
                        });
                    });
                    break;
                case 5: // 删除
                    // Deletes the engine only on confirmation choice 0, then rebuilds the pages.
                    DiaTools.text(getContext(), "删除确认", (state, opt) -> {
                        if (state == 0) {
                            finalEngineSql.delete();
                            reload();
                        }
                    });
                    break;
                case 6:
                    // Stores the engine as the default and selects it at once, which also notifies
                    // the Listener.
                    MSetupUtils.setDefaultSearchEngine(finalEngineSql.id);
                    setSelectEngine(finalListItem.id);
                    App.echo("已将 " + finalEngineSql.name +" 设为默认引擎");
                    break;
            }
        }, new String[]{"编辑","分享","分类","排序","样式","删除","设为默认"});
    }


    /**创建聚合引擎*/
    private void addBatchSearch() {
        // A null result from the dialog changes nothing. Otherwise the pages are rebuilt so the
        // new engine appears, and then it is selected.
        new BatchSearchSetupDialog(sql -> {
            if (sql == null) return;
            reload();
            setSelectEngine(sql.id);
        }).show();
    }

    /**
     * Negative ids are ignored. Every page has its old highlight cleared, and the page holding the
     * id becomes current and has that item highlighted. After a match, the remaining tag pages are
     * only cleared, not searched.
     */
    public void setSelectEngine(int id) {
        if (id < 0) return;

        boolean has = false;
        for (int i = 0;i < mPagerAdapter.getList().size(); i ++) {
            UViewPagerItem page = mPagerAdapter.getList().get(i);
            List<IListItem> list = null;

            View v;
            // On a grid page the page view is the list itself; a tag page wraps its list in a
            // scroll view, so the list is found by R.id.list.
            if (page.view instanceof IListView) {
                // 列表视图
                v = page.view;
                ((IListView) v).clearSelect(MColor.text());
                list = ((IListView) v).getList();
            } else {
                // 标签视图
                v = page.view.findViewById(R.id.list);
                ((TagListView) v).cancelSelected();

                if (has) continue;
                list = ((TagListView) v).getList();
            }
            for (int j = 0;j<list.size();j++) {
                IListItem engine = list.get(j);
                if (engine.id == id) {

                    // Switches the pager to the page holding the engine.
                    mPager.setCurrentItem(i);

                    has = true;
                    mCurrEngine = id;

                    if (v instanceof IListView) {
                        ((IListView) v).get(j).select = true;
                        ((IListView) v).get(j).color = MColor.selectedName();
                        ((IListView) v).re(j);
                    } else {
                        ((TagListView) v).setSelected(j);
                    }
                    // The Listener gets the item from this page's list, with its id and name.
                    if (mListener != null) {
                        mListener.onclick(engine);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Dispatches by engine type. Type 2 edits in a dialog. Types 5 and 3 open editor pages and
     * hide the search frame. Type 4 opens the aggregate dialog. For types 2 and 4, only the tapped
     * item's name is refreshed afterwards, without reload().
     */
    private void editEngine(View listView,EngineSql engineSql,int position) {
        switch (engineSql.type) {
            case 2:
                editUrlEngine(engineSql, v -> {
                    if (listView instanceof TagListView) {
                        ((TagListView) listView).get(position).name = engineSql.name;
                        ((TagListView) listView).refresh(position);
                    } else if (listView instanceof IListView) {
                        ((IListView) listView).get(position).name = engineSql.name;
                        ((IListView) listView).re(position);
                    }
                });
                break;
            case 5:
                Manager.load_qm_editor(engineSql.value);
                Manager.hideSearchFrame();
                break;
            case 3:
                Manager.load("m:msou?id="+engineSql.id);
                Manager.hideSearchFrame();
                break;
            case 4:
                BatchSearchSetupDialog batchSearchSetupDialog = new BatchSearchSetupDialog(engine -> {
                    if (listView instanceof TagListView) {
                        ((TagListView) listView).get(position).name = engineSql.name;
                        ((TagListView) listView).refresh(position);
                    } else if (listView instanceof IListView) {
                        ((IListView) listView).get(position).name = engineSql.name;
                        ((IListView) listView).re(position);
                    }
                });
                batchSearchSetupDialog.show();
                // Fills the dialog with the existing engine's data.
                batchSearchSetupDialog.inin(engineSql);
                break;
        }
    }

    /**编辑网页引擎*/
    private void editUrlEngine(EngineSql sql, OnBooleanEvent onEnd) {
        // Both title and address are required. The passed row is changed and saved in place, and
        // onEnd(true) lets the caller refresh the shown name.
        DiaTools.input(getContext(), "编辑", "标题", "地址", sql.name, sql.value, "修改", "取消", (title, url) -> {
            if (J.empty(title) || J.empty(url)) {
                DiaTools.text(getContext(), "标题或地址均不可空，如需删除请长按引擎删除。");
                return;
            }
            sql.name = title;
            sql.value = url;
            sql.save();

            if (onEnd != null) {
                onEnd.end(true);
            }
        });
    }

    /**重新加载分类与引擎*/
    public void reload() {
        // Empties the adapter, the tabs and the pager's child views before rebuilding, so pages
        // are not added twice.
        mPagerAdapter.getList().clear();
        mTab.clear();
        mPager.removeAllViews();
        mPagerAdapter.notifyDataSetChanged();
        mTab.notifyDataSetChanged();

        List<EngineSort> sorts = LitePal
                .order("position asc")
                .find(EngineSort.class);

        for (EngineSort sort : sorts) {
            addPage(sort.id, sort.name);
        }
        // Appended after every custom category, so the default page is always the last tab, which
        // the tab menu's tabCount-1 checks rely on.
        addPage(0,"默认");
        // Selection is posted to the UI thread after the adapter refresh.
        App.uiThread(() -> mPagerAdapter.notifyDataSetChanged());
        // An earlier selection is restored by id; otherwise the stored default engine is selected.
        if (mCurrEngine < 1) {
            App.uiThread(() -> setSelectEngine(getDefaultEngine()));
        } else {
            App.uiThread(() -> setSelectEngine(mCurrEngine));
        }
    }



    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Returns the stored default engine id if that row still exists; otherwise it returns the
     * first EngineSql row. Example: if the stored id is 7 but row 7 was deleted, the first row's
     * id is returned. If the table is empty, a message is shown and -1 is returned, which
     * setSelectEngine ignores.
     */
    public int getDefaultEngine() {
        int id = MSetupUtils.get(MSetupNames.defaultSearchEngine, -1);
        if (id != -1) {
            EngineSql engineSql = LitePal.find(EngineSql.class, id);
            if (engineSql == null) {
                EngineSql eg = LitePal.findFirst(EngineSql.class);
                if (eg == null) {
                    App.echo("没有搜索引擎");
                    return -1;
                }
                id = eg.id;
            }
        } else {
            EngineSql eg = LitePal.findFirst(EngineSql.class);
            if (eg != null) {
                id = eg.id;
            } else {
                App.echo("没有搜索引擎");
                id = -1;
            }
        }
        return id;
    }

    /**
     * 监听器
     */
    public interface Listener {
        /**
         * Called with the list item of the engine that setSelectEngine matched.
         */
        void onclick(IListItem listItem);
    }
}
