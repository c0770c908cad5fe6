/*
 * Runs one search across several stored engines and shows all their results in a single list. inin
 * resolves each engine entry to a database row, keeps only those found, and calls load(), which
 * starts the next batch of engines on a background thread. load(int) builds each engine's Nex
 * request from its list module and appends every returned node to the shared list, tagged with
 * that engine's index. reState swaps the progress bar and icon and reopens load-more once nothing
 * is counted as running, and the list's load-more callback then calls load() for the next batch.
 * Row clicks and long clicks map a row back to its engine to open or inspect it.
 */
package cn.nr19.mbrowser.ui.page.batchsearch.index;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.m.cn.Fun;
import cn.nr19.browser.app.core.jx.JxUtils;
import cn.nr19.browser.app.core.jx.NexItem;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.fun.net.nex.Nex;
import cn.nr19.mbrowser.fun.net.nex.NexResultItem;
import cn.nr19.mbrowser.fun.net.nex.NexState;
import cn.nr19.mbrowser.fun.net.nex.OnNexEvent;
import cn.nr19.mbrowser.fun.qz.core.QItem;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.core.mou.QMItem;
import cn.nr19.mbrowser.fun.qz.en.OnQnEvent;
import cn.nr19.mbrowser.fun.qz.en.QnHost;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.fun.qz.mou.list.list.QMList;
import cn.nr19.mbrowser.fun.qz.qlist.QListItem;
import cn.nr19.mbrowser.fun.qz.qlist.QListUtils;
import cn.nr19.mbrowser.fun.qz.qlist.QListView;
import cn.nr19.mbrowser.fun.qz.var.QVItem;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.ui.page.batchsearch.setup.BatchSearchEngineItem;
import cn.nr19.mbrowser.ui.page.batchsearch.setup.BatchSearchItem;
import cn.nr19.mbrowser.ui.page.core.OnChildPageEvent;
import cn.nr19.mbrowser.ui.page.core.PageHost;
import cn.nr19.mbrowser.ui.page.core.PageUtils;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * Shows the results of several engines in one list. Engines are started in batches of at most
 * five, each with its own Nex request. nThreadSize counts the requests still running, plus one
 * while a batch is still being started, and a new batch starts only once it is back to zero.
 */
public class BatchSearchQnView extends FrameLayout {


    private View mRoot;
    private TextView mName,mMsg;
    private ImageView mIcon;
    private ProgressBar mProgress;
    private QListView mList;
    private OnChildPageEvent mEvent;
    /**
     * Supplies the keyword given to every Nex request; it is set in inin, so load must not run
     * before inin.
     */
    private PageHost nPageHost;

    /** 搜索实例列表 */
    public List<SearchItem> nList;

    /** 当前正在搜索的线程数量 */
    private volatile int nThreadSize = 0;

    /** 已经切分出来的数量 */
    private volatile int nCutEnginePosition;

    public BatchSearchQnView(@NonNull Context context) {
        super(context);
        init();
    }

    /**
     * The row listeners wired here depend on nList and on each SearchItem's nex, qo and target,
     * which load(int) fills just before starting that engine's request.
     */
    public void init(){
        mRoot = View.inflate(getContext(), R.layout.batchsearch_qz_g1,this);
        mName = mRoot.findViewById(R.id.name);
        mMsg = mRoot.findViewById(R.id.msg);
        mIcon = mRoot.findViewById(R.id.icon);
        mProgress = mRoot.findViewById(R.id.progress);
        mList = mRoot.findViewById(R.id.list);
        mList.inin(1,false);
        mList.nAdapter.setOnItemClickListener((aq, v, a) -> {
            // z holds the nList index that load(int) stored when the row was created, which maps a
            // row back to the engine that produced it.
            SearchItem xi = nList.get(mList.get(a).z);
            QnHost host = getItemHost(a,xi);

            PageUtils.load_qn(xi.qo,xi.target,host);
        });

        mList.nAdapter.setOnItemLongClickListener((aq, view, a) -> {
            SearchItem xi = nList.get(mList.get(a).z);
            QnHost host = getItemHost(a,xi);
            // Offers four actions on the row; which is the chosen option's position in the string
            // array below.
            DiaTools.redio_mini(
                    (Activity) getContext(),
                    UView.getX(view),
                    UView.getY(view),
                    which -> {
                        // Read once for the open and copy options, from the row's own variables
                        // rather than the request.
                        String url = QMUtils.getValue(host.vars,"url");
                        switch (which) {
                            case 0:
                                PageUtils.load_qn(xi.qo,xi.target,host,true);
                                break;
                            case 1:
                                if (url == null || url.isEmpty()) {
                                    M.echo("打开失败，链接为空");
                                    return;
                                }
                                MFn.loadUrl(url,false);
                                break;
                            case 2:
                                if (url == null || url.isEmpty()) {
                                    M.echo("URL为空");
                                    return;
                                }
                                Fun.system_copy(MyApp.getAty(), url);
                                M.echo("已复制置剪辑版");
                                break;
                            case 3:
                                // Builds one name：value block per row variable, separated by blank
                                // lines, for the details dialog.
                                StringBuilder txt = new StringBuilder();
                                for (OItem vd : host.vars) {
                                    txt.append(vd.a).append("：").append(vd.v).append("\n\n");
                                }
                                // Button 1 here opens a second dialog showing the row's raw code,
                                // and button 1 of that dialog copies it.
                                JenDia.text(getContext(), null, txt.toString(), "确定", "源码", (which1, dialog1) -> {
                                    if (which1 == 1) {
                                        JenDia.text(getContext(), null, host.code, "确定", "复制源码", (which2, dialog2) -> {
                                            if (which2 == 1) {
                                                M.echo("复制完毕");
                                                Fun.system_copy(getContext(), host.code);
                                            }
                                        });
                                    }
                                });
                                break;
                        }
                    },
                    new String[]{
                            "新窗口打开",
                            "浏览框打开",
                            "复制链接",
                            "详细数据"
                    }
            );

            // Marks the long press as handled.
            return true;
        });

        //加载更多
        mList.nAdapter.setOnLoadMoreListener(this::load, mList);

    }


