/*
 * Reader module that fetches chapter text through a Nex parser and feeds it into the book view it
 * inherits. onStart reads the module attributes from JSON, looks up an optional contents-list
 * module and registers the Nex callback. load() then either loads the contents list, whose end
 * state jumps to the current chapter, or jumps straight to chapter 0. The book view requests
 * chapters through preLoadingChapter, which builds a host for the chapter and calls the private
 * load to assemble the extraction rules and start Nex. When a result carries a next link, load
 * runs again with page + 1, so a chapter split over several pages is fetched one page after
 * another.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.read;

import android.view.View;
import android.widget.FrameLayout;

import cn.m.cn.Fun;
import cn.nr19.browser.app.core.jx.NexItem;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.fun.net.netbug.Netbug;
import cn.nr19.mbrowser.fun.net.nex.Nex;
import cn.nr19.mbrowser.fun.net.nex.NexResultItem;
import cn.nr19.mbrowser.fun.net.nex.OnNexEvent;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.core.mou.QMItem;
import cn.nr19.mbrowser.fun.qz.en.QnHost;
import cn.nr19.mbrowser.fun.qz.en.QnState;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.fun.qz.mou.fun.read.core.NReadState;
import cn.nr19.mbrowser.fun.qz.mou.fun.read.core.item.EReadChapter;
import cn.nr19.mbrowser.fun.qz.mou.list.list.QMNList;
import cn.nr19.mbrowser.fun.qz.qlist.QListItem;
import cn.nr19.mbrowser.ui.page.core.event.OnPageUiEvent;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import com.google.gson.Gson;

import java.util.List;

public class QMNRead extends QMNReadImpl {

    /**
     * Must be set through setOnPageUiEvent before onStart, which dereferences it without a null
     * check.
     */
    private OnPageUiEvent nPageUiEvent;

    public QMNRead(MainActivity ctx) {
        super(ctx);
    }

    public void setOnPageUiEvent(OnPageUiEvent event) {
        nPageUiEvent = event;
    }

    private Nex nNex;
    private QMRead nAttr;
    private QMNList mSort;

    @Override
    public void onStart() {
        super.onStart();
        nAttr = new Gson().fromJson(nItem.attr,QMRead.class);
        QMItem readSortMou = nEvent.getMou(nAttr.m_sort);
        // Fails only when a module is found and its type is not 1; when no module is found (null),
        // reading goes on without a contents list and the sort button is hidden.
        if( readSortMou !=null &&
                readSortMou.type !=1 ) {
            M.out(-1,"找不到目录模块（"+nAttr.m_sort+"）或目录模块类型非普通列表");
            nEvent.stateChange(QnState.fail);
            return;
        }

        if( nHost!=null ) {
            setTitle(QMUtils.getValue(nHost.vars,"name"));
        }

        nEvent.hideHead(true);
        nPageUiEvent.getPageInfo().hideNav = true;
        // 禁止左右滑动
        nPageUiEvent.getPageInfo().banSlide = true;
        App.reload();
        nNex = new Nex(getContext());
        if( nHost != null ) {
            nNex.nHostUrl = nHost.url;
        }
        // One callback serves every request, so each result must say for itself which chapter and
        // page it is; signs that match no case are ignored.
        nNex.inin(new OnNexEvent() {
            @Override
            public void end(NexItem item, NexResultItem rs) {

                EReadChapter c = new EReadChapter();

                for( NexResultItem e : rs.node ) {
                    switch (e.sign) {
                        case "name":
                            c.name = e.word;
                            break;
                        case "page":
                            // UText.toInt turns the word into a number, e.g. a "page" node with
                            // word "2" gives c.page = 2; without a contents list no page or
                            // chapter leaves are requested, so both keep EReadChapter's defaults.
                            c.page = UText.toInt(e.word);
                            break;
                        case "chapter":
                            c.chapter = UText.toInt(e.word) ;
                            break;
                        case "cont" :
                            c.text = e.word;
                            break;
                        case "next" :
                            c.next = e.word;
                            break;
                        case "sortName" :
                            c.sortName = e.word;
                            break;
                    }
                }

                M.log("cont.text", c.text);

                // A null body marks the load as failed and stops here, so any next link in the
                // same result is not followed.
                if ( c.text == null ) {
                    mBook.setState(NReadState.LOADERR,"正文为空");
                    return;
                }

                // The chapter is handed to the book view through MyApp.handler instead of being
                // added directly inside the callback.
                MyApp.handler.post(() -> {
                    mBook.addChapter(c);
                });

                // 有下一页
                if ( !J.empty(c.next) && nHost != null ) {

                    if( nHost.net == null ) {
                        nHost.net = new Netbug();
                    }

                    // 更新url
                    nHost.net.url = M.newUrl(c.next, nHost.net.url);
                    load(nHost,c.chapter,c.page+1);
                }
            }
            @Override
            public void fail(String msg) {
                mBook.setState(NReadState.LOADERR,msg);
            }
        });

        if( readSortMou != null ) {
            ininSortView(readSortMou);
            hideSortButton(false);
        } else {
            hideSortButton(true);
        }

        hideFoot(true);
        mBook.setPageBackColor(MSetupUtils.get(MSetupKeys.book背景颜色,
                getContext().getResources().getColor(R.color.readback)));

    }

    /**
     * Builds the drawer contents: a QMNList whose state changes are mirrored onto the book view
     * and whose item clicks jump to that chapter.
     */
    public void ininSortView(QMItem mou) {
        View v = View.inflate(getContext(), R.layout.qz_n_read_sort,null);
        v.findViewById(R.id.sortDesc).setOnClickListener(view -> {
            //unimplemented
        });
        // 目录列表
        mSort = new QMNList(getContext());
        mSort.setStateChangeListener((k,msg)-> {
            switch (k) {
                case ing:
                    mBook.setState(NReadState.LoadSortIng);
                    break;
                case fail:
                    mBook.setState(NReadState.LoadSortFail,msg);
                    break;
                case end:
                    mBook.setState(NReadState.LoadSortEnd);
                    // The jump waits until the list has loaded, because preLoadingChapter looks
                    // the chapter up in this list.
                    skipChapter(getCutChapterId());
                    break;
            }
            // Runs after every state, failures included: the chapter count is refreshed and the
            // module reports itself as finished.
            mReadSetupUtils.setChapterSize(mSort.getSize());
            nEvent.stateChange(QnState.end);
        });
        mSort.inin(mou,nHost,nEvent);

        mSort.setOnItemClickListener((pos, item, title) -> {
            skipChapter(pos);
            return true;
        });
        ((FrameLayout) v.findViewById(R.id.sortFrame)).addView(mSort);
        setSortView(v);
    }

    @Override
    public void setReadBackColor(int c) {
        nPageUiEvent.getPageInfo().backColor =c;
        App.change(nPageUiEvent.getPageInfo());
    }

    /**
     * With a contents list only the list is loaded here; the first chapter is shown from the
     * list's end state. Without one, chapter 0 is opened at once.
     */
    @Override
    public void load() {
        if( mSort != null ) {
            mBook.setState(NReadState.LoadSortIng);
            mSort.load();
        } else {
            skipChapter(0);
        }
    }

    @Override
    public boolean preLoadingChapter(int cid) {
        // Without a contents list cid is ignored and the host's own URL is loaded as chapter 0,
        // page 0.
        if( mSort==null ) {
            load(nHost,0,0);
            return true;
        } else {
            QListItem item = mSort.get(cid);
            // Returning false tells the book view that no chapter exists at this index.
            if( item ==null ) {
                return false;
            }
            QnHost h = null;
            if( nHost != null ) {
                // The host is cloned so the chapter's code, URL and vars do not overwrite nHost,
                // which later chapters are built from.
                h = Fun.clone(nHost);
            }
            if( h == null ) h = new QnHost();
            String url = QMUtils.getValue(item.item,"url");
            h.code = item.code;
            h.url = url;
            h.vars = item.item;
            load(h,cid,0);
            return true;
        }
    }

    private void load(QnHost host,int cid,int page) {
        // Extraction rules come from the first input group of the module; the name, cont and next
        // rules fill the leaves of a "con" root node.
        List<OItem> cont = nItem.ins.get(0).s;
        NexItem obj = new NexItem("con");
        obj.leaf.add(new NexItem("name", QMUtils.getValue(cont,"name")));
        obj.leaf.add(new NexItem("cont", QMUtils.getValue(cont,"cont")));
        obj.leaf.add(new NexItem("next", QMUtils.getValue(cont,"next")));

        if( mSort != null ) {
            // These leaves carry literal values rather than rules, so the end callback can read
            // the chapter index, page and contents name back by sign.
            obj.leaf.add(new NexItem("page", Integer.toString(page)));
            obj.leaf.add(new NexItem("chapter", Integer.toString(cid)));
            obj.leaf.add(new NexItem("sortName", mSort.getName(cid)));
        }

        // Rules must be set before start; the keyword is taken from nHost even when a cloned host
        // is being loaded.
        nNex.inin(obj);
        if( nHost != null ) {
            nNex.nKeyword = nHost.keyword;
        }
        nNex.start(QUtils.parseQMHost(nItem.host,host,nEvent));
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
       // The listener is passed on to the drawer, the book view and, once it exists, the contents
       // list.
       super.setOnTouchListener(onTouchListener);
       mDrawer.setOnTouchListener(onTouchListener);
       mBook.setOnTouchListener(onTouchListener);
       if( mSort!=null) {
           mSort.setOnTouchListener(onTouchListener);
       }
    }

    @Override
    public void setMenuBackColor(int c) {
    }
}
