/*
 * Loads a book's table of contents and chapter text for reader ①, then feeds the results into the
 * reading view. onStart builds the NReadView with a listener that calls back into this class for
 * chapters and next pages. ininSort then fetches the contents source, either from the record's net
 * config or a parsed host, or from the on-disk "menu" cache, runs it through Nex rules and fills
 * mChapter. chapterLoadend jumps to the remembered chapter and marks which chapters are cached.
 * getText follows the same pattern for each chapter: a ReadBook in loading state is added at once,
 * then the same object is re-added once its state becomes complete or an error. Cache files live
 * in a per-book directory named from the MD5 of the record URL.
 */
package cn.nr19.mbrowser.fun.read.read1;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import cn.m.cn.Fun;
import cn.nr19.browser.app.core.jx.NexItem;
import cn.nr19.browser.app.core.jx.NexUtils;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.app.m.Out;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.fun.net.Net;
import cn.nr19.mbrowser.fun.net.netbug.Netbug;
import cn.nr19.mbrowser.fun.net.nex.Nex;
import cn.nr19.mbrowser.fun.net.nex.NexResultItem;
import cn.nr19.mbrowser.fun.net.nex.OnNexEvent;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.fun.read.ReadBook;
import cn.nr19.mbrowser.fun.read.ReadState;
import cn.nr19.mbrowser.fun.read.listener.OnReadDataListener;
import cn.nr19.mbrowser.fun.read.nread.NReadView;
import cn.nr19.mbrowser.fun.read.read1.chapter.ChapterListItem;
import cn.nr19.mbrowser.fun.read.read1.data.Read1HostItem;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.UText;

import java.util.ArrayList;
import java.util.List;

/*
    源数据加载
 */
@SuppressLint("ViewConstructor")
abstract
public class Read1Data extends Read1Record {

    //网络数据获取类
    protected Netbug nNetbug;

    //是否不解析目录
    private boolean nNoSort;

    //章节页数
    protected String nSortPageCount;

    //章节下一页
    protected String nSortNextUrl;

    //缓存地址
    private String nCacheDir;


    public Read1Data(@NonNull MainActivity activity, Read1HostItem newRecord) {
        super(activity,newRecord);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // preChapter loads a chapter with the cache allowed. preNextPage returns false when
        // book.next is empty; otherwise it requests the same chapter with pageIndex+1.
        // chapterChange ignores indexes outside the list, saves the new index and name through
        // reRecord, and updates the footer and the list selection.
        mRead = new NReadView(ctx, new OnReadDataListener() {
            @Override
            public boolean preChapter(int chapter) {
                return getChapter(chapter,true);
            }
            @Override
            public boolean preNextPage(ReadBook book) {
                if(J.empty(book.next))return false;

                getText(book.name,book.next,book.chapterIndex,book.pageIndex+1,true);

                return true;
            }

            @Override
            public void chapterChange(int curChapter) {
                if(curChapter < 0 || curChapter >= mChapter.nList.size())return;

                nRecord.curChapter = curChapter;
                nRecord.curChapterName = mChapter.nList.get(curChapter).name;
                reRecord();
                mBFootChapter.setText(nRecord.curChapterName);
                mChapter.setSelected(curChapter);
            }
        });
        mReadFrame.addView(mRead);

        mRead.setReadOnClickListener(this::showMenu);

        //章节一定先解析
        ininSort(true);

        //按钮刷新
        mBtRefresh.setOnClickListener(v -> {
            reloadCurrChapter();
        });
        // Clears the list and re-parses with downCache false, so the "menu" cache is skipped and
        // the contents page is fetched again and rewritten.
        mSortRefresh.setOnClickListener(v->{
            mChapter.nList.clear();
            mChapter.re();
            ininSort(false);
        });
        // Reverses the list by inserting each item at the front, clearing its selection as it
        // goes. The current chapter's new index is size - cur - 1: with 10 chapters, index 3
        // becomes 6, and the reader jumps there.
        mSortOrder.setOnClickListener(v->{
            List<ChapterListItem> newList = new ArrayList<>();
            for (ChapterListItem item : mChapter.nList) {
                item.isSelected = false;
                newList.add(0,item);
            }
            mChapter.nList.clear();
            mChapter.nList.addAll(newList);
            mChapter.re();
            mRead.skip(newList.size() - nRecord.curChapter -1);
        });
    }

