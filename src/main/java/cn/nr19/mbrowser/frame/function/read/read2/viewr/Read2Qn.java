/*
 * Runs the reader for a configured source: inin builds variables and picks a web or picture
 * content view from the JSON attributes, and load either fetches the catalog module or fetches the
 * text at once. The catalog's source row is read on a background thread, and the list UI is built
 * on the main thread; when the list finishes, the saved order and chapter are restored. The
 * content view asks for more through nContentListener, which turns previous, next and chapter
 * requests into getText calls. getText serves a cached page or downloads it, and getText2 extracts
 * name, body and next link with a Nex rule tree before passing the book to addData.
 */
package cn.nr19.mbrowser.frame.function.read.read2.viewr;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.browser.app.m.Out;
import cn.nr19.mbrowser.core.e2script.varsiable.E2VariableManager;
import cn.nr19.mbrowser.core.net.E2NetUtils;
import cn.nr19.mbrowser.core.net.Net;
import cn.nr19.mbrowser.core.net.NetUtils;
import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.mbrowser.core.net.nex.Nex;
import cn.nr19.mbrowser.core.net.nex.NexResultItem;
import cn.nr19.mbrowser.core.net.nex.OnNexEvent;
import cn.nr19.mbrowser.core.net.nex.jx.NexItem;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QMUtils;
import cn.nr19.mbrowser.frame.function.qz.mou.fun.read2.QMRead2;
import cn.nr19.mbrowser.frame.function.qz.mou.list.QMNListAbs;
import cn.nr19.mbrowser.frame.function.qz.mou.list.QMNListUtils;
import cn.nr19.mbrowser.frame.function.qz.run.QnHost;
import cn.nr19.mbrowser.frame.function.qz.run.QnState;
import cn.nr19.mbrowser.frame.function.qz.run.event.QRunEvent;
import cn.nr19.mbrowser.frame.function.read.ReadState;
import cn.nr19.mbrowser.frame.function.read.read2.Read2Book;
import cn.nr19.mbrowser.frame.function.read.read2.Read2Host;
import cn.nr19.mbrowser.frame.function.read.read2.content.Read2Pic;
import cn.nr19.mbrowser.frame.function.read.read2.content.Read2Web;
import cn.nr19.mbrowser.frame.function.read.read2.event.OnRead2DataListener;
import cn.nr19.browser.widget.ACache;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.litepal.LitePal;

public class Read2Qn extends Read2Impl {

    /**
     * Catalog list; null until initSort succeeds, so getChapter returns false before that.
     */
    private QMNListAbs mSort;

    private E2VariableManager nVarManager;

    private QMRead2 nAttr;

    private ACache nCache;

    public Read2Qn(Activity context) {
        super(context);
    }

    @Override
    public void inin(Read2Host data) {
        super.inin(data);
        nVarManager = new E2VariableManager();
        // The page url and each name/value pair of the source's vars become variables for the
        // extraction rules built in getTextNex.
        nVarManager.addUnVariable("url",data.url);
        if( data.qnItem != null && data.qnItem.vars != null )
            for( OItem i : data.qnItem.vars ){
                nVarManager.addUnVariable(i.a,i.v);
            }

        // attr is JSON read into QMRead2; type 1 selects the picture view and any other value
        // selects the web view.
        nAttr = new Gson().fromJson(data.qnItem.attr, QMRead2.class);

        if( nAttr.type != 1) {
            //默认web
            mRead = new Read2Web(ctx);
            mRead.init(nContentListener);
            mRead.setOnTouchListener(nTouchListener);
            ((Read2Web) mRead).setCodeUrl(data.url);
            setBookView(mRead);
        } else {
            mRead = new Read2Pic(ctx);
            mRead.init(nContentListener);
            setBookView(mRead);
        }

        if( nRecord.url == null )
        nCache = ACache.get(getContext());
        else
            nCache = ACache.get(getContext());

        mRefresh.setVisibility(View.GONE);
    }

    @Override
    public void load() {

        // With a catalog module name, chapters come from the catalog; without one, a single fetch
        // with no url uses the source's host request as chapter 0, page 0.
        if (!J.empty(nAttr.m_sort)) {
            setState(ReadState.loadSorting);
            loadSort();
        }else {
            getText(null,null,0,0,true);
        }

    }

    /**
     * 加载此源的目录
     */
    private void loadSort() {

        // The database lookup of the source by nRecord.qnId runs off the main thread.
        new Thread(()->{
            QSql findFirst = LitePal.find(QSql.class, nRecord.qnId);
            if( findFirst == null ){
                setState(ReadState.loadSortFail);
                App.echo("对应的轻站已不存在！");
                return;
            }
            final QMItem mou = QMUtils.getMou(QUtils.tQSql2QItem(findFirst), nAttr.m_sort);
            if( mou == null ){
                setState(ReadState.loadSortFail);
                App.echo2("找不到目录模块'"+nAttr.m_sort+"'了");
                return;
            }

            // The list UI is built on the main handler because it creates views.
            App.getHandler().post(()->{
                initSort(mou);
            });

        }).start();
    }

