/*
 * Runs one keyword across a list of stored QSql records and collects the list results of each
 * record's engine module. add registers entries, load starts up to nMaxThreadSize not-yet-started
 * entries on a background thread, and getItem starts a single entry on demand. An entry goes from
 * state 0 (added) to 1 (started) and ends at 2 (done) or 3 (error, reason in msg); these changes
 * are posted to the OnCallback listener. nRunThreadSize counts the starter thread plus engines in
 * flight, and isRuning uses it to stop load from starting twice.
 */
package cn.nr19.mbrowser.frame.function.batchsearch.index;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.net.nex.Nex;
import cn.nr19.mbrowser.core.net.nex.NexResultItem;
import cn.nr19.mbrowser.core.net.nex.NexState;
import cn.nr19.mbrowser.core.net.nex.OnNexEvent;
import cn.nr19.mbrowser.core.net.nex.jx.NexItem;
import cn.nr19.mbrowser.core.net.nex.jx.NexUtils;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.frame.function.qz.core.QItem;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QMUtils;
import cn.nr19.mbrowser.frame.function.qz.mou.list.list.QMList;
import cn.nr19.mbrowser.frame.function.qz.qlist.QListUtils;
import cn.nr19.mbrowser.frame.function.qz.run.event.QRunEvent;
import cn.nr19.mbrowser.frame.function.qz.var.QVItem;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.J;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/*
 * 轻站聚合搜索（引擎）
 * */
public class BatchSearchQnForction {

    /**
     * Per-entry state read by the view. result holds one OItem row list per node the engine
     * returned, attr and itemType come from the module's parsed QMList, and baseUrl is the Nex
     * network URL at the time results arrive.
     */
    public class BatchDataItem {
        public int      id;
        public String   name;
        public String   msg;
        public int      state;
        public Nex      nex;        //引擎
        public QMList   attr;       //属性
        public List<List<OItem>>    result  = new ArrayList<>();
        public int      itemType;
        public String   baseUrl;

    }


    private List<BatchDataItem>     nList = new ArrayList<>();
    private int                     nRunThreadSize;         // 当前正在加载数量
    public String                   nKeyword;
    private int                     nCurrPosition;          // 当前执行位置
    /**
     * Read from a setting, with 10 passed as the fallback; it caps how many entries a single load
     * call starts.
     */
    private int                     nMaxThreadSize = MSetupUtils.get(MSetupNames.search聚合最大线程,10);

    public void add(int id,String name){
        BatchDataItem item = new BatchDataItem();
        item.id = id;
        item.name = name;
        item.state = 0;
        nList.add(item);
    }

    public boolean isRuning(){
        return nRunThreadSize > 0;
    }

    /**
     * Example with 15 fresh entries and a cap of 10: the thread starts positions 0 to 9 and leaves
     * nCurrPosition at 10, so a later load, once nothing is running, starts 10 to 14. Entries
     * already started through getItem are skipped, because their state is no longer 0.
     */
    public void load(){
        if ( isRuning() ) return;

        String k = "loaddd";

        // Held for the starter thread itself, so isRuning is true from the moment load returns; it
        // is released at the end of the thread.
        nRunThreadSize++;

        new Thread(()->{
            App.log(k, 0, nCurrPosition, nList.size(), 0, nMaxThreadSize);
            int tempd = 0;
            while (nCurrPosition < nList.size() && tempd < nMaxThreadSize ){
                if ( nList.get(nCurrPosition).state != 0 ){
                    nCurrPosition++;
                    continue;
                }
                tempd++;
                nRunThreadSize++;
                ininEngine(nCurrPosition++);
            }
            nRunThreadSize--;
        }).start();

    }

