/*
 * Dialog page that builds or edits an aggregated search engine from the stored type 2 and type 5
 * engines. onStart picks a free default name and builds two selectable tabs, and show fills them
 * from the database. inin, used when editing, ticks the rows saved in an existing engine, so it
 * only has effect after show has loaded the rows. The save button opens a naming prompt, and
 * complete then calls save. save writes the ticked rows of the visible tab into a BatchSearchItem,
 * stores it as a type 4 EngineSql and hands it to the listener.
 */
package cn.nr19.mbrowser.ui.page.batchsearch.setup;

import android.view.View;
import android.widget.CheckBox;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.EngineSql;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.u.utils.J;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.litepal.LitePal;

/**
 * 聚合搜索设置
 */

public class BatchSearchSetVv extends DiaPage {

    /**
     * Receives the saved engine once naming and saving have both succeeded.
     */
    public Listener nListener;
    /**
     * mQn backs the data tab (type 5 engines only), and mAll backs the page tab (type 5 and type 2
     * engines).
     */
    private IListView mQn;
    private IListView mAll;

    /**
     * Default name from onStart, or the edited engine's name after inin. save writes it before any
     * typed name replaces it.
     */
    private String nName;
    /**
     * Engine being edited. While it is null, save creates a new EngineSql.
     */
    private EngineSql nEng;
    /**
     * Reused by every save, which clears its entry list first. inin sets it from the edited
     * engine's value.
     */
    private BatchSearchItem nItem;



    public BatchSearchSetVv(Listener listener) {
        nListener = listener;
    }

