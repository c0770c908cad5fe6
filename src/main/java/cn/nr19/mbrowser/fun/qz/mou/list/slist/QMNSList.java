/*
 * Shows a vertical stack of collapsible sections, one for each category that a Nex extraction run
 * finds, and each section hosts a child module view loaded with that category's extracted content.
 * onStart parses the settings, registers the Nex callbacks and creates the root layout, so it has
 * to run before load. load checks that the child module exists, builds a "sort" request with an
 * "s_name" leaf from the "a" input values, and starts extraction. The end callback then turns each
 * result node into a section through addItem. The lookup and selection methods find a section by
 * its index in nChildeItem and pass the call to the child when the child is a QMNListAbs.
 */
package cn.nr19.mbrowser.fun.qz.mou.list.slist;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.nr19.browser.app.core.jx.NexItem;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.cn.CnViewHide;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.net.nex.NexResultItem;
import cn.nr19.mbrowser.fun.net.nex.NexState;
import cn.nr19.mbrowser.fun.net.nex.OnNexEvent;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.en.QNMView;
import cn.nr19.mbrowser.fun.qz.en.QnHost;
import cn.nr19.mbrowser.fun.qz.en.QnState;
import cn.nr19.mbrowser.fun.qz.en.event.OnSListItemClickListener;
import cn.nr19.mbrowser.fun.qz.en.ui.QMNAbs;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.fun.qz.mou.list.QMNListAbs;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QMNSList extends QMNAbs {

    /**
     * Settings parsed from nItem.attr; childmou names the module that every section loads.
     */
    private QMSList nAttr;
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

    public QMNSList(MainActivity context) {
        super(context);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Gson gives null for null or empty JSON, and in that case setup stops before the
        // callbacks and mRoot exist.
        nAttr = new Gson().fromJson(nItem.attr,QMSList.class);

        if(nAttr == null){
            return;
        }

        nNex.inin(new OnNexEvent() {
            @Override
            public void stateChange(NexState state , String data) {
                onState(state, data);
            }

            @Override
            public void end(NexItem result , NexResultItem node) {

                // Only results of the "sort" request built in load create sections; results with
                // any other sign are ignored.
                if("sort".equals(result.sign)){

                    if(node.node == null){
                        M.echo("读取数据失败");
                        nEvent.stateChange(QnState.fail);
                        return;
                    }

                    // i is both the section position handed to addItem and part of the fallback
                    // name.
                    int i = 0;

                    for(NexResultItem item : node.node){

                        String sname = null;

                        //获取名称
                        //iat它是字段集合(一般是1个),且它的key是s_name,我们取出这个值
                        //如果没有，使用一个默认的名字
                        if(item.node != null && item.node.size()==1){
                            // With exactly one leaf result, its word is the "s_name" value
                            // extracted for this category.
                            sname = item.node.get(0).word;
                        }

                        //安全名字
                        if(J.empty(sname)){
                            // The fallback joins the text, so i = 2 gives "item21", not "item3".
                            sname = "item"+i+"1";
                        }

                        // item.word becomes the child's host code, which is the content the child
                        // module parses.
                        addItem(i,item.word,sname);

                        i++;
                    }

                }

            }

            @Override
            public void fail(String err) {}
        });

        // Without a host, nHostUrl is left as it was.
        if(nHost != null)
            nNex.nHostUrl = nHost.url;

        mRoot = new LinearLayout(getContext());
        mRoot.setOrientation(LinearLayout.VERTICAL);
        addView(mRoot);
    }

    @Override
    public void load() {
        // Fails before any request is made if no child module is configured or none can be found
        // by that name.
        if(J.empty(nAttr.childmou) || nEvent.getMou(nAttr.childmou) == null){
            nEvent.stateChange(QnState.fail);
            M.echo("找不到子模块："+nAttr.childmou);
            return;
        }

        // - 任务插入值
        List<OItem> is = QMUtils.getInsValue(nItem.ins,"a");
        // An empty "sort" input falls back to ".all()".
        String sort = UText.to(QMUtils.getValue(is, "sort"));
        if(J.empty(sort))
            sort = ".all()";
        //分类名称
        String sname = UText.to(QMUtils.getValue(is,"s_name"));

        // The root sign "sort" is what the end callback checks, and the "s_name" leaf is what
        // fills item.node for each category.
        NexItem _e = new NexItem("sort", sort);
        _e.leaf = new ArrayList<>();
        _e.leaf.add( new NexItem("s_name",sname));
        nNex.inin( _e );

        // - 开始取值
        if(nHost != null)
            nNex.nKeyword = nHost.keyword;
        // start returning false marks the module failed; success is reported later through the
        // callbacks.
        if( ! nNex.start( QUtils.parseQMHost(nItem.host,nHost,nEvent))){
            //任务失败
            nEvent.stateChange(QnState.fail);
        }
    }

    /**
     * Builds one section: it inflates the collapsible row, creates a child module view that shares
     * this module's net settings, starts the child's load and records it at the given position.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addItem(int position,String url , String name){
        //Item自定义布局
        View view = View.inflate(getContext(),R.layout.e2_dls_item,null);
        //隐藏按到
        view.findViewById(R.id.hidediv).setOnClickListener((v -> CnViewHide.hide(v,view.findViewById(R.id.frame))));
        //显示名称
        UView.getTextView(view,R.id.name).setText(name);

        // host.net is the same object as nNex.nNet, so a change made through one shows in the
        // other.
        QnHost host = new QnHost();
        host.vars = new ArrayList<>();
        //net配置使用自身的
        host.net = nNex.nNet;
        host.code = url;
        if(nHost != null)
            host.url = nHost.url;

        QNMView qmode = new QNMView(getContext());
        qmode.inin(nEvent,nAttr.childmou,host);

        // The listener is only wired up when it is already set at this point, so sections built
        // before setItemClickListener is called never report clicks.
        if(nItemClickListener!=null && qmode.getChild() instanceof QMNListAbs)
            ((QMNListAbs) qmode.getChild()).setOnItemClickListener((inposition, qnhost, item) -> {
                // position is the section index captured when the section was built, and
                // inposition is the index within the child list.
                nItemClickListener.onClick(position,inposition,qnhost,item);
                return true;
            });

        qmode.setOnTouchListener(nTouchListener);

        //开始加载
        qmode.load();

        // The record is added at once on the calling thread, so lookups by position work before
        // the posted view attachment runs.
        DataClass cls = new DataClass();
        cls.mode = qmode;
        cls.name = name;
        nChildeItem.add(cls);

        // Attaching the view to the layout is deferred through MyApp.handler.
        MyApp.handler.post(() -> {
            ((FrameLayout)view.findViewById(R.id.frame)).addView(qmode);
            mRoot.addView(view);
        });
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
     * Gives null when the position is out of range or the child is not a QMNListAbs.
     */
    public String getItemName(int position,int inposition){
        if(nChildeItem.size() > position && position > -1){
            DataClass dcls = nChildeItem.get(position);
            if(dcls.mode.getChild() instanceof QMNListAbs){
                return ((QMNListAbs)dcls.mode.getChild()).getName(inposition);
            }
        }
        return null;
    }

    public QnHost getHost(int position,int inposition){
        if(nChildeItem.size() > position && position > -1){
            DataClass dcls = nChildeItem.get(position);
            if(dcls.mode.getChild() instanceof QMNListAbs){
                return ((QMNListAbs)dcls.mode.getChild()).getItemHost(inposition);
            }
        }
        return null;
    }

    /**
     * 设置选中项
     * @param position 要选中的项
     */
    public void selectItem(int position,int inposition){

        // Only the upper bound of position is checked here; the range of inposition is left to the
        // child's setSelected.
        if(nChildeItem.size() > position && position >= 0 && inposition >= 0) {

            //取消其他项选中
            cancelSelect();

            // Because cancelSelect runs first, at most one child keeps a selection after this
            // call.
            DataClass cls = nChildeItem.get(position);

            if(cls.mode.getChild() instanceof QMNListAbs){
                ((QMNListAbs) cls.mode.getChild()).setSelected(inposition);
            }


        }
    }

    /**
     * Clears the selection in every child that is a QMNListAbs and skips the rest.
     */
    public void cancelSelect(){
        for(DataClass cls : nChildeItem){
            if(cls.mode != null) {

                if(cls.mode.getChild() != null){
                    if (cls.mode.getChild() instanceof QMNListAbs) {
                        ((QMNListAbs) cls.mode.getChild()).cancelSelect();
                    }
                }

            }
        }
    }

    /**
     * 设置项目点击事件
     */
    public void setItemClickListener(OnSListItemClickListener listener){
        // Affects only sections created after this call (see addItem).
        nItemClickListener = listener;
    }

    /**
     * 子项目
     */
    public class DataClass{
        /**
         * Display name shown in the section header and returned by getSortName.
         */
        public String name;
        public QNMView mode;
    }

}