    /**
     * Builds the context for opening a row: code and variables come from the list item at position
     * a, network settings from the engine's Nex, and url from the variable named url.
     */
    public QnHost getItemHost(int a,SearchItem xi){
        QnHost host = new QnHost();
        host.code = mList.get(a).code;
        host.vars = mList.get(a).item;
        host.net = xi.nex.nNet;
        host.url = QMUtils.getValue(host.vars,"url");

        if( host.net != null ){
            // host.net is the same object as the engine's nNet, so this clears post on the
            // engine's request settings as well.
            host.net.post = null;
        }

        return host;
    }

    /** 初始化 */
    public void inin(String name, BatchSearchItem xItem, PageHost host){
        nPageHost = host;
        nList = new ArrayList<>();
        mList.clear();
        //1 添加
        for( BatchSearchEngineItem item : xItem.item ){
            // Engines whose row no longer exists are dropped, so nList indices can differ from
            // positions in xItem.item.
            List<QSql> qItem = LitePal.where("id="+item.qnId).find(QSql.class);
            if( qItem.size() != 0 ){
                SearchItem sitem = new SearchItem();
                sitem.name = item.name;
                sitem.sqlId = item.qnId;
                nList.add(sitem);
            }
        }

        //2 先进行首次加载
        if( nList.size() == 0 ){
            mName.setText("没有可用引擎");
            mMsg.setText("");
        }else{
            mList.setVisibility(VISIBLE);
            mName.setText(name);
            // The progress text starts at zero of the usable engine count, e.g. (0/7), and load()
            // advances the first number.
            mMsg.setText("（0/"+nList.size()+"）");
            load();
        }
    }


