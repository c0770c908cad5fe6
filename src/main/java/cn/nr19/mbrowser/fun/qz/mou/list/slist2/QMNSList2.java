/*
 * Shows a vertical stack of collapsible sections, each holding a tag list built from content with
 * E2 expressions. onStart registers the Nex callbacks, creates the root layout, reads the list,
 * name and url expressions from the first input group into nIns, and parses the settings. load
 * either builds a single section straight away when "sort" is empty, or starts extraction, and
 * each "sort" result node becomes a section through addItem. Clicking a tag finds the index of its
 * section and gives the external listener that index, the tag index, a QnHost built from the tag,
 * and itemtarget. selectItem records the last selection in the public cur fields.
 */
package cn.nr19.mbrowser.fun.qz.mou.list.slist2;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.nr19.browser.app.core.jx.NexItem;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.app.m.Out;
import cn.nr19.browser.widget.cn.CnViewHide;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.e2script.E2ParserUtils;
import cn.m.cn.Fun;
import cn.nr19.mbrowser.fun.net.nex.NexResultItem;
import cn.nr19.mbrowser.fun.net.nex.NexState;
import cn.nr19.mbrowser.fun.net.nex.OnNexEvent;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.en.QnHost;
import cn.nr19.mbrowser.fun.qz.en.QnState;
import cn.nr19.mbrowser.fun.qz.en.event.OnSListItemClickListener;
import cn.nr19.mbrowser.fun.qz.en.ui.QMNAbs;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.or.list.TagListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class QMNSList2 extends QMNAbs {

    /**
     * Written only by selectItem; cancelSelect leaves both values as they were.
     */
    public int curSelectSortPosition;
    public int curSelectItemPosition;
    /**
     * 总显示框架
     */
    private LinearLayout mRoot;
    /**
     * 子项列表
     */
    private List<DataClass> nChildeItem = new ArrayList<>();
    /** 外部处理点击事件 **/
    private OnSListItemClickListener nItemClickListener;
    /** 通用Tag项目指令 **/
    private TagIns nIns;
    private QMSList2 nAttr;

    public QMNSList2(MainActivity context) {
        super(context);
    }

    @Override
    public void onStart() {
        super.onStart();

        nNex.inin(new OnNexEvent() {
            @Override
            public void stateChange(NexState state , String data) {
                onState(state, data);
            }

            @Override
            public void end(NexItem result , NexResultItem node) {

                // Only results of the "sort" request built in load create sections.
                if(result.sign.equals("sort")){

                    if(node.node == null){
                        M.echo("读取数据失败");
                        nEvent.stateChange(QnState.fail);
                        return;
                    }

                    int i = 0;

                    for(NexResultItem item : node.node){

                        String sname = null;

                        //获取名称
                        //iat它是字段集合(一般是1个),且它的key是s_name,我们取出这个值
                        //如果没有，使用一个默认的名字
                        if(item.node != null && item.node.size()== 1){
                            sname = item.node.get(0).word;
                        }else{
                            // Zero-padded to two digits and counted from 1: i = 0 gives "P01" and
                            // i = 11 gives "P12".
                            sname = "P"+(i+1 < 10 ? "0" : "")+(i+1);
                        }

                        addItem(i,item.word,sname);

                        i++;
                    }

                }

            }

            @Override
            public void fail(String err) {
                M.echo("fail - "+err);
            }
        });

        mRoot = new LinearLayout(getContext());
        mRoot.setOrientation(LinearLayout.VERTICAL);

        //获取Tag配置
        nIns = new TagIns();
        // nItem.ins must hold at least one group; only the values of its first group are read.
        final List<OItem> is = nItem.ins.get(0).s;
        for(OItem i : is){
            // Any other key, such as "sort" or "s_name", is skipped here and read in load.
            switch (i.a){
                case "list": // 标签项
                    nIns.list = UText.to(i.v);
                    break;
                case "name": // 标签名称
                    nIns.name = UText.to(i.v);
                    break;
                case "url": // 标签地址
                    nIns.url = UText.to(i.v);
                    break;
            }
        }

        // A null parse result is replaced with empty settings; if Gson throws, the exception is
        // printed and nAttr is not assigned.
        try{
            nAttr = new Gson().fromJson(nItem.attr, QMSList2.class);
            if(nAttr == null){
                nAttr = new QMSList2();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        addView(mRoot);
    }

    @Override
    public void load() {
        // - 初始参数
        List<OItem> ois = nItem.ins.get(0).s;
        //分类名称
        String sname = UText.to(QMUtils.getValue(ois,"s_name"));
        String sort = UText.to(QMUtils.getValue(ois,"sort"));

        // With no sort expression no request is made, and a single section is built with null
        // content and the given name.
        if(J.empty(sort)){
            addItem(0,null,sname);
        }else{
            NexItem _e = new NexItem("sort", sort);
            _e.leaf = new ArrayList<>();
            _e.leaf.add( new NexItem("s_name",sname));
            nNex.inin( _e );
            // - 开始取值
            if(nHost != null)
                nNex.nKeyword = nHost.keyword;
            if( ! nNex.start( QUtils.parseQMHost(nItem.host,nHost,nEvent))){
                //任务失败
                nEvent.stateChange(QnState.fail);
            }
        }

    }

    /**
     * Builds one section: it splits the content with nIns.list, adds one tag for each fragment,
     * and records the section once the posted attachment runs.
     */
    private void addItem(int position,String url , String name){
        //Item自定义布局
        View view = View.inflate(getContext(),R.layout.e2_dls_item,null);
        //隐藏按到
        view.findViewById(R.id.hidediv).setOnClickListener((v -> CnViewHide.hide(v,view.findViewById(R.id.frame))));
        //显示名称
        UView.getTextView(view, R.id.name).setText(name);

        QnHost host = new QnHost();
        host.vars = new ArrayList<>();
        host.code = url;
        //net配置使用自身的
        host.net = nNex.nNet;
        if(nHost != null)
            host.url = nHost.url;
        // When a net configuration exists, its url replaces the host URL set just above.
        if(host.net != null)
            host.url = host.net.url;

        TagListView tab = new TagListView(getContext());
        tab.inin(R.layout.card_block_tag_item);
        // Finds the section by identity; for a tag list in the third recorded section, sort ends
        // at 2.
        tab.setOnItemClickListener((itemView, pos, list) -> {
            if(nItemClickListener == null) return;
            int sort = 0;
            while(sort < nChildeItem.size() && nChildeItem.get(sort).tab != tab) sort++;
            nItemClickListener.onClick(sort,pos,getItemHost(tab,pos),nAttr.itemtarget);
        });

        // If the list result is null, it is reported through Out and the section is dropped
        // entirely, so later positions move down by one.
        List<String> ls = E2ParserUtils.list(url, nIns.list);
        if(ls == null){
            Out.out(-1,"标签集"+nItem.sign,"读取列表失败 \n\nE2：", nIns.list,url);
            return;
        }
        //添加标签项
        for(String s : ls){
            String _name = E2ParserUtils.text(s,nIns.name);
            // The extracted address is combined with getNexUrl() through M.newUrl.
            String _url  = M.newUrl( E2ParserUtils.text(s,nIns.url) , getNexUrl());
            tab.addItem( new ItemList(_name,_url));
        }

        ((FrameLayout)view.findViewById(R.id.frame)).addView(tab);

        // Unlike the other section list, the record is added inside the posted runnable, so
        // positions follow the order in which these posts run.
        MyApp.handler.post(() -> {
            DataClass dcls = new DataClass();
            dcls.name = name;
            dcls.view = view;
            dcls.tab  = tab;
            nChildeItem.add(dcls);
            mRoot.addView(view);
        });
    }

    /**
     * Builds the host for a clicked tag: code from the tag's t, vars "name" and "url", and the
     * tag's URL; it gives null when there is no item at that position.
     */
    public QnHost getItemHost(TagListView view, int position){
        ItemList ilist = view.get(position);
        if(ilist == null)return null;
        QnHost host = new QnHost();
        host.code = view.get(position).t;
        host.vars = new ArrayList<>();
        host.vars.add( new OItem("name",ilist.name));
        host.vars.add( new OItem("url",ilist.url));
        host.url = ilist.url;
        host.net = Fun.clone(nNex.nNet);
        // host.net is a copy of nNex.nNet, so the module's own request keeps its POST body.
        if(host.net != null) host.net.post = null;
        return host;
    }

    /**
     * Gives null for any position outside 0 to size - 1.
     */
    public String getSortName(int position){
        if(nChildeItem.size() > position && position > -1){
            return nChildeItem.get(position).name;
        }
        return null;
    }

    /**
     * Gives null when either index is out of range or the section has no tag list.
     */
    public String getItemName(int position,int inposition){
        if(nChildeItem.size() > position && position > -1){
            TagListView tab = nChildeItem.get(position).tab;
            if(tab==null)return null;
            if(tab.getList().size() > inposition && inposition > -1){
                return tab.get(inposition).name;
            }
        }
        return null;
    }

    /**
     * Only the section index is range-checked; inposition is passed to TagListView.get as it is.
     */
    public ItemList getItem(int position,int inposition){
        if(nChildeItem.size() > position && position > -1){
            TagListView tab = nChildeItem.get(position).tab;
            return tab.get(inposition);
        }
        return null;
    }

    /**
     * 设置选中项
     * @param position 要选中的项
     */
    public void selectItem(int position,int inposition){

        // Clears every section's selection first, so at most one tag stays selected.
        if(nChildeItem.size() > position && position >= 0 && inposition >= 0){
            //取消其他项选中
            for(DataClass dcls : nChildeItem){
                TagListView tab = dcls.tab;
                if(tab==null)continue;
                tab.cancelSelected();
            }
            TagListView tab = nChildeItem.get(position).tab;
            if(tab==null)return;
            tab.setSelected(inposition);

            // Recorded only after a tag list was found for the section.
            curSelectSortPosition = position;
            curSelectItemPosition = inposition;
        }
    }

    /**
     * 清除所有选择
     */
    public void cancelSelect(){
        // Leaves curSelectSortPosition and curSelectItemPosition unchanged.
        for(DataClass dcls : nChildeItem){
            TagListView tab = dcls.tab;
            if(tab==null)continue;
            tab.cancelSelected();
        }
    }

    /**
     * 设置项目点击事件
     */
    public void setItemClickListener(OnSListItemClickListener listener){
        nItemClickListener = listener;
    }

    /**
     * SList中的Tag Object
     */
    public class TagIns{
        /**
         * E2 expressions: list splits the content into fragments, and name and url pull a tag's
         * title and address from each fragment.
         */
        public String name;
        public String url;
        public String list;
    }

    /**
     * 子项点击数据
     */
    public class DataClass{
        public String name;
        /**
         * The tag list whose identity lets a click be traced back to its section index.
         */
        public TagListView tab;
        public View view;
    }

}
