/*
 * Runtime view for a category list module. A query returns rows, and each row becomes a
 * collapsible section that hosts its own instance of a configured child list module. onStart
 * parses the JSON attribute into QMSList, resolves the child module, registers the Nex callback
 * and builds a scrolling column. load then reads the "sort" and "s_name" inputs of group "a" and
 * starts the query; the "sort" result calls addItem once per row. Sections are recorded in
 * nChildeItem, which the index-based getters and the selection methods use to reach the child
 * lists. onStart must run before load, because load reads nAttr.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.list.slist;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.net.nex.NexResultItem;
import cn.nr19.mbrowser.core.net.nex.NexState;
import cn.nr19.mbrowser.core.net.nex.OnNexEvent;
import cn.nr19.mbrowser.core.net.nex.jx.NexItem;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QMUtils;
import cn.nr19.mbrowser.frame.function.qz.mou.list.QMNListAbs;
import cn.nr19.mbrowser.frame.function.qz.run.QnHost;
import cn.nr19.mbrowser.frame.function.qz.run.QnState;
import cn.nr19.mbrowser.frame.function.qz.run.event.OnSListItemClickListener;
import cn.nr19.mbrowser.frame.function.qz.run.mou.QMRunUtils;
import cn.nr19.mbrowser.frame.function.qz.run.ui.QMNAbs;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类列表
 */
public class QMNSList extends QMNAbs {

    /**
     * Parsed from nItem.attr in onStart; its childmou names the module each section instantiates.
     */
    private QMSList nAttr;
    private LinearLayout mRoot;
    //列表模块
    private QMItem nChileMou;
    /**
     * One entry per section, appended inside the posted runnables in row order, so position i
     * matches the sort row index passed to addItem.
     */
    private List<DataClass> nChildeItem = new ArrayList<>();
    /**
     * Optional; when present before sections are built, child list clicks are forwarded with their
     * section index.
     */
    private OnSListItemClickListener nItemClickListener;


    public QMNSList(Activity ctx) {
        super(ctx);
    }

    @Override
    public String onStart() {
        super.onStart();

        //解析
        nAttr = new Gson().fromJson(nItem.attr,QMSList.class);
        // A non-null return is an error message; the method returns null only after all setup
        // succeeds.
        if ( nAttr == null ) return "模块已损坏";

        //读取列表模块
        nChileMou = nEvent.getMou(nAttr.childmou);

        //未配置模块
        if ( nChileMou == null ) {
            return "未配置子模块";
        }

        //nex
        nNex.inin(new OnNexEvent() {
            @Override
            public void fail(String msg) {

            }

            @Override
            public void stateChange(NexState state, String url) {
                // Query state changes are forwarded unchanged to the shared state handling.
                onState(state,url);
            }

            @Override
            public void end(NexItem item, NexResultItem result) {

                //分类查询
                if ( "sort".equals(item.sign) ) {
                    //失败
                    if ( result.node == null ) {
                        // A null node list means the "sort" query produced nothing, so the module
                        // is marked failed and no sections are built.
                        App.echo("读取数据失败");
                        nEvent.stateChange(QnState.fail);
                        return;
                    }

                    //子循环
                    int index = 0;
                    // Each row's word becomes the child's code, and its s_name match becomes the
                    // title; e.g. row 2 without exactly one title match is named "item" + 2 + "1"
                    // = "item21".
                    for (NexResultItem d: result.node) {

                        //得到分类名
                        String code = null;
                        // A title is taken only when the s_name leaf yielded exactly one node;
                        // zero or several fall back to the generated name.
                        if ( d.node != null && d.node.size() == 1 ) {
                            code = d.node.get(0).word;
                        }
                        if ( J.empty(code) ) {
                            code = "item" + index + "1";
                        }

                        //添加
                        addItem(index,d.word,code);

                        //自增
                        index ++;
                    }
                }

            }
        });
        //主机配置下载配置
        if ( nHost != null ) {
            // Nex resolves relative addresses against the host URL when a host is present.
            nNex.nHostUrl = nHost.url;
        }
        //设置内部滑动
        NestedScrollView s = new NestedScrollView(getContext());
        // Sections are stacked in this column, so the NestedScrollView scrolls the whole set
        // together.
        mRoot = new LinearLayout(getContext());
        mRoot.setOrientation(VERTICAL);
        s.addView(mRoot);

        addView(s);


        return null;
    }

    @Override
    public void load() {
        //子列表模块被删除
        if ( J.empty(nAttr.childmou) || nEvent.getMou(nAttr.childmou) == null ) {
            // Checked again here because the child module may have been removed after onStart
            // resolved it.
            nEvent.stateChange(QnState.fail);
            App.echo("找不到子模块：" + nAttr.childmou);
            return;
        }

        // Group "a" and its keys "sort" and "s_name" are the inputs declared by QMRSList.ininIn.
        List<OItem> a = QMUtils.getInsValue(nItem.ins,"a");
        String sort = UText.to(QMUtils.getValue(a,"sort"));

        // With no sort rule configured, ".all()" is used as the default query.
        if ( J.empty(sort) ) sort = ".all()";

        //名称
        String sn = UText.to(QMUtils.getValue(a,"s_name"));

        //主查询
        NexItem in = new NexItem("sort",sort);
        // s_name runs as a leaf of each sort row, which is what gives every row the child node
        // read as its title.
        in.leaf = new ArrayList<>();
        in.leaf.add(new NexItem("s_name",sn));
        nNex.inin(in);

        //nex关键词为全站搜索关键词
        if ( nHost != null ) {
            // The site-wide search keyword becomes the Nex keyword.
            nNex.nKeyword = nHost.keyword;
        }

        //解析主机
        Object host = QUtils.parseQMHost(nItem.host,nHost,nEvent);

        //start
        if ( !nNex.start(host) ) {
            // A start that returns false is reported as failure, since no end callback will build
            // sections.
            nEvent.stateChange(QnState.fail);
        }
    }

