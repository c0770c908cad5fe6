/*
 * Shows a book whose chapters and text come from a stored site item, on top of the header, record
 * and bookmark handling it extends. inin parses the item's attr JSON and picks a web or picture
 * content view. load then either builds a chapter catalog or fetches text straight away. Each text
 * request goes through getText: a cached page source is used if present, otherwise the page is
 * fetched and cached. getText2 extracts name, body and next link with a Nex rule tree and hands
 * the ReadBook to the content view on the UI thread. The content view asks for more chapters or
 * pages through nContentListener, and every chapter move is written back to the record.
 */
package cn.nr19.mbrowser.fun.read.read2.viewr;

import android.annotation.SuppressLint;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.m.cn.Fun;
import cn.nr19.browser.app.core.jx.NexItem;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.ACache;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.config.MColor;
import cn.nr19.mbrowser.fun.net.Net;
import cn.nr19.mbrowser.fun.net.netbug.Netbug;
import cn.nr19.mbrowser.fun.net.nex.Nex;
import cn.nr19.mbrowser.fun.net.nex.NexResultItem;
import cn.nr19.mbrowser.fun.net.nex.OnNexEvent;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.fun.qz.core.mou.QMItem;
import cn.nr19.mbrowser.fun.qz.en.OnQnEvent;
import cn.nr19.mbrowser.fun.qz.en.QnHost;
import cn.nr19.mbrowser.fun.qz.en.QnState;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.fun.qz.mou.fun.read2.QMRead2;
import cn.nr19.mbrowser.fun.qz.mou.list.QMNListAbs;
import cn.nr19.mbrowser.fun.qz.mou.list.QMNListUtils;
import cn.nr19.mbrowser.fun.read.ReadBook;
import cn.nr19.mbrowser.fun.read.ReadState;
import cn.nr19.mbrowser.fun.read.listener.OnReadDataListener;
import cn.nr19.mbrowser.fun.read.read2.Read2Host;
import cn.nr19.mbrowser.fun.read.read2.content.Read2Pic;
import cn.nr19.mbrowser.fun.read.read2.content.Read2Web;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.litepal.LitePal;

@SuppressLint("ViewConstructor")
public class Read2Qn extends Read2Impl {


    /**
     * Parsed in inin from record.qnItem.attr; its type picks the content view and its m_sort names
     * the catalog module, where an empty name means the book has no catalog.
     */
    private QMRead2 nAttr;

    /**
     * Catalog list; stays null until initSort builds it, so getChapter returns false before then.
     */
    private QMNListAbs mSort;

    /**
     * Holds fetched page source keyed by the MD5 of its URL, so a revisited chapter can be shown
     * without a request.
     */
    private ACache nCache;


