/*
 * Shows a configured list module. It parses QMList settings, fetches pages through nNex and
 * appends the parsed entries to a QListView. onStart must run first: it parses nItem.attr, then
 * builds the list view and the optional filter header, then sets up the page tasks. load()
 * resolves the data source and starts a fetch. The nNex callbacks turn each "list" result into
 * QListItem rows. When a page completes, onComplete either re-arms scroll-to-load-more or rebuilds
 * the prev/next/jump footer. Selection, reversal and lookups work directly on mList's backing
 * list.
 */
package cn.nr19.mbrowser.fun.qz.mou.list.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.nr19.browser.app.core.jx.NexItem;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.config.MColor;
import cn.nr19.mbrowser.fun.net.netbug.Netbug;
import cn.m.cn.Fun;
import cn.nr19.mbrowser.fun.net.nex.NexResultItem;
import cn.nr19.mbrowser.fun.net.nex.NexState;
import cn.nr19.mbrowser.fun.net.nex.OnNexEvent;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.core.item.OItems;
import cn.nr19.mbrowser.fun.qz.en.QnHost;
import cn.nr19.mbrowser.fun.qz.en.QnState;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.fun.qz.mou.list.QMNListAbs;
import cn.nr19.mbrowser.fun.qz.mou.list.list.or.QMNListScreen;
import cn.nr19.mbrowser.fun.qz.qlist.QListItem;
import cn.nr19.mbrowser.fun.qz.qlist.QListUtils;
import cn.nr19.mbrowser.fun.qz.qlist.QListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class QMNList extends QMNListAbs {

    QListView mList;
    private QMNListScreen mScreen;
    /**
     * These three views live inside mNextPageBtView and are only set when btNext is on.
     */
    private TextView
            mNextPageViewPrev,
            mNextPageViewNext,
            mNextPageViewCount;

    private View mNextPageBtView;

    /**
     * Filled in onStart from the stored JSON; null means parsing failed and no list view was
     * built.
     */
    public QMList nAttr;

    public QMNList(Context ctx){
        super(ctx);
    }

    @Override
    public void onStart(){
        super.onStart();
        nAttr = new Gson().fromJson(nItem.attr, QMList.class);

        if(nAttr == null) return;

        ininListView();
        ininNex();

        addView(mList);
    }

    @Override
    public void load(){
        mList.clear();

        // An unresolvable source is reported to the user and the module's state is set to fail, so
        // nothing is fetched.
        Object hostUrl = QUtils.parseQMHost(nItem.host, nHost, nEvent);
        if(hostUrl == null){
            M.echo("QMN-ERROR:\n 未设定数据源");
            nEvent.stateChange(QnState.fail);
            return;
        }

        // The keyword is copied before starting so the request can use the host's search term.
        if(nHost != null) nNex.nKeyword = nHost.keyword;
           if(hostUrl instanceof Netbug ){
               // With a filter header, the screen rewrites the request from the user's current
               // choices; a change in the header calls load() again, which refetches from a
               // cleared list.
               if(mScreen != null){
                   Netbug newNet = mScreen.upUrl((Netbug) hostUrl);
                   nNex.start(newNet);
               }else{
                   nNex.start((Netbug) hostUrl);
               }
           }else if(hostUrl instanceof String){
               nNex.start((String) hostUrl);
           }

    }

    /**
     * Builds the list view, its click handlers, the optional filter header and the paging mode. It
     * must run after nAttr is set, because it reads row, flow, btNext and itemtarget.
     */
    public void ininListView(){
        mList = new QListView(getContext());
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            QnHost host = getItemHost(position);
            onClickItem(position,nEvent.getItem(), host, nAttr.itemtarget);
        });
        mList.nAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            // The touch position saved by the list is copied before delegating, so the long-press
            // handler can place its menu at the finger.
            QnHost host = getItemHost(position);

            nDownPositionX = mList.nDownPositionX;
            nDownPositionY = mList.nDownPositionY;

            onLongClickItem(position,nEvent.getItem(), host, nAttr.itemtarget);
            // Returning true consumes the long press, so a normal click does not also fire.
            return true;
        });

        mList.inin(nAttr.row,nAttr.flow);

        // 自定义 ors (筛选屏幕)
        if(nItem.ors != null) {
            // The "scr" entry holds a JSON array of OItems. The header is only added when that
            // array is non-empty.
            String ors = QMUtils.getValue(nItem.ors, "scr");
            if(!J.empty(ors)){
                List<OItems> list = new Gson().fromJson(ors, new TypeToken<List<OItems>>() { }.getType());
                if(list != null && list.size() != 0) {
                    mScreen = new QMNListScreen(getContext());
                    mScreen.inin(list,()->{
                        load();
                    });
                    mList.nAdapter.addHeaderView(mScreen);
                }
            }
        }

        // Page-button mode turns off automatic load-more. The footer with prev/jump/next is
        // inflated here but only attached in onComplete.
        if(nAttr.btNext){
            mList.nAdapter.setEnableLoadMore(false);
            mNextPageBtView = View.inflate(getContext(),R.layout.qz_n_list_nextpage_button,null);
            mNextPageViewCount = mNextPageBtView.findViewById(R.id.btJump);
            mNextPageViewPrev = mNextPageBtView.findViewById(R.id.btPrev);
            mNextPageViewNext = mNextPageBtView.findViewById(R.id.btNext);
        }else{
            mList.nAdapter.setEnableLoadMore(true);
        }

        mList.nAdapter.setOnLoadMoreListener(() -> {
            // In page-button mode scrolling to the bottom does nothing, because paging goes
            // through the footer buttons.
            if(nAttr.btNext) return;
            if(nNex.isCanNext()){
                mList.nAdapter.notifyLoadMoreToLoading();
                nNex.next();
            }else{
                mList.nAdapter.loadMoreEnd();
            }
        },mList);
    }

    /**
     * Runs on the UI thread after a fetch completes; it finishes the load-more cycle or rebuilds
     * the page footer.
     */
    private void onComplete() {
        if(nAttr.btNext){
            mList.nAdapter.setEnableLoadMore(false);

                // A current page of -1 with no next and no previous page means there is nothing to
                // page through, so no footer is shown.
                if(nNex.nCur == -1 && !nNex.isCanNext() && !nNex.isCanPrev()){
                    mList.nAdapter.loadMoreEnd();
                }else {
                    if (nNex.isCanPrev()) {
                        // Each button clears the rows and removes the footer before requesting, so
                        // the footer added again on the next completion never appears twice.
                        // Listeners are reassigned on every completion to reflect the current
                        // availability.
                        mNextPageViewPrev.setOnClickListener(view -> {
                            mList.clear2();
                            mList.nAdapter.removeAllFooterView();
                            nNex.prev();
                        });
                        mNextPageViewPrev.setTextColor(MColor.text());
                    } else {
                        // An unavailable direction is greyed with the message colour and left
                        // without a listener.
                        mNextPageViewPrev.setTextColor(MColor.msg());
                        mNextPageViewPrev.setOnClickListener(null);
                    }

                    if (nNex.isCanNext()) {
                        mNextPageViewNext.setOnClickListener(view -> {
                            mList.clear2();
                            mList.nAdapter.removeAllFooterView();
                            nNex.next();
                        });
                        mNextPageViewNext.setTextColor(MColor.text());
                    } else {
                        mNextPageViewNext.setOnClickListener(null);
                        mNextPageViewNext.setTextColor(MColor.msg());
                    }

                    mNextPageViewCount.setOnClickListener(view -> {
                        // The jump dialog opens prefilled with the current page number; empty
                        // input is ignored.
                        DiaTools.input_num(getContext(), "跳转", UText.to(nNex.nCur), new DiaTools.OnDiaListener() {
                            @Override
                            public void enter(String v1, String v2) {
                                if (J.empty(v1)) return;
                                int page = UText.toInt(v1);
                                mList.clear2();
                                mList.nAdapter.removeAllFooterView();
                                nNex.jump(page);
                            }
                        });
                    });

                    mList.nAdapter.addFooterView(mNextPageBtView);

                    // The middle button shows the current page number.
                    mNextPageViewCount.setText(UText.to(Integer.valueOf(nNex.nCur)));
                }

        }else {
            mList.nAdapter.setEnableLoadMore(true);
            mList.nAdapter.loadMoreComplete();
        }
    }

    @Override
    public QnHost getItemHost(int position){
        QnHost host = new QnHost();
        host.code = mList.get(position).code;

        host.vars = mList.get(position).item;
        host.net = Fun.clone(nNex.nNet);
        host.url = QMUtils.getValue(host.vars,"url");
        if(host.net != null) host.net.post = null;
        return host;
    }

    public void ininNex(){
        // The callbacks turn results into rows, and they switch to the UI thread before touching
        // paging widgets.
        nNex.inin(new OnNexEvent() {
            @Override
            public void end(NexItem task, NexResultItem ters) {
                // Only results of the task signed "list" become rows; other task results are
                // ignored.
                if(task.sign.equals("list")){
                    List<QListItem> qlist = new ArrayList<>();
                    for(int i =0;i<ters.node.size();i++){
                        NexResultItem ter = ters.node.get(i);
                        QListItem item = new QListItem();
                        item.type = nAttr.type;

                        // A result entry without child nodes is skipped; its item type was already
                        // set, but it is never added.
                        if(ter.node == null) continue;

                        item.item = QListUtils.toNexResults2OItem(ter.node);
                        item.code = ter.word;
                        qlist.add(item);
                    }
                    // An empty page leaves the list and paging state untouched.
                    if(qlist.size() == 0) return;

                    // 新页最后一项与已有最后一项相同则视为没有更多
                    if(mList.getList().size() >= qlist.size()){
                        QListItem ver = mList.get(mList.getList().size()-1);
                        QListItem ver1 = qlist.get(qlist.size()-1);

                        // If either last item has no fields or their field counts differ, the page
                        // is not a repeat and is added.
                        boolean ck = ver.item != null && ver1.item != null && ver1.item.size() == ver.item.size();
                        for (int i = 0;ck && i<ver.item.size();i++){
                            ck = UText.eq3(ver.item.get(i).a,ver1.item.get(i).a) && UText.eq3(ver.item.get(i).v,ver1.item.get(i).v);
                            if(!ck) break;
                        }

                        if(ck){
                            nNex.noMore = true;
                            return;
                        }
                    }

                    mList.getList().addAll(qlist);
                    mList.re();
                }

            }

            @Override
            public void fail(String nex) {
                nEvent.stateChange(QnState.fail);
                mList.nAdapter.loadMoreFail();
            }

            @Override
            public void stateChange(NexState state, String msg) {
                // Adapter calls must run on the UI thread, so every state change is handled there.
                ctx.runOnUiThread(()->{
                    switch (state){
                        case fail:
                        // Failure or a missing keyword re-enables load-more and marks it failed,
                        // so the user can retry by scrolling.
                        case nokey:
                            mList.nAdapter.setEnableLoadMore(true);
                            mList.nAdapter.loadMoreFail();
                            break;
                        case complete:
                            onComplete();
                            break;
                    }
                    // Every state, including ones not handled above, is also passed to the base
                    // handler.
                    onState(state,msg);
                });

            }
        });


        if(nHost != null) nNex.nHostUrl = nHost.url;

        // The "list" interface values are the ones QMRList.setItemStyle defines. The next, prev
        // and tail entries are expressions for finding further pages.
        List<OItem> items = QMUtils.getInsValue(nItem.ins,"list");
        nNex.nNextE2 = UText.to(QMUtils.getValue(items,"next"));
        nNex.nPrevE2 = UText.to(QMUtils.getValue(items,"prev"));
        nNex.nTailE2 = UText.to(QMUtils.getValue(items,"tail"));

        OItem oItem = QMUtils.getItem(items,"list");
        NexItem task = QMUtils.getJxItem(oItem);
        // Without a parse task for "list" the module cannot fetch, so it logs error 1005 and
        // leaves nNex without a task.
        if(task == null){
            M.out2("错误：1005");
            return;
        }

        task.leaf = new ArrayList<>();
        // The entries chosen by getOItemsB for the keys next and list each become a leaf task of
        // the main list task. These leaf tasks yield the per-row fields.
        List<OItem> next = QMUtils.getOItemsB(items,"next","list");
        for(int q = 0; q < next.size(); q++){
            OItem oItem1 = next.get(q);
            task.leaf.add(QMUtils.getJxItem(oItem1));
        }
        nNex.inin(task);
    }

    @Override
    public int getSize(){
        return mList.getList().size();
    }

    @Override
    public List<ItemList> getList() {
        List<ItemList> list = new ArrayList<>();
        for (QListItem item : mList.getList()){
            ItemList itemList = new ItemList();
            itemList.name = QMUtils.getValue(item.item, "name");
            itemList.url = QMUtils.getValue(item.item, "url");
            list.add(itemList);
        }
        return list;
    }

    @Override
    public String getName(int position){
        // Out-of-range positions return null instead of throwing; for example, with 5 rows,
        // position 5 or -1 gives null.
        if(position < 0 || position > getSize() - 1) return null;
        return QMUtils.getValue(mList.get(position).item, "name");
    }

    @Override
    public QListItem get(int position){
        if(position < 0 || position > getSize() - 1) return null;
        return mList.get(position);
    }

    @Override
    public void setSelected(int index){
        super.setSelected(index);
        cancelSelect();
        mList.nSelectN = false;
        mList.setSelected(index);
    }

    @Override
    public void setSelected2(int index){
        super.setSelected2(index);
        mList.setSelected(index);
        mList.nSelectN = true;
    }

    @Override
    public void cancelSelect(){
        super.cancelSelect();
        mList.cancelSelected();
    }

    @Override
    public void desc(boolean desc){
        if(desc == this.isDesc) return;
        this.isDesc = desc;

        List<QListItem> list = new ArrayList<>();
        for (QListItem item : mList.getList()){
            // All selection flags are cleared so that only the mirrored position is re-selected by
            // setSelected.
            item.isSelected = false;
            list.add(0,item);
        }
        mList.getList().clear();
        mList.getList().addAll(list);

        mList.curSelectPosition = mList.getList().size() - mList.curSelectPosition - 1;
        setSelected(mList.curSelectPosition);
        mList.re();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListener(OnTouchListener onTouch) {
        super.setOnTouchListener(onTouch);
        // The list covers this view, so touches must also be forwarded to it. mList is null until
        // onStart has built it.
        if(mList != null) mList.setOnTouchListener(onTouch);
    }
}
