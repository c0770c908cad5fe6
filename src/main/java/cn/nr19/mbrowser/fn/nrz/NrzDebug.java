/*
 * Shows in a bottom sheet what a scrape template extracts from its source, as a debugging view.
 * inin checks that a request URL exists, works on the object returned by Fun.clone, asks for a
 * keyword when the URL holds #KEY#, then hands off to inin2. inin2 evaluates @ variables, builds
 * and sends the request, and on completion turns the response into rows according to the template
 * type, followed by one row per remaining variable. Failures become text on the empty view, and
 * tapping a row added through addItem shows the url field of its node.
 */
package cn.nr19.mbrowser.fn.nrz;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.e2script.E2ParserUtils;
import cn.nr19.mbrowser.core.e2script.varsiable.VarHelper;
import cn.nr19.mbrowser.core.net.E2NetUtils;
import cn.nr19.mbrowser.core.net.Net;
import cn.nr19.mbrowser.core.net.NetUtils;
import cn.nr19.mbrowser.core.net.netbug.NetItem;
import cn.nr19.mbrowser.core.net.nex.NexResultItem;
import cn.nr19.mbrowser.core.net.nex.jx.NexUtils;
import cn.nr19.mbrowser.widget.LoadingView;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItemUtils;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NrzDebug extends BottomSheetDialogFragment {

    /**
     * Saved in onAttach and used for the empty view and the URL dialog.
     */
    private Context ctx;

    /**
     * Created in onCreateView; complete and addItem write to it, so they rely on the view having
     * been created.
     */
    private IListView mList;
    private View mRoot;
    /**
     * The template currently being run, set by inin2 and read by the response callback.
     */
    private NrzItem mItem;

    private LoadingView mNullView;

    private TextView mMsg;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        this.ctx = ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.nrz_debug_g3,null);
        mList = mRoot.findViewById(R.id.list);
        mList.isContentHtmlfrom = false;
        mList.inin(R.layout.item_i_auto_height_card);
        // Only rows carrying a NexResultItem in obj react; rows built in inin2 have no obj and are
        // ignored. The url value is read from the item's node and shown only when non-empty.
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            if( mList.get(position).obj == null )return;
            String url = NexUtils.getValue(((NexResultItem)mList.get(position).obj).node,"url");
            if( J.empty(url) ){
                return;
            }
            DiaTools.text(ctx,"[URL]:" + url);
        });
        mNullView = new LoadingView(ctx);
        mList.nAdapter.setEmptyView(mNullView);

        mMsg = mRoot.findViewById(R.id.msg);


        return mRoot;
    }

    public void inin(NrzItem item) {
        // Without a request URL there is nothing to fetch, so the sheet closes.
        if( item.net == null || J.empty(item.net.url) ){
            App.echo2("未配置数据源");
            dismiss();
            return;
        }
        try {
            // The keyword substitution below and the variable removal in inin2 act on item1, the
            // object returned by Fun.clone.
            NrzItem item1 = (NrzItem)Fun.clone(item);
            //判断是否需要输入关键词
            if( item1.net.url.contains("#KEY#") ){
                // An empty keyword closes the sheet; otherwise every #KEY# in the URL is replaced
                // before the request is built.
                App.run(activity -> DiaTools.input(activity,"输入关键词","...", (text, h2) -> {
                    if( J.empty(text) ){
                        App.echo("未输入关键词");
                        dismiss();
                    } else {
                        item1.net.url = item1.net.url.replace("#KEY#",text);
                        inin2(item1);
                    }
                }));
            } else {
                inin2(item1);
            }
        } catch (Exception e) {
            App.echo2(e.toString());
        }
    }

    private void inin2(final NrzItem item) {
        // mItem is the same object as item, so variables removed below are also gone from
        // mItem.var.
        mItem = item;
        //先处理全局变量
        VarHelper v = new VarHelper();
        if( item.var != null ) {
            Iterator<OItem> it = item.var.iterator();
            while (it.hasNext()) {
                OItem o = it.next();
                //以 @ 开头的变量先行求值，并移出列表
                if( o.v.startsWith("@") ){
                    // Each @ rule is evaluated against an empty source text, and its result is
                    // stored in v under the variable name; because the entry is removed, the
                    // variable rows added after the response list only the variables without @.
                    String v2 = E2ParserUtils.text("",o.v.substring(1),v);
                    v.putVariableResult(o.a,v2);
                    it.remove();
                }
            }
        }
        // The request is built with v, so @ variable values are available while it is parsed.
        NetItem i = NetUtils.parser(item.net,v);
        if( item.net == null ){
            App.echo2("未配置数据源");
            dismiss();
            return;
        }
        E2NetUtils.seng(i, new Net.OnCallBack() {
            @Override
            public void complete(String result, long time, Map<String, String> header) {
                try {
                    // website and searchtag have no case here, so for them only the variable rows
                    // are shown.
                    switch (mItem.type) {
                        case NrzType.list:
                        case NrzType.list_noimg:
                        case NrzType.video:
                        case NrzType.read:
                        case NrzType.taglist: {
                            // Splits the response into entries with the list rule; a null result
                            // puts the rule text on the empty view and skips the rows, but the
                            // variable pass still runs.
                            List<String> list = E2ParserUtils.list2(result, OItemUtils.getValue(mItem.vars,"list"),v);
                            if (list == null) {
                                setError("解析列表失败\n\n"+ OItemUtils.getValue(mItem.vars,"list"));
                                break;
                            }
                            List<OItem> list2 = new ArrayList<>();
                            //按固定顺序收集需要显示的规则
                            for (String s : new String[]{"name","msg","img","url","msg2"}) {
                                // Rules missing from vars are skipped; for example, with only name
                                // and url defined, each row reads "name： …" then "url： …", one per
                                // line.
                                OItem a = OItemUtils.get(mItem.vars, s);
                                if (a != null) {
                                    list2.add(a);
                                }
                            }
                            for (final String item : list) {
                                StringBuilder sb = new StringBuilder();
                                for (OItem i : list2) {
                                    String res = E2ParserUtils.text2(item, i.v, false,v);
                                    sb.append(i.a
                                            + "： " + res
                                            + "\n");
                                }
                                mList.add(new IListItem( sb.toString()));
                            }
                            break;
                        }
                        case NrzType.text: {
                            // Each rule is evaluated against the whole response rather than a list
                            // entry, giving one row per rule.
                            for (OItem item : mItem.vars) {
                                String res = E2ParserUtils.text(result, item.v,v);

                                IListItem i = new IListItem();
                                i.msg = "正文：" + item.a;
                                i.name = res;

                                mList.add2(i);
                            }
                            break;
                        }
                    }
                    // Variable rows are appended after the type rows, and re is called once at the
                    // end to refresh the list.
                    App.uiThread(() -> {
                        if( mItem.var != null ){
                            for (OItem item : mItem.var) {
                                String res = E2ParserUtils.text(result, item.v,v);

                                IListItem i = new IListItem();
                                i.msg = "变量：" + item.a;
                                i.name = res;

                                mList.add2(i);
                            }
                        }
                        mList.re();
                    });
                } catch (Exception e) {
                    // Parse exceptions go to a message rather than the empty view, so the list may
                    // stay partly filled.
                    App.echo2("匹配错误\n\n" + e.toString());
                }
            }

            @Override
            public void error(String msg) {
                setError("网络错误\n\n" + msg);
            }
        });

    }

    /**
     * Posts to the UI thread; the null check covers calls made before onCreateView has created the
     * empty view.
     */
    public void setError(String msg) {
        App.uiThread(() -> {
            if( mNullView != null )
                mNullView.setText(msg);
        });

    }

    /**
     * Rows are joined with <br>: two child nodes with signs a and b and words x and y give
     * "a：x<br>b：y". Without nodes the row shows "NULL<br>" and the item's own word. The item is
     * kept in obj for the click handler.
     */
    public void addItem(NexResultItem item) {
        StringBuffer sb = new StringBuffer();
        if( item.node != null ) {
            for (NexResultItem i : item.node) {
                if( sb.length() > 0 ) {
                    sb.append("<br>");
                }
                sb.append(i.sign);
                sb.append("：");
                sb.append(i.word);
            }
        } else {
            sb.append("NULL<br>");
            sb.append(item.word);
        }
        IListItem i = new IListItem(sb.toString());
        i.obj = item;
        mList.add(i);
    }

}