    /** 加载更多 */
    @SuppressLint("SetTextI18n")
    public void load(){
        //1 线程数量大于0表示正在搜索
        if( nThreadSize > 0 ) return;
        //2 没有可搜索项目
        if( nCutEnginePosition == nList.size() ){
            // Every engine has been started, so the list is told there is nothing more to load.
            mList.nAdapter.loadMoreEnd();
            return;
        }
        // Counted before the thread starts so another load() call in the meantime returns at the
        // check above; the batch releases it after its loop.
        nThreadSize++;
        new Thread(()->{
            //3 计算本次读取的数量
            int end = nList.size() - nCutEnginePosition;
            //4 每次只读取五条
            if( end > 5 ) end = 5;
            // With 12 engines and position 10, end is 2; at position 0 it is capped at 5. An end
            // of 0 leaves the view in the stopped state.
            if( end > 0 ) reState(true);
            else reState(false);
            //5 读取
            for(int i=0;i<end;i++){
                // Starts engine i of this batch by its absolute index in nList, running load(int)
                // on this background thread.
                load(nCutEnginePosition);
                nCutEnginePosition++;
                // Text changes are posted to the main thread; e.g. after the third of 12 engines
                // it shows (3/12).
                MyApp.handler.post(()->{
                    mMsg.setText("（"+nCutEnginePosition+"/"+nList.size()+"）");
                });
                try {
                    // Short pause between starting successive engines.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Releases the batch's own count, so what remains counts only engine requests; at
            // zero, reState stops the spinner and reopens load-more.
            nThreadSize--;
            reState();
        }).start();


    }

    /** 加载指定项目 */
    public void load( int ii ){
        // Counted before any check; each failure path below decrements and calls reState, and on
        // success the Nex complete state or fail callback releases the count.
        nThreadSize++;
        //1 确定搜索项目
        QItem ql = QUtils.tQSql2QItem(LitePal.find(QSql.class,nList.get(ii).sqlId));
        if( ql == null ){
            M.out2("找不到对应的子引擎，索引 "+nList.get(ii).sqlId);
            nThreadSize--;
            reState();
            return;
        }
        //2 确定模块
        if( J.empty(ql.ine) ){
            M.out2("聚合搜索["+ql.name+"] 未定义搜索模块");
            nThreadSize--;
            reState();
            return;
        }
        //3 确定项目模块
        QMItem qmItem = QUtils.getQMItem(ql.mous,ql.ine);
        if( qmItem == null ){
            M.out2("聚合搜索： 找不到轻站["+ql.name+"] 下的 "+ql.ine+" 模块");
            nThreadSize--;
            reState();
            return;
        }
        //4 解析项目模块
        if( qmItem.type != 1 ){
            M.out2("聚合搜索["+ql.name+" - "+ql.ine+"]："
                    + " 暂不支持非列表类型的搜索模块" );
            nThreadSize--;
            reState();
            return;
        }
        // The module's attr JSON gives the list config: its type tags each result row and
        // itemtarget becomes this engine's open target.
        QMList mm = new Gson().fromJson(qmItem.attr, QMList.class);
        if( mm == null ){
            M.out2("聚合搜索["+ql.name+" - "+ql.ine+"]："
                    + "项目识别错误，可能项目已损坏" );
            nThreadSize--;
            reState();
            return;
        }
        //5 准备结果输出
        int xType = mm.type;
        // Kept as locals for the callbacks; xIndex becomes each row's z so clicks can find this
        // engine again.
        int xIndex = ii;
        Nex nex = new Nex(getContext());
        nex.inin(new OnNexEvent() {

            @Override
            public void stateChange(NexState state, String msg) {
                // Of all state changes, only complete releases this engine's count.
                if( state == NexState.complete ){
                    nThreadSize--;
                    reState();
                }
            }

            @Override
            public void end(NexItem item, NexResultItem item1) {
                // Only results of the request signed list are added; each child node becomes one
                // row, with word as its code and its own nodes converted to variables.
                if( item.sign.equals("list")){
                    for( NexResultItem vItem : item1.node ){
                        QListItem ii = new QListItem();
                        ii.code = vItem.word;
                        ii.item = QListUtils.toNexResults2OItem(vItem.node);
                        ii.type = xType;
                        ii.z = xIndex;
                        mList.add(ii);
                    }
                }
            }

            @Override
            public void fail(NexItem item, String msg) {
                nThreadSize--;
                M.out2("聚合搜索["+ql.name+" - "+ql.ine+"]："+msg);
                reState();
            }
        });

        //6 读取接口
        List<OItem> inf = QMUtils.getInsValue(qmItem.ins,"list");
        // Without a list instruction group the request has no rule, so this engine stops here.
        if( inf == null ){
            M.out2("聚合搜索["+ql.name+" - "+ql.ine+"]："
                    +"找不到接口，项目已损坏" );
            nThreadSize--;
            reState();
            return;
        }
        //7 加入参数
        NexItem nexItem = new NexItem("list", QMUtils.getValue(inf,"list"));

        //7 添加叶子
        List<OItem> leaf = QMUtils.getOItemsB(inf,"next","list");
        // Entries selected by next and list in the instruction group are parsed into the request's
        // leaf rules.
        nexItem.leaf = JxUtils.parser(leaf);
        nex.inin(nexItem);


        // Keyword comes from the page host set in inin.
        nex.nKeyword = nPageHost.keyword;
        //8 解析源
        Object xsrc = QUtils.parseQMHost(qmItem.host, null, new OnQnEvent() {
            @Override
            public QVItem getVar(String src) {
                for(QVItem vitem : ql.vars) {
                    if( vitem.sign.equals(src) ) return vitem;
                }
                return null;
            }
        });
        if( xsrc == null ){
            M.out2("聚合搜索["+ql.name+" - "+ql.ine+"]：没有数据源");
            nThreadSize--;
            reState();
            return;
        }

        // Stored only once a request is about to start, so engines that fail a check keep null
        // nex, qo and target; rows come only from started engines.
        nList.get(ii).nex = nex;
        nList.get(ii).qo = ql;
        nList.get(ii).target = mm.itemtarget;
        // Starts the request; results and state arrive through the callbacks above.
        nex.start(xsrc);
    }


    /**
     * Per-engine state: name and sqlId come from inin, and the rest is filled by load(int) when
     * its request starts.
     */
    public class SearchItem {
        public Nex nex;
        public String name;
        public int sqlId;
        public QItem qo;
        public String target;
    }

    /** 重置状态 */
    private void reState(){
        // Any counted request or batch still running keeps the busy state.
        if( nThreadSize > 0 ){
            reState(true);
        }else {
            reState(false);
        }
    }

    /** 重置状态 */
    private void reState(boolean playing){
        // Posted to the UI thread because the batch thread also calls this.
        App.getCtx().runOnUiThread(()->{
            if( playing ){
                mProgress.setVisibility(VISIBLE);
                mIcon.setVisibility(GONE);
            }else {
                // The stopped state re-enables load-more and finishes the current one, so reaching
                // the list's end calls load() for the next batch.
                mList.nAdapter.setEnableLoadMore(true);
                mList.nAdapter.loadMoreComplete();
                mProgress.setVisibility(GONE);
                mIcon.setVisibility(VISIBLE);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Forwards the listener to the inner list instead of this frame, so touches on the results
        // reach it.
        mList.setOnTouchListener(l);
    }
}
