/*
 * Shows one keyword's results from each sub-engine of a batch search. load() adds an "all" row
 * plus one left-list row per sub-engine, then runs each sub-engine's search module on a scheduled
 * pool and hands the response text to parserList. parserList splits it into rows and extracts
 * named fields; putData, on the UI thread, tags each row with its engine index and appends it to
 * the shared nAllDataList and to the right list if shown. Clicking a left row filters nAllDataList
 * by that index, and clicking a result reopens its engine's module with the row's values.
 */
package cn.nr19.mbrowser.view.main.pageview.bsou.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.e2script.E2ParserUtils;
import cn.nr19.mbrowser.core.e2script.varsiable.VarHelper;
import cn.nr19.mbrowser.core.net.E2NetUtils;
import cn.nr19.mbrowser.core.net.Net;
import cn.nr19.mbrowser.core.net.NetUtils;
import cn.nr19.mbrowser.core.net.netbug.NetItem;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.fn.old.function.qz.qlist.QListItem;
import cn.nr19.mbrowser.fn.old.function.qz.qlist.QListView;
import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.mbrowser.fn.qm.item.QmItemMainJson;
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou;
import cn.nr19.mbrowser.fn.qm.mou.list.list.QMList;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.State;
import cn.nr19.mbrowser.utils.qm.QMouUtils;
import cn.nr19.mbrowser.utils.qm.QmManager;
import cn.nr19.mbrowser.utils.qm.QmUtils;
import cn.nr19.mbrowser.view.activity.BrowserActivity;
import cn.nr19.mbrowser.view.main.pageview.PageUtils;
import cn.nr19.mbrowser.view.main.pageview.bsou.base.BaseFragment;
import cn.nr19.mbrowser.view.main.pageview.bsou.setup.BatchSearchItem;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItemUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import com.google.gson.Gson;
import com.lzh.easythread.Callback;
import com.lzh.easythread.EasyThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BsouQmFrament extends BaseFragment {

    /**
     * Packs the keyword and the serializable batch-search item into the arguments Bundle;
     * onCreateView and load read them back under the keys "keyword" and "item".
     */
    public static BsouQmFrament newItem(BatchSearchItem item, String keyword){
        Bundle view = new Bundle();
        view.putString("keyword",keyword);
        view.putSerializable("item",item);
        BsouQmFrament v = new BsouQmFrament();
        v.setArguments(view);
        return v;
    }

    /**
     * 层次列表
     */
    @BindView(R.id.leftList)
    IListView mLeftList;

    @BindView(R.id.rightList)
    QListView mDataList;

    @BindView(R.id.tt_title)
    TextView mTitle;

    private BatchSearchItem nItem;

    /**
     * Index of the selected left row: 0 is the "all" row, and any other value matches QListItem.z
     * of that engine's results.
     */
    private int curDisplayItem;
    /**
     * Stays null until the first putData call, which the left-list click handler treats as still
     * loading.
     */
    private List<QListItem> nAllDataList;

    /**
     * One state per left row, indexed like mLeftList; no code here writes slot 0.
     */
    State[] nListState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bsou_qm,null);
        ButterKnife.bind(this,view);
        if(getArguments() != null){
            mTitle.setText(getArguments().getString("keyword"));
        }
        mLeftList.inin(R.layout.bsou_item_engine);
        mLeftList.nAdapter.name_selected_color = MColor.name();
        mLeftList.nAdapter.name_notselect_color = MColor.msg();

        // Clears every other selection, marks the tapped row, then refills the right list from
        // nAllDataList: every row for position 0, otherwise only rows whose z equals the position,
        // so tapping row 2 keeps the second sub-engine's results.
        mLeftList.nAdapter.setOnItemClickListener((adapter, view1, position) -> {
            if(nAllDataList == null ){
                App.echo("加载中");
                return;
            }
            // Tapping the row already shown returns early, so the right list is not cleared and
            // refilled.
            if(curDisplayItem == position) return;
            for(int i = 0; i<mLeftList.getList().size(); i++){
                if(mLeftList.getList().get(i).select){
                    mLeftList.getList().get(i).select = false;
                    mLeftList.re(i);
                }
            }
            mLeftList.get(position).select = true;
            mLeftList.re(position);
            curDisplayItem = position;

            mDataList.clear();
            if(curDisplayItem == 0){
                mDataList.add(nAllDataList);
            }else {
                for (QListItem item:nAllDataList) {
                    if(item.z == curDisplayItem) mDataList.add(item);
                }
            }
            // type2 holds the row layout that the load task copied from the engine's list module.
            mDataList.inin(mLeftList.get(curDisplayItem).type2,false);
            onRefresh();
        });

        mDataList.inin(1,false);
        // Rebuilds a host from the tapped result: its extracted fields become vars with CODE
        // appended. Its engine row, found through z, gives the key in t and the module sign in
        // type, both filled by the load task.
        mDataList.nAdapter.setOnItemClickListener((adapter, view1, position) -> {
            QListItem qListItem = mDataList.get(position);

            IListItem item = mLeftList.get(qListItem.z);

            QmHost host = new QmHost();
            host.vars = qListItem.item;

            host.vars = OItemUtils.putItem(host.vars,new OItem("CODE",qListItem.code));

            QmMou qmMou = QmManager.getMou(item.t,item.type);
            if(qmMou == null) {
                App.run((BrowserActivity activity) -> DiaTools.text(activity,"出错了"));
                return;
            }
            // Only a NetItem result is kept; any other kind of source leaves host.net unset.
            Object object = QmUtils.parserQMHost(qmMou.host,null,item.t);
            if(object instanceof NetItem)
                host.net = (NetItem) object;

            QMList qmList = new Gson().fromJson(qmMou.attr,QMList.class);

            QmManager.loadQm(getContext(),item.t,qmList.itemtarget, host,false);

        });

        return view;
    }

    /**
     * The return button pops the page; the bug button shows a text dialog.
     */
    @OnClick({R.id.bt_return,R.id.bt_bug})
    void onClick(View v){
        int id = v.getId();
        if(id == R.id.bt_return){
            Manager.goBack();
        }else if(id == R.id.bt_bug) {
            App.run((BrowserActivity activity)
                    -> DiaTools.text(activity,activity.getString(R.string.content_bug)));
        }
    }

    /**
     * Leaves the page with a message when there is no item or it has no sub-engines. Otherwise
     * each sub-engine becomes a left row whose t is the key later passed to QmManager.getItem,
     * with msg "ing" until its task reports.
     */
    @Override
    protected void load() {
        super.load();
        if(getArguments() == null) return;
        nItem  = (BatchSearchItem) getArguments().getSerializable("item");
        if(nItem == null || nItem.item.size() == 0) {
            Manager.goBackAndDel();
            App.echo2("该聚合搜索引擎未设定子搜索引擎，如有疑问可关注开发者公众号《示例频道》回复《未设定子搜索引擎》寻找答案") ;
            return;
        }
        mLeftList.add(new IListItem("全部"));
        for(int i =0;i<nItem.item.size();i++){
            IListItem item = new IListItem();
            item.id = nItem.item.get(i).id;
            item.t = nItem.item.get(i).value;
            item.msg = "ing";
            item.name = nItem.item.get(i).name;
            mLeftList.add(item);
        }
        // With only the "all" row present, its count is set to "0" and an empty view is shown
        // instead of starting a pool.
        if(mLeftList.size() == 1){
            mLeftList.get(0).msg = "0";
            mDataList.nAdapter.setEmptyView(PageUtils.createErrView(ctx,"没有引擎"));
            return;
        }

        // Sized like the left list so each task writes only its own index.
        nListState = new State[mLeftList.size()];

        // Pool size comes from the setting, default 5, with a floor of 2, so a stored 1 becomes 2.
        int x = MSetupUtils.get(MSetupNames.search聚合最大线程,5);
        if(x < 2) x = 2;
        EasyThread easyThread = EasyThread.Builder.createScheduled(
                x
        ).setCallback(new Callback() {
            @Override
            public void onError(String threadName, Throwable e) {
                // Thread names are the row index as text, set just before each execute, so
                // callbacks parse it back; 0 or out-of-range values only trigger a refresh.
                int z = UText.toInt(threadName);
                if (z > 0 && z < mLeftList.size()) {
                    mLeftList.get(z).msg = "err";
                    mLeftList.get(z).msg2 = e.toString();
                    nListState[z] = State.err;
                }
                onRefresh();
            }

            @Override
            public void onCompleted(String threadName) {
                onRefresh();
            }

            @Override
            public void onStart(String threadName) {
                int z = UText.toInt(threadName);
                if (z > 0 && z < mLeftList.size()) {
                    mLeftList.get(z).msg = "ing";
                    nListState[z] = State.ing;
                }
                onRefresh();
            }
        }).build();

        for(int i =0;i<mLeftList.getList().size();i++){
            // Row 0 is the "all" row and has no engine to query.
            if(i == 0) continue;
            int finalI = i;
            // The name must be set before execute so the callbacks can map the thread back to its
            // row.
            easyThread.setName(UText.to(i));
            easyThread.execute(()->{
                String key = mLeftList.get(finalI).t;
                QmItemMainJson mainJson = QmManager.getItem(key);
                // Each failure branch writes a reason to msg2, sets the state and msg "err", then
                // returns without a request; a missing item is marked kill rather than err.
                if(mainJson == null) {
                    mLeftList.get(finalI).msg2 = "找不到轻站";
                    nListState[finalI] = State.kill;
                    mLeftList.get(finalI).msg = "err";
                    return;
                }
                QmMou qmMou = QmManager.getMou(mainJson.sign,mainJson.search);
                if(mainJson.search == null || qmMou == null) {
                    mLeftList.get(finalI).msg2 = "未设定搜索模块或模块已损坏";
                    nListState[finalI] = State.err;
                    mLeftList.get(finalI).msg = "err";
                    return;
                }

                // Only modules of type 1 pass; the message names them list modules.
                if(qmMou.type != 1){
                    mLeftList.get(finalI).msg2 = "暂不支持非列表模块作搜索模块的轻站。";
                    nListState[finalI] = State.err;
                    mLeftList.get(finalI).msg = "err";
                    return;
                }


                QMList qmList = new Gson().fromJson(qmMou.attr,QMList.class);

                if(qmList == null){
                    mLeftList.get(finalI).msg2 = "该轻站已损坏。";
                    nListState[finalI] = State.err;
                    mLeftList.get(finalI).msg = "err";
                    return;
                }

                // The "list" instructions give both the row-splitting rule and the per-field lines
                // that parserList uses.
                List<OItem> qmins = QMouUtils.getInsValue(qmMou.ins, "list");

                if(qmins == null){
                    mLeftList.get(finalI).msg2 = "该轻站已损坏，搜索模块已损坏。";
                    nListState[finalI] = State.err;
                    mLeftList.get(finalI).msg = "err";
                    return;
                }

                // The host is either a NetItem to send or, as the else branch casts it, the data
                // string itself.
                Object object = QmUtils.parserQMHost(qmMou.host,null,mainJson.sign);
                if(object == null){
                    mLeftList.get(finalI).msg2 = "未指定项目数据源。";
                    nListState[finalI] = State.err;
                    mLeftList.get(finalI).msg = "err";
                    return;
                }

                VarHelper helper = new VarHelper();
                //输入关键词
                helper.putVariableResult("KEY",getArguments().getString("keyword"));
                // KEY carries the keyword and PN is fixed at "1", so only the first page is
                // fetched.
                helper.putVariableResult("PN","1");

                // Stored on the row so both click handlers can reopen the module and pick its
                // layout.
                mLeftList.get(finalI).type = qmMou.sign;
                mLeftList.get(finalI).type2 = qmList.row;

                if(object instanceof NetItem){
                    NetItem netItem = (NetItem) object;

                    // The URL is captured after variable substitution so relative links in results
                    // can be resolved against it.
                    netItem = NetUtils.parser(netItem,helper,getArguments().getString("keyword"),1);
                    long time = System.currentTimeMillis();
                    String url = netItem.url;
                    E2NetUtils.seng(0,netItem,new Net.OnCallBack() {
                        @Override
                        public void complete(String data, long time, Map<String, String> headers) {
                            parserList(finalI,url,data,helper,qmins);
                        }

                        @Override
                        public void error(String err) {
                            // Runs on the UI thread and rechecks the list, since the view may have
                            // been destroyed and its lists cleared.
                            App.run((BrowserActivity activity)->{
                                if(mLeftList == null || finalI >= mLeftList.size()) return;
                                mLeftList.get(finalI).msg2 = err;
                                nListState[finalI] = State.err;
                                mLeftList.get(finalI).msg = "err";
                                mLeftList.re();
                            });
                        }
                    });
                } else {
                    parserList(finalI,null,(String)object,helper,
                            qmins);
                }

            });
        }
        // Shutting the executor down lets queued tasks run but accepts no new ones.
        easyThread.getExecutor().shutdown();
    }

    /**
     * Splits the data into row strings with the "list" rule; a null or empty result sets msg to
     * "0" and the state to err. Otherwise msg becomes the count and each row string is run through
     * every named field line in qmins2, giving one OItem per field.
     */
    final void parserList(int finalI, String url, String data, VarHelper mVar, List<OItem> qmins){
        // The view may be gone and its lists cleared by the time a request completes.
        if(mLeftList == null || finalI >= mLeftList.size()) return;
        List<String> list = E2ParserUtils.list(data, QMouUtils.getValue(qmins, "list"), mVar);

        String listStr = null;
        if(list != null){
            listStr = UText.to(list.size());
        }
        if(list == null || list.size() == 0){
            mLeftList.get(finalI).msg2 = "没有记录。";
            nListState[finalI] = State.err;
            mLeftList.get(finalI).msg = "0";
            onRefresh();
            return;
        }
        mLeftList.get(finalI).msg = listStr;
        nListState[finalI] = State.complete;

        List<List<OItem>> lists = new ArrayList<>();

        List<OItem> qmins2 = QMouUtils.getOItemsB(qmins,"next","list","coun");
        // item = 每一行数据
        for(String item:list){
            List<OItem> vn = new ArrayList<>();
            // i = 每个变量配置行
            for(OItem i :qmins2){
                if(J.empty(i.a)) continue;
                OItem oItem = new OItem();
                oItem.a = i.a;
                oItem.v = E2ParserUtils.text(item,i.v,mVar);
                // url and img values are resolved against the request URL; url is null when the
                // data did not come from a request.
                if(oItem.a.equals("url") || oItem.a.equals("img")){
                    oItem.v = UUrl.newUrl(oItem.v,url);
                }
                vn.add(oItem);
            }
            lists.add(vn);
        }
        // putData touches adapters and shared lists, so it is posted to the UI thread.
        App.uiThread(()->putData(finalI ,lists));
        onRefresh();
    }

    /**
     * Wraps each field list in a QListItem with an author field set to the engine's name, z set to
     * the engine index and type 9. The item is shown at once if "all" or this engine is selected,
     * and the "all" row's count becomes the running total, e.g. engines with 3 and 4 results give
     * "7".
     */
    private void putData(int z,List<List<OItem>> lists){
        if(mLeftList == null || z >= mLeftList.size()) return;
        if(nAllDataList == null) nAllDataList = new ArrayList<>();
        List<QListItem> nDataList1 = new ArrayList<>();
        QListItem item;
        for (List<OItem> v1:lists) {
            item = new QListItem();
            item.item = v1;
            // Appends to the list received from parserList rather than to a new one.
            item.item.add(new OItem("author",mLeftList.get(z).name));
            item.z = z;
            item.type = 9;
            nDataList1.add(item);
        }
        nAllDataList.addAll(nDataList1);
        if(curDisplayItem == 0 || curDisplayItem == z) {

            mDataList.add(nDataList1);
        }
        mLeftList.get(0).msg = UText.to(nAllDataList.size());
        onRefresh();
    }

    /**
     * Posted to the UI thread because pool threads and callbacks call it.
     */
    private void onRefresh(){
        App.uiThread(()->{
            if(mLeftList != null) mLeftList.re();
        });
    }

    /**
     * Clearing the lists makes late tasks fail their size checks, so they stop writing rows.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isLoad = false;
        if(mLeftList != null)  mLeftList.clear();
        if(mDataList != null)  mDataList.clear();
    }
}
