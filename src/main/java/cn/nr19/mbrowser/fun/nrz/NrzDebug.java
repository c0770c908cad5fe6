/*
 * Debug dialog page that runs an item's list rule over the network and shows each parsed result as
 * a text row. init builds the view and must run before inin, because inin's callback adds rows to
 * the list created there. Each row keeps its NexResultItem in obj, so tapping a row can read that
 * node's url child back out and echo it.
 */
package cn.nr19.mbrowser.fun.nrz;

import android.view.View;
import android.widget.TextView;

import cn.nr19.browser.app.core.jx.NexItem;
import cn.nr19.browser.app.core.jx.NexUtils;
import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.net.nex.Nex;
import cn.nr19.mbrowser.fun.net.nex.NexResultItem;
import cn.nr19.mbrowser.fun.net.nex.OnNexEvent;
import cn.nr19.mbrowser.fun.qz.core.item.OItemUtils;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage_debug;
import cn.nr19.u.utils.J;

public class NrzDebug extends DiaPage_debug {

    private IListView mList;
    private View mRoot;
    private NrzItem mItem;
    private TextView mMsg;

    @Override
    public void init() {
        super.init();
        mRoot = View.inflate(ctx, R.layout.msou_debug_engine,null);
        mList = mRoot.findViewById(R.id.list);
        mList.inin(R.layout.msou_debug_list_item);
        // Rows whose obj is null are ignored. Otherwise the node's child tagged url is looked up
        // and echoed only when it is non-empty.
        mList.getAdapter().setOnItemClickListener((adapter, view, position) -> {
            if ( mList.get(position).obj == null ) return;
            String url = NexUtils.getValue( ((NexResultItem)mList.get(position).obj).node,"url");
            if ( !J.empty( url) ) {
                M.echo2("[URL]:" + url);
            }
        });
        mMsg = mRoot.findViewById(R.id.msg);
        setView(mRoot);
    }

    /**
     * Wires a new Nex to the item's list rule (its value plus the extra leaf rules from vars),
     * then starts it with the item's request settings. Every top-level node in the finished result
     * becomes one row.
     */
    public void inin(NrzItem item){
        mItem = item;
        NexItem nexItem;
        Nex nex = new Nex(ctx);
        nexItem = new NexItem("list", OItemUtils.getValue(item.vars,"list"));
        nexItem.leaf = NexUtils.pOItemEx(item.vars,"list");
        nex.inin(nexItem);
        nex.inin(new OnNexEvent() {
            @Override
            public void fail(String e) {
                M.echo2("加载失败：" + e );
            }

            @Override
            public void fail(NexItem item, String msg) {
                M.echo2( item.sign + " : " + msg);
            }

            @Override
            public void end(NexItem item, NexResultItem result) {
                for ( NexResultItem i : result.node ) {
                    addItem(i);
                }
            }
        });
        nex.start(item.net);
    }

    /**
     * Builds a row label. With children, each child adds its sign and word, joined by <br>, so two
     * children give name：A<br>url：B. Without children, NULL is shown above the node's own word.
     */
    public void addItem(NexResultItem i){
        StringBuffer msg = new StringBuffer();
        if ( i.node != null ) {
            for ( NexResultItem i2 : i.node ) {
                if ( msg.length() >  0 ){
                    msg.append("<br>");
                }
                msg.append(i2.sign);
                msg.append("：");
                msg.append(i2.word);
            }
        }else {
            msg.append("NULL<br>");
            msg.append(i.word);
        }
        ItemList item = new ItemList(msg.toString());
        item.obj = i;
        mList.add(item);
    }

}