    @Override
    public void onStart() {
        nName = "聚合搜索";
        // If 聚合搜索 and 聚合搜索1 both exist, the loop tries 聚合搜索1 and then stops at 聚合搜索2. Each try
        // runs one database query.
        int num =1;
        // 找一个未被占用的默认名称
        while (LitePal.where("name=?",nName).find(EngineSql.class).size()>0) {
            nName = "聚合搜索" + Integer.toString(num);
            num++;
        }
        mView.findViewById(R.id.save).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.save).setOnClickListener((v)->{
            complete();
        });
        // save maps tab index 0 to mAll and index 1 to mQn, so the page tab must be added before
        // the data tab.
        init_all();
        init_qn();
    }

    private void complete() {
        // A name that is already taken triggers a confirmation, unless it is the edited engine's
        // current name.
        JenDia.input(ctx, "命名", nName, (name, hint) -> {
            // An empty input keeps nName, which save already writes, so no rename step follows.
            if(J.empty(name)) {
                EngineSql eng = save(nEng);
                // save returns null when fewer than two engines are ticked. The dialog then stays
                // open for more picks.
                if(eng==null) return;
                nListener.end(eng);
                mDia.dismiss();
            }else{
                if(!(nEng != null && name.equals(nEng.getName()))
                        && LitePal.where("name=?",name).find(EngineSql.class).size() > 0) {
                    // Choice 0 reopens the naming prompt by calling complete again. Any other
                    // choice saves with the duplicate name.
                    JenDia.text(ctx,null,"名称与已有引擎名称重复，是否确认。","修改","不管",(w, dia)->{
                        if(w==0) {
                            complete();
                        } else {
                            EngineSql eng = save(nEng);
                            if(eng==null) return;
                            // save stored nName, so the typed name is applied and written in a
                            // second save.
                            eng.name = name;
                            eng.save();
                            nListener.end(eng);
                            mDia.dismiss();
                        }
                    });
                } else {
                    EngineSql eng = save(nEng);
                    if(eng==null) return;
                    eng.name = name;
                    eng.save();
                    nListener.end(eng);
                    mDia.dismiss();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Rows are appended here, after onStart has created both lists. inin can only tick rows
        // that already exist.
        loadEngines();
    }

    /**
     * Loads an existing aggregated engine for editing. Engines are matched to list rows by id and
     * marked selected, then the matching tab is shown. An empty value returns once nEng and nName
     * are set, so saving still updates this engine.
     */
    public void inin(EngineSql eng) {
        nEng = eng;
        nName = eng.getName();
        if(J.empty(eng.getValue())) return;

        // The current format is a whole BatchSearchItem. If parsing fails or yields null, the
        // value is read as a bare engine list and treated as page aggregation (type 0).
        try {
            nItem = new Gson().fromJson(eng.value,BatchSearchItem.class);
        } catch (JsonParseException e) {
            nItem = null;
        }
        if(nItem==null) {
            List<BatchSearchEngineItem> items;
            try {
                items = new Gson().fromJson(eng.getValue(), new TypeToken<List<BatchSearchEngineItem>>(){}.getType());
            } catch (JsonParseException e) {
                items = null;
            }
            if(items==null) {
                // Neither format parsed, so the error is reported and no rows are ticked. nEng and
                // nName stay set.
                M.out2("聚合搜索引擎"+eng+" 有误");
                return;
            }
            nItem = new BatchSearchItem();
            nItem.type = 0;
            nItem.item = items;
        }
        if(nItem.item==null) return;
        // Type 0 ticks rows in the page tab and opens it; any other type uses the data tab. Rows
        // are matched to entries by engine id.
        if(nItem.type==0) {
            for(ItemList item : mAll.getList()) {
                for (BatchSearchEngineItem batem : nItem.item) {
                    if(batem.id==item.id)
                        item.select=true;
                }
            }
            mAll.re();
            setCurPage(0);
        }else{
            for(ItemList item : mQn.getList()) {
                for (BatchSearchEngineItem batem : nItem.item) {
                    if(batem.id==item.id)
                        item.select=true;
                }
            }
            mQn.re();
            setCurPage(1);
        }
    }


    /**
     * Builds the engine from the ticked rows of the current tab. For example, on tab 0 with a type
     * 5 row (z=7) and a type 2 row ticked, two entries are stored (qnId 7, then the url) with type
     * 0. With only one row ticked, it warns and returns null. A given engine is updated in place;
     * null creates a new one.
     */
    private EngineSql save(EngineSql item) {
        if(nItem==null)
            nItem = new BatchSearchItem();
        List<ItemList> list = nCutPageIndex==0?mAll.getList():mQn.getList();
        nItem.type = nCutPageIndex;
        // Clearing drops entries from a previous attempt or from the loaded value, so only the
        // current ticks are stored.
        nItem.item.clear();
        for(ItemList i : list) {
            if(!i.select) continue;
            BatchSearchEngineItem b = new BatchSearchEngineItem();
            switch (i.type2) {
                case 5:
                    b.qnId = i.z;
                    break;
                case 2:
                    b.url = i.url;
                    break;
                default:continue;
            }
            b.type = i.type2;
            b.name = i.name;
            b.id = i.id;
            nItem.item.add(b);
        }
        if(nItem.item.size()<2) {
            M.echo2("创建聚合搜索失败，最少需要选中两个或两个以上引擎！");
            return null;
        }
        // The engine's value becomes nItem's JSON and its name becomes nName. Callers may rename
        // it afterwards.
        if(item==null) item = new EngineSql();
        item.setType(4);
        item.setValue(new Gson().toJson(nItem));
        item.setName(nName);
        item.save();
        return  item;
    }


    private void init_all() {
        mAll = new IListView(ctx);
        mAll.inin(R.layout.batchsearch_setup_item);
        // Tapping a row toggles its tick and redraws that row. Clicking the checkbox copies the
        // box's checked state into select instead.
        mAll.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            mAll.get(position).select = !mAll.get(position).select;
            mAll.re(position);
        });
        mAll.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.check) {
                mAll.get(position).select=((CheckBox)view).isChecked();
            }
        });
        addView("页面聚合",mAll,0);
    }

    private void init_qn() {
        mQn = new IListView(ctx);
        mQn.inin(R.layout.batchsearch_setup_item);
        mQn.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            mQn.get(position).select = !mQn.get(position).select;
            mQn.re(position);
        });
        mQn.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.check) {
                mQn.get(position).select=((CheckBox)view).isChecked();
            }
        });
        mQn.setNestedScrollingEnabled(true);
        addView("数据聚合",mQn,1);
    }
    private void loadEngines() {
        // The page tab lists type 5 and type 2 engines. url takes the engine value and z its
        // valueId, which save copies into url or qnId.
        List<EngineSql> list = LitePal.where("type=? or type=?", Integer.toString(5),Integer.toString(2)).find(EngineSql.class);
        for(EngineSql item : list) {
            ItemList i = new ItemList();
            i.name = item.getName();
            i.id = item.getId();
            i.url = item.getValue();
            i.z = item.getValueId();
            i.type2 = item.getType();
            if(i.type2==5) {
                i.imgId=R.mipmap.ic_e2;
            }else if(i.type2==2){
                i.imgId=R.mipmap.ic_browser;
            }else{
                continue;
            }
            mAll.add(i);
        }
        // The data tab lists only type 5 engines.
        list = LitePal.where("type=?", Integer.toString(5)).find(EngineSql.class);
        for(EngineSql item : list) {
            ItemList i = new ItemList();
            i.name = item.getName();
            i.id = item.getId();
            i.url = item.getValue();
            i.z = item.getValueId();
            i.type2 = item.getType();
            if(i.type2==5) {
                i.imgId=R.mipmap.ic_e2;
            }else if(i.type2==2){
                i.imgId=R.mipmap.ic_browser;
            }else{
                continue;
            }
            mQn.add(i);
        }
    }



    public interface Listener {
        void end(EngineSql eng);
    }
}
