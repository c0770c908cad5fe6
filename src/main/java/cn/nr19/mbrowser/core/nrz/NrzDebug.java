/*
 * Shows a bottom sheet that runs a project's "list" rule against its request and lists each parsed
 * entry for checking. Once the view exists, inin gives the project to a Nex parser, and its end
 * callback passes each result child to addItem. addItem turns the child into a text row that keeps
 * the result as its obj. Tapping a row shows that entry's "url" value. A whole-request failure is
 * written into the loading view shown while the list is empty.
 */
package cn.nr19.mbrowser.core.nrz;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.net.nex.Nex;
import cn.nr19.mbrowser.core.net.nex.NexResultItem;
import cn.nr19.mbrowser.core.net.nex.OnNexEvent;
import cn.nr19.mbrowser.core.net.nex.jx.NexItem;
import cn.nr19.mbrowser.core.net.nex.jx.NexUtils;
import cn.nr19.mbrowser.widget.LoadingView;
import cn.nr19.u.item.OItemUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * 接口测试窗口
 */
public class NrzDebug extends BottomSheetDialogFragment {
    /**
     * Set in onAttach; inin builds its Nex from it, so inin must run after the fragment is
     * attached.
     */
    private Context ctx;
    private NrzItem mItem;
    private View mRoot;
    private IListView mList;
    private LoadingView mNullView; // 默认承载组件
    private TextView mMsg;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.nrz_debug_g2,null);

        mList = mRoot.findViewById(R.id.list);
        mList.inin(R.layout.item_i);
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {

            // Rows with no attached result are ignored; otherwise the entry's "url" child is shown
            // when it is not empty.
            if( mList.get(position).obj == null ) return;
            NexResultItem item = (NexResultItem) mList.get(position).obj;
            String url = NexUtils.getValue(item.node,"url");
            if( !J.empty(url) ) {
                App.echo2("[URL]:" + url);
            }
        });

        // 初始化承载组件
        mNullView = new LoadingView(ctx);

        // 设置列表为空时显示的组件
        mList.nAdapter.setEmptyView(mNullView);

        mMsg = mRoot.findViewById(R.id.msg);

        return mRoot;
    }

    /**
     * 初始化窗口 传入接口
     * @param item 接口
     */
    public void inin( NrzItem item ){
        mItem = item;
        Nex nex = new Nex(ctx);

        NexItem list = new NexItem("list", OItemUtils.getValue(item.vars,"list"));
        list.leaf = NexUtils.pOItemEx(item.vars,"list");
        nex.inin(list);
        // A whole-request failure is posted to the UI thread and shown in the empty-list view,
        // which is null until onCreateView has run.
        nex.inin(new OnNexEvent() {
            @Override
            public void fail(String msg) {
                App.uiThread(() -> {
                    if( mNullView != null ){
                        mNullView.setText("加载失败\n\n" + msg);
                    }
                });
            }

            @Override
            public void fail(NexItem item, String msg) {
                App.echo2(item.sign+" : "+msg);
            }

            // Each direct child of the "list" result becomes one row.
            @Override
            public void end(NexItem item, NexResultItem result) {
                for ( NexResultItem t : result.node ){
                    addItem(t);
                }
            }

        });

        nex.start(item.net);
    }

    public void addItem( NexResultItem item ) {
        // Row text joins each child as sign：word with <br>, e.g. children name=A and url=B give
        // "name：A<br>url：B"; an entry with no children shows NULL and then its own word.
        StringBuffer sb = new StringBuffer();
        if( item.node != null ) {
            for ( NexResultItem t : item.node ){
                if( sb.length() > 0 ) sb.append("<br>");
                sb.append(t.sign);
                sb.append("：");
                sb.append(t.word);
            }
        } else {
            sb.append("NULL<br>");
            sb.append(item.word);
        }
        ItemList list = new ItemList(sb.toString());
        list.obj = item;
        mList.add(list);
    }
}
