/*
 * Shows the subscribed feeds as a four-column grid read from LitePal RssItem rows, with an add
 * tile at the end, and refreshes their content through RssUtils.loadNewData. init binds the views,
 * wires the tap and long-press handlers, fills the grid with ininItemList and starts a refresh.
 * Editing, importing and sorting all call ininItemList again, so the grid matches the database; a
 * deletion removes only its own tile. The grid and the refresh spinner are shared by all these
 * paths. loadData and reloadData build RssBlockItem lists by running one EasyThread task per feed,
 * and keep the result in a serialized cache file.
 */
package cn.nr19.mbrowser.view.main.pageview.url.rss;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.cache.CacheUtils;
import cn.nr19.mbrowser.core.utils.LitePalUtils;
import cn.nr19.mbrowser.core.utils.kouling.KoulingUtils;
import cn.nr19.mbrowser.fn.old.page.impl.ChildView;
import cn.nr19.mbrowser.fn.rss.RssEditorDialog;
import cn.nr19.mbrowser.fn.rss.RssUtils;
import cn.nr19.mbrowser.fn.rss.item.RssItem;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.activity.SortActivity;
import cn.nr19.mbrowser.view.main.pageview.rss.RssPage;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.USystem;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import com.google.gson.Gson;
import com.lzh.easythread.Callback;
import com.lzh.easythread.EasyThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class RssView extends ChildView {

    /**
     * Filled in by RssView_ViewBinding and set to null in onKill; ininItemList checks for that
     * null before it touches the grid.
     */
    @BindView(R.id.rss_list)
    IListView mItemList;
    @BindView(R.id.rss_refresh)
    SwipeRefreshLayout mRefreshLayout;

    public RssView(Context context) {
        super(context);
    }

    /**
     * The add tile and the first "more" menu entry pass 0, and long-press edit passes the feed's
     * id. When the dialog reports back, the grid is rebuilt and a type-1 refresh runs, whatever
     * the changed flag holds.
     */
    private void editItem(int id) {
        RssEditorDialog dialog = new RssEditorDialog(ctx);
        dialog.inin( id,(changed) -> {
            ininItemList();
            onRefresh(1);
        });
        dialog.show();
    }

    @Override
    protected void init() {

        // The layout must be inflated into this view before ButterKnife.bind, because the binding
        // looks up rss_list and rss_refresh among the children and throws if either is missing.
        inflate(ctx, R.layout.rss_home, this);
        ButterKnife.bind(this);
        // Four per row, the same rowSize that is passed to SortActivity, so the sort screen lays
        // out the tiles the same way.
        mItemList.nRowSize = 4;
        mItemList.inin(
                R.layout.rss_home_item
        );
        //item点击事件
        mItemList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The last entry is always the add tile appended by ininItemList. Tapping it opens the
            // editor with id 0; any other position opens that feed's page by name and id.
            if( position == mItemList.getList().size() - 1 ){
                editItem(0);
            }else {
                Manager.load(RssPage.newItem(mItemList.get(position).name,
                        mItemList.get(position).id));
            }
        });
        mItemList.nAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            // Only real feeds get the menu, and the trailing add tile gets none. true is still
            // returned, so the long press counts as handled either way.
            if( position < mItemList.getList().size() - 1 )
            DiaTools.redio_mini(ctx,UView.getX(view),UView.getY(view),
                    which -> {
                        switch (which) {
                            case 0:
                                editItem(mItemList.get(position).id);
                                break;
                            case 1: {
                                try {
                                    // Reloads the full RssItem by id, turns it into JSON and
                                    // passes it, with an activity, to KoulingUtils.dia. An empty
                                    // JSON string ends the share here.
                                    App.run((activity) -> {
                                        final RssItem item = LitePal.find(RssItem.class, mItemList.get(position).id);
                                        String json = LitePalUtils.toJson(item);
                                        if( J.empty(json) ) return;
                                        KoulingUtils.dia(activity,json);
                                    });
                                }catch (Exception e){}
                                break;
                            }
                            case 2: {
                                // Copies the grid without the trailing add tile, so only feeds are
                                // sorted. The copy travels in the Intent as Serializable, and when
                                // SortActivity returns, the result listener rebuilds the grid from
                                // the database.
                                List<IListItem> list = new ArrayList<>(mItemList.getList());
                                list.remove(list.size() - 1);
                                Intent intent = new Intent(ctx, SortActivity.class);
                                intent.putExtra("rowSize",4);
                                intent.putExtra("layout",R.layout.rss_home_item);
                                intent.putExtra("list",(Serializable) list);
                                intent.putExtra("type",13);
                                App.run((activity -> {
                                    activity.nResultListener = (type, data, bundle) -> ininItemList();
                                    activity.startActivityForResult(intent,13);
                                }));
                                break;
                            }
                            case 3 :
                                DiaTools.text(ctx, "删除确认", (i12, dialog12) -> {
                                    // Only choice 0 of the confirm dialog deletes. The row is
                                    // removed from the database by id and its tile from the grid,
                                    // with no full rebuild.
                                    if( i12 == 0 ) {
                                        LitePal.delete(RssItem.class,mItemList.get(position).id);
                                        mItemList.delItem(position);
                                    }
                                });
                                break;
                        }
                    },new String[]{"编辑","分享","排序","删除"}
            );
            return true;
        });

        // The grid is filled from the database before the first refresh starts, so stored feeds
        // are visible while new data loads.
        ininItemList();
        onRefresh(1);

        mRefreshLayout.setEnabled(true);

        //事件
        mRefreshLayout.setOnRefreshListener(() -> onRefresh(2));
    }

    /**
     * Return goes back. More opens a three-entry menu: add a feed, import shared JSON with the
     * clipboard text as the default, or show a notice about sources.
     */
    @OnClick({R.id.rss_bt_return,R.id.rss_bt_more,R.id.rss_bt_search,})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rss_bt_return:
                Manager.goBack();
                break;
            case R.id.btReturn:
                Manager.goBack();
                break;
            case R.id.rss_bt_more:
                App.run((activity -> {
                    DiaTools.redio_mini(activity,UView.getX(v),UView.getY(v),
                            which -> {
                                switch (which){
                                    case 0:
                                        editItem(0);
                                        break;
                                    case 1:{
                                        String text = USystem.getCopyText(activity);
                                        DiaTools.input(activity, "粘贴分享文本以导入", text, (input, dialog12) -> {
                                            // Typed input wins over the clipboard text, and if
                                            // both are empty nothing is imported. For example,
                                            // leaving the field empty while the clipboard holds
                                            // JSON imports the clipboard.
                                            String isText =text;
                                            if( !J.empty(input) ) isText = input;
                                            if( J.empty(isText) ){
                                                App.echo("未输入内容");
                                                return;
                                            }
                                            try {
                                                RssItem item1 = new Gson().fromJson(isText ,RssItem.class);
                                                // The duplicate check runs only when both name and
                                                // url are set, and a stored row with the same pair
                                                // stops the import. JSON that lacks either field
                                                // skips the check and is saved.
                                                if( !J.empty(item1.name ) &&
                                                        !J.empty(item1.url)){
                                                    RssItem item = LitePal.where("name=? and url=?",
                                                            item1.name,item1.url)
                                                            .findFirst(RssItem.class);
                                                    if( item != null ){
                                                        App.echo2("你已经订阅过本内容了。");
                                                        return;
                                                    }
                                                }
                                                item1.save();
                                                App.echo("添加完毕");
                                                ininItemList();
                                            }catch (Exception e){
                                                App.echo2("导入失败\n\n"+e.toString());
                                            }
                                        });
                                    }
                                    break;
                                    case 2:{
                                   App.echo2("时间问题，暂未整理订阅源，你可以直接复制网络上的RSS订阅源，比如知乎头条，个人博客等等。 亦可以可以关注开发者的公众号《示例频道》获取。");
                                        break;

                                    }
                                }
                            },new String[]{"添加项目","导入项目","获取源"}
                    );
                }));
                break;
        }
    }

    /**
     * Rebuilds the grid from RssItem rows ordered by position ascending, copying id, name and img,
     * then appends the add tile. Every path ends the refresh spinner, so refresh callbacks can
     * rely on it to stop. While paused, or after onKill, it only stops the spinner.
     */
    private void ininItemList() {
        if( isPause || mItemList == null ) {
            mRefreshLayout.setRefreshing(false);
            return;
        }
        mItemList.clear();
        for (RssItem i : LitePal.select("name","img","time","noRead").order("position asc").find(RssItem.class)) {
            IListItem item = new IListItem();
            item.id = i.id;
            item.name = i.name;
            item.img = i.img;
            mItemList.add(item);
        }
        mItemList.add(new IListItem("",R.mipmap.ic_additem));
        mRefreshLayout.setRefreshing(false);
    }


    /**
     * 刷新
     * @param type 刷新类型  1 初始化  2 用户手动刷新
     */
    private void onRefresh(int type) {
        // Collects every feed id into an int array for RssUtils.loadNewData. The callback rebuilds
        // the grid on success; otherwise it only stops the spinner.
        int[] lists = new int[LitePal.count(RssItem.class)];
        List<RssItem> itmes = LitePal.select("id","name").find(RssItem.class);
        for (int i = 0; i < itmes.size(); i++) {
            lists[i] = itmes.get(i).id;
        }
        RssUtils.loadNewData(type,(success -> {
            if( success ) ininItemList();
            else mRefreshLayout.setRefreshing(false);
        }),lists);
    }


    /**
     * nDataList is replaced in place by reloadData, and nAdatper is then notified on the UI
     * thread.
     */
    private List<RssBlockItem> nDataList;
    private RssBlockAdapter nAdatper;

    /**
     * Reads the block list from the serialized cache file under AppConfig.tmpPath; an empty list
     * triggers reloadData.
     */
    private void loadData(){
        Object obj = UFile.readSerializableObj(AppConfig.tmpPath + "rss_cache_obj");
        if( obj != null ){
            try {
                nDataList = (List<RssBlockItem>) obj;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if( nDataList.size() == 0 ){
            reloadData();
        }
    }

    /**
     * Takes the 30 most recent feeds by time and runs one task per feed. taskSize is a one-element
     * array so the callbacks can change it. onCompleted counts it down, and onError forwards there
     * so failed tasks count too. At zero, a non-empty result is saved to the cache file, copied
     * into nDataList, and the adapter is notified on the UI thread.
     */
    private void reloadData() {
        final List<RssItem> items =
                LitePal.order("time desc").limit(30).find(RssItem.class);
        final int[] taskSize = {items.size()};
        List<RssBlockItem> dataList = new ArrayList<>();
        EasyThread thread = EasyThread.Builder
                .createScheduled(items.size())
                .setCallback(new Callback() {
                    @Override
                    public void onError(String key, Throwable e) {
                        e.printStackTrace();
                        onCompleted(key);
                    }

                    @Override
                    public void onCompleted(String key) {
                        taskSize[0]--;

                        if( taskSize[0] == 0 ){
                            if( dataList.size() == 0 )
                                return;
                            UFile.saveSerializableObj(AppConfig.tmpPath + "rss_cache_obj", (Serializable) dataList);
                            nDataList.clear();
                            nDataList.addAll(dataList);
                            App.uiThread(() -> nAdatper.notifyDataSetChanged());
                        }
                    }

                    @Override
                    public void onStart(String key) {
                        mRefreshLayout.setRefreshing(true);
                    }
                })
                .build();

        for (int i = 0; i < items.size(); i++) {
            RssItem feedback = RssUtils.getItem(items.get(i));
            thread.setName(UText.to(i));
            thread.execute(() -> {
                // Page code is looked up in the rss cache by the feed's URL. With nothing cached,
                // the task ends without adding a block.
                String code = CacheUtils.get("rss").getCode2(feedback.url);
                if( J.empty(code) ) return;
                try {
                    RssBlockItem item = new RssBlockItem();
                    item.id = feedback.id;
                    item.name = feedback.name;
                    item.icon = feedback.img;
                    item.time = feedback.time;

                    // Only blocks with at least one entry are added to dataList.
                    if( item.data.size() > 0 )
                        dataList.add(item);

                }catch (Exception e){
                    e.printStackTrace();
                }
            });
        }

    }

    @Override
    public void onKill() {
        // mItemList is set to null, so later ininItemList calls return early and only stop the
        // spinner instead of using a torn-down grid.
        mRefreshLayout.removeAllViews();
        removeAllViews();
        mItemList = null;
    }
}