    /**
     * Callers increment nRunThreadSize first. This method, or the Nex callbacks it installs, then
     * decrements it once: on an early error path, on fail, or on the complete state.
     */
    private void ininEngine(int position){
        BatchDataItem bitem = nList.get(position);
        bitem.state = 1;
        bitem.result = new ArrayList<>();
        try {

            QItem item = QUtils.tQSql2QItem(LitePal.find(QSql.class,bitem.id));
            QMItem mou = null;

            // The entry is usable only if its record exists, names an engine module in ine, and
            // that module is found and has type 1. Each other case leaves mou null with a reason
            // in msg.
            if ( item == null ){
                bitem.msg = "轻站已失效或已被删除";
            }
            else if ( !J.empty2(item.ine) ){
                mou = QUtils.getMou(item.mous,item.ine);
                if ( mou == null ){
                    bitem.msg = "找不到引擎模块 " + item.ine;
                }
                else if ( mou.type != 1 ){
                    bitem.msg = "暂不支持非'列表'型模块" + item.ine;
                    mou = null;
                }
            }
            else {
                bitem.msg = "未指定搜索引擎模块";
            }

            if ( mou == null ) {
                nRunThreadSize--;
                bitem.state = 3;
                onCallback(bitem);
                return;
            }

            QMList listAttr = new Gson().fromJson(mou.attr,QMList.class);
            if ( listAttr == null ){
                nRunThreadSize--;
                bitem.msg = "解析失败，请检测该轻站是否已失效";
                bitem.state = 3;
                onCallback(bitem);
                return;
            }
            bitem.itemType = listAttr.type;
            Nex nex = new Nex(App.aty);

            nex.inin(new OnNexEvent() {
                @Override
                public void stateChange(NexState state, String msg) {
                    if ( state == NexState.complete ){
                        nRunThreadSize--;
                        bitem.state = 2;
                        onCallback(bitem);
                    }
                }

                @Override
                public void end(NexItem nexItem, NexResultItem result) {
                    if ( nexItem.sign.equals("list")){
                        for ( NexResultItem item : result.node ){
                            List<OItem> its = QListUtils.toNexResults2OItem(item.node);
                            bitem.result.add(its);
                        }
                        bitem.state = 2;
                        if ( nex.nNet != null ){
                            bitem.baseUrl = nex.nNet.url;
                        }
                        onCallback(bitem);
                    }
                }

                @Override
                public void fail(NexItem nexItem, String err) {
                    nRunThreadSize--;
                    bitem.msg = "解析失败\n\n" + err;
                    bitem.state = 3;
                    onCallback(bitem);
                }
            });

            nex.nKeyword = nKeyword;

            List<OItem> items = QMUtils.getInsValue(mou.ins,"list");
            if ( items == null ){
                nRunThreadSize--;
                bitem.msg = "解析失败，找不到模块接口";
                bitem.state = 3;
                onCallback(bitem);
                return;
            }
            NexItem list = new NexItem("list", QMUtils.getValue(items,"list"));
            list.leaf = NexUtils.pOItem(QMUtils.getOItemsB(items,"next","list"));

            nex.inin(list);

            // Variables in the host expression are resolved by sign against the record's vars,
            // with null returned for unknown names.
            Object host = QUtils.parseQMHost(mou.host,null, new QRunEvent() {
                @Override
                public QVItem getVar(String sign) {
                    for ( QVItem v : item.vars ) if ( v.sign.equals(sign) ) return v;
                    return null;
                }
            });

            if ( host == null ){
                nRunThreadSize--;
                bitem.msg = "解析失败，未指定项目数据源";
                bitem.state = 3;
                onCallback(bitem);
                return;
            }

            nList.get(position).nex = nex;
            nList.get(position).attr = listAttr;

            // The entry is still in state 1 at this point, so the listener first sees it as
            // loading.
            nex.start(host);
            App.log("start");
            onCallback(bitem);

        }catch (Exception e){
            nRunThreadSize--;
            bitem.state = 3;
            bitem.msg = e.toString();
            onCallback(bitem);
        }
    }

    /**
     * Posts to App.getHandler(), so the listener runs on that handler's thread and not on the
     * worker thread.
     */
    private void onCallback(BatchDataItem item){
        App.getHandler().post(()->{
            if ( nCallBack != null ) nCallBack.onChange(item);
        });
    }

    public interface OnCallback {
        void onChange(BatchDataItem item);
    }

    private OnCallback nCallBack;

    public void setCallback(OnCallback cb){
        nCallBack = cb;
    }

    /**
     * Out-of-range indexes give null. An entry still in state 0 is started at once on the calling
     * thread, so it is returned already past state 0.
     */
    public BatchDataItem getItem(int i) {
        if ( i >= 0 && i < nList.size() ){

            if ( nList.get(i).state == 0 ) {
                nRunThreadSize++;
                ininEngine(i);
                return nList.get(i);
            }else {
                return nList.get(i);
            }

        }
        return null;
    }

    public List<BatchDataItem> getAllItem() {
        return nList;
    }

    /**
     * Concatenates the rows of finished entries (state 2) only, in list order; the view uses the
     * size of this list as its total count.
     */
    public List<List<OItem>> getAllList(){
        List<List<OItem>> results = new ArrayList<>();
        for ( BatchDataItem bitem : nList ){
            if ( bitem.state == 2 ){
                results.addAll(bitem.result);
            }
        }
        return results;
    }

}
