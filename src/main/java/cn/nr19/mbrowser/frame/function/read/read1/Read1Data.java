/*
 * Loads a book's chapter list and chapter text into an NReadView, using parsing rules held in
 * nRecord. onActivityCreated builds the reader and calls ininChapterList, which shows a
 * placeholder book and then calls ininChapterList2. ininChapterList2 fetches the list page from
 * cache or network, feeds it to the Nex built by getSortNex, and handles its "list", "next" and
 * "pagecount" results; "next" calls it again for each further page. Chapter text flows through
 * getChapter, getText, then the cache or getNetContent, which joins multi-page chapters. The list
 * loader and the text loader share nNetbug, and nCacheDir is set lazily by getCache.
 */
package cn.nr19.mbrowser.frame.function.read.read1;

import android.os.Bundle;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.browser.app.m.Out;
import cn.nr19.mbrowser.core.e2script.E2ParserUtils;
import cn.nr19.mbrowser.core.net.E2NetUtils;
import cn.nr19.mbrowser.core.net.Net;
import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.mbrowser.core.net.nex.Nex;
import cn.nr19.mbrowser.core.net.nex.NexResultItem;
import cn.nr19.mbrowser.core.net.nex.OnNexEvent;
import cn.nr19.mbrowser.core.net.nex.jx.NexItem;
import cn.nr19.mbrowser.core.net.nex.jx.NexUtils;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.function.read.ReadState;
import cn.nr19.mbrowser.frame.function.read.listener.OnReadDataListener;
import cn.nr19.mbrowser.frame.function.read.nread.NReadView;
import cn.nr19.mbrowser.frame.function.read.read1.chapter.ChapterListItem;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;

import java.util.ArrayList;
import java.util.List;

public abstract class Read1Data extends Read1Record {


    /**
     * Per-book cache folder ending in "/". getCache sets it on first use from the MD5 of
     * nRecord.url, or from "read/default" when the URL is empty.
     */
    private String nCacheDir;

    /**
     * Request object shared by the list and text loaders. getText reuses it and overwrites its url
     * and post.
     */
    protected Netbug nNetbug;
    /**
     * 目录排序控制 nSortNextUrl是下页链接
     * nSortPageCount 是页数
     */
    protected String nSortNextUrl;
    protected String nSortPageCount;

    /**
     * getSortNex sets this when the list has no URL rule. getText then falls back to the source
     * request or content for chapters with an empty URL. Nothing shown sets it back to false.
     */
    private boolean nNoSort;

    /**
     * After a failed first-page list load, holds a retry that reloads the list with the same
     * placeholder book and skips the cache.
     */
    protected View.OnClickListener nReadClickListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // preChapter loads chapter i and allows cached text. chapterChange ignores out-of-range
        // indexes; otherwise it saves the position and name through reRecord and syncs the menu
        // title and the list highlight.
        mRead = new NReadView(ctx, new OnReadDataListener() {
            @Override
            public boolean preChapter(int i) {
                return getChapter(i,true);
            }

            @Override
            public void chapterChange(int i) {
                if( i < 0 || i >= mChapter.nList.size() ) return;
                nRecord.curChapter = i;
                nRecord.curChapterName = mChapter.nList.get(i).name;
                reRecord();
                mMenu.setSubTitle(nRecord.curChapterName);
                mChapter.setSelected(i);
            }
        });
        mReadFrame.addView(mRead);
        mRead.setReadOnClickListener(this::showMenu);

        // true lets the first list load reuse a cached list page.
        ininChapterList(true);

        mMenu.getRefreshButton().setOnClickListener(v -> reloadCurrChapter());

        // Refresh empties the list and reloads with load_book false, so the cached list HTML is
        // bypassed.
        mChapterRefreshButton.setOnClickListener(v -> {
            mChapter.nList.clear();
            mChapter.re();
            ininChapterList(false);
        });

