/*
 * Shows a row of tags whose entries come from a page parsed by a "list" rule and turns a tapped
 * tag into a host for the next step. onStart reads the saved attribute JSON, builds the tag view
 * with its tap handlers, wires the nNex callbacks and registers a rule tree of "list" with "name"
 * and "url" leaves. load then starts nNex, and the end callback adds one tag per node through
 * addItem. getItemHost rebuilds a QnHost from a tag, copying the request settings from nNex.
 * onStart has to run before load, getItemHost and getName, since mTab and the rule are created
 * there.
 */
package cn.nr19.mbrowser.fun.qz.mou.list.tlist;

import android.content.Context;

import cn.nr19.browser.app.core.jx.NexItem;
import cn.nr19.browser.app.core.jx.NexUtils;
import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.R;
import cn.m.cn.Fun;
import cn.nr19.mbrowser.fun.net.nex.NexResultItem;
import cn.nr19.mbrowser.fun.net.nex.NexState;
import cn.nr19.mbrowser.fun.net.nex.OnNexEvent;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.en.QnHost;
import cn.nr19.mbrowser.fun.qz.en.QnState;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.fun.qz.mou.list.QMNListAbs;
import cn.nr19.mbrowser.or.list.TagListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QMNTList extends QMNListAbs {

    private QMTList nAttr;
    private TagListView mTab;

    public QMNTList(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Gson gives null for a null or empty attr string, which is why both tap handlers check
        // nAttr before reading itemtarget.
        nAttr = new Gson().fromJson(nItem.attr,QMTList.class);

        mTab = new TagListView(getContext());
        mTab.inin(R.layout.card_block_tag_item);
        mTab.setOnItemClickListener((view, position, data) -> {
            // The tap coordinates are stored before onClickItem runs, so the handler sees where
            // this tag was pressed.
            nDownPositionY = UView.getY(view);
            nDownPositionX = UView.getX(view);
            String target = null;
            if (nAttr != null) target = nAttr.itemtarget;
            QnHost host = getItemHost(position);
            onClickItem(position,nEvent.getItem(),host,target);
        });
        mTab.setOnItemLongClickListener((view, position, data) -> {
            nDownPositionY = UView.getY(view);
            nDownPositionX = UView.getX(view);
            String target = null;
            if (nAttr != null) target = nAttr.itemtarget;
            QnHost host = getItemHost(position);
            onLongClickItem(position,nEvent.getItem(),host,target);
        });
        addView(mTab);

        nNex.inin(new OnNexEvent() {
            @Override
            public void stateChange(NexState state, String info) {
                QMNTList.this.onState(state,info);
            }
            @Override
            public void end(NexItem item, NexResultItem result) {
                // Only the "list" rule fills the tags. A null node list counts as a failure and
                // adds nothing. Every entry gets its own node's word, which getItemHost later
                // uses as host.code.
                if (item.sign.equals("list")) {
                    if (result.node == null) {
                        M.echo("读取数据失败");
                        nEvent.stateChange(QnState.fail);
                        return;
                    }
                    for (NexResultItem kind : result.node) {
                        addItem(kind.word,kind.node);
                    }
                }
            }
            @Override
            public void fail(String error) { }
        });
        // The host URL is set only when a host exists; otherwise nNex keeps whatever URL it
        // already had.
        if (nHost != null) nNex.nHostUrl = nHost.url;

        // The rule reads only the first input, nItem.ins.get(0), so a module with no inputs throws
        // here. The "list" and "name" values pass through UText.to, but the "url" value does not.
        NexItem item = new NexItem("list",UText.to(QMUtils.getValue(nItem.ins.get(0).s, "list")));
        item.leaf = new ArrayList<>();
        item.leaf.add(new NexItem("name", UText.to(QMUtils.getValue(nItem.ins.get(0).s, "name"))));
        item.leaf.add(new NexItem("url", QMUtils.getValue(nItem.ins.get(0).s, "url")));

        // This only registers the rule tree; nothing is fetched until load calls start.
        nNex.inin(item);

    }

    @Override
    public QnHost getItemHost(int position) {
        // A position with no tag gives a null host and no click data.
        ItemList item1 = mTab.get(position);
        if (item1 == null) return null;
        QnHost host = new QnHost();
        // code is the node word that addItem stored in t.
        host.code = mTab.get(position).t;
        host.vars = new ArrayList<>();
        host.vars.add(new OItem("name",item1.name));
        host.vars.add(new OItem("url",item1.url));
        host.url = item1.url;
        host.net = Fun.clone(nNex.nNet);
        // host.net is a copy of nNex.nNet, so the node's own request keeps its POST body.
        if (host.net != null) host.net.post = null;
        return host;
    }

    @Override
    public void load() {
        // The keyword is carried over only when a host exists.
        if (nHost != null) nNex.nKeyword = nHost.keyword;
        nNex.start(QUtils.parseQMHost(nItem.host,nHost,nEvent));
    }

    private void addItem(String text,List<NexResultItem> items) {
        ItemList item = new ItemList();
        // Title and address are looked up among the node's child results by the leaf signs "name"
        // and "url" set up in onStart.
        item.name = NexUtils.getValue(items,"name");
        item.url = NexUtils.getValue(items,"url");
        item.t = text;
        mTab.addItem(item);
    }

    @Override
    public String getName(int i) {
        // Out-of-range indexes return null instead of throwing; with three tags, getName(3) gives
        // null.
        if (i < 0 || i >= mTab.getList().size()) {
            return null;
        }
        return mTab.get(i).name;
    }

    @Override
    public int getCurSelect() {
        return mTab.mCutSelectItem;
    }

    @Override
    public void setSelected(int index) {
        // The base class records the selection first, then the tag view shows it.
        super.setSelected(index);
        mTab.setSelected(index);
    }

    @Override
    public void cancelSelect() {
        // Guards calls made before onStart has created the tag view.
        if (mTab == null) return;
        mTab.cancelSelected();
    }
}