    /*
        加载并解析目录
     */
    protected void ininSort(boolean downCache){
        // Tapping a chapter jumps the reader to that index. The listener is bound on every
        // contents load, including refreshes.
        mChapter.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            mRead.skip(position);
        });

        // -1000 is the chapter index of the contents-loading placeholder. The reader skips to it,
        // and the same book is later re-added with a failure state if loading fails.
        mRead.skip(-1000);

        ReadBook book = new ReadBook();
        book.state = ReadState.loadSorting;
        book.chapterIndex = -1000;
        mRead.addBook(book);

        // end fires once per matched rule. "pagecount" and "next" only store their strings. "list"
        // appends every node's name/url pair, then refreshes the list and runs chapterLoadend on
        // the UI thread.
        Nex nex = getSortNex();
        nex.inin(new OnNexEvent() {
            @Override
            public void fail(String err) {
                // The failure state change and the re-add run on the UI thread through
                // runOnUiThread.
                ctx.runOnUiThread(()->{
                    book.state = ReadState.loadSortFail;
                    mRead.addBook(book);
                });
            }
            @Override
            public void end(NexItem sItem, NexResultItem rItem) {
                switch (sItem.sign){
                    case "pagecount":nSortPageCount = rItem.word;break;
                    case "next": nSortNextUrl = rItem.word; break;
                    case "list":
                        // Entries are not filtered, so chapters with an empty url are kept;
                        // getText handles that case when nNoSort is set.
                        for (NexResultItem item : rItem.node) {
                            String name,url;
                            name = NexUtils.getValue(item.node,"name");
                            url = NexUtils.getValue(item.node,"url");
                            mChapter.add(new ChapterListItem(name, url));
                        }
                        ctx.runOnUiThread(()->{
                            mChapter.re();
                            chapterLoadend();
                        });
                        break;
                    default:break;
                }
            }
        });

        Object host;

        // When neither a net config nor a host is set, the error is logged and shown, and the
        // placeholder is marked failed. The method returns before nex is started.
        if(nRecord.host == null && nRecord.net == null){
            String name = "阅读器①解析目录错误";
            String content = "在解析阅读器①目录时，找不多所对应的数据源类型";
            Out.out(-1,name, content, null);

            mRead.onState(ReadState.loadSortFail);

            M.echo2("加载目录错误，本项目配置有误，找不多所对应的数据源类型 ！");
            book.state = ReadState.loadSortFail;
            mRead.addBook(book);
            return;
        }
        // net takes precedence over host. A Netbug result is fetched; any other result is cast to
        // String and parsed directly as page content.
        if(nRecord.net != null) host = nRecord.net;
        else host = QUtils.parseQMHost(nRecord.host,nRecord.qnHost,null);

        if(host instanceof Netbug){
            nNetbug = (Netbug)host;

            String code = null;

            // Only a first open (downCache true) reads the "menu" cache. A miss returns null and
            // falls through to the network.
            if(downCache)code = getCache("menu");

            if((code == null)){
                mSortRefresh.setLoading(true);

                // The fetched page is parsed at once. The cache write and clearing the refresh
                // spinner are posted to MyApp.handler.
                Net.getCodeX(getContext(), nNetbug, new Net.OnGetListener() {
                    @Override
                    public void complete(String code) {
                        nex.start(code);

                        MyApp.handler.post(()->{
                            UFile.outTextFile(nCacheDir,"menu",code);
                            mSortRefresh.setLoading(false);
                        });
                    }
                    @Override
                    public void error(String err) {
                        MyApp.handler.post(()->{
                            book.state = ReadState.loadSortFail;
                            mRead.addBook(book);
                            mSortRefresh.setLoading(false);
                        });
                    }
                });
            }else {
                nex.start(code);
            }
        }
        else nex.start((String)host);

    }

    /*
        目录解析Nex
     */
    protected Nex getSortNex(){
        // The rule set is a "list" container whose leaves are "name" and "url", plus standalone
        // "next" and "pagecount" rules. nHostUrl is the record URL.
        Nex nex = new Nex(getContext());
        nex.nHostUrl = nRecord.url;

        NexItem item = new NexItem("list",nRecord.r_sort_list);
        item.leaf = new ArrayList<>();
        item.leaf.add(new NexItem("name" , nRecord.r_sort_name));
        // An empty URL rule sets nNoSort, which makes getText parse chapter text from the contents
        // page itself instead of a chapter URL.
        if(J.empty(nRecord.r_sort_url))nNoSort = true;
        item.leaf.add(new NexItem("url" , nRecord.r_sort_url));

        NexItem nexts = new NexItem("next",nRecord.r_sort_next );
        NexItem pagecount = new NexItem("pagecount",nRecord.r_sort_pagecount);

        nex.inin(item,nexts,pagecount);

        return nex;
    }

    /*
        章节加载完毕
     */
    protected void chapterLoadend(){

        // Starts from the saved index, but a name match wins because indexes shift when the list
        // changes. For example, saved index 5 named "X" that now sits at 7 jumps to 7.
        int cit = nRecord.curChapter;

        //使用章节名匹配
        if(!J.empty(nRecord.curChapterName)){
            for (int i = 0; i < mChapter.nList.size(); i++) {
                String str = mChapter.nList.get(i).name;
                if(!J.empty(str) && str.equals(nRecord.curChapterName)){
                    cit = i;
                    break;
                }
            }
        }

        mRead.skip(cit);

        // isCache is true when a file named by the MD5 of the chapter url exists, which is the
        // same name getText writes.
        for (ChapterListItem item : mChapter.nList) {
            String md5 = Fun.getMD5(item.url);
            item.isCache = UFile.has(nCacheDir + md5);
        }

        mChapter.re();
    }

    /**
     * nCacheDir is assigned only here, lazily: cacheDir/read/<md5 of record url>/, or
     * read/default/ when the url is empty. Returns the file's contents, or null when the file is
     * absent.
     */
    public String getCache(String name){
        if(nCacheDir == null){
            String name2;
            if(!J.empty(nRecord.url))name2 = "read/" + Fun.getMD5(nRecord.url);
            else name2 = "read/" + "default";
            nCacheDir = getContext().getCacheDir() + "/" + name2 + "/";
        }
        if(UFile.has(nCacheDir + name)){
            return UFile.getFile2String(nCacheDir + name);
        }
        return null;
    }

    /*
        获得选择章节正文
     */
    protected boolean getChapter(int cit, boolean downCache){
        // Out-of-range indexes return without loading anything. Otherwise page 0 of the chapter is
        // requested, and false is returned in both cases.
        if(cit < 0 || cit >= mChapter.nList.size()){
            return false;
        }

        ChapterListItem item = mChapter.nList.get(cit);
        getText(item.name,item.url,cit,0,downCache);

        return false;
    }

    /*
        重新加载当前章节
     */
    protected void reloadCurrChapter(){
        // Reloads only when the current chapter is not already loading. downCache false forces the
        // network, and the spinner is cleared when the text completes.
        if(!mRead.getCurrChapterIsloading()){
            mBtRefresh.setLoading(true);
            getChapter(mRead.nCurSort,false);
        }else {
            mBtRefresh.setLoading(false);
        }

    }

    /*
        获取正文对象
     */
    public void getText(String name , String url ,int chapter, int pc , boolean downCache){
        // The placeholder is shown immediately in loading state, and the same object is re-added
        // with its final state.
        ReadBook book = new ReadBook();
        book.name = name;
        book.chapterIndex = chapter;
        book.pageIndex = pc;
        book.state = ReadState.loading;

        mRead.addBook(book);

        Nex nex = getTextNex();
        // The "v" result supplies both text and the next-page URL. Completion is applied on the UI
        // thread, and it also clears the refresh spinner.
        nex.inin(new OnNexEvent() {
            @Override
            public void fail(String err) {
                book.state = ReadState.e2err;
                mRead.addBook(book);
            }
            @Override
            public void end(NexItem sItem, NexResultItem rItem) {
                switch (sItem.sign){
                    case "v" :
                        book.text = NexUtils.getValue(rItem.node,"text");
                        book.next = NexUtils.getValue(rItem.node,"next");

                        ctx.runOnUiThread(()->{
                            book.state = ReadState.complete;
                            mRead.addBook(book);
                            mBtRefresh.setLoading(false);
                        });
                        break;
                }
            }
        }  );


        //如果目录没有解析
        if(nNoSort && J.empty(url)){
            // Without chapter URLs, the text is parsed from the contents source. That source is
            // resolved the same way as in ininSort and read from the "menu" cache when downCache
            // is set. J.empty here also treats an empty cached page as a miss.
            Object host;

            if(nRecord.net != null) host = nRecord.net;
            else host = QUtils.parseQMHost(nRecord.host,nRecord.qnHost,null);

            if(host instanceof Netbug){
                nNetbug = (Netbug)host;
                String code;
                if(downCache) code = getCache("menu");
                else code = null;

                if(J.empty(code)){
                    Net.getCodeX(getContext(), nNetbug, new Net.OnGetListener() {
                        @Override
                        public void complete(String code) {
                            nex.start(code);

                            MyApp.handler.post(()->{
                                UFile.outTextFile(nCacheDir,"menu",code);
                                nex.start(code);
                            });
                        }
                        @Override
                        public void error(String err) {
                            book.state = ReadState.neterr;
                            mRead.addBook(book);
                        }
                    });
                    return;
                }else {
                    nex.start(code);
                    return;
                }
            }
            else {
                nex.start((String)host);
                return;
            }
        }

        //正文url是空的 ，此时失败
        if(J.empty(url)){
            // With nNoSort unset, an empty chapter url cannot be fetched, so it is logged and
            // marked e2err.
            String name2 = "阅读器① 读正文失败";
            String content = "对应章节《" + name + "》URL为空";
            Out.out(-1,name2, content, null);

            book.state = ReadState.e2err;
            mRead.addBook(book);
            return;
        }

        //缓存标识
        final String cacheSign = Fun.getMD5(url);

        // A cached chapter holds the next URL on the first line and the text after it. For
        // example, "p2.html\nBody" gives next "p2.html" and text "Body".
        if(downCache){
            String content = getCache(cacheSign);
            if(content != null){
                book.next = UText.Left(content,"\n");
                book.text = content.substring(book.next.length()+1);

                book.state = ReadState.complete;
                mRead.addBook(book);

                return;
            }
        }

        // A default Netbug with mode 1 is created when the host supplied none. An existing one is
        // reused with post cleared and its url replaced by the chapter URL.
        if(nNetbug == null){
            nNetbug = new Netbug();
            nNetbug.mode = 1;
        }

        nNetbug.post = null;
        nNetbug.url = M.newUrl(url,nRecord.url);
        // A relative next link is resolved against the chapter page's URL.
        nex.nHostUrl = nNetbug.url;

        // After parsing, the chapter is written to the cache in the same "next\ntext" layout, with
        // a null next written as an empty first line.
        Net.getCodeX(getContext(), nNetbug, new Net.OnGetListener() {
            @Override
            public void complete(String code) {
                nex.start(code);
                UFile.outTextFile(nCacheDir,cacheSign,(book.next == null ? "" : book.next) + "\n" + book.text);
            }
            @Override
            public void error(String err) {
                book.state = ReadState.neterr;
                mRead.addBook(book);
            }
        });

    }

    /*
        正文Nex
     */
    private Nex getTextNex(){
        // The "v" rule has no match expression of its own, unlike "list". Its leaves take text
        // from r_text and the next-page link from r_next.
        Nex nex = new Nex(getContext());
        nex.nHostUrl = nRecord.url;

        NexItem item = new NexItem("v");

        item.leaf.add(new NexItem("text" , nRecord.r_text));
        item.leaf.add(new NexItem("next" , nRecord.r_next));

        nex.inin(item);
        return nex;
    }

    @Override
    protected void goPevChapter() {
        // Bounds come from the saved curChapter; at either end a message is shown instead of
        // skipping.
        int i = nRecord.curChapter - 1;
        if(i < 0){
            M.echo("已经是第一章");
            return;
        }
        mRead.skip(i);
    }

    @Override
    protected void goNextChapter() {
        // Besides skipping, the next-chapter path also requests a redraw of the reading view.
        int i = nRecord.curChapter + 1;
        if(i >= mChapter.nList.size()){
            M.echo("已经是最后一章");
            return;
        }
        mRead.skip(i);
        mRead.postInvalidate();
    }
}
