/*
 * Renders a two-level list module: a vertical column of categories, each holding a tag list of
 * items built from E2 expressions. load either adds one default category directly or starts a
 * network fetch. The fetch's "sort" results arrive in the Nex end callback registered by onStart,
 * which calls addItem once per category. onStart must run before load, because it registers that
 * callback, fills the E2 expressions in nIns and creates mRoot, all of which addItem uses. Item
 * taps give the listener the category index, the item index, a host from getItemHost and the
 * configured target, while selectItem and cancelSelect manage the highlight across all categories.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.list.slist2;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.browser.app.m.Out;
import cn.nr19.mbrowser.core.e2script.E2ParserUtils;
import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.u.utils.Fun;
import cn.nr19.mbrowser.core.net.nex.NexResultItem;
import cn.nr19.mbrowser.core.net.nex.NexState;
import cn.nr19.mbrowser.core.net.nex.OnNexEvent;
import cn.nr19.mbrowser.core.net.nex.jx.NexItem;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QMUtils;
import cn.nr19.mbrowser.frame.function.qz.run.QnHost;
import cn.nr19.mbrowser.frame.function.qz.run.QnState;
import cn.nr19.mbrowser.frame.function.qz.run.event.OnSListItemClickListener;
import cn.nr19.mbrowser.frame.function.qz.run.ui.QMNAbs;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.tag.TagListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QMNSList2 extends QMNAbs {
    //存储分类视图、标签视图
    private List<DataClass> nChildeItem = new ArrayList<>();
    //当前点击的分类位置和标签位置
    public int curSelectSortPosition,curSelectItemPosition;

    //标签列表控键的每一项点击事件
    private OnSListItemClickListener nItemClickListener;

    /**
     * Parsed from nItem.attr in onStart; its itemtarget is passed with every item click.
     */
    private QMSList2 nAttr;
    private TagIns nIns;  // E2指令转换对象
    private LinearLayout mRoot;

    public QMNSList2(Context context) {
        super(context);
    }

    @Override
    public String onStart() {
        super.onStart();

        // Registers the fetch callbacks before load starts the request; only results tagged "sort"
        // are turned into categories.
        nNex.inin(new OnNexEvent() {
            @Override
            public void stateChange(NexState nState, String mes) {
                onState(nState,mes);
            }
            @Override
            public void end(NexItem item, NexResultItem data) {
                if(item.sign.equals("sort")) {
                    // With no node list there is nothing to build, so the module reports failure
                    // instead of showing an empty column.
                    if(data.node == null) {
                        App.echo("读取数据失败");
                        nEvent.stateChange(QnState.fail);
                        return;
                    }

                    int i=0;

                    for(NexResultItem ti:data.node) {
                        // Fallback title by position, e.g. the third node gets "P3".
                        String aa = "P"+(i+1);

                        // A node with exactly one child carries the s_name leaf result, which then
                        // becomes the title; zero or several children keep the fallback.
                        if(ti.node != null && ti.node.size() == 1) aa = ti.node.get(0).word;

                        addItem(i,ti.word,aa);

                        i++;
                    }
                }
            }
            @Override
            public void fail(String mes) {
                App.echo("fail - "+mes);
            }
        });

        // Root column that addItem appends each category view to.
        mRoot = new LinearLayout(getContext());
        mRoot.setOrientation(LinearLayout.VERTICAL);

        nIns = new TagIns();

        // Only the first instruction group is read; keys other than list, name and url are
        // ignored, and a missing key leaves its field null.
        for(OItem item:nItem.ins.get(0).s) {
            switch (item.a) {
                case "list":
                    nIns.list = UText.to(item.v);
                    continue;
                case "name":
                    nIns.name = UText.to(item.v);
                    continue;
                case "url":
                    nIns.url = UText.to(item.v);
                    continue;
            }
        }

        try{
            nAttr = new Gson().fromJson(nItem.attr, QMSList2.class);
            // An empty or null attr makes Gson return null, so a default config is used.
            if(nAttr ==null) nAttr = new QMSList2();
        }catch (Exception e){e.printStackTrace();}

        addView(mRoot);

        return null;
    }

    @Override
    public void load() {
        List<OItem> list = nItem.ins.get(0).s;

        // sort holds the E2 source for the categories, and s_name the title of each one.
        String value = UText.to(QMUtils.getValue(list,"sort"));
        String name = UText.to(QMUtils.getValue(list,"s_name"));

        // Without a sort expression, one category is built directly with a null code and s_name
        // used as its literal title, e.g. s_name "All" yields a single category named "All".
        if(J.empty(value)) {
            // 填充一个默认数据
            addItem(0,null,name);
        }
        else {
            NexItem nexItem = new NexItem("sort",value);
            nexItem.leaf = new ArrayList<>();
            // The s_name leaf makes each sort result carry a title child, which the end callback
            // in onStart reads.
            nexItem.leaf.add(new NexItem("s_name",name));

            nNex.inin(nexItem);

            if(nHost != null) {
                nNex.nKeyword = nHost.keyword;
            }

            // A false return means the request never started, so no callback will come and failure
            // is reported here.
            if(!nNex.start(QUtils.parseQMHost(nItem.host,nHost,nEvent))) {
                nEvent.stateChange(QnState.fail);
            }
        }
    }
    private void addItem(int i,String code,String name) {
        // Posted to the main thread because it builds views; posts run in call order, so
        // categories keep the order of the sort results.
        App.getHandler().post(()->{

            View item = View.inflate(getContext(),R.layout.e2_dls_item,null);
            // 点击空白地方,隐藏标签集合
            item.findViewById(R.id.hidediv).setOnClickListener(v->UView.hide(v,item.findViewById(R.id.frame)));
            // 为分类容器 添加 拦截点击事件
            item.setOnTouchListener(nTouchListener);
            // 设置分类 名
            UView.getTextView(item,R.id.name).setText(name);

            // 创建标签集合容器
            QnHost host1 = new QnHost();
            host1.vars = new ArrayList<>();
            host1.code = code;
            host1.net = nNex.nNet;
            if(nHost != null) {
                host1.url = nHost.url;
            }
            if(host1.net != null) {
                host1.url = host1.net.url;
            }

            TagListView tab = new TagListView(getContext());
            tab.inin(R.layout.item_tag);
            tab.setOnItemClickListener((v, position, data)->{
                if(nItemClickListener != null) {
                    // The reported index is the category's position in nChildeItem.
                    int sort = 0;
                    while(sort < nChildeItem.size() && nChildeItem.get(sort).tab != tab) sort++;
                    // The host is null when the position has no item.
                    nItemClickListener.onClick(sort,position,getItemHost(tab,position),nAttr.itemtarget);
                }
            });
            // 为 标签集合 添加 拦截点击事件
            tab.setOnTouchListener(nTouchListener);

            // 创建标签集合
            List<String> targetResultList = E2ParserUtils.list(code,nIns.list,nVarManager);
            // On a parse failure the error is shown and the category is dropped: it is neither
            // stored in nChildeItem nor added to mRoot, so later categories shift down one index.
            if(targetResultList == null) {
                Out.out(-1, "标签集"+nItem.sign, "读取列表失败 \n\nE2："
                        ,nIns.list,code);
                return;
            }

            for(String result:targetResultList) {
                // Each result string is the context for the name and url expressions, so every tag
                // gets its own title and address.
                String tget = E2ParserUtils.text(result,nIns.name,nVarManager);

                // The extracted address is combined with the fetch URL from getNexUrl by
                // UUrl.newUrl before it is stored.
                String path = UUrl.newUrl(E2ParserUtils.text(result,nIns.url,nVarManager),getNexUrl());

                tab.add(new IListItem(tget,path));
            }
            ((FrameLayout)item.findViewById(R.id.frame)).addView(tab);

            // 将数据信息存储到 分类集合
            DataClass dataClass = new DataClass();
            dataClass.name = name;
            dataClass.view = item;
            dataClass.tab = tab;
            // Stored only after the tags are built, so every entry added here has a non-null tab.
            nChildeItem.add(dataClass);

            mRoot.addView(item);


        });
    }

    /**
     * 获取项目实际地址
     */
    public QnHost getItemHost(TagListView tab,int position) {
        IListItem ii = tab.get(position);

        // Returns null for a position with no item instead of building a host.
        if(ii == null) return null;

        QnHost host = new QnHost();

        host.code = tab.get(position).t;

        // The tapped item's name and url are written into the shared variable manager, so the
        // result list captured next includes them along with whatever results it already holds.
        nVarManager.addVariableResult("name",ii.name);
        nVarManager.addVariableResult("url",ii.url);

        host.vars = nVarManager.getResultList();

        host.url = ii.url;

        host.net = (Netbug) Fun.clone(nNex.nNet);
        // host.net is a copy of nNex.nNet, so the list's own request keeps its POST body.
        if(host.net != null) host.net.post = null;

        return host;
    }
    public String getSortName(int i) {
        // Returns null for any index outside nChildeItem, including negatives.
        if(nChildeItem.size() > i && i > -1) {
            return nChildeItem.get(i).name;
        } else {
            return null;
        }
    }
    public String getItemName(int sort,int item) {
        if(nChildeItem.size() > sort && sort > -1) {
            TagListView view = nChildeItem.get(sort).tab;
            if(view == null) return null;
            // Both indexes are range-checked, so an out-of-range item also gives null.
            if(view.getList().size() > item && item > -1)
                return view.get(item).name;
            else return null;
        } else {
            return null;
        }
    }
    public IListItem getItem(int sort,int item) {
        if(nChildeItem.size() > sort && sort > -1) {
            // Only sort is range-checked here; the item index goes straight to TagListView.get.
            return nChildeItem.get(sort).tab.get(item);
        }
        else {
            return null;
        }
    }

    /**
     * 设置选中项目
     */
    public void selectItem(int sort,int item) {
        // An out-of-range sort or a negative item changes nothing; item is not checked against the
        // tab size.
        if(nChildeItem.size() > sort && sort >= 0 && item >= 0) {
            // Clears every category first, so the highlight moves to the new item instead of
            // adding to earlier ones.
            for(DataClass dc : nChildeItem){
                if(dc.tab == null) continue;
                dc.tab.cancelSelected();
            }

            TagListView view = nChildeItem.get(sort).tab;

            if(view == null) return;

            view.setSelected(item);

            curSelectSortPosition = sort;
            curSelectItemPosition = item;
        }
    }
    /**
     * 取消所有选中
     */
    public void cancelSelect() {
        // The positions in curSelectSortPosition and curSelectItemPosition are kept.
        for(DataClass dc : nChildeItem){
            if(dc.tab == null) continue;
            dc.tab.cancelSelected();
        }
    }

    public void setItemClickListener(OnSListItemClickListener l) {
        this.nItemClickListener = l;
    }

    /**
     * 设置容器触摸事件，
     * 同时交给各分类容器和标签集合。
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        mRoot.setOnTouchListener(l);

        // Only categories already built get the new listener here; ones added later by addItem
        // take nTouchListener instead.
        if(nChildeItem != null) {
            for(DataClass dc:nChildeItem) {
                if(dc.view != null) dc.view.setOnTouchListener(l);// 将触摸事件也给分区
                if(dc.tab != null) dc.tab.setOnTouchListener(l);// 将触摸事件也给标签集合
            }
        }
    }

    /**
     * One category: its inflated header view, its tag list and its title.
     */
    public class DataClass {
        public String name;
        public TagListView tab;
        public View view;
    }

    /**
     * E2 expressions from the list, name and url keys: list splits a category code into result
     * strings, and name and url extract each tag's title and address from one result.
     */
    public class TagIns {
        public String list;
        public String name;
        public String url;
    }

}
