/*
 * Lets the user build or edit a batch search engine from existing engines in two tabs: tab 0 lists
 * type 5 and type 2 engines, and tab 1 lists only type 5. onStart creates both lists and picks a
 * free default name, and re, called from show, fills them from EngineSql. inin marks a stored
 * engine's entries and lifts them to the top, so it relies on the lists being filled. On save, the
 * selected rows of the current tab become a BatchSearchItem whose type is that tab index, stored
 * as JSON in a type 4 EngineSql and passed to the Listener.
 */
package cn.nr19.mbrowser.frame.function.batchsearch.setup;

import android.view.View;
import android.widget.CheckBox;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.frame.diapage.impl.DiaPage;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class BatchSearchSetupDialog extends DiaPage {

    public Listener nListener;

    public BatchSearchSetupDialog(Listener listener) {
        this.nListener = listener;
    }

    /**
     * Name used by save: a free default from onStart, or the edited engine's name from inin.
     */
    private String nName;

    private IListView mAllList,mQnList;
    /**
     * Setup being edited; save rebuilds its entries from the selected rows.
     */
    private BatchSearchItem nItem;
    /**
     * Engine being edited, or null when a new one is created.
     */
    private EngineSql nEng;

    @Override
    public void onStart() {

        nName = "聚合搜索";
        // Tries the base name, then base1, base2 and so on: if the base name and base1 are taken,
        // the loop stops at base2.
        int i = 1;
        while (LitePal.where("name=?",nName).find(EngineSql.class).size()>0) {
            nName = "聚合搜索"+i;
            i++;
        }

        mView.findViewById(R.id.save).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.save).setOnClickListener(v->complete());

        init_all();
        init_qn();
    }

    private void complete() {

        // Empty input keeps nName. A name used by another engine asks for confirmation, and the
        // first button reopens this prompt; keeping the edited engine's own name skips the check.
        // Whenever save returns null, because fewer than two engines are selected, the dialog
        // stays open.
        DiaTools.input(ctx,
                "命名",
                nName,
                (n,h)->{
            if(J.empty(n)) {
                EngineSql engineSql2 = save(nEng);
                if(engineSql2 == null) return;
                nListener.end(engineSql2);
                dismiss();
                return;
            }
            if(!(nEng != null && n.equals(nEng.getName()))
                    && LitePal.where("name=?",n).find(EngineSql.class).size()>0) {
                DiaTools.text(ctx,
                        null,
                        "名称与已有引擎名称重复，是否确认。",
                        "修改",
                        "不管",(i,d)->{
                            if(i == 0) {
                                complete();
                            } else {
                                EngineSql engineSql = save(nEng);
                                if(engineSql == null) return;
                                // save already stored the engine under nName, so the chosen name
                                // is set and stored again.
                                engineSql.name = n;
                                engineSql.save();
                                nListener.end(engineSql);
                                dismiss();
                            }
                        });
            } else {
                EngineSql engineSql = save(nEng);
                if(engineSql == null) return;
                engineSql.name = n;
                engineSql.save();
                nListener.end(engineSql);
                dismiss();
            }
        });
    }

    /**
     * The value is read as a BatchSearchItem first, then as a bare list of entries, which becomes
     * a page aggregation (type 0); if both fail, the engine is reported broken and nothing
     * changes.
     */
    public void inin(EngineSql sql) {
        nEng    = sql;
        nName   = sql.getName();
        if(J.empty(sql.getValue())) return;
        try {
            nItem   = new Gson().fromJson(sql.value,BatchSearchItem.class);
        } catch (JsonParseException e) {
            nItem = null;
        }
        if(nItem == null) {
            List<BatchSearchEngineItem> item;
            try {
                item = new Gson().fromJson(sql.getValue(),
                        new TypeToken<List<BatchSearchEngineItem>>(){}.getType());
            } catch (JsonParseException e) {
                item = null;
            }
            if(item == null) {
                App.echo2("引擎已损坏");
                return;
            } else {
                nItem = new BatchSearchItem();
                nItem.type = 0;
                nItem.item = item;
            }
        }
        if(nItem.item == null) return;

        // Rows whose id matches a stored entry are selected and moved, in stored order, to the top
        // of that tab's list, and that tab is shown. For stored ids 7 then 3 and a list 3, 5, 7,
        // the result is 7, 3, 5. Any type other than 0 uses the second tab.
        if(nItem.type == 0) {
            // 页面聚合调整位置
            List<ItemList> vTop = new ArrayList<>();
            for (BatchSearchEngineItem e: nItem.item) {
                for (int i = 0; i<mAllList.getList().size(); i++) {
                    ItemList item = mAllList.getList().get(i);
                    if(e.id == item.id) {
                        item.select = true;
                        vTop.add(item);
                        mAllList.delItem(i);
                        break;
                    }
                }
            }
            mAllList.getList().addAll(0,vTop);
            mAllList.re();
            setCurPage(0);
        } else {
            // 数据聚合调整位置
            List<ItemList> vTop = new ArrayList<>();
            for (BatchSearchEngineItem e: nItem.item) {
                for (int i = 0; i<mQnList.getList().size(); i++) {
                    ItemList item = mQnList.getList().get(i);
                    if(e.id == item.id) {
                        item.select = true;
                        vTop.add(item);
                        mQnList.delItem(i);
                        break;
                    }
                }
            }
            mQnList.getList().addAll(0,vTop);
            mQnList.re();
            setCurPage(1);
        }
    }

    /**
     * Only the current tab's selected rows are saved, and that tab index becomes the type. Type 5
     * rows keep their valueId as qnId, type 2 rows keep their URL, and any other type is dropped.
     */
    private EngineSql save(EngineSql sql) {
        if(nItem == null) nItem = new BatchSearchItem();
        List<ItemList> mList = nCutPageIndex == 0 ? mAllList.getList() : mQnList.getList();
        nItem.type = nCutPageIndex; // 设定类型
        nItem.item.clear();
        for (ItemList item : mList) {
            if (!item.select) continue;
            BatchSearchEngineItem t = new BatchSearchEngineItem();
            switch (item.type2) {
                case 5:
                    t.qnId = item.z;
                    break;
                case 2:
                    t.url = item.url;
                    break;
                default:
                    continue;
            }
            t.type = item.type2;
            t.name = item.name;
            t.id = item.id;
            nItem.item.add(t);
        }
        // At least two entries are required; otherwise a message is shown and null tells complete
        // to keep the dialog open. A null sql creates a new engine record of type 4.
        if(nItem.item.size() >= 2) {

            if(sql == null) sql = new EngineSql();
            sql.setType(4);

            sql.setValue(new Gson().toJson(nItem));
            sql.setName(nName);
            sql.save();
            return sql;
        } else {
            App.echo2("创建聚合搜索失败，最少需要选中两个及以上引擎！");
            return null;
        }
    }

    private void init_all() {
        mAllList = new IListView(ctx);
        mAllList.inin(R.layout.batchsearch_setup_item);
        // Tapping a row toggles its selection and redraws only that row; the check box instead
        // copies its own checked state.
        mAllList.nAdapter.setOnItemClickListener((v,b,e)->{
            mAllList.get(e).select = !mAllList.get(e).select;
            mAllList.re(e);
        });
        mAllList.setNestedScrollingEnabled(true);
        // Child views whose clicks reach the listener below: move up, move down and check.
        mAllList.nAdapter.nChildButton = new int[]{R.id.toUp,R.id.toDw,R.id.check};
        mAllList.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.toUp:
                    mAllList.toPrev(position);
                    break;
                case R.id.toDw:
                    mAllList.toNext(position);
                    break;

                case R.id.check:
                    mAllList.get(position).select
                            = ((CheckBox)view).isChecked();
                    break;
            }
        });
        // Index 0 ties this list to tab 0, the page aggregation tab that save and inin select by
        // index.
        addView("页面聚合",mAllList,0);
    }

    private void init_qn() {
        mQnList = new IListView(ctx);
        mQnList.inin(R.layout.batchsearch_setup_item);
        mQnList.nAdapter.setOnItemClickListener((v,b,e)->{
            mQnList.get(e).select = !mQnList.get(e).select;
            mQnList.re(e);
        });
        mQnList.setNestedScrollingEnabled(true);
        mQnList.nAdapter.nChildButton = new int[]{R.id.toUp,R.id.toDw,R.id.check};
        mQnList.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.toUp:
                    mQnList.toPrev(position);
                    break;
                case R.id.toDw:
                    mQnList.toNext(position);
                    break;

                case R.id.check:
                    mQnList.get(position).select
                            = ((CheckBox)view).isChecked();
                    break;
            }
        });
        // Index 1 makes this the data aggregation tab, used for any saved type other than 0.
        addView("数据聚合",mQnList,1);
    }

    private void re() {
        // Engines of type 5 or 2 go to the first tab; url holds the engine value and z its
        // valueId, which save turns into url or qnId. Icons follow the type.
        List<EngineSql> v1 = LitePal.where("type=? or type=?",
                Integer.toString(5),
                Integer.toString(2)).find(EngineSql.class);
        for (EngineSql item : v1) {
            ItemList i = new ItemList();
            i.name = item.getName();
            i.id = item.getId();
            i.url = item.getValue();
            i.z = item.getValueId();
            i.type2 = item.getType();
            if(i.type2 == 5) i.imgId = R.mipmap.ic_e2;
            else if(i.type2 == 2) i.imgId = R.mipmap.ic_browser;
            else continue;
            mAllList.add(i);
        }

        // The second tab receives only type 5 engines.
        List<EngineSql> v2 = LitePal.where("type=?",
                Integer.toString(5)
                ).find(EngineSql.class);
        for (EngineSql item : v2) {
            ItemList i = new ItemList();
            i.name = item.getName();
            i.id = item.getId();
            i.url = item.getValue();
            i.z = item.getValueId();
            i.type2 = item.getType();
            if(i.type2 == 5) i.imgId = R.mipmap.ic_e2;
            else if(i.type2 == 2) i.imgId = R.mipmap.ic_browser;
            else continue;
            mQnList.add(i);
        }
    }


    @Override
    public void show() {
        super.show();
        // The lists are filled each time the dialog is shown.
        re();
    }

    /**
     * Receives the stored engine after a successful save, just before the dialog closes.
     */
    public interface Listener {
        void end(EngineSql sql);
    }
}
