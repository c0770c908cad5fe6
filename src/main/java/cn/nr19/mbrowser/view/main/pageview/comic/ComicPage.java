/*
 * Shows a comic's chapter catalogue and opens the reader. newItem puts a ComicItem into the
 * arguments, and onCreateView reads it back and wires the views. onLoad builds ReadHttpUtils and a
 * ReadListRule from the item's r_l_* fields and fetches list page 0. The callback adds chapters in
 * the current order and redraws on the UI thread. The order buttons reverse the list in place and
 * track isDesc. Tapping a chapter or the read button opens ComicActivity with the item, title,
 * order flag and position.
 */
package cn.nr19.mbrowser.view.main.pageview.comic;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.mbrowser.fn.read.ReadHttpUtils;
import cn.nr19.mbrowser.fn.read.ReadListRule;
import cn.nr19.mbrowser.fn.read.callback.OnReadListCallback;
import cn.nr19.mbrowser.fn.read.view_chapter.ChapterListItem;
import cn.nr19.mbrowser.fn.read.view_chapter.ChapterListView;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.activity.ComicActivity;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.u.DiaTools;

import java.util.ArrayList;
import java.util.List;

public class ComicPage extends Page {

    private View                      mRoot;

    // 头部

    private TextView                  mName;
    private TextView                  mAuthor;
    private TextView                  mInfo;
    private ImageView                 mImage;

    // 列表

    private ChapterListView           mChapter;       // 目录

    private ComicItem                 nItem;
    private ReadHttpUtils             nHttpUtils;

    /**
     * True while the chapter list is shown newest-first; flipped only by desc().
     */
    private boolean                   isDesc;

    /**
     * Stores the item under "host", which onCreateView reads back.
     */
    public static ComicPage newItem(ComicItem item) {
        Bundle b = new Bundle();
        b.putSerializable("host", item);
        ComicPage page = new ComicPage();
        page.setArguments(b);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getPageItem();

        if( getArguments() != null ){
            nItem = (ComicItem) getArguments().getSerializable("host");
        }

        mRoot = View.inflate(getContext(), R.layout.page_comic,null);

        mName = mRoot.findViewById(R.id.read_name);
        mImage = mRoot.findViewById(R.id.read_image);
        mAuthor = mRoot.findViewById(R.id.read_author);
        mInfo = mRoot.findViewById(R.id.read_msg);
        mChapter = mRoot.findViewById(R.id.read_list);

        mChapter.nAdapter.setOnItemClickListener((adapter, view, position) -> {

            startRead(position);

        });

        TextView tvAsc = mRoot.findViewById(R.id.read_asc);
        TextView tvDesc = mRoot.findViewById(R.id.read_desc);

        // Each button acts only when the other order is active, so a repeated tap does not reverse
        // the list twice; the active button is highlighted.
        tvAsc.setOnClickListener(v->{
            if( isDesc ){
                desc();
                tvAsc.setTextColor(MColor.selectedName());
                tvDesc.setTextColor(MColor.msg());
            }
        });

        tvDesc.setOnClickListener(v->{
            if( !isDesc ){
                desc();
                tvDesc.setTextColor(MColor.selectedName());
                tvAsc.setTextColor(MColor.msg());
            }
        });

        // Starts at index 0 of the list as shown, which is the last chapter when descending.
        mRoot.findViewById(R.id.read_read).setOnClickListener(v->{

            if( mChapter.nList.size() == 0 ){
                App.echo("未读到章节");
                return;
            }

            startRead(0);

        });

        return mRoot;
    }

    /**
     * Prepends each entry to a new list, e.g. [a,b,c] gives [c,b,a], then replaces the contents,
     * redraws and flips isDesc.
     */
    private void desc() {
        List<ChapterListItem> list = new ArrayList<>();

        for( ChapterListItem item:mChapter.nList){
            list.add(0,item);
        }

        mChapter.nList.clear();
        mChapter.nList.addAll(list);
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

        // Uses an empty QmHost when the item carries none.
        if( nItem.qnHost == null ) nItem.qnHost = new QmHost();

        nHttpUtils = new ReadHttpUtils(ctx,nItem.qnHost,nItem.host, nItem.qm);

        ReadListRule rule = new ReadListRule();
        rule.list = nItem.r_l_list;
        rule.url = nItem.r_l_url;
        rule.name = nItem.r_l_name;
        rule.next = nItem.r_l_next;

        nHttpUtils.list(0, rule, new OnReadListCallback() {
            @Override
            public void complete(int page, List<ChapterListItem> list) {
                // isDesc is passed so new chapters match the order already shown; the redraw is
                // posted to the UI thread.
                mChapter.add(list,isDesc);
                App.uiThread(()->{
                    mChapter.re();
                });
            }

            @Override
            public void fail(int page, String stateText) {

                // Only a first-page failure prompts: choice 1 ("关闭") goes back and removes the
                // page, and the other choice retries through onLoad.
                if(page == 0 ){
                    DiaTools.text(ctx, "加载失败\n\n"+stateText,"重试","关闭",(which, dialog)->{

                        if( which == 1 ){
                            Manager.goBackAndDel();
                            return;
                        }
                        // 重试
                        onLoad();

                    });
                }
            }
        });

    }

    /**
     * The position is an index into the list as currently ordered, so the desc flag is sent with
     * it.
     */
    private void startRead(int position) {
        Intent intent = new Intent(App.getAty(), ComicActivity.class);

        intent.putExtra("item",nItem);
        intent.putExtra("title", mName.getText().toString());
        intent.putExtra("desc", isDesc);
        intent.putExtra("position",position);

        startActivity(intent);
    }
}