    /**
     * 初始化目录
     *
     * @param mou 目录模块配置
     */
    private void initSort(QMItem mou) {
        //加载目录配置
        mSort = QMNListUtils.getListUi(getContext(), mou, nRecord.qnHost, new QRunEvent() {
            @Override
            public void stateChange(QnState state) {
                switch (state) {
                    case fail:
                        setState(ReadState.loadSortFail);
                        break;
                    // When the list has loaded, the saved order is applied to both list and
                    // content, then reading jumps to the saved chapter, or to chapter 0 without a
                    // record.
                    case end:
                        if (nRecord != null) {
                            mSort.desc(nRecord.desc);
                            mRead.desc(nRecord.desc,0);
                            skip(nRecord.curChapterIndex);
                        }else {
                            skip(0);
                        }

                        break;
                }
            }
        });

        if( mSort == null ) {
            setState(ReadState.loadSortFail);
            return;
        }

        // Tapping a catalog entry jumps to that chapter.
        mSort.setOnItemClickListener((index, qn, name) -> {
            skip(index);
            return false;
        });
        mSort.load();

        setSort(mSort);

        // The sort dialog's add button is reused as an order toggle, tinted as selected while the
        // order is descending.
        ImageView iMore = (ImageView) nSortDia.mView.findViewById(R.id.add);
        iMore.setVisibility(View.VISIBLE);
        iMore.setImageResource(R.mipmap.ic_order);
        iMore.setOnClickListener(this::_click);

        if (nRecord.desc) {
            UView.setTint(iMore, MColor.selectedName());
        }else {
            UView.setTint(iMore, MColor.name());
        }

    }

    private void _click(View v) {
        nRecord.desc = !nRecord.desc;
        mSort.desc(nRecord.desc);
        reRecord();
        // After the order flips and the record is saved, the index of the current selection under
        // the new order is passed to the content view.
        int index = mSort.getIndex(mSort.getCurSelect());
        mRead.desc(nRecord.desc,index);
        if( nRecord.desc ){
            UView.setTint((ImageView) v, MColor.selectedName());
        }else {
            UView.setTint((ImageView) v, MColor.name());
        }
    }

    private OnRead2DataListener nContentListener = new OnRead2DataListener() {

        @Override
        public boolean preLastPage(Read2Book lastPage) {
            // Going back always loads the previous chapter from its first page; from chapter 0
            // this asks for index -1, which getChapter rejects.
            if( lastPage == null )
                return false;
            return getChapter(lastPage.chapterIndex - 1);
        }

        @Override
        public boolean preNextPage(Read2Book curPage) {

            if( curPage == null )
                return false;

            // Example: chapter 3, page 1 with a next link fetches chapter 3, page 2; without one
            // it asks for chapter 4, which returns false if the catalog has only 4 entries.
            if(!J.empty(curPage.next) ){
                //加载下一页
                getText(curPage.name, curPage.next, curPage.chapterIndex, curPage.pageIndex + 1, true);
                return true;
            }else {
                return getChapter(curPage.chapterIndex + 1);
            }

        }

        @Override
        public boolean preChapter(int chapterIndex) {

            // -1 and indexes past the end of the catalog mean there is nothing to load.
            if( chapterIndex == -1 || chapterIndex >= mSort.getSize() )
                return false;

            QnHost qn = mSort.getItemHost(chapterIndex);

            if( mSort == null || qn == null ){
                return false;
            }

            getText(mSort.getName(chapterIndex),qn.url,chapterIndex,0,true);
            return true;
        }

        @Override
        public void chapterChange(int curChapterIndex) {
            // -1 is ignored; with no catalog, only the record is saved.
            if( curChapterIndex == -1 )
                return;
            if( mSort != null ) {
                mSort.setSelected(curChapterIndex);
                nRecord.curChapterIndex = curChapterIndex;
                nRecord.curChapterName = mSort.getName(curChapterIndex);
            }
            reRecord();
        }
    };

    /**
     * Loads the first page of a catalog chapter using its catalog name and host url; returns false
     * with no catalog, or with an index of -1 or past the end.
     */
    private boolean getChapter(int chapterIndex) {
        if( mSort == null || chapterIndex >= mSort.getSize() || chapterIndex == -1 )
            return false;

        QnHost qn = mSort.getItemHost(chapterIndex);

        getText(mSort.getName(chapterIndex),qn.url,chapterIndex,0,true);
        return true;
    }

