/*
 * Searches a keyword across a set of crawler engines and lists each engine's results with a
 * similarity score. inin drops stopped engines, load resets the counters, and loadMore reserves
 * the next batch of engines up to the thread cap and starts one thread that runs loadEngine for
 * each. Each engine's callback calls loadEnd, which sends message 1 to the handler. The handler
 * updates the spinner and the finished-count text and may start the next batch, while results are
 * appended on the handler's thread through addItem. nLoadId tags every run, so callbacks from a
 * run replaced by reload are dropped.
 */
package cn.nr19.mbrowser.frame.function.msou.index;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.browser.app.m.Out;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.net.nex.Nex;
import cn.nr19.mbrowser.core.net.nex.NexResultItem;
import cn.nr19.mbrowser.core.net.nex.NexState;
import cn.nr19.mbrowser.core.net.nex.OnNexEvent;
import cn.nr19.mbrowser.core.net.nex.jx.NexItem;
import cn.nr19.mbrowser.core.net.nex.jx.NexUtils;
import cn.nr19.mbrowser.core.nrz.NrzItem;
import cn.nr19.mbrowser.frame.function.msou.core.MSouItem;
import cn.nr19.mbrowser.frame.function.msou.core.MSouUtils;
import cn.nr19.mbrowser.frame.function.msou.index.list.MSouListItem;
import cn.nr19.mbrowser.frame.function.msou.index.list.MSouListView;
import cn.nr19.mbrowser.frame.page.impl.ChildView;
import cn.nr19.mbrowser.frame.page.impl.OnChildPageEvent;
import cn.nr19.mbrowser.frame.page.impl.PageItem;
import cn.nr19.mbrowser.widget.LoadingView;
import cn.nr19.u.DiaTools;
import cn.nr19.u.event.OnTouchType;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItemUtils;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.UTextDistanceUtils;
import cn.nr19.utils.android.UView;

import java.util.ArrayList;
import java.util.List;

public class MSoubugView extends ChildView {

    /**
     * The engine set being searched. inin keeps only the engines whose stop flag is false, so
     * every index used by loadMore and loadEngine refers to that filtered list.
     */
    private MSouItem nItem;

    /**
     *   最大允许的线程数
     */
    private int nMaxThreadSize;

    /**
     *   已经开启的线程数
     */
    private int nOpenThreadSize;

    /**
     *  目前已经完成加载的引擎个数
     */
    private int nLoadendEngienSize;

    /**
     *  目前已经加载过的引擎
     */
    private int nCurrLoadEngine;


    private MSouListView mList;

    private LoadingView mEmptyView;

    private TextView mName;
    private TextView mMsg;

    private TextView btSort;

    private ImageView mIcon;

    private ProgressBar mProgress;

    private boolean isSorting;

    /**
     * Number of the current run: load increments it, and each batch thread and callback captures
     * the value, so results from an earlier run are ignored after reload. It is volatile because
     * batch threads read it.
     */
    private volatile int nLoadId;

    // 0 刷新状态，1 某个引擎加载结束，3 显示排序按钮
    private Handler handler = new Handler(msg -> {
        // Message 0 has no case and only refreshes the progress and counter below; message 3 comes
        // from addItem once a result name matches the keyword closely.
        switch (msg.what) {
            case 1:
                nLoadendEngienSize+=1;

                // 实现如果加载完成了，或者开始了滑动，就继续加载
                if (nOpenThreadSize < 2 && mList.size() == 0 && nCurrLoadEngine < nItem.engines.size()) {
                    App.log("one");
                    loadMore();
                }

                break;
            case 3:
                btSort.setVisibility(View.VISIBLE);
                break;
        }

        // The open count tracks engines dispatched but not yet ended, not threads, so the spinner
        // stays until every dispatched engine has reported.
        if (nOpenThreadSize > 0) {
            mProgress.setVisibility(View.VISIBLE);
            mIcon.setVisibility(View.GONE);
        } else {
            // 全部加载完毕时
            if (nCurrLoadEngine < nItem.engines.size()) {
                mList.mAdapter.loadMoreComplete();
            }
            mProgress.setVisibility(View.GONE);
            mIcon.setVisibility(View.VISIBLE);
        }

        // 统计引擎数目
        mMsg.setText("（" + nLoadendEngienSize + "/" + nItem.engines.size() + "）");

        return false;
    });