        // Reverses the list by prepending each item and clears all selections, then jumps to the
        // mirrored index so the same chapter stays open. With 10 chapters and curChapter 2, the
        // reader skips to 10 - 2 - 1 = 7.
        mChapterOrder.setOnClickListener(v -> {
            List<ChapterListItem> items = new ArrayList<>();
            for(ChapterListItem ct : mChapter.nList) {
                ct.isSelected = false;
                items.add(0,ct);
            }
            mChapter.nList.clear();
            mChapter.nList.addAll(items);
            mChapter.re();
            mRead.skip(items.size() - nRecord.curChapter - 1);
        });

    }

    protected void ininChapterList(boolean load_book){

        mChapter.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            mRead.skip(position);
        });

        // The placeholder book at index -1000 with state loadSorting is shown while the list
        // loads. The same object is reused to show a failure.
        mRead.skip(-1000);

        Read1Book book = new Read1Book();
        book.state = ReadState.loadSorting;
        book.index = -1000;
        mRead.addBook(book);

        ininChapterList2(book,load_book);

    }


    /**
     * A non-null book means the first page, so failures are shown on that book. A null book means
     * a load-more page, so failures go to the adapter's load-more state.
     */
    protected void ininChapterList2(Read1Book book,boolean load_book) {
        final Nex nex = getSortNex();

        nex.inin(new OnNexEvent() {

            @Override
            public void fail(String msg) {
                if( book == null ) {
                    mChapter.nAdapter.loadMoreFail();
                }
                else {
                    ctx.runOnUiThread(()->{
                        book.state = ReadState.loadSortFail;
                        mRead.addBook(book);

                        // A tap on the failure page retries through this listener.
                        nReadClickListener = v -> ininChapterList2(book,false);
                    });
                }
            }

            @Override
            public void end(NexItem item, NexResultItem r) {
                switch (item.sign) {

                    case "list":
                        // first is true only when the list was empty before this page, so
                        // chapterLoadend restores the position once, after the first page.
                        boolean first = false;
                        if( mChapter.nList.size() == 0 ) {
                            first = true;
                        }
                        for(NexResultItem i : r.node) {
                            String name = NexUtils.getValue(i.node, "name");
                            String url = NexUtils.getValue(i.node, "url");
                            ChapterListItem ch = new ChapterListItem(name,url);
                            mChapter.add(ch);
                        }

                        boolean finalFirst = first;
                        ctx.runOnUiThread(() -> {
                            mChapter.re();
                            if(finalFirst){
                                chapterLoadend();
                            }
                        });

                        mChapter.nAdapter.loadMoreComplete();

                        break;

                    case "next":
                        // Follows the next link, resolved against the book URL, only when it
                        // differs from the last one followed. A link that resolves to the same URL
                        // again ends loading instead of looping. The recursive call passes a null
                        // book, so its failures use load-more.
                        if( r.word != null && !J.eq(nSortNextUrl, UUrl.newUrl(r.word, nRecord.url))) {
                            nSortNextUrl = UUrl.newUrl(r.word, nRecord.url);
                            // set true
                            mChapter.nAdapter.setEnableLoadMore(true);
                            ininChapterList2(null,load_book);
                        }
                        else {
                            nSortNextUrl = null;
                            mChapter.nAdapter.loadMoreEnd();
                        }
                        break;

                    case "pagecount":
                        // Kept as the raw parsed string; it is not converted to a number.
                        nSortPageCount = r.word;
                        break;
                }
            }
        });

        // A source needs either a net request or a host. Without both, the list fails at once and
        // the placeholder shows the failure.
        if( nRecord.host == null && nRecord.net == null ) {
            Out.out(-1,"阅读器①解析目录错误","在解析阅读器①目录时，找不多所对应的数据源类型", null);
            mRead.onState(ReadState.loadSortFail);

            App.echo2("加载目录错误，本项目配置有误，找不多所对应的数据源类型 ！");
            book.state = ReadState.loadSortFail;
            mRead.addBook(book);
            return;
        }

        // code is either a Netbug request to fetch, or a String that is parsed directly as the
        // list content.
        Object code = null;
        if( nRecord.net != null ) {
            code = nRecord.net;
        }
        else {
            code = QUtils.parseQMHost(nRecord.host, nRecord.qnHost,null);
        }

        if (code instanceof Netbug) {

            nNetbug = (Netbug) code;

            // For later pages, points the shared request at the stored next-page URL.
            if (nSortNextUrl != null) {
                nNetbug.url = nSortNextUrl;
            }

            // The cache key is the MD5 of the page URL. The cache is read only when load_book is
            // true, but every fetched page is written.
            String md5 = Fun.getMD5(nNetbug.url);
            String html = load_book ? getCache(md5) : null;

            if (html != null) {
                nex.start(html);
            } else {
                mChapterRefreshButton.setLoading(true);
                E2NetUtils.getCodeX(getContext(), nNetbug, new Net.OnGetListener() {
                    @Override
                    public void complete(String string) {
                        nex.start(string);
                        App.getHandler().post(() -> {
                            UFile.outTextFile(nCacheDir, md5, string);
                            mChapterRefreshButton.setLoading(false);
                        });
                    }

                    @Override
                    public void error(String string) {
                        App.getHandler().post(() -> mChapterRefreshButton.setLoading(false));
                        if( book != null ) {
                            book.state = ReadState.loadSortFail;
                            mRead.addBook(book);
                        }
                        else {
                            mChapter.nAdapter.loadMoreFail();
                        }
                    }
                });

            }
        } else {
            // A String source is itself the list content, so no network call is made.
            nex.start((String) code);
        }

    }

    /**
     * Builds the list parser: a "list" item with "name" and "url" children, plus top-level "next"
     * and "pagecount" items. Their signs match the cases in ininChapterList2's end callback.
     * nHostUrl gives the parser the book URL.
     */
    protected Nex getSortNex() {
        Nex nex = new Nex(getContext());
        nex.setVarManager(nVarManager);
        nex.nHostUrl = nRecord.url;
        NexItem _list = new NexItem("list",nRecord.r_sort_list);
        _list.leaf = new ArrayList<>();

        _list.leaf.add(new NexItem("name",nRecord.r_sort_name));

        if( J.empty(nRecord.r_sort_url)) {
            nNoSort = true;
        }

        _list.leaf.add(new NexItem("url",nRecord.r_sort_url));
        nex.inin(
                _list,
                new NexItem("next",nRecord.r_sort_next),
                new NexItem("pagecount",nRecord.r_sort_pagecount)
        );

        return nex;
    }


    /**
     * Returns false on every path; the text arrives later through getText. iscache lets cached
     * text be served.
     */
    protected boolean getChapter(int i,boolean iscache) {
        if( i < 0 || i >= mChapter.nList.size() ) {
            return false;
        }
        ChapterListItem it = mChapter.nList.get(i);
        getText(it.name,it.url,i,iscache);
        return false;
    }


    /**
     * If the current chapter is still loading, this only clears the spinner. Otherwise it reloads
     * the chapter and bypasses the cache.
     */
    protected void reloadCurrChapter() {
        if( !mRead.getCurrChapterIsloading() ) {
            mMenu.getRefreshButton().setLoading(true);
            getChapter(mRead.nCurChapter,false);
        }
        else {
            mMenu.getRefreshButton().setLoading(false);
        }
    }

    /**
     * Prefers the index of the first chapter whose name matches the saved name over the saved
     * index. A saved chapter 5 named "X" that now sits at index 7 is opened at 7. Then it marks
     * each item as cached if a file exists for the MD5 of its URL.
     */
    protected void chapterLoadend(){
        int curr = nRecord.curChapter;
        if( !J.empty(nRecord.curChapterName) ) {
            for(int i = 0; i < mChapter.nList.size(); i++) {
                String n = mChapter.nList.get(i).name;
                if( J.empty(n) ) continue;
                if( n.equals(nRecord.curChapterName)) {
                    curr = i;
                    break;
                }
            }
        }

        mRead.skip(curr);
        for(ChapterListItem ct : mChapter.nList) {
            String mid = Fun.getMD5(ct.url);
            ct.isCache = UFile.has(nCacheDir + mid );
        }
        mChapter.re();
    }


    /**
     * Adds a loading placeholder first, then resolves the URL and tries the cache, then the
     * network. It ends in complete, e2err for an empty URL, or neterr for a network error.
     */
    public void getText(String name, String url, int index, boolean cache) {

        Read1Book book = new Read1Book();
        book.name = name;
        book.index = index;
        book.state = ReadState.loading;
        mRead.addBook(book);

        App.log("getText",name,url,index,cache);

        // With no URL rule, an empty chapter URL falls back to the source's request URL, or its
        // String content is used as the text.
        if( J.empty(url) && nNoSort ) {
            Object code = null;
            if( nRecord.net != null ) {
                code = nRecord.net;
            }
            else {
                code = QUtils.parseQMHost(nRecord.host, nRecord.qnHost,null);
            }

            if( code instanceof Netbug  ) {
                nNetbug = (Netbug) code;
                url = nNetbug.url;
            }
            else if( code instanceof String ) {
                onLoadTextComplete(book,(String)code);
                return;
            }
        }

        if( J.empty(url) ) {
            Out.out(-1,"阅读器① 读正文失败","对应章节《"+name+"》URL为空",null);
            onLoadFail(book, "empty url");
            return;
        }

        // The key uses the raw chapter URL, not the resolved one, matching the write below and the
        // isCache check in chapterLoadend.
        final String md5 = Fun.getMD5(url);

        if( cache ) {
            String text = getCache(md5);
            if( text != null ) {
                book.text = text;
                book.state = ReadState.complete;
                App.log("text",text);
                mRead.addBook(book);
                return;
            }
        }

        if( nNetbug == null ) {
            nNetbug = new Netbug();
            nNetbug.mode = 1;
        }

        // Clears any post body left by the list request and resolves the chapter URL against the
        // book URL.
        nNetbug.post = null;
        nNetbug.url = UUrl.newUrl(url,nRecord.url);

        getNetContent(nNetbug, null, new Net.OnGetListener() {
            @Override
            public void complete(String string) {

                App.log("onComplete", string.length());

                onLoadTextComplete(book,string);
                UFile.outTextFile(nCacheDir,md5,string);

            }

            @Override
            public void error(String string) {
                book.state = ReadState.neterr;
                mRead.addBook(book);
            }
        });


    }

    private void onLoadFail(Read1Book book, String err) {
        book.state = ReadState.e2err;
        mRead.addBook(book);
    }

    private void onLoadTextComplete(Read1Book book,String string) {
        App.log("onLoadTextComplete",book.name,string.length());
        ctx.runOnUiThread(()->{
            book.state = ReadState.complete;
            book.text = string;
            mRead.addBook(book);
            mMenu.getRefreshButton().setLoading(false);
        });
    }

    /**
     * Fetches nb.url, appends the text extracted by r_text to content, then extracts a next link
     * with r_next and recurses. For example, page 1 gives "A" and a link to page 2, page 2 gives
     * "B" and no link, so complete("AB") is called. nb.url is changed in place. An error on any
     * page calls error, and the text gathered so far is not passed on.
     */
    public void getNetContent(Netbug nb, String content, Net.OnGetListener listener) {
        App.log("netnet", nb.url);
        E2NetUtils.getCodeX(getContext(),nb, new Net.OnGetListener() {
            @Override
            public void complete(String string) {
                String temp = E2ParserUtils.text(string, nRecord.r_text, nVarManager);
                String all = (content == null ? "" : content) + temp;
                String nurl = E2ParserUtils.text(string, nRecord.r_next, nVarManager);

                // follow the next-page link until it is empty or points to the same page
                if( J.empty(nurl) || J.eq(UUrl.newUrl(nurl, nb.url),nb.url)) {
                    listener.complete(all);
                }
                else {
                    nb.url = UUrl.newUrl(nurl,nb.url);
                    getNetContent(nb, all, listener);
                }

            }

            @Override
            public void error(String string) {
                listener.error(string);
            }
        });
    }



    @Override
    protected void goPevChapter() {
        // Uses the saved position and refuses to go below index 0.
        int curr = nRecord.curChapter - 1;
        if( curr < 0 ) {
            App.echo("已经是第一章");
            return;
        }
        mRead.skip(curr);
    }

    @Override
    protected void goNextChapter() {
        int curr = nRecord.curChapter + 1;
        // Refuses to go past the last list entry; postInvalidate then requests a redraw of the
        // reader.
        if( curr >= mChapter.nList.size() ) {
            App.echo("已经是最后一章");
            return;
        }
        mRead.skip(curr);
        mRead.postInvalidate();
    }

    /**
     * Returns the cached file's text for the given key, or null if no such file exists. The first
     * call also fixes nCacheDir.
     */
    public String getCache(String name) {
        if( nCacheDir == null ) {
            String p = "";
            if( !J.empty(nRecord.url) ) {
                p = "read/" + Fun.getMD5(nRecord.url);
            }
            else {
                p = "read/default";
            }
            nCacheDir = getContext().getCacheDir()+"/"+p+"/";
        }
        if( UFile.has(nCacheDir + name) ) {
            return UFile.getFile2String(nCacheDir + name);
        }
        return null;
    }


}