    /**
     * 添加子itemview
     * @param i 分类位号
     * @param out 子位变量值
     * @param name 分类名
     */
    private void addItem(int i, String out, String name){

        // View building is posted to the app handler, so sections appear and nChildeItem grows
        // after end returns, not during it.
        App.getHandler().post(() -> {
            View view = View.inflate(getContext(),R.layout.e2_dls_item,null);

            //隐藏按钮
            view.findViewById(R.id.hidediv).setOnClickListener(ds -> {
                UView.hide(ds,view.findViewById(R.id.frame));
            });

            UView.getTextView(view,R.id.name).setText(name);

            // Each section gets its own host: it shares the Nex network settings, carries the
            // row's value as code and inherits the parent host URL.
            QnHost host = new QnHost();
            host.vars = new ArrayList<>();
            //nex的主机配置
            host.net = nNex.nNet;

            //子位变量值
            host.code = out;

            //主机网址
            if ( this.nHost != null ) {
                host.url = nHost.url;
            }

            QMRunUtils mun = new QMRunUtils(getContext());
            // Marks the runner as nested inside another module's view.
            mun.isMouChildView = true;
            mun.inin(nEvent,nChileMou,host);

            //子view点击事件交由外部处理
            if (nItemClickListener != null && mun.getChild() instanceof QMNListAbs) {
                ((QMNListAbs) mun.getChild()).setOnItemClickListener((index, pHost, code) -> {
                    // i is captured per section, so the outer listener learns which section as
                    // well as which item was clicked.
                    nItemClickListener.onClick(i,index,pHost,code);
                    //拦截
                    return true;
                });
            }

            //监听触摸
            mun.setOnTouchListener(nTouchListener);

            //手动加载一次
            mun.load();

            // Recorded so later calls can find the child list of section i.
            DataClass d = new DataClass();
            d.mode = mun;
            d.name = name;
            nChildeItem.add(d);

            //添加进view
            FrameLayout m = view.findViewById(R.id.frame);
            // The child view goes into the section's frame, which the hide button toggles.
            m.addView(mun.getChild());

            mRoot.addView(view);
        });
    }


    public String getSortName(int i) {
        // Out-of-range indexes, including negatives, return null instead of throwing.
        if ( nChildeItem.size() > i && i > -1 ) {
            return nChildeItem.get(i).name;
        }
        return null;
    }

    /**
     * 得到目录
     * @param i 位号
     */
    public String getItemName(int i,int a) {
        if ( nChildeItem.size() > i && i > -1 ) {
            DataClass c = nChildeItem.get(i);
            // Null when the child view is not a QMNListAbs, since only those expose item names.
            if ( c.mode.getChild() instanceof QMNListAbs ) {
                return ((QMNListAbs) c.mode.getChild()).getName(a);
            }
        }
        return null;
    }

    /**
     * 得到主机配置<br/>
     */
    public QnHost getHost(int i,int a) {
        if ( nChildeItem.size() > i && i > -1 ) {
            DataClass c = nChildeItem.get(i);
            if ( c.mode.getChild() instanceof QMNListAbs ) {
                return ((QMNListAbs) c.mode.getChild()).getItemHost(a);
            }
        }
        return null;
    }


    /**
     * 选择指定item
     */
    public void selectItem(int i,int a) {
        // Other sections are cleared first, so only one item across all sections stays selected; a
        // negative a changes nothing.
        if ( nChildeItem.size() > i && i >= 0 && a >= 0 ) {
            //首先关闭选择
            cancelSelect();

            //选择
            DataClass dc = nChildeItem.get(i);
            if ( dc.mode.getChild() instanceof QMNListAbs ) {
                ((QMNListAbs) dc.mode.getChild()).setSelected(a);
            }
        }
    }

    /**
     * 关闭选择
     */
    public void cancelSelect() {
        for (DataClass d : this.nChildeItem) {
            // Sections whose runner or child is missing, or whose child is not a QMNListAbs, are
            // skipped.
            if ( d.mode == null || d.mode.getChild() == null || !(d.mode.getChild() instanceof QMNListAbs) ) continue;

            ((QMNListAbs) d.mode.getChild()).cancelSelect();
        }
    }

    /**
     * 子item点击监听
     */
    public void setItemClickListener(OnSListItemClickListener l) {
        // Only sections built after this call get the forwarding listener.
        this.nItemClickListener = l;
    }


    //内部类
    public class DataClass {
        /**
         * The runner that hosts the section's child module, and the section title shown in its
         * header.
         */
        public QMRunUtils mode;
        public String name;
    }
}