    public Read2Qn(@NonNull MainActivity context) {
        super(context);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void inin(Read2Host record){
        super.inin(record);
        // Parse the attr JSON into QMRead2. A type other than 1 gets a web content view, wired for
        // chapter requests, header-hiding touches and the source URL. Type 1 gets the picture view.
        nAttr = new Gson().fromJson(record.qnItem.attr, QMRead2.class);
        if(nAttr.type!=1){
            mRead = new Read2Web(ctx);
            mRead.init(nContentListener);
            mRead.setOnTouchListener(nTouchListener);
            ((Read2Web)mRead).setCodeUrl(record.url);
            setBookView(mRead);
        }else {
            mRead = new Read2Pic(ctx);
            mRead.init(nContentListener);
            setBookView(mRead);
        }
        if(nRecord.url == null){
            nCache = ACache.get(getContext());
        }else {
            nCache = ACache.get(getContext());
        }
        // Content is loaded through the catalog and chapter callbacks, so the refresh button is
        // hidden.
        mRefresh.setVisibility(GONE);
    }

    /** 入口文件 */


    @Override
    public void load() {
        /** 获取 m_sort 模块 执行获取目录操作 */
        if(!J.empty(nAttr.m_sort)){
            // The loading state is shown until the catalog's end event calls skip, or loadSortFail
            // is set.
            setState(ReadState.loadSorting);
            loadSort();
        }else {
            //如果轻站没有目录，则直接取正文
            getText(null,null,0,0,true);
        }
    }

    /** 获取目录 会阻代码不会阻塞 ui */

    private void loadSort(){

        // The database lookup runs off the UI thread; only initSort, which builds views, is posted
        // back through MyApp.handler.
        new Thread(() -> {
            QSql sql = LitePal.find(QSql.class, nRecord.qnId);
            if(sql == null){
                setState(ReadState.loadSortFail);
                M.echo("对应的轻站已不存在！");
                return;
            }
            // Looks up the module named by m_sort inside the stored item; a renamed or deleted
            // module gives null.
            QMItem item =QMUtils.getMou(QUtils.tQSql2QItem(sql),nAttr.m_sort);
            if(item == null){
                // 如果找不到就 return
                setState(ReadState.loadSortFail);
                M.echo2("找不到目录模块'"+nAttr.m_sort+"'了");
                return ;
            }

            MyApp.handler.post(() -> initSort(item));
        }).start();
    }

    // 初始化
    private void initSort(QMItem item){

        // 为读器添加带有目录功能的轻站
        mSort = QMNListUtils.getListUi(getContext(), item, nRecord.qnHost, new OnQnEvent() {
            // Only fail and end are handled. At end the saved order is applied to both the list
            // and the content view, then the saved chapter is opened.
            @Override
            public void stateChange(QnState state) {
                switch (state){
                    case fail:
                        Read2Qn.this.setState(ReadState.loadSortFail);
                        break;
                    case end:
                        if(nRecord != null){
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
        // A null list means the module could not be turned into a list UI, and no catalog is
        // installed.
        if(mSort==null){
            setState(ReadState.loadSortFail);
            return;
        }

        // A tapped row index goes to skip, which opens that chapter and saves the record.
        mSort.setOnItemClickListener((index, host, extra) -> {
            skip(index);
            return false;
        });

        //加载目录 会自动返回触发结束事件
        mSort.load();

        setSort(mSort);
        // The order button lives in the dialog view, which exists only after setSort has created
        // nSortDia.
        ImageView btOrder = (ImageView) nSortDia.mView.findViewById(R.id.add);
        btOrder.setVisibility(VISIBLE);
        btOrder.setImageResource(R.mipmap.ic_order);
        // Flips the order, re-sorts the list and saves the record, then passes the index of the
        // current selection so the content view can keep its place in the new order.
        btOrder.setOnClickListener(v -> {
            nRecord.desc = !nRecord.desc;
            mSort.desc(nRecord.desc);
            reRecord();
            int index = mSort.getIndex(mSort.getCurSelect());
            mRead.desc(nRecord.desc,index);
            if(nRecord.desc){
                UView.setTint(btOrder,MColor.selectedName());
            }else {
                UView.setTint(btOrder,MColor.name());
            }
        });
        // The initial tint matches the saved order before the button is ever tapped.
        if(nRecord.desc){
            UView.setTint(btOrder,MColor.selectedName());
        }else {
            UView.setTint(btOrder,MColor.name());
        }

    }

    /** 跳到指定章节 */

    private boolean getChapter(int pos){
        if(mSort == null){
            return  false;
        }
        // pos is -1 when a caller asks for the chapter before chapter 0, and equals the size after
        // the last chapter; false tells the caller there is nowhere to go.
        if(pos>=mSort.getSize() || pos == -1){
            return false;
        }
        QnHost host = mSort.getItemHost(pos);
        // 将真正读取文本交给该方法
        getText(mSort.getName(pos), host.url, pos, 0, true);
        return true;
    }

    /** 加载正文 */

    public void getText(String name,String url,int index,int index1,boolean cache){
        // index is the chapter and index1 the page within it; following a next link keeps the
        // chapter and adds one to the page.
        ReadBook bean = new ReadBook();
        bean.name = name;
        bean.chapterIndex = index;
        bean.pageIndex = index1;
        bean.state = ReadState.loading;
        String cacheSign=null;
        if(!J.empty(url)){
            cacheSign = Fun.getMD5(url);
            // 有了缓存可以立即显示点什么
            if(cache){
                String s = nCache.getAsString(cacheSign);
                if(!J.empty(s)){
                    getText2(bean,s,url);
                    return;
                }
            }
        }



        // 获取数据源 轻站除了封装带参 还支持直接值的获取
        Object data = QUtils.parseQMHost(nRecord.qnItem.host,nRecord.qnHost,null);

        if(data == null){
            M.out("阅读器获取正文失败，找不到数据源");
            return;
        }

        if(data instanceof String){
            // 如果数据源直接是个值 即获取数据不网络请求  显示即可
            getText2(bean,(String)data);
        }else {
            // 数据源是要网络的
            if(!J.empty(url)){
                // 本来在目录页获取到的章节url 应该作用到网络请求的url
                ((Netbug)data).url = url;
                ((Netbug)data).post = null;
            }

            Netbug netbug = (Netbug) data;

            if(netbug.url == null){
                M.out("阅读器获取正文失败，数据源链接为空");
                return;
            }
            // With no chapter URL the cache key comes from the request URL. The result is still
            // stored, but the lookup above runs only when a URL is passed in.
            if(cacheSign == null){
                cacheSign = Fun.getMD5(netbug.url);
            }
            String finalCacheSign = cacheSign;


            // 进行网络请求 获取code 变动页面状态 并加载内容
            Net.getCodeX(getContext(), netbug, new Net.OnGetListener() {
                @Override
                public void complete(String code) {
                    // 缓存 直接将网页源码存到本地 下次有限用之
                    nCache.put(finalCacheSign,code,30);
                    getText2(bean,code,netbug.url);
                }
                @Override
                public void error(String err) {
                    // 出错了 变动状态
                    mRead.setState(bean, ReadState.neterr);
                }
            });
        }

    }

    /**
     * Builds a one-level rule tree, root "v" with leaves name, cont and next, from the first entry
     * of qnItem.ins, which must therefore hold at least one entry.
     */
    private Nex getTextNex(){

        Nex nex = new Nex(getContext());
        NexItem nexItem = new NexItem("v");
        nexItem.leaf.add(new NexItem("name", QMUtils.getValue(nRecord.qnItem.ins.get(0).s,"name")));
        nexItem.leaf.add(new NexItem("cont", QMUtils.getValue(nRecord.qnItem.ins.get(0).s,"cont")));
        nexItem.leaf.add(new NexItem("next", QMUtils.getValue(nRecord.qnItem.ins.get(0).s,"next")));
        nex.inin(nexItem);
        return nex;

    }

    /** 提取正文 */

    private void getText2(ReadBook book,String s){
        // A source that came straight from the host has no chapter URL, so the record's URL is the
        // base for relative links.
        getText2(book,s,nRecord.url);
    }

    private void getText2(ReadBook book,String s,String baseUrl){

        // 使用 nex 引擎进行正文提取

        Nex nex = getTextNex();
        // Results are flattened into a map keyed by sign. The name is replaced only when
        // non-empty, so the catalog's chapter name survives pages that lack one.
        nex.inin(new OnNexEvent() {
            @Override
            public void end(NexItem menu, NexResultItem result) {
                // 正文的Nex只有一层 所以直接根据 sign获取对应值
                if(menu.sign.equals("v")){
                    Map<String,String> book1 = new HashMap<>();
                    for(NexResultItem item:result.node){
                        book1.put(item.sign,item.word);
                    }
                    if(!J.empty(book1.get("name"))){
                        book.name = book1.get("name");
                    }
                    book.text = book1.get("cont");
                    if(!J.empty(book1.get("next"))){
                        // A relative next link is resolved against the page URL.
                        book.next = M.newUrl(book1.get("next"),baseUrl);
                    }
                    // The state change and addData touch views, so both run on the UI thread in
                    // that order.
                    ctx.runOnUiThread(() -> {
                        setState(ReadState.complete);
                        addData(book);
                    });

                }
            }

            @Override
            public void fail(String err) {
                // The content view marks only this book as failed.
                mRead.setState(book, ReadState.loadFail);
            }
        });
        nex.start(s);

    }

    /**
     * Called by the content view when it needs another chapter or page and when the visible
     * chapter changes; each pre call returns whether a load was started.
     */
    private OnReadDataListener nContentListener = new OnReadDataListener(){


        @Override
        public boolean preChapter(int pos) {
            // 这个请求一般是调用章节目录 如获取上一个下一个事直接算出pos 点击事件直接获得pos
            // 获取host 调用 getText 加载
            if(pos == -1 || pos>=mSort.getSize()){
                return false;
            }
            QnHost host = mSort.getItemHost(pos);
            if(mSort == null || host == null){
                return false;
            }
            getText(mSort.getName(pos),host.url,pos,0,true);
            return true;
        }

        @Override
        public boolean preLastPage(ReadBook book) {
            // 直接考虑跳到上一章末尾
            if(book == null){
                return false;
            }
            // Loads the previous chapter from page 0; in chapter 0 this asks for -1 and returns
            // false.
            return getChapter(book.chapterIndex-1);
        }

        @Override
        public boolean preNextPage(ReadBook book) {
            if(book == null){
                return false;
            }

            // Example: chapter 3, page 1 with a next link loads that link as chapter 3, page 2;
            // without one it moves to chapter 4.
            if(!J.empty(book.next)){
                getText(book.name,book.next,book.chapterIndex,book.pageIndex+1,true);
                return true;
            }else {
                return getChapter(book.chapterIndex+1);
            }
        }

        @Override
        public void chapterChange(int index) {
            // -1 is ignored. Otherwise the list selection and the saved chapter index and name
            // follow the content view, and the record is written.
            if(index == -1){
                return;
            }
            if(mSort!=null){
                mSort.setSelected(index);
                nRecord.curChapterIndex = index;
                nRecord.curChapterName = mSort.getName(index);
            }
            reRecord();
        }

    };

    @Override
    protected void skip(int pos){
        // Saves the record after every jump, so history and any bookmark point at the chapter just
        // opened.
        super.skip(pos);
        reRecord();
    }


    @Override
    public void kill(){
        // super.kill saves the record first, then the list and content view are released.
        super.kill();
        if(mSort!=null)
            mSort.kill();
        if(mRead!=null){
            mRead.kill();
        }
    }








}
