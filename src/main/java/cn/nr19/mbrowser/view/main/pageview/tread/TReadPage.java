/*
 * Shows a reading page in a TBookView, in one of two modes. Built from a TReadItem under "host",
 * it fetches content through ReadHttpUtils using the item's text, next and last rules; built from
 * an RssListItem, it shows the stored name, msg and text directly. onCreateView reads the
 * arguments into nItem, nName and nUrl and builds the views; onLoad then sets the title and starts
 * the chosen mode, and TBookListener.baseUrl reads the same fields later.
 */
package cn.nr19.mbrowser.view.main.pageview.tread;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fn.read.ReadContentRule;
import cn.nr19.mbrowser.fn.read.ReadHttpUtils;
import cn.nr19.mbrowser.fn.read.callback.OnReadContentCallback;
import cn.nr19.mbrowser.fn.rss.item.RssListItem;
import cn.nr19.mbrowser.fn.tbook.TBookListener;
import cn.nr19.mbrowser.fn.tbook.TBookView;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.mbrowser.widget.RefreshButton;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.OItemUtils;
import cn.nr19.u.utils.J;

public class TReadPage extends Page {

    public String nName;
    public String nUrl;

    private View mRoot;
    private TextView mName;

    private ImageView mListButton;
    private ImageView mBookmark;
    private TBookView mBook;
    private RefreshButton mRefresh;


    public static TReadPage newItem(TReadItem item){
        TReadPage page = new TReadPage();
        Bundle bundle = new Bundle();
        bundle.putSerializable("host",item);
        page.setArguments(bundle);
        return page;
    }

    /**
     * The RSS fields are copied as plain strings; a page built this way has no "host" entry, so
     * nItem ends up null.
     */
    public static TReadPage newItem(RssListItem item){
        TReadPage page = new TReadPage();
        Bundle bundle = new Bundle();
        bundle.putString("name",item.name);
        bundle.putString("msg",item.msg);
        bundle.putString("text",item.text);
        bundle.putString("url",item.url);
        page.setArguments(bundle);
        return page;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getPageItem();

        if(getArguments()!=null){

            nItem = (TReadItem) getArguments().getSerializable("host");
            // With no TReadItem the RSS fields are read; an empty text removes the page through
            // Manager and returns a blank View, leaving mRoot null so onLoad stops early.
            if(nItem == null){
                nUrl = getArguments().getString("url");
                nName = getArguments().getString("name");
                if(J.empty(getArguments().getString("text"))){
                    Manager.goBackAndDel();
                    return new View(ctx);
                }
            }

        }

        mRoot = inflater.inflate(R.layout.page_tread,null);

        mRoot.findViewById(R.id.read_bt_return).setOnClickListener(v-> Manager.goBack());
        mName = mRoot.findViewById(R.id.read_name);

        mListButton = mRoot.findViewById(R.id.read_bt_list);
        mRefresh = mRoot.findViewById(R.id.read_bt_refresh);
        mBookmark = mRoot.findViewById(R.id.read_bt_bookmark);

        NestedScrollView rootView = mRoot.findViewById(R.id.read_book_frame);

        mBook = new TBookView(ctx);
        rootView.addView(mBook);

        mBook.inin(new TBookListener() {


            @Override
            public String baseUrl() {
                App.log("nurl",nUrl);
                if(!J.empty(nUrl))
                    return nUrl;
                if(nItem == null || nItem.qnHost == null)
                    return "https://read.example/";
                if(!J.empty(nItem.qnHost.url))
                    return nItem.qnHost.url;
                String url = OItemUtils.getValue(nItem.qnHost.vars,"url");
                if(J.empty(url) && nItem.qnHost.net != null){
                    url = nItem.qnHost.net.url;
                }
                return url;
            }

            @Override
            public void next() {

            }

            @Override
            public void prev() {

            }
        });

        mRefresh.setOnClickListener(v->{
            mBook.onRefresh();
        });
        mRoot.findViewById(R.id.read_bt_bug).setOnClickListener(v->{
            DiaTools.text(ctx,ctx.getString(R.string.content_bug));
        });

        return mRoot;
    }


    @Override
    protected void onLoad() {
        super.onLoad();

        if(mRoot == null){
            return;
        }

        // The RSS name takes priority over the host's "name" var; the page item then takes
        // whatever the title view shows.
        if(nName!=null){
            mName.setText(nName);
        } else if(nItem !=null && nItem.qnHost != null){
            mName.setText( OItemUtils.getValue(nItem.qnHost.vars,"name") );
        }

        nPageItem.name = mName.getText().toString();


        // A TReadItem means network mode; otherwise the stored msg and text go straight into the
        // book.
        if(nItem!=null){
            loadHttpMode();
        } else if(getArguments()!=null){
            mBook.setContent(nName,getArguments().getString("msg"),getArguments().getString("text") );
        }

    }

    private void loadHttpMode(){

        // A repeated onLoad must not start another fetch, so an existing ReadHttpUtils ends the
        // call.
        if(nHttpUtils != null)
            return;

        nHttpUtils = new ReadHttpUtils(ctx, nItem.qnHost, nItem.host, nItem.qm);

        ReadContentRule rule = new ReadContentRule();
        rule.text = nItem.r_t_text;
        rule.next = nItem.r_t_next;
        rule.last = nItem.r_t_last;

        // Each completed piece is appended to the book with its type; a failure passes its code
        // and info to the book's next-page info.
        nHttpUtils.content(0,
                null,
                rule,
                new OnReadContentCallback() {
            @Override
            public void complete(int type, String w) {
                mBook.addContent(type, w);
            }

            @Override
            public void fail(int code, String msg, String info) {
                mBook.setNextInfo(code,info);
            }
        });


    }

    private ReadHttpUtils nHttpUtils;
    private TReadItem nItem;


    /**
     * 目录模式加载完毕
     */
    private void onLoadListComplete(){

    }



}
