/*
 * Builds or edits an aggregated search engine from two tabbed engine lists, page 0 "页面聚合" and page
 * 1 "数据聚合". onStart picks a free default name and builds both lists, and show() fills them from
 * LitePal. inin restores a saved engine by selecting its entries, moving them to the top and
 * switching to the matching page, so it needs the lists built and filled first. The save button
 * asks for a name, then save() turns the checked rows of the current page into a BatchSearchItem.
 * That item is written as JSON into an EngineSql of type 4, and the result goes to Listener.end.
 */
package cn.nr19.mbrowser.view.main.pageview.bsou.setup;

import android.view.View;
import android.widget.CheckBox;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 聚合搜索设置
 */
public class BatchSearchSetupDialog extends DiaPage {

    /**
     * Page 0 lists engines of types 5 and 2, while page 1 below lists only type 5.
     */
    private IListView       mAllList;
    private IListView       mQnList;

    /**
     * Record being edited, set by inin; when it stays null, save() creates a new record.
     */
    private EngineSql nEng;

    /**
     * Reused for every save; its engine list is cleared and rebuilt from the current page's
     * selection each time.
     */
    private BatchSearchItem nItem;

    /**
     * Name offered in the naming prompt and written by save(); inin replaces it with the edited
     * record's name.
     */
    private String nName;

    public interface Listener{
        void end(EngineSql item);
    }

    public Listener nListener;

    public BatchSearchSetupDialog(Listener listener) {
        nListener = listener;
    }

    @Override
    public void onStart() {

        // Appends a counter until no engine has the name, e.g. if "聚合搜索" and "聚合搜索1" exist, the
        // loop ends with "聚合搜索2".
        nName = "聚合搜索";

        int i = 1;
        while (LitePal.where("name=?",nName).find(EngineSql.class).size()>0){
            nName = "聚合搜索"+i;
            i++;
        }

        mView.findViewById(R.id.save).setVisibility(View.VISIBLE);

        mView.findViewById(R.id.save).setOnClickListener(v->{

            complete();

        });

        // Page 0 must be added before page 1, because save() uses the current page index as the
        // aggregation mode.
        init_all();
        init_qn();
    }

    /**
     * Every path calls save() first, which returns null when fewer than two engines are picked;
     * the method then returns and the dialog stays open.
     */
    private void complete() {
        DiaTools.input(ctx, "命名", nName, (name, s) -> {

            // An empty entry keeps the default name that save() has already written.
            if( J.empty(name) ){

                EngineSql sql = save(nEng);
                if( sql == null ) return;

                nListener.end(sql);
                dismiss();
                return;
            }

            // The duplicate check skips the edited record's own current name, so keeping it does
            // not warn.
            if( !(nEng != null && name.equals(nEng.name))
                    && LitePal.where("name=?",name).find(EngineSql.class).size()>0 ){
                DiaTools.text(ctx, null, "名称与已有引擎名称重复，是否确认。", "修改", "不管", (i, di) -> {
                    // Choice 0 ("修改") reopens the naming prompt, and any other choice saves under
                    // the duplicate name.
                    if( i == 0 ){
                        complete();
                        return;
                    }
                    EngineSql sql = save(nEng);
                    if( sql == null ) return;

                    // save() stored nName, so the chosen name needs a second write.
                    sql.name = name;
                    sql.save();

                    nListener.end(sql);
                    dismiss();
                });
            } else {
                EngineSql sql = save(nEng);
                if( sql == null ) return;
                sql.name = name;
                sql.save();

                nListener.end(sql);
                dismiss();
            }
        });
    }

    /**
     * 加载数据
     */
    public void inin(EngineSql sql){

        // Accepts either the object form or an older bare array of engine items, which is read as
        // page aggregation (type 0). An empty value leaves both lists unselected.
        nEng = sql;
        nName = sql.name;

        if( J.empty(sql.value) ) return;

        try {
            nItem = new Gson().fromJson(sql.value, BatchSearchItem.class);
        } catch (JsonParseException e) {
            // A parse failure falls through to the array format below.
            nItem = null;
        }
        if( nItem == null ){

            List<BatchSearchEngineItem> list;
            try {
                list = new Gson().fromJson(sql.value, new TypeToken<List<BatchSearchEngineItem>>(){
                }.getType());
            } catch (JsonParseException e) {
                list = null;
            }

            // When neither format parses, the record is reported as damaged and the lists stay
            // unchanged.
            if( list == null ){
                DiaTools.text(ctx, "引擎已损坏");
                return;
            }

            nItem = new BatchSearchItem();
            nItem.type = 0;
            nItem.item  = list;
        }

        // Can be null when the stored JSON has no usable item list.
        if( nItem.item == null ) return;

        if( nItem.type == 0 ){

            List<IListItem> list = new ArrayList<>();

            // Keeps the saved order: each saved id's row is marked, taken out and collected, then
            // all collected rows are put back at the top. E.g. saved ids [7,3] over rows [3,5,7]
            // give [7,3,5]. Ids with no row are dropped, and the break after delItem stops the
            // loop before the shifted index is read.
            for( BatchSearchEngineItem item:nItem.item){
                for( int i = 0; i < mAllList.getList().size(); i++ ){

                    IListItem lItem = mAllList.getList().get(i);

                    if( item.id == lItem.id ){
                        lItem.select = true;
                        list.add( lItem );
                        mAllList.delItem(i);
                        break;
                    }

                }
            }

            mAllList.getList().addAll(0,list);

            mAllList.re();

            // Shows the tab that matches the restored mode.
            setCurPage(0);

        } else {

            List<IListItem> list = new ArrayList<>();

            for( BatchSearchEngineItem item:nItem.item){
                for( int i = 0; i < mQnList.getList().size(); i++ ){

                    IListItem lItem = mQnList.getList().get(i);

                    if( item.id == lItem.id ){
                        lItem.select = true;
                        list.add( lItem );
                        mQnList.delItem(i);
                        break;
                    }

                }
            }

            mQnList.getList().addAll(0,list);
            mQnList.re();
            setCurPage(1);
        }

    }

