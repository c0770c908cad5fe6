/*
 * Builds a strip of tabs from the entries of a fetched page. onStart parses the stored attribute
 * JSON, creates the TagListView with click, long-click and touch handlers, and configures nNex
 * with a "list" rule that has "name" and "url" child rules. load starts nNex, and when the "list"
 * result arrives each node becomes a tab holding its name, url and word. Tapping a tab builds a
 * QnHost from that tab and passes it on with the configured item target. getItemHost, getName and
 * getCurSelect use mTab without a null check, so they need onStart to have run first.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.list.tlist;

import android.content.Context;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.u.utils.Fun;
import cn.nr19.mbrowser.core.net.nex.NexResultItem;
import cn.nr19.mbrowser.core.net.nex.NexState;
import cn.nr19.mbrowser.core.net.nex.OnNexEvent;
import cn.nr19.mbrowser.core.net.nex.jx.NexItem;
import cn.nr19.mbrowser.core.net.nex.jx.NexUtils;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QMUtils;
import cn.nr19.mbrowser.frame.function.qz.mou.list.QMNListAbs;
import cn.nr19.mbrowser.frame.function.qz.run.QnHost;
import cn.nr19.mbrowser.frame.function.qz.run.QnState;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.tag.TagListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 有多个列表项的列表
 */
public class QMNTList extends QMNListAbs {

    /**
     * Parsed in onStart and may be null, because Gson returns null for null or empty JSON, so the
     * handlers check it before reading itemtarget.
     */
    private QMTList nAttr;
    /**
     * Holds one IListItem per result node; addItem fills its name, url and t.
     */
    private TagListView mTab;

    public QMNTList(Context context) {
        super(context);
    }

    @Override
    public String onStart() {
        super.onStart();

        nAttr = new Gson().fromJson(nItem.attr,QMTList.class);

        mTab = new TagListView(getContext());

        mTab.inin(R.layout.item_tag);
        // Stores the tapped view's position in the inherited nDownPositionX/Y fields, then
        // dispatches with a host built from that tab's data.
        mTab.setOnItemClickListener((view, position, list) -> {
            nDownPositionX = UView.getX(view);
            nDownPositionY = UView.getY(view);

            String target = nAttr != null? nAttr.itemtarget:null;

            QnHost host = getItemHost(position);
            onClickItem(position,nEvent.getItem(),host,target);
        });
        // Same steps as the click handler, but it dispatches to onLongClickItem.
        mTab.setOnItemLongClickListener((view, position, list) -> {
            nDownPositionX = UView.getX(view);
            nDownPositionY = UView.getY(view);

            String target = nAttr != null? nAttr.itemtarget:null;

            QnHost host = getItemHost(position);
            onLongClickItem(position,nEvent.getItem(),host,target);
        });
        mTab.setOnTouchListener(nTouchListener);


        addView(mTab);

        nNex.inin(new OnNexEvent() {

            @Override
            public void stateChange(NexState state, String msg) {
                onState(state,msg);
            }

            @Override
            public void end(NexItem ni, NexResultItem nri) {

                // Only the "list" result is used. Each node becomes one tab, with its own node's
                // word as its t.
                if(ni.sign.equals("list")){

                    // A missing node list reports failure and adds no tabs; an empty but non-null
                    // list simply adds nothing.
                    if(nri.node == null){
                        App.echo("读取数据失败");
                        nEvent.stateChange(QnState.fail);
                        return;
                    }

                    for(NexResultItem item:nri.node){
                        addItem(item.word,item.node);
                    }
                }
            }

            @Override
            public void fail(String msg) {

            }
        });

        // nHostUrl is set only when a host was passed in; otherwise nNex keeps its current value.
        if(nHost != null){
            nNex.nHostUrl = nHost.url;
        }

        // nItem.ins must have at least one entry, or get(0) throws; the "name" and "url" rule
        // names are the keys addItem reads back from each node.
        NexItem ni = new NexItem("list",
                UText.to(QMUtils.getValue(nItem.ins.get(0).s,"list")));
        ni.leaf = new ArrayList<>();
        ni.leaf.add(new NexItem("name",
                UText.to(QMUtils.getValue(nItem.ins.get(0).s,"name"))));
        ni.leaf.add(new NexItem("url",
                QMUtils.getValue(nItem.ins.get(0).s,"url")));

        nNex.inin(ni);

        return null;
    }

    @Override
    public QnHost getItemHost(int position){
        IListItem item = mTab.get(position);
        if(item == null) return null;

        QnHost host = new QnHost();
        host.code = mTab.get(position).t;

        nVarManager.addVariableResult("name",item.name);
        nVarManager.addVariableResult("url",item.url);
        host.vars = nVarManager.getResultList();


        host.url = item.url;
        // host.net is a copy of nNex.nNet, so the list's own request keeps its POST body.
        host.net = (Netbug) Fun.clone(nNex.nNet);
        if(host.net != null){
            host.net.post = null;
        }

        return host;
    }



    @Override
    public void load() {
        // The keyword is copied only when a host exists, before start so the request can use it.
        if(nHost != null) nNex.nKeyword = nHost.keyword;

        nNex.start(QUtils.parseQMHost(nItem.host,nHost,nEvent));

    }

    /**
     * Finds the "name" and "url" values among the node's child results and appends a tab.
     */
    private void addItem(String t, List<NexResultItem> list){
        IListItem item = new IListItem();
        item.name = NexUtils.getValue(list,"name");
        item.url = NexUtils.getValue(list,"url");
        item.t = t;
        mTab.add(item);
    }

    @Override
    public String getName(int position) {
        // Out-of-range positions give null; for example, position 3 in a list of three tabs.
        if(position < 0 || position >= mTab.getList().size()) return null;
        return mTab.get(position).name;
    }

    @Override
    public int getCurSelect() {
        return mTab.mCutSelectItem;
    }

    @Override
    public void setSelected(int position) {
        // Updates the base class's selection and the tab highlight together.
        super.setSelected(position);
        mTab.setSelected(position);
    }

    @Override
    public void cancelSelect() {
        // Can run before onStart has created the strip.
        if(mTab == null) return;
        mTab.cancelSelected();
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        // Applies the listener to both this view and the tab strip, if the strip already exists.
        super.setOnTouchListener(listener);
        if(mTab != null) {
            mTab.setOnTouchListener(listener);
        }
    }
}
