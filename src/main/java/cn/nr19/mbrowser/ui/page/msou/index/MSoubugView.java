/*
 * Runs a search package's sub-engines against the page keyword and collects their results in one
 * list. load resets the counters, and loadMore starts batches of engines on a background thread,
 * capped by nMaxThreadSize engines running at once. Each engine's Nex callbacks report through
 * loadFinish and the handler, which updates the progress text and may start another batch. Results
 * are added on the handler's thread and dropped if nLoadId changed since their load began.
 * Scrolling to the end starts further batches. A sort button appears once a result name is close
 * enough to the keyword. inin must run before load.
 */
package cn.nr19.mbrowser.ui.page.msou.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.m.cn.Fun;
import cn.nr19.browser.app.core.jx.NexItem;
import cn.nr19.browser.app.core.jx.NexUtils;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.app.m.Out;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.fun.net.nex.Nex;
import cn.nr19.mbrowser.fun.net.nex.NexResultItem;
import cn.nr19.mbrowser.fun.net.nex.NexState;
import cn.nr19.mbrowser.fun.net.nex.OnNexEvent;
import cn.nr19.mbrowser.fun.nrz.NrzItem;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.core.item.OItemUtils;
import cn.nr19.mbrowser.ui.page.core.OnChildPageEvent;
import cn.nr19.mbrowser.ui.page.core.PageHost;
import cn.nr19.mbrowser.ui.page.msou.core.MSouItem;
import cn.nr19.mbrowser.ui.page.msou.core.MSouUtils;
import cn.nr19.mbrowser.ui.page.msou.index.list.MSouListItem;
import cn.nr19.mbrowser.ui.page.msou.index.list.MSouListView;
import cn.nr19.u.utils.J;
import cn.nr19.utils.UTextDistanceUtils;
import cn.nr19.utils.android.UView;

import java.util.ArrayList;
import java.util.List;

public class MSoubugView extends FrameLayout {

    private View mRoot;
    private MSouItem nItem;
    private TextView mName;
    private TextView mMsg;
    private ImageView mIcon;
    private ProgressBar mProgress;
    private MSouListView mList;
    private PageHost nPageHost;
    private OnChildPageEvent nEvent;
    /**
     * 加载中的引擎数量
     */
    private int nOpenThreadSize;
    /**
     * 已加载的引擎数量
     */
    private int nLoadendEngienSize;
    /**
     * 限制当前加载的最大线程数量
     */
    private int nMaxThreadSize;
    /**
     * Made visible by handler message 3; a click sorts the list by weight and hides the button
     * again.
     */
    private TextView btSort;
    /**
     * 当前加载的引擎
     */
    private int nCurrLoadEngine;
    /**
     * 是否正在排序
     */
    private boolean isSorting;

    /**
     * Incremented by each load; threads and callbacks capture it and drop their work when it no
     * longer matches, so results of an older run never reach the list.
     */
    private volatile int nLoadId;

    public MSoubugView(@NonNull Context context) {
        super(context);
        init();
    }