    /**
     * Reads rows in display order, so the list order becomes the engine order. Only selected rows
     * of type 5 or 2 count, and other types are skipped without counting toward the minimum of
     * two. On success the record gets type 4, the JSON and nName, and is saved.
     */
    private EngineSql save(EngineSql sql) {

        // Null when creating, or when inin returned before parsing.
        if( nItem == null ) nItem = new BatchSearchItem();

        List<IListItem> list;

        // The page index doubles as the stored aggregation type, 0 or 1.
        if( nCutPageIndex == 0 ){
            list = mAllList.getList();
        } else {
            list = mQnList.getList();
        }

        nItem.type = nCutPageIndex;
        nItem.item.clear();

        for ( IListItem item:list ){

            if( !item.select ) continue;

            BatchSearchEngineItem sItem = new BatchSearchEngineItem();
            switch (item.type2){
                case 5:
                    sItem.value = item.url;
                    break;
                case 2:
                    sItem.value = item.url;
                    break;
                default:
                    continue;
            }

            sItem.type = item.type2;
            sItem.name = item.name;
            sItem.id = item.id;

            nItem.item.add(sItem);
        }


        // E.g. one checked engine plus one of another type gives a size of 1, so nothing is
        // written and null is returned.
        if( nItem.item.size() < 2 ){
            DiaTools.text(ctx,"创建聚合搜索失败，最少需要选中两个及以上引擎！");
            return null;
        }

        // With no record passed in, a new one is created and saved.
        if( sql == null ) sql = new EngineSql();

        sql.type = 4;
        sql.value = new Gson().toJson(nItem);
        sql.name = nName;

        sql.save();

        return sql;
    }

    /**
     * Tapping a row flips its selection and redraws that row; the child buttons move a row up or
     * down or set its selection from the checkbox.
     */
    private void init_all() {

        mAllList = new IListView(ctx);
        mAllList.inin(R.layout.batchsearch_setup_item);
        mAllList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            mAllList.get(position).select = !mAllList.get(position).select;
            mAllList.re(position);
        });

        mAllList.setNestedScrollingEnabled(true);
        mAllList.nAdapter.nChildButton = new int[]{R.id.toUp, R.id.toDw, R.id.check};
        mAllList.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {

            switch (view.getId()){
                case R.id.toDw:
                    mAllList.toNext(position);
                    break;
                case R.id.toUp:
                    mAllList.toPrev(position);
                    break;
                case R.id.check:
                    // The checkbox already shows its new state, so only the model is updated and
                    // no redraw is needed.
                    mAllList.get(position).select = ((CheckBox)view).isChecked();

            }

        });

        addView("页面聚合",mAllList,0);

    }

    /**
     * Same wiring as init_all, for the page-1 list.
     */
    private void init_qn() {

        mQnList = new IListView(ctx);
        mQnList.inin(R.layout.batchsearch_setup_item);
        mQnList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            mQnList.get(position).select = !mQnList.get(position).select;
            mQnList.re(position);
        });
        mQnList.setNestedScrollingEnabled(true);
        mQnList.nAdapter.nChildButton = new int[]{R.id.toUp, R.id.toDw, R.id.check};
        mQnList.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {

            switch (view.getId()){
                case R.id.toDw:
                    mQnList.toNext(position);
                    break;
                case R.id.toUp:
                    mQnList.toPrev(position);
                    break;
                case R.id.check:
                    mQnList.get(position).select = ((CheckBox)view).isChecked();

            }

        });

        addView("数据聚合",mQnList,1);

    }

    /**
     * Entries are appended through add(); both queries bind their type numbers as strings for the
     * placeholders.
     */
    private void loadEngines() {


        List<EngineSql> list_1 = LitePal.where("type=? or type=?", Integer.toString(5),Integer.toString(2)).find(EngineSql.class);

        for (EngineSql sql: list_1){

            IListItem item = new IListItem();
            item.name = sql.name;
            item.id = sql.id;
            item.url = sql.value;
            item.type2 = sql.type;

            // Picks the icon by type; the default branch skips any type other than 5 or 2.
            switch (item.type2){
                case 5:
                    item.imgId = R.mipmap.ic_e2;
                    break;
                case 2:
                    item.imgId = R.mipmap.ic_browser;
                    break;
                default:
                    continue;
            }

            mAllList.add(item);

        }

        // The data-aggregation page offers only type-5 engines.
        List<EngineSql> list_2 = LitePal.where("type=?", Integer.toString(5)).find(EngineSql.class);

        for (EngineSql sql: list_2){

            IListItem item = new IListItem();
            item.name = sql.name;
            item.id = sql.id;
            item.url = sql.value;
            item.type2 = sql.type;

            switch (item.type2){
                case 5:
                    item.imgId = R.mipmap.ic_e2;
                    break;
                case 2:
                    item.imgId = R.mipmap.ic_browser;
                    break;
                default:
                    continue;
            }

            mQnList.add(item);

        }

    }

    @Override
    public void show() {
        super.show();
        // The lists are filled here after super.show(), so inin only finds rows once the dialog
        // has been shown.
        loadEngines();
    }
}
