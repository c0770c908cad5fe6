/*
 * Shows a book's detail page (title, author, summary, cover and chapter list) from a ReadItem
 * stored in the fragment arguments. onCreateView only wires views and listeners. onLoad, an
 * override of Page, creates ReadHttpUtils and takes one of two paths. When the name, image,
 * chapter URL and author rules are all empty, it fills the header from the host's vars and fetches
 * the chapter list directly. Otherwise loadInfo runs a NexHelper request, and its "sort" result
 * fills the header. Chapter order lives in isDesc, which desc() flips while reversing the list in
 * place, and startRead passes the item, order and tapped index to ReadActivity.
 */
package cn.nr19.mbrowser.view.main.pageview.novel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.e2script.varsiable.VarHelper;
import cn.nr19.mbrowser.core.net.nex.NexResultItem;
import cn.nr19.mbrowser.core.net.nex.helper.NexCallback;
import cn.nr19.mbrowser.core.net.nex.helper.NexHelper;
import cn.nr19.mbrowser.core.net.nex.jx.NexItem;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.fn.qm.utils.OnQmRunListener;
import cn.nr19.mbrowser.fn.read.ReadHttpUtils;
import cn.nr19.mbrowser.fn.read.ReadListRule;
import cn.nr19.mbrowser.fn.read.callback.OnReadListCallback;
import cn.nr19.mbrowser.fn.read.view_chapter.ChapterListItem;
import cn.nr19.mbrowser.fn.read.view_chapter.ChapterListView;
import cn.nr19.mbrowser.fn.read.view_chapter.ChapterScrollFast;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.State;
import cn.nr19.mbrowser.utils.qm.QmUtils;
import cn.nr19.mbrowser.view.activity.ReadActivity;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.OItemUtils;
import cn.nr19.u.utils.J;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class ReadPage extends Page {

    /**
     * Stores the item under "readItem", the same key onCreateView reads it back from.
     */
    public static ReadPage newItem(ReadItem item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("readItem",item);

        ReadPage readPage = new ReadPage();
        readPage.setArguments(bundle);
        return readPage;
    }

    // 数据源
    private ReadItem                mReadItem;
    /**
     * Rebuilt on every onLoad call, including the retry, from the item's host, host data and sign;
     * chapter-list requests go through it.
     */
    private ReadHttpUtils           nHttpUtils;

    // 名称
    private TextView                mName;
    // 作者
    private TextView                mAuthor;
    // 简介
    private TextView                mInfo;
    // 图片
    private ImageView               mImage;
    // 加载的章节列表
    private ChapterListView         mChapter;
    // 章节逆序
    private boolean          isDesc;

    private View mRoot;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getPageItem();

        // The item must be present, because onLoad and startRead read its fields without checks.
        if(getArguments()!=null) mReadItem = (ReadItem) getArguments().getSerializable("readItem");

        mRoot = View.inflate(getContext(), R.layout.page_read,null);

        mName = mRoot.findViewById(R.id.read_name);
        mImage = mRoot.findViewById(R.id.read_image);
        mAuthor = mRoot.findViewById(R.id.read_author);
        mInfo = mRoot.findViewById(R.id.read_msg);
        mChapter = mRoot.findViewById(R.id.read_list);

        // The load-more listener is empty, so reaching the end of the list requests nothing more
        // from here.
        mChapter.nAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
            }
        },mChapter);

        // The position is the row's index in the list as currently ordered, not its chapter
        // number.
        mChapter.nAdapter.setOnItemClickListener((adapter, view, position) -> startRead(position));


        TextView asc = mRoot.findViewById(R.id.read_asc);
        TextView desc = mRoot.findViewById(R.id.read_desc);

        // Each button acts only when the current order is the other one; a second tap would
        // reverse the list again and leave the highlight out of step with it.
        asc.setOnClickListener(view -> {
            if(isDesc) {
                desc();
                asc.setTextColor(MColor.selectedName());
                desc.setTextColor(MColor.msg());
            }
        });

        desc.setOnClickListener(view -> {
            if(!isDesc) {
                desc();
                desc.setTextColor(MColor.selectedName());
                asc.setTextColor(MColor.msg());
            }
        });

        ChapterScrollFast chapterScrollFast = mRoot.findViewById(R.id.read_chapterfast);
        chapterScrollFast.setRecyclerView(mChapter);
        mChapter.addOnScrollListener(chapterScrollFast.getOnScrollListener());

        // Opens row 0, which is the last chapter when the list is reversed; with no rows it only
        // shows a notice.
        mRoot.findViewById(R.id.read_read).setOnClickListener(view -> {
            if(mChapter.nList.size() == 0) {
                App.echo("未读到章节");
            } else {
                startRead(0);
            }
        });

        return mRoot;
    }

    /**
     * Builds the reversed list by inserting each item at index 0, so [1,2,3] becomes [3,2,1]. It
     * then replaces the contents of nList in place, so the view keeps the same list object,
     * redraws, and flips isDesc.
     */
    private void desc() {

        List<ChapterListItem> newList = new ArrayList<>();
        for(ChapterListItem item : mChapter.nList) {
            newList.add(0,item);
        }
        mChapter.nList.clear();
        mChapter.nList.addAll(newList);
        mChapter.re();
        isDesc = !isDesc;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onLoad() {
        super.onLoad();

        nHttpUtils = new ReadHttpUtils(ctx,mReadItem.qnHost,mReadItem.host,mReadItem.qmSign);

        // The header comes from the host vars "name", "msg", "author" and "img" only when there is
        // no name rule; the other info rules do not matter here.
        if(J.empty(mReadItem.r_info_name)) {
            mName.setText(OItemUtils.getValue(mReadItem.qnHost.vars,"name"));
            mInfo.setText(OItemUtils.getValue(mReadItem.qnHost.vars,"msg"));
            mAuthor.setText("作者："+OItemUtils.getValue(mReadItem.qnHost.vars,"author"));
            Glide.with(ctx)
                    .load(OItemUtils.getValue(mReadItem.qnHost.vars,"img"))
                    .into(mImage);
        }

        // r_info_msg is not part of this test, so an item whose only info rule is a message still
        // takes the direct list path.
        if( J.empty(mReadItem.r_info_name)
                && J.empty(mReadItem.r_info_img)
                && J.empty(mReadItem.r_chapter_url)
                && J.empty(mReadItem.r_info_author)) {

            ReadListRule listRule = new ReadListRule();
            listRule.list = mReadItem.r_list;
            listRule.name = mReadItem.r_l_name;
            listRule.url  = mReadItem.r_l_url;
            listRule.next = mReadItem.r_l_next;

            nHttpUtils.list(0, listRule, new OnReadListCallback() {
                @Override
                public void complete(int code, List<ChapterListItem> results) {
                    // Results are appended using the current order flag, and only the redraw is
                    // posted through App.uiThread.
                    mChapter.add(results,isDesc);
                    App.uiThread(() -> mChapter.re());
                }

                @Override
                public void fail(int code, String msg) {
                    // Only code 0 shows the dialog; other failure codes end silently. Choice 1
                    // goes back and deletes the page, and any other choice reruns onLoad, which
                    // rebuilds nHttpUtils and the header.
                    if(code == 0) {
                        DiaTools.text(ctx, "加载失败\n\n" + msg, "重试", "关闭", (i, di) -> {
                            if(i == 1) {
                                Manager.goBackAndDel();
                            }else {
                                onLoad();
                            }
                        });
                    }
                }
            });

        } else {

            loadInfo();

        }
    }

    /**
     * Builds a NexItem root "v" with one leaf per info rule and registers it. It then resolves the
     * host through QmUtils.parserQMHost, which looks up values by the item's sign, and starts the
     * helper with the result; results come back through onComplete.
     */
    private void loadInfo() {
        VarHelper nVarHelper = new VarHelper();
        NexHelper helper = new NexHelper(new NexCallback() {
            @Override
            public VarHelper getVarHelper() {
                return nVarHelper;
            }

            @Override
            public void stateCahange(State state, String msg) {

            }

            @Override
            public void onComplete(NexItem nexItem, long totalTime, NexResultItem node) {

                // Only a result node signed "sort" is handled. Each child is matched by sign
                // against the leaf names set below and written to its view on the UI thread.
                if(node.sign.equals("sort")) {

                    App.uiThread(() -> {

                        for(NexResultItem item: node.node) {

                            switch (item.sign) {
                                case "name" :
                                    mName.setText(item.word);
                                    break;
                                case "msg" :
                                    mInfo.setText(item.word);
                                    break;
                                case "author" :
                                    mAuthor.setText("作者："+item.word);
                                    break;
                                case "img" :
                                    Glide.with(ctx)
                                            .load(item.word)
                                            .into(mImage);
                                    break;

                                case "chapterUrl" :

                                    String url = item.word;

                                    break;
                            }

                        }

                    });

                }
            }

            @Override
            public void onFail(NexItem nexItem, String msg) {
                // Offers the same close-or-retry choice as the list failure; a retry builds a
                // fresh VarHelper and helper.
                App.uiThread(() -> DiaTools.text(ctx, "加载失败\n\n" + msg, "重试", "关闭", (i, di) -> {
                    if(i == 1) {
                        Manager.goBackAndDel();
                    }else {
                        loadInfo();
                    }
                }));
            }
        });

        // 数据缓存时间
        helper.nDataCacheTime = 60 * 30;

        NexItem nexItem = new NexItem("v");
        nexItem.leaf.add(new NexItem("name",mReadItem.r_info_name));
        nexItem.leaf.add(new NexItem("img",mReadItem.r_info_img));
        nexItem.leaf.add(new NexItem("msg",mReadItem.r_info_msg));
        nexItem.leaf.add(new NexItem("author",mReadItem.r_info_author));
        nexItem.leaf.add(new NexItem("chapterUrl",mReadItem.r_chapter_url));

        helper.putNexItem(nexItem);
        Object qm = QmUtils.parserQMHost(mReadItem.host, mReadItem.qnHost, nVarHelper, new OnQmRunListener() {
            @Override
            public String getVal(String key) {
                return QmUtils.getVal(mReadItem.qmSign,key);
            }
        });

        // If the host cannot be resolved, the helper is never started, and the adapter's load-more
        // is marked as failed.
        if(qm == null) {
            DiaTools.text(ctx,"找不到数据源。");
            mChapter.nAdapter.loadMoreFail();
            return;
        }
        helper.start(qm);
    }

    /**
     * The title is taken from the name view at tap time, so it is whatever the header currently
     * shows. The image always comes from the host var "img", not from the info result.
     */
    private void startRead(int position) {
        Intent intent = new Intent(App.getAty(),ReadActivity.class);
        intent.putExtra("readItem",mReadItem);
        intent.putExtra("title",mName.getText().toString());
        intent.putExtra("desc",isDesc);
        intent.putExtra("img",OItemUtils.getValue(mReadItem.qnHost.vars,"img"));
        intent.putExtra("position",position);
        startActivity(intent);
    }

}
