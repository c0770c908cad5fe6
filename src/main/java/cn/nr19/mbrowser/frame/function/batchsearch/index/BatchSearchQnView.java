/*
 * Two-pane batch search screen: the left list shows an "all" row followed by one row per engine
 * with a status label, and the right QListView shows result rows. inin fills both the engine list
 * and the BatchSearchQnForction, then starts loading. The Forction's callback redraws the right
 * pane when the changed engine is on display, and it updates the labels. Left row k (k ≥ 1) maps
 * to Forction entry k-1, because both are filled in the same order with the same null entries
 * skipped. init must run before inin, since inin uses the views and the nForction that init
 * creates.
 */
package cn.nr19.mbrowser.frame.function.batchsearch.index;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.frame.function.batchsearch.index.BatchSearchQnForction.BatchDataItem;
import cn.nr19.mbrowser.frame.function.batchsearch.setup.BatchSearchEngineItem;
import cn.nr19.mbrowser.frame.function.batchsearch.setup.BatchSearchItem;
import cn.nr19.mbrowser.frame.function.qz.core.QItem;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QMUtils;
import cn.nr19.mbrowser.frame.function.qz.qlist.QListItem;
import cn.nr19.mbrowser.frame.function.qz.qlist.QListView;
import cn.nr19.mbrowser.frame.function.qz.run.QnHost;
import cn.nr19.mbrowser.frame.page.impl.ChildView;
import cn.nr19.mbrowser.frame.page.impl.OnChildPageEvent;
import cn.nr19.mbrowser.frame.page.impl.PageItem;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItemUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/*
 *
 * 轻站搜索
 * */
public class BatchSearchQnView extends ChildView {

    private BatchSearchQnForction   nForction;

    private TextView                mTitle;
    private IListView               mEngineList;
    private QListView               mDataList;
    /**
     * Index in the left list of the row on display. 0 is the combined view, and the field starts
     * at 0.
     */
    private int                     nCurrDisplayItme;

    public BatchSearchQnView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        View.inflate(ctx, R.layout.batchsearch_qz,this);

        mTitle = findViewById(R.id.title);
        mTitle.setText("聚合搜索");

        mEngineList = findViewById(R.id.leftList);
        mEngineList.inin(R.layout.batchsearch_item_engine);
        mEngineList.nAdapter.name_selected_color = MColor.name();
        mEngineList.nAdapter.name_notselect_color = MColor.msg();
        // Clicking the row already on display does nothing; otherwise the selection moves to the
        // clicked row and the right pane is rebuilt.
        mEngineList.nAdapter.setOnItemClickListener((adapter, view, i) -> {
            if ( nCurrDisplayItme == i ) return;

            for ( int k = 0; k < mEngineList.getList().size(); k++ ){
                if ( mEngineList.getList().get(k).select ) {
                    mEngineList.getList().get(k).select = false;
                    mEngineList.re(k);
                }
            }
            mEngineList.get(i).select = true;
            mEngineList.re(i);

            nCurrDisplayItme = i;

            mDataList.clear();
            // The combined view lists the finished rows of every engine. A single engine is
            // fetched through getItem, which starts that engine if it was never started.
            if ( nCurrDisplayItme == 0 ){
                mDataList.inin(1,false);
                List<BatchDataItem> items = nForction.getAllItem();
                if ( items != null ){
                    for (int k = 0; k < items.size(); k++) {
                        addAll(items.get(k));
                    }
                }
            }
            else {
                BatchDataItem items = nForction.getItem(nCurrDisplayItme - 1);
                setData(items);
            }


        });

        mDataList = findViewById(R.id.rightList);
        // A result row carries its engine id in z. That id is used to find the engine's entry and
        // to reload its stored record before the row is opened.
        mDataList.nAdapter.setOnItemClickListener((adapter, view, i) -> {
            QListItem qitem = mDataList.get(i);
            int id = qitem.z;

            BatchDataItem item = null;
            for ( BatchDataItem it : nForction.getAllItem() ){
                if ( it.id == id ){
                    item = it;
                    break;
                }
            }
            if ( item == null ){
                App.echo2("空指向");
                return;
            }

            QItem qItem = QUtils.tQSql2QItem(LitePal.find(QSql.class,item.id));

            if ( qItem == null ){
                App.echo2("空指向");
                return;
            }

            // The opened page receives the row's values, the engine's nNet and the row's url
            // value; post is cleared on that nNet before it is passed on.
            QnHost host = new QnHost();
            host.vars = mDataList.get(i).item;
            host.net = item.nex.nNet;
            host.url = QMUtils.getValue(host.vars,"url");

            if ( host.net != null ) host.net.post = null;

            Manager.load_qz(qItem, item.attr.itemtarget, host, false);

        });
        mDataList.inin(1,false);