    public MSoubugView(Context ctx) {
        super(ctx);
    }

    @Override
    protected void init() {

        inflate(getContext(), R.layout.msou_index, this);

        mName = findViewById(R.id.name);
        mMsg = findViewById(R.id.msg);
        mIcon = findViewById(R.id.icon);
        mProgress = findViewById(R.id.progress);
        mEmptyView = new LoadingView(getContext());
        mEmptyView.setTips("loading");

        // setting: list view 绑定参数
        mList = findViewById(R.id.list);
        // A tap opens the result with its engine and fields; the false argument is the same flag
        // the long-press menu sets to true for its second option.
        mList.mAdapter.setOnItemClickListener((adapter, view, position) -> {
            MSouUtils.openItem(
                    mList.get(position).eItem,
                    mList.get(position).results,
                    false);
        });
        mList.mAdapter.setEmptyView(mEmptyView);
        mList.mAdapter.setEnableLoadMore(true);
        // Scrolling to the end either reports that every engine has been dispatched or starts the
        // next batch, but only when no engine is still running, so batches started by scrolling
        // never overlap.
        mList.mAdapter.setOnLoadMoreListener(() -> {
            if (nCurrLoadEngine >= nItem.engines.size()) {
                mList.mAdapter.loadMoreEnd();
            } else {
                if (nOpenThreadSize == 0) {
                    App.log("loadmorelistener");
                    handler.sendEmptyMessage(0);
                    loadMore();
                }
            }
        }, mList);
        mList.mAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            // The url field is read once for the whole menu; options 2 and 3 refuse a null or
            // empty value.
            String url = OItemUtils.getValue(mList.get(position).results, "url");
            DiaTools.redio_mini(getContext(),
                    mList.nDownPositionX,
                    UView.getY(view),
                    index -> {
                        // Indexes follow the label array below: 0 and 1 open the result with the
                        // last flag false or true, 2 loads the url in the browser, 3 copies it,
                        // and 4 shows every field as a bracketed name followed by its value.
                        switch (index) {
                            case 0:
                                MSouUtils.openItem(mList.get(position).eItem, mList.get(position).results, false);
                                break;
                            case 1:
                                MSouUtils.openItem(mList.get(position).eItem, mList.get(position).results, true);
                                break;
                            case 2:
                                if (url == null || url.isEmpty()) {
                                    App.echo("链接为空");
                                } else {
                                    Manager.load(url);
                                }
                                break;
                            case 3:
                                if (url == null || url.isEmpty()) {
                                    App.echo("URL为空");
                                } else {
                                    Fun.system_copy(getContext(), url);
                                    App.echo("已复制置剪辑版");
                                }
                                break;
                            case 4:
                                StringBuilder sb = new StringBuilder();
                                for (OItem o: mList.get(position).results) {
                                    sb.append("[" + o.a + "]："+o.v+"\n");
                                }
                                App.echo2(sb.toString());
                                break;
                        }
                    },
                    new String[]{"打开",
                            "新窗口打开",
                            "网页打开",
                            "复制链接",
                            "详细数据"
                    });
            return true;
        });

        // Batch cap from settings, 10 when unset. A value of 0 or less makes loadMore return at
        // once, so no engine is started.
        nMaxThreadSize = MSetupUtils.get(MSetupNames.search快搜最大线程,10);


        btSort = findViewById(R.id.btSort);
        // Insertion sort by descending score. Items under 0.1 go to the end in arrival order, and
        // any other item goes before the first item whose score it equals or beats, so among equal
        // scores the later arrival comes first. For example, arrival scores 0.5, 0.05, 0.8, 0.5
        // end as 0.8, later 0.5, earlier 0.5, 0.05.
        btSort.setOnClickListener(v->{
            btSort.setVisibility(View.GONE);
            // While this flag is set, the result threads started in loadEngine wait before
            // appending, so the list is not changed while it is being rebuilt.
            isSorting = true;
            List<MSouListItem> nto = new ArrayList<>();
            for (MSouListItem it: mList.getList()) {
                if (it.z < 0.1) {
                    nto.add(it);
                } else {
                    boolean succ = false;
                    for (int i=0 ;i<nto.size();i++) {
                        if (it.z >= nto.get(i).z) {
                            nto.add(i, it);
                            succ = true;
                            break;
                        }
                    }
                    if (!succ) {
                        nto.add(it);
                    }
                }
            }
            mList.setList(nto);
            isSorting = false;
        });

    }




    /**
     * Must run before load, since load, loadMore and the handler all read nItem.
     */
    public void inin(MSouItem item, PageItem pItem, OnChildPageEvent event) {
        nItem = item;
        super.inin(pItem, event);

        // 去除无效引擎
        List<NrzItem> nvalu = new ArrayList<>();
        for (NrzItem it: item.engines) {
            if (!it.stop) {
                nvalu.add(it);
            }
        }
        // Replaces the list on the passed item itself, since nItem and item are the same object.
        nItem.engines = nvalu;

        // 强行打开界面
        mList.setVisibility(View.VISIBLE);

        mName.setText(nItem.name);
        mMsg.setText("（0/" + nItem.engines.size() + "）");


        nEvent.ready();

    }

    /**
     * Starts a fresh run: the new id makes callbacks of any earlier run ignored, and the counters
     * restart from the first engine.
     */
    public void load() {
        nLoadId++;
        nOpenThreadSize = 0;
        nLoadendEngienSize = 0;
        nCurrLoadEngine = 0;
        loadMore();
    }

    private void loadMore() {
        if (nItem.engines.size() == 0) {
            mMsg.setText("无引擎");
            return;
        }
        // Every slot is taken; the next batch waits for the handler or the load-more listener.
        if (nOpenThreadSize >= nMaxThreadSize) {
            return;
        }
        // Free slots are clamped to the engines not yet dispatched. For example, with a cap of 10,
        // 3 open and 15 of 20 dispatched, there are 7 slots, clamped to 5, so this batch runs
        // engines 15 to 19. Once all engines are dispatched the size is 0 and the thread only
        // refreshes state.
        int log = nMaxThreadSize - nOpenThreadSize;
        if (nCurrLoadEngine + log > nItem.engines.size()) {
            log = nItem.engines.size() - nCurrLoadEngine;
        }
        // 同时开启几个线程
        int size = log;
        // 起始位置
        int position = nCurrLoadEngine;
        final int loadId = nLoadId;
        // position and size are fixed before the thread runs, so later counter changes do not
        // shift this batch. Both counters rise for the whole batch before the thread starts, which
        // lets loadEnd lower nOpenThreadSize. Starts are spaced 10 ms apart.
        nCurrLoadEngine += size;
        nOpenThreadSize += size;
        new Thread(() -> {
            for (int i=0;i<size; i++) {
                // Stops dispatching the rest of the batch once load has started a new run, whose
                // counters were already reset.
                if (loadId != nLoadId) {
                    break;
                }
                loadEngine(position+i);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Message 0 refreshes the progress indicator and counter on the handler's thread after
            // the batch has been dispatched.
            handler.sendEmptyMessage(0);
        }).start();
    }




    /**
     * Runs one engine as a Nex request built from the page keyword and the engine's list rule with
     * its sub-fields from vars, started with the engine's net settings. Its callbacks report the
     * end of the engine to loadEnd and its results to addItem.
     */
    private void loadEngine(int position) {
        NrzItem mItem = nItem.engines.get(position);
        final int loadId = nLoadId;

        Nex nSou = new Nex(getContext());
        nSou.nKeyword = nPageItem.keyword;
        NexItem item = new NexItem(
                "list",OItemUtils.getValue(mItem.vars,"list"));
        item.leaf = NexUtils.pOItemEx(mItem.vars,"list");
        nSou.inin(item);

        nSou.inin(new OnNexEvent(){

            @Override
            public void stateChange(NexState state, String value) {
                // Only the complete state ends the engine; a stale run is ignored so it cannot
                // lower the new run's open count.
                if (state == NexState.complete && loadId == nLoadId) {
                    loadEnd(position,true);
                }
            }

            @Override
            public void fail(String code) {
                if (loadId == nLoadId) {
                    loadEnd(position,false);
                }
                // The error is reported with the engine and search-set names whether or not the
                // run is current.
                String title = "加载虫子["+nItem.engines.get(position).name+"]";
                String name = "快搜["+nItem.name;
                Out.out(0, name, code + "] 子引擎运行错误", title);
            }

            @Override
            public void end(NexItem items, NexResultItem items1) {

                // Results wait on a separate thread that polls every 100 ms while a sort is in
                // progress, then are appended on the handler's thread.
                new Thread(()->{
                    while (isSorting) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    handler.post(() -> {
                        // Checked again on the handler thread, since reload may have run while the
                        // thread waited.
                        if (loadId != nLoadId) {
                            return;
                        }
                        for (NexResultItem item1: items1.node){
                            addItem(mItem, item1);
                        }
                    });
                }).start();


            }


        });

        nSou.start(mItem.net);
    }


    /**
     * Called from either the complete or the fail callback; the decrement frees a slot, and
     * message 1 counts the engine as finished.
     */
    private void loadEnd(int position, boolean b) {
        nOpenThreadSize--;
        handler.sendEmptyMessage(1);
    }


    public void reload() {
        clear();
        load();
    }


    /**
     *  清空搜索结果
     */
    public void clear() {
        nCurrLoadEngine = 0;
        mList.clear();
    }

    /**
     * Turns one result node into a list row made of a layout type, the result's fields plus an
     * engine link entry, and a keyword similarity score used by the sort button.
     */
    private void addItem(NrzItem nrzItem, NexResultItem items1) {
        if (items1 == null) {
            return;
        }
        if (items1.node == null) {
           return;
        }

        // Row type: engine type 0 gives 0 with an img field and 1 without; types 2 and 3 give 2
        // with img and 1 without; any other engine type stays 0.
        int type = 0;
        if (nrzItem.type == 0) {
            if (J.empty(NexUtils.getValue(items1.node, "img"))) {
                type = 1;
            } else {
                type = 0;
            }
        } else if (nrzItem.type==2 || nrzItem.type == 3) {
            if (J.empty(NexUtils.getValue(items1.node, "img"))) {
                type = 1;
            } else {
                type = 2;
            }
        }


        List<OItem> item = OItemUtils.pNexResultItem(items1.node);

        // Extra field that shows the engine name in colored markup, followed by the url when the
        // result has one.
        OItem link = new OItem();
        link.a = "link";
        link.v = "<font color='#48D1CC'>"+nrzItem.name+"</font>";
        String url = OItemUtils.getValue(item,"url");
        if (url != null) {
            link.v = link.v + "  " + url;
        }

        item.add(link);

        // The score stays 0 without a name or keyword, which puts the row in the sort's unsorted
        // tail; a score above 0.2 reveals the sort button.
        float z = 0;
        String name = OItemUtils.getValue(item,"name");
        if (name != null && nPageItem.keyword!=null) {
            z = UTextDistanceUtils.getSimilarityRatio(name, nPageItem.keyword);
            if (z > 0.2) {
                handler.sendEmptyMessage(3);
            }
        }

        mList.add(nrzItem,type, item, z);
    }

     @Override
    public void setOnTouchListener(OnTouchListener l) {
        // The list gets the same listener, so touches on the list reach it as well as touches on
        // this view.
        super.setOnTouchListener(l);
        mList.setOnTouchListener(l);
     }

     @Override
    public boolean allowPatentSlide(OnTouchType type) {
        App.log("allpatentslide");
        // Defers to the list; before init has created it, parent sliding is allowed.
        if (mList != null) {
            return mList.allowPatentSlide(type);
        } else {
            return true;
        }
     }
}