    public MSoubugView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the layout and wires row taps, paging, the long-press menu and the sort button,
     * then adds the layout as this view's child.
     */
    private void init() {
        mRoot = View.inflate(getContext(), R.layout.msou_index_g1, null);
        mName = mRoot.findViewById(R.id.name);
        mMsg = mRoot.findViewById(R.id.msg);
        mIcon = mRoot.findViewById(R.id.icon);
        mProgress = mRoot.findViewById(R.id.progress);
        mList = mRoot.findViewById(R.id.list);


        // A tap opens the row's results in the current window, using the engine that produced the
        // row.
        mList.mAdapter.setOnItemClickListener((adapter, view, position) -> {
            MSouUtils.openItem(mList.get(position).eItem, mList.get(position).results,false);
        });

        mList.mAdapter.setEnableLoadMore(true);
        mList.mAdapter.setOnLoadMoreListener(() -> {
            // nCurrLoadEngine counts engines already started, so paging ends once every engine has
            // started.
            if (nCurrLoadEngine >= nItem.engines.size()) {
                mList.mAdapter.loadMoreEnd();
            } else {
                // Waiting until no engine is running keeps paging from stacking a batch on one
                // still in flight; the handler re-arms load-more once the count reaches zero.
                if (nOpenThreadSize == 0) {
                    loadMore();
                }
            }
        },mList);

        mList.mAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            // The url is read once, before the menu shows, and reused by the web-open and copy
            // choices.
            String url = OItemUtils.getValue(mList.get(position).results, "url");

            // Menu choices by index: 0 opens, 1 opens in a new window, 2 loads the url as a web
            // page, 3 copies the url, 4 shows every field as a line of the form [a]：v.
            DiaTools.redio_mini(getContext(), mList.nDownPositionX, UView.getY(view), which -> {
                switch (which) {
                    case 0:
                        MSouUtils.openItem(mList.get(position).eItem, mList.get(position).results,false);
                        break;
                    case 1:
                        MSouUtils.openItem(mList.get(position).eItem, mList.get(position).results,true);
                        break;
                    case 2:
                        // A missing or empty url only shows a message.
                        if (url == null || url.isEmpty()) {
                            M.echo("链接为空");
                        } else {
                            MFn.loadUrl(url,false);
                        }

                        break;
                    case 3:
                        if (url == null || url.isEmpty()) {
                            M.echo("URL为空");
                            return;
                        }
                        Fun.system_copy(getContext(), url);
                        M.echo("已复制置剪辑版");
                        break;
                    case 4:
                        StringBuilder msg = new StringBuilder();
                        for (OItem i : mList.get(position).results) {
                            msg.append("[");
                            msg.append(i.a);
                            msg.append("]：");
                            msg.append(i.v);
                            msg.append("\n");
                        }
                        M.echo2(msg.toString());
                        break;
                }
            }, new String[]{"打开", "新窗口打开", "网页打开", "复制链接", "详细数据"});

            return true;
        });

        // Reads the concurrency cap from settings, defaulting to 10 engines at once.
        nMaxThreadSize = MSetupUtils.get(MSetupKeys.search快搜最大线程,10);

        btSort = mRoot.findViewById(R.id.btSort);
        btSort.setOnClickListener(view -> {
            btSort.setVisibility(GONE);
            // While isSorting is set, result threads started in loadEngine wait before adding
            // rows, so the list is not changed under the rebuild.
            isSorting = true;
            // Insertion sort by weight z, descending. A row below 0.1 is appended at the current
            // end, and any other row goes before the first row of equal or lower weight, so equal
            // weights reverse order. Example: weights 0.5, 0.05, 0.8 give [0.5], then [0.5, 0.05],
            // then [0.8, 0.5, 0.05].
            List<MSouListItem> mlist = new ArrayList<>();
            for (MSouListItem i : mList.getList()) {
                if (i.z < 0.1) {
                    mlist.add(i);
                    continue;
                }
                boolean inded = false;
                for (int y=0;y<mlist.size();y++) {
                    if (i.z >= mlist.get(y).z) {
                        mlist.add(y,i);
                        inded = true;
                        break;
                    }
                }
                if (!inded) {
                    mlist.add(i);
                }
            }
            mList.setList(mlist);
            isSorting = false;
        });

        addView(mRoot);
    }

    /**
     * Filters out stopped engines, fills the header with the name and a zero counter, then signals
     * ready to the page.
     */
    public void inin(MSouItem item, PageHost host, OnChildPageEvent event) {
        this.nItem = item;
        nPageHost = host;
        this.nEvent = event;
        //删除已停用的引擎
        List<NrzItem> rlist = new ArrayList<>();
        for (NrzItem i : nItem.engines) {
            if (!i.stop) {
                rlist.add(i);
            }
        }
        // nItem is the caller's object, so its engine list is replaced in place. Later positions
        // in loadMore and loadEngine count only active engines.
        nItem.engines = rlist;

        mList.setVisibility(VISIBLE);

        mName.setText(nItem.name);
        mMsg.setText("（0/" + nItem.engines.size()+"）");

        nEvent.ready();
    }

    /**
     * Bumping nLoadId invalidates threads and callbacks of any earlier run before the counters
     * restart from the first engine. The list itself is emptied only by clear.
     */
    public void load() {
        nLoadId++;
        nOpenThreadSize = 0;
        nLoadendEngienSize = 0;
        nCurrLoadEngine = 0;
        loadMore();
    }

    /**
     * 加载下一个引擎
     */
    @SuppressLint("SetTextI18n")
    private void loadMore() {
        // With no active engines only the message is shown and no thread starts.
        if (nItem.engines.size() == 0) {
            mMsg.setText("无引擎");
            return;
        }
        //平衡并发线程数量
        if (nOpenThreadSize >= nMaxThreadSize) {
            return;
        }
        // Batch size is the number of engines not yet started, capped by free slots. Example: with
        // 25 engines, none started, a cap of 10 and none open, positions 0 to 9 start. A later
        // call with 2 still open starts 8, at positions 10 to 17.
        int mMax = nItem.engines.size() - nCurrLoadEngine;
        if (mMax > nMaxThreadSize - nOpenThreadSize) {
            mMax = nMaxThreadSize - nOpenThreadSize;
        }
        final int fMax = mMax;
        // The start index is captured first, and both counters rise for the whole batch before the
        // thread starts.
        final int pos = nCurrLoadEngine;
        final int loadId = nLoadId;
        nCurrLoadEngine += fMax;
        nOpenThreadSize += fMax;
        // Engines start one after another, 10 ms apart, and the loop stops early if a new load
        // began. Message 0 then only refreshes the status.
        new Thread(() -> {
            for (int i = 0; i < fMax; i++) {
                if (loadId != nLoadId) {
                    break;
                }
                loadEngine(pos+i);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.sendEmptyMessage(0);
        }).start();
    }

    /**
     * Builds a Nex for one sub-engine from the page keyword and the engine's list rule in its
     * vars, then starts it with eItem.net. loadId is captured so callbacks from an outdated run
     * are ignored.
     */
    private void loadEngine(int position) {
        //子引擎
        NrzItem eItem = nItem.engines.get(position);
        final int loadId = nLoadId;
        Nex nex = new Nex(getContext());
        nex.nKeyword = nPageHost.keyword;
        NexItem item = new NexItem("list",OItemUtils.getValue(eItem.vars,"list"));
        item.leaf = NexUtils.pOItemEx(eItem.vars,"list");
        nex.inin(item);
        nex.inin(new OnNexEvent() {
            @Override
            public void stateChange(NexState state, String msg) {
                // Only the complete state counts as finished; other state changes are ignored.
                if (state == NexState.complete && loadId == nLoadId) {
                    loadFinish(position,true);
                }
            }

            @Override
            public void fail(String msg) {
                if (loadId == nLoadId) {
                    loadFinish(position,false);
                }
                // The error is logged even when the run is outdated.
                final String logTitle = "加载虫子[" + nItem.engines.get(position).name + "]";
                Out.out(0, "快搜["+nItem.name,msg + "] 子引擎运行错误", logTitle);
            }

            @Override
            public void end(NexItem nexItem, NexResultItem nexEndItem) {
                // Rows wait on a new thread that polls every 100 ms until any sort has finished,
                // then are added on the handler's thread.
                new Thread(() -> {
                    while (isSorting) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    handler.post(() -> {
                        // Checked again on the handler thread, since a new load may have begun
                        // while this thread waited.
                        if (loadId != nLoadId) {
                            return;
                        }
                        for (NexResultItem i : nexEndItem.node) {
                            addItem(eItem,i);
                        }
                    });
                }).start();
            }
        });
        nex.start(eItem.net);
    }

    /**
     * Frees one running slot and leaves the finished count and status refresh to handler message
     * 1.
     */
    private void loadFinish(int position, boolean isSucceed) {
        nOpenThreadSize--;
        handler.sendEmptyMessage(1);
    }

    /**
     * Message 1 counts a finished engine, 3 shows the sort button, and 0 only refreshes. Every
     * message then updates the progress, icon and counter. Handler(Callback) uses the looper of
     * the thread that constructs this view.
     */
    private Handler handler = new Handler(message -> {
        @SuppressLint("SetTextI18n")
        int what = message.what;
        switch (what) {
            case 1:
                nLoadendEngienSize++;
                // While the list is still empty and fewer than 3 engines run, another batch starts
                // without scrolling, so a search whose first engines find nothing keeps going.
                if (nOpenThreadSize < 3 && mList.size() == 0 && nCurrLoadEngine < nItem.engines.size()) {
                    loadMore();
                }
                break;

            case 3:
                btSort.setVisibility(VISIBLE);
                break;

            case 0:
            default:
                break;

        }
        if (nOpenThreadSize > 0) {
            mProgress.setVisibility(VISIBLE);
            mIcon.setVisibility(GONE);
        } else {
            // Once nothing runs and engines remain, the adapter's load-more is re-armed so
            // scrolling can start the next batch.
            if (nCurrLoadEngine < nItem.engines.size()) {
                mList.mAdapter.loadMoreComplete();
            }
            mProgress.setVisibility(GONE);
            mIcon.setVisibility(VISIBLE);
        }
        // Example: 4 of 12 engines finished shows （4/12）.
        mMsg.setText("（" + nLoadendEngienSize + "/" + nItem.engines.size() + "）");
        return false;
    });

    public void reload() {
        clear();
        load();
    }

    /**
     * Empties the list and rewinds the engine position; the other counters and nLoadId are reset
     * by load, which reload calls next.
     */
    public void clear() {
        nCurrLoadEngine = 0;
        mList.clear();
    }

    /**
     * Turns one engine result into a list row: a layout type, the result fields plus a link line,
     * and a weight.
     */
    private void addItem(NrzItem parent, NexResultItem item) {
        // Type 1 is used for engines 0, 2 and 3 without an image. Engine 0 with an image gets 0,
        // engines 2 and 3 with an image get 2, and any other engine type gets 0.
        int type = 1;
        switch (parent.type) {
            case 0:
                if (!J.empty(NexUtils.getValue(item.node,"img"))) {
                    type = 0;
                }
                break;
            case 2:
            case 3:
                if (!J.empty(NexUtils.getValue(item.node,"img"))) {
                    type = 2;
                }
                break;
            default:
                type = 0;
                break;
        }

        List<OItem> olist = OItemUtils.pNexResultItem(item.node);

        //生成链接提示
        OItem o = new OItem();
        o.a = "link";
        // The engine name is wrapped in an HTML font tag, followed by the url when one is present.
        o.v = "<font color='#48D1CC'>" + parent.name + "</font>";
        String url = OItemUtils.getValue(olist,"url");
        if (url != null) {
            o.v += "  " + url;
        }
        olist.add(o);

        // Weight stays 0 without a name or keyword. Above 0.2 the sort button is requested, while
        // the sort itself appends rows below 0.1 in arrival order.
        float mWeight = 0;
        String name = OItemUtils.getValue(olist,"name");
        if (name != null && nPageHost.keyword != null) {
            mWeight = UTextDistanceUtils.getSimilarityRatio(name,nPageHost.keyword);
            if (mWeight > 0.2) {
                handler.sendEmptyMessage(3);
            }
        }
        mList.add(parent, type,olist, mWeight);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // The same listener is set on the list as well, so touches on the list reach it too.
        super.setOnTouchListener(l);
        mList.setOnTouchListener(l);
    }
}