        nForction = new BatchSearchQnForction();

        nForction.setCallback(item -> {
            // In the combined view, the changed entry's rows are appended as they arrive.
            // Otherwise the pane is redrawn only when the displayed engine row has the same id.
            if ( nCurrDisplayItme == 0 ){
                addAll(item);
            }
            else if ( mEngineList.get(nCurrDisplayItme).id == item.id ) {
                setData(item);
            }

            for ( int r = 0; r < mEngineList.getList().size(); r++ ){
                if ( mEngineList.get(r).id == item.id ){
                    // Labels follow the entry state: N before start, Ing while running, the row
                    // count when done, and ERR on failure.
                    switch (item.state){
                        case 0:
                            mEngineList.get(r).msg = "N";
                            break;
                        case 1:
                            mEngineList.get(r).msg = "Ing";
                            break;
                        case 2:
                            mEngineList.get(r).msg = UText.to(item.result == null ? 0 : item.result.size());
                            break;
                        case 3:
                            mEngineList.get(r).msg = "ERR";
                            break;
                    }
                    mEngineList.re(r);
                }
            }
            // Row 0 shows the total across finished engines; for example, engines with 3 and 5
            // rows give 8.
            mEngineList.get(0).msg = UText.to(nForction.getAllList().size());
            mEngineList.re(0);
        });

    }

    public void inin(BatchSearchItem item, PageItem pageItem, OnChildPageEvent event) {
        super.inin(pageItem,event);
        // The keyword is handed to nForction before load, so every engine searches for it.
        nForction.nKeyword = pageItem.keyword;

        mDataList.showTips("加载中");

        mTitle.setText(pageItem.keyword);
        mEngineList.clear();
        mEngineList.add(new ItemList(0,"全部"));
        for ( int i = 0; i < item.item.size(); i++ ){
            if ( item.item.get(i) != null ){
                BatchSearchEngineItem bitem = item.item.get(i);
                mEngineList.add(new ItemList(bitem.qnId,bitem.name,"N"));

                nForction.add(item.item.get(i).qnId,item.item.get(i).name);

            }
        }


        if ( !nForction.isRuning() ) nForction.load();

    }

    /**
     * A null entry is ignored. State 2 reconfigures the list from the engine's attr (row minus
     * one, and flow) before adding one row per result, each tagged with the engine id and
     * itemType. State 3 shows the entry's error message.
     */
    private void setData(BatchDataItem item){
        if ( item == null ) return;
        switch (item.state){
            case 0:
            case 1:
                mDataList.showTips("Loading");
                break;
            case 2:

                mDataList.inin(item.attr.row - 1, item.attr.flow);
                mDataList.showText(null);
                mDataList.clear();

                if ( item.result == null ){
                    mDataList.showText("沒有数据");
                    return;
                }

                for ( List<OItem> it : item.result ){

                    QListItem listItem = new QListItem();
                    listItem.item = it;
                    listItem.z = item.id;
                    listItem.type = item.itemType;

                    mDataList.add(listItem);
                }

                break;
            case 3:
                mDataList.showText(item.msg);
                break;
        }
    }

    /**
     * Only finished entries with results are added. If any row has a non-empty img value, every
     * row of that engine is given type 101, otherwise 102, so all of one engine's rows share a
     * single type in the combined view.
     */
    private void addAll(BatchDataItem bitem){
        if ( bitem != null && bitem.state == 2 ){
            if ( bitem.result == null ) return;

            boolean isPic = false;
            check: for ( List<OItem> newL : bitem.result ){
                OItem img = OItemUtils.get(newL,"img");
                if ( img != null && !J.empty2(img.v ) ){
                    isPic = true;
                    break check;
                }
            }

            for ( List<OItem> newL : bitem.result ){
                QListItem item = new QListItem();
                if ( isPic ) item.type = 101;
                else item.type = 102;
                item.z = bitem.id;
                // The engine name is appended to a copy of the stored row list.
                List<OItem> row = new ArrayList<>(newL);
                row.add(new OItem("batch_engine_sign",bitem.name));
                item.item = row;
                mDataList.add(item);
            }

        }


    }

}