    /**
     * 获取正文
     * @param name 为章节名
     * @param url 正文url
     * @param chapterIndex 章节的索引
     * @param pageIndex 页面索引
     * @param useCache 是否使用缓存
     */
    public void getText(String name,String url,int chapterIndex,int pageIndex,boolean useCache) {
        // The book starts in the loading state and is filled in by getText2, which may replace its
        // name with the extracted one.
        final Read2Book book = new Read2Book();
        book.name = name;
        book.chapterIndex = chapterIndex;
        book.pageIndex = pageIndex;
        book.state = ReadState.loading;


        String cacheid = null;

        if( !J.empty(url) ){
            // The cache key is the MD5 of the url; a non-empty cached page skips the network and
            // is parsed with url as its base.
            cacheid = Fun.getMD5(url);
            if( useCache ){
                String cache = nCache.getAsString(cacheid);
                if( !J.empty(cache) ){
                    getText2(book,cache,url);
                    return;
                }
            }
        }

        // The source host resolves either to a String, parsed as page code with nRecord.url as its
        // base, or to a Netbug request.
        Object qum = QUtils.parseQMHost(nRecord.qnItem.host, nRecord.qnHost, null);

        if( qum == null ){
            Out.out(-2,nRecord.name+" err","获取正文失败，找不到数据源",null);
            return;
        }

        if (qum instanceof String) {
            getText2(book,(String) qum);
        }else {
            Netbug r = (Netbug) qum;

            // A given url replaces the request url and clears post, so the chapter url is fetched
            // without the source's post body.
            if( !J.empty(url)){
                r.url = url;
                r.post = null;
            }

            if( r.url == null ){
                Out.out(-2,nRecord.name+" err","获取正文失败，数据源链接为空",null);
                return;
            }

            // With no url given, the key comes from the request url before NetUtils.parser
            // substitutes the variables.
            if( cacheid == null )
                cacheid = Fun.getMD5(r.url);

            if( nRecord.qnHost != null )
                r = NetUtils.parser(r,nRecord.qnHost.vars);

            String finalCacheid = cacheid;
            // The url after substitution is the base for resolving the next link.
            String finalUrl = r.url;
            E2NetUtils.getCodeX(getContext(), r, new Net.OnGetListener() {
                @Override
                public void complete(String code) {
                    // The downloaded code is cached under the key with 30 as its save time before
                    // parsing; a failure marks this book neterr.
                    nCache.put(finalCacheid,code,30);
                    getText2(book,code,finalUrl);
                }

                @Override
                public void error(String error) {
                    mRead.setState(book,ReadState.neterr);
                }
            });
        }

    }

    /**
     * Builds a rule tree with root v and leaves name, cont and next, whose rules are read by key
     * from the source's first ins entry; the variable manager lets the rules use url and the
     * source vars.
     */
    private Nex getTextNex(){
        Nex nex = new Nex(getContext());
        nex.setVarManager(nVarManager);
        NexItem text = new NexItem("v");
        text.leaf.add(new NexItem("name",QMUtils.getValue(nRecord.qnItem.ins.get(0).s,"name")));
        text.leaf.add(new NexItem("cont",QMUtils.getValue(nRecord.qnItem.ins.get(0).s,"cont")));
        text.leaf.add(new NexItem("next",QMUtils.getValue(nRecord.qnItem.ins.get(0).s,"next")));
        nex.inin(text);
        return nex;
    }

    private void getText2(final Read2Book book,String code) {
        getText2(book,code,nRecord.url);
    }

    private void getText2(final Read2Book book,String code,String baseUrl) {
        Nex nex = getTextNex();
        nex.inin(new OnNexEvent() {
            @Override
            public void end(NexItem nex, NexResultItem data) {

                // Only the root result is used; leaf results are collected by sign, so a repeated
                // sign keeps the last word.
                if( nex.sign.equals("v") ){
                    Map<String,String> map = new HashMap<>();
                    for( NexResultItem i : data.node){
                        map.put(i.sign,i.word);
                    }

                    // An empty extracted name keeps the name the book already had, and the next
                    // link is made into a full url against baseUrl by UUrl.newUrl.
                    if( !J.empty(map.get("name")) ){
                        book.name = map.get("name");
                    }
                    book.text = map.get("cont");
                    if( !J.empty(map.get("next")) ){
                        book.next = UUrl.newUrl(map.get("next"),baseUrl);
                    }

                    // The completed state and the book are passed to the content view on the UI
                    // thread.
                    ctx.runOnUiThread(()->{
                        setState(ReadState.complete);
                        addData(book);
                    });

                }
            }

            @Override
            public void fail(String error) {
                mRead.setState(book,ReadState.loadFail);
            }
        });
        nex.start(code);
    }
    @Override
    protected void skip(int chapterIndex) {
        // Every jump also saves the record to history and to the bookmark.
        super.skip(chapterIndex);
        reRecord();
    }

    @Override
    public void kill() {
        // super.kill saves the record before the list and the content view are shut down.
        super.kill();
        if( mSort != null )
            mSort.kill();
        if( mRead != null )
            mRead.kill();
    }
}
