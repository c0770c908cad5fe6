/*
 * Shows a list module whose rows come from a parse run by nNex. onStart parses the stored JSON
 * attributes into a QMList, builds the QListView (with an optional filter header and either paging
 * buttons or scroll-to-load-more), and configures nNex from the "list" interface. load resolves
 * the data source through QUtils.parseQMHost and starts nNex with a Netbug or a string. nNex's end
 * callback turns each result node into a row and appends the page unless it is empty or a repeat.
 * stateChange then updates the empty view, load-more state and page buttons on the UI thread.
 * onStart must run before load, because load uses mList and the nNex set up there.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.list.list;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.browser.app.m.Out;
import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.u.utils.Fun;
import cn.nr19.mbrowser.core.net.nex.NexResultItem;
import cn.nr19.mbrowser.core.net.nex.NexState;
import cn.nr19.mbrowser.core.net.nex.OnNexEvent;
import cn.nr19.mbrowser.core.net.nex.jx.NexItem;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QMUtils;
import cn.nr19.mbrowser.frame.function.qz.mou.list.QMNListAbs;
import cn.nr19.mbrowser.frame.function.qz.mou.list.list.or.QMNListScreen;
import cn.nr19.mbrowser.frame.function.qz.qlist.QListItem;
import cn.nr19.mbrowser.frame.function.qz.qlist.QListUtils;
import cn.nr19.mbrowser.frame.function.qz.qlist.QListView;
import cn.nr19.mbrowser.frame.function.qz.run.QnHost;
import cn.nr19.mbrowser.frame.function.qz.run.QnState;
import cn.nr19.mbrowser.widget.LoadingView;
import cn.nr19.u.DiaTools;
import cn.nr19.u.event.OnTouchType;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.view_list.i_list.ItemList;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QMNList extends QMNListAbs {

    private QListView mList;
    private QMList nAttr;
    /**
     * False when this module is a child view (set in onStart); fail and complete restore the
     * adapter's load-more switch from this value.
     */
    private boolean isEnableLoadMore;  //可供加载更多动画
    /**
     * True from the first touch on the filter header until ACTION_UP; allowPatentSlide reads it.
     */
    private boolean isScreenTouching;

    private View mNextPageBtView;//分页功能 按钮视图
    private TextView mNextPageViewCount;
    private TextView mNextPageViewPrev;
    private TextView mNextPageViewNext;
    private QMNListScreen mScreenView;
    private LoadingView mNullView;
    public QMNList(Context context) {
        super(context);
    }

    /**
     * Row count recorded before each load or next page; on completion, an equal count means
     * nothing was added, e.g. 20 before and 20 after ends load-more.
     */
    private int startGetListSize;

    @Override
    public String onStart() {
        super.onStart();
        // A null or empty attr string makes Gson return null, which is reported as a damaged item
        // instead of building any view.
        nAttr = new Gson().fromJson(nItem.attr, QMList.class);
        if( nAttr == null )
            return "项目或已损坏";

        isEnableLoadMore = !isMouChildView;

        // Both steps read nAttr, so they only run after the parse above succeeded.
        ininListView();
        ininNex();

        addView( mList );
        return null;
    }

    @Override
    public void load() {
        // Clears old rows and records the baseline size that the complete state compares against.
        if( mList != null ) {
            mList.clear();
            startGetListSize = mList.getList().size();
        }

        if( mNullView != null )
            mNullView.setTips("loading");

        // The source is either null, a Netbug or a String; any other type falls through both
        // branches and starts nothing.
        Object o = QUtils.parseQMHost(nItem.host,nHost,nEvent);
        if (o == null) {
            App.echo("QMN-ERROR:\n 未设定数据源");
            nEvent.stateChange(QnState.fail);
        } else {
            if( nHost != null ) {
                nNex.nKeyword = nHost.keyword;
            }
            if (o instanceof Netbug) {
                // With a filter header, the request goes through the header's upUrl and the Netbug
                // it returns is the one started.
                if (mScreenView != null) {
                    Netbug _n = ((Netbug) o);
                    _n = mScreenView.upUrl( _n );
                    nNex.start(_n);
                }else {
                    nNex.start((Netbug) o);
                }
            } else if (o instanceof String) {
                nNex.start((String) o);
            }
        }
    }

    /**
     * 初始化列表视图
     */
    public void ininListView() {
        this.mList = new QListView( getContext() );

        // Clicks build a host for the row and pass the configured item target along with it.
        this.mList.nAdapter.setOnItemClickListener((_a,_b,_i) -> {
            QnHost h = getItemHost(_i);
            onClickItem(_i,nEvent.getItem(), h,nAttr.itemtarget );
        });

        this.mList.nAdapter.setOnItemLongClickListener((_a,_b,_i) -> {
            QnHost h = getItemHost(_i);
            // The list's touch-down coordinates are copied before onLongClickItem runs, so the
            // handler sees where the press happened.
            nDownPositionX = mList.nDownPositionX;
            nDownPositionY = mList.nDownPositionY;
            onLongClickItem(_i,nEvent.getItem(), h,nAttr.itemtarget );
            return true;
        });

        // The empty view shows "loading" tips and the failure or completion texts set in
        // stateChange.
        this.mNullView = new LoadingView( getContext() );
        this.mNullView.setTips("loading");
        this.mList.nAdapter.setEmptyView( mNullView );

        this.mList.inin( nAttr.row , nAttr.flow );


        // The filter header is only built when ors holds a non-empty "screen" value; its callback
        // reloads from scratch via load(). setHeaderAndEmpty keeps the header visible while the
        // list is empty.
        if( nItem.ors != null ) {
            String _s = QMUtils.getValue(nItem.ors,"screen");
            if( !J.empty( _s ) ) {
                mScreenView = new QMNListScreen( getContext() );
                // Returning false lets the touch continue to the header's normal handling.
                mScreenView.setOnTouchListener( (v,e) -> { isScreenTouching = e.getAction() != MotionEvent.ACTION_UP; return false;});
                mScreenView.inin(_s, () -> load() );

                mList.nAdapter.setHeaderAndEmpty(true);
                mList.nAdapter.addHeaderView( mScreenView );
            }
        }

        // Paging-button mode turns off scroll loading; the inflated footer is attached only when a
        // load completes.
        if( nAttr.btNext ) {
            mList.nAdapter.setEnableLoadMore(false);
            this.mNextPageBtView = inflate(getContext(), R.layout.qz_n_list_nextpage_button,null);
            this.mNextPageViewCount = (TextView) this.mNextPageBtView.findViewById(R.id.btJump);
            this.mNextPageViewPrev = (TextView) this.mNextPageBtView.findViewById(R.id.btPrev);
            this.mNextPageViewNext = (TextView) this.mNextPageBtView.findViewById(R.id.btNext);
        }else {
            this.mList.nAdapter.setEnableLoadMore( this.isEnableLoadMore );
        }
        // Ignored in paging-button mode. Otherwise it records the baseline and asks for the next
        // page, or ends load-more when nNex has no next page.
        this.mList.nAdapter.setOnLoadMoreListener(() -> {
            if( nAttr.btNext )
                return;
            if( nNex.isCanNext() ) {
                startGetListSize = mList.getList().size();
                mNullView.setTips("loading");
                nNex.next();
            }else {
                mList.nAdapter.loadMoreEnd();
            }
        }, mList);

    }

    @Override
    public QnHost getItemHost(int _i) {
        // The host carries the row's code, the variables after this row's parsed fields are added,
        // and the "url" variable taken from them.
        QnHost h = new QnHost();
        h.code = mList.get(_i).code;
        nVarManager.addVariableResults(mList.get(_i).item);
        h.vars = nVarManager.getResultList();
        // h.net is a copy of nNex.nNet, so clearing post below leaves later Nex requests intact.
        h.net = (Netbug) Fun.clone(nNex.nNet);
        h.url = QMUtils.getValue( h.vars,"url");
        if( h.net!= null )
            h.net.post = null;
        return h;
    }

    //初始化Nex
    public void ininNex() {
        nNex.inin(new OnNexEvent() {
            @Override
            public void end( NexItem item, NexResultItem result ) {
                // Only results of the "list" parse item become rows; other signs are ignored here.
                if ( item.sign.equals("list") ) {
                    List<QListItem> _ls = new ArrayList<>();

                    QListItem _i;
                    // Nodes without children are skipped. Each row takes the configured style
                    // type, its fields from the child nodes, and its code from the node's word.
                    for ( NexResultItem i1 : result.node) {
                        if( i1.node == null )
                            continue;
                        _i = new QListItem();
                        _i.type = nAttr.type;
                        _i.item = QListUtils.toNexResults2OItem( i1.node );
                        _i.code = i1.word;
                        _ls.add(_i);
                    }

                    // An empty page marks nNex as exhausted and leaves the list untouched.
                    if( _ls.size() == 0 ) {
                        nNex.noMore = true;
                        return;
                    }

                    // This is a repeat-page check, run only when the list already holds at least
                    // as many rows as the new page. If the last new row matches the last old row
                    // field by field, e.g. both [name=A, url=u1], the source returned the same
                    // page again and loading stops. Null items or different field counts are not a
                    // repeat, so the page is added.
                    if( mList.getList().size() >= _ls.size() ) {
                        QListItem _olds = mList.get(mList.getList().size()-1);
                        QListItem _news = _ls.get(_ls.size()-1);
                        if( _olds.item != null && _news.item != null && _news.item.size() == _olds.item.size() ){
                            boolean _f = true;
                            for(int i = 0;i<_olds.item.size();i++) {
                                if(!(UText.eq3(_olds.item.get(i).a,_news.item.get(i).a) && UText.eq3(_olds.item.get(i).v,_news.item.get(i).v))) {
                                    _f = false;
                                }
                                if(!_f)
                                    break;
                            }
                            //新数据最后一条与已有最后一条相同 不再继续加载
                            if(_f) {
                                nNex.noMore = true;
                                return;
                            }
                        }
                    }

                    // New rows are appended after the existing ones, then the view refreshes.
                    mList.getList().addAll(_ls);
                    mList.re();
                }
            }

            @Override
            public void fail(String err) {
                // Reports failure to the module event and marks the pending load-more as failed.
                nEvent.stateChange(QnState.fail);
                mList.nAdapter.loadMoreFail();
            }

            @Override
            public void stateChange(NexState state, String msg) {
                // All view changes are posted to the UI thread, since this callback may arrive
                // from elsewhere.
                ctx.runOnUiThread(()->{
                    switch (state) {
                        case fail: {
                            mList.nAdapter.setEnableLoadMore( isEnableLoadMore );
                            mList.nAdapter.loadMoreFail();
                            mNullView.setText("加载失败\n\n" + msg);
                        }break;
                        case nokey: {
                            mNullView.setText("加载失败\n\n未找到关键词");
                        }break;
                        case complete: {
                            mNullView.setText("加载完毕");
                            // In paging-button mode, completion wires up the prev/next/jump footer
                            // instead of scroll loading.
                            if( nAttr.btNext ) {
                                mList.nAdapter.setEnableLoadMore(false);

                                // With no page numbering and neither a prev nor a next page,
                                // load-more ends and no footer is added. break only leaves the
                                // switch, so onState still runs.
                                if( nNex.nCur == -1 ) {//不分页面
                                    if( nNex.isCanNext() || nNex.isCanPrev() ) {
                                    }else {
                                        mList.nAdapter.loadMoreEnd();
                                        break;
                                    }
                                }

                                // Each page button clears the rows and footer before loading, so
                                // only one page is shown at a time; disabled buttons are greyed
                                // out and lose their listener.
                                if( nNex.isCanPrev() ) {
                                    mNextPageViewPrev.setOnClickListener( v -> {
                                        mList.clear2();
                                        mList.nAdapter.removeAllFooterView();
                                        nNex.prev();
                                    });
                                    mNextPageViewPrev.setTextColor( MColor.text() );
                                }else {
                                    mNextPageViewPrev.setTextColor( MColor.msg() );
                                    mNextPageViewPrev.setOnClickListener(null);
                                }
                                if( nNex.isCanNext() ) {
                                    mNextPageViewNext.setOnClickListener(v -> {
                                        mList.clear2();
                                        mList.nAdapter.removeAllFooterView();
                                        mNullView.setTips("loading");
                                        nNex.next();
                                    });
                                    mNextPageViewNext.setTextColor( MColor.text() );
                                }else {
                                    mNextPageViewNext.setOnClickListener(null);
                                    mNextPageViewNext.setTextColor( MColor.msg() );
                                }
                                // The jump dialog is prefilled with the current page. Empty input
                                // is ignored; otherwise the text is converted with UText.toInt and
                                // passed to nNex.jump.
                                mNextPageViewCount.setOnClickListener(v -> {
                                    DiaTools.input_num(getContext(),"跳转", UText.to(nNex.nCur),(t,i2)->{
                                        if( J.empty( t ) )
                                            return;
                                        int _in = UText.toInt( t );
                                        mList.clear2();
                                        mList.nAdapter.removeAllFooterView();
                                        nNex.jump( _in );
                                    });
                                });

                                // Removing footers first keeps a single page-button footer after
                                // repeated completions.
                                mList.nAdapter.removeAllFooterView();
                                mList.nAdapter.addFooterView( mNextPageBtView );
                                mNextPageViewCount.setText( UText.to( Integer.valueOf( nNex.nCur ) ) );
                            }else {
                                // Scroll mode: re-enable load-more, then decide end versus
                                // complete from the baseline recorded before the request.
                                mList.nAdapter.setEnableLoadMore( isEnableLoadMore );
                                //本次加载没有新增数据则不继续向下加载
                                if( startGetListSize == mList.getList().size() ) // 结束后判断
                                    mList.nAdapter.loadMoreEnd();
                                else
                                    mList.nAdapter.loadMoreComplete();
                            }
                        }break;
                    }
                    // onState is forwarded for every state, including those the switch does not
                    // handle.
                    onState(state,msg);
                });
            }
        });

        // The next, prev and tail expressions come from the "list" interface values; missing ones
        // are converted with UText.to.
        if( nHost != null )
            nNex.nHostUrl = nHost.url;
        List<OItem> _ls = QMUtils.getInsValue(nItem.ins,"list");
        nNex.nNextE2 = UText.to( QMUtils.getValue(_ls,"next") );
        nNex.nPrevE2 = UText.to( QMUtils.getValue(_ls,"prev") );
        nNex.nTailE2 = UText.to( QMUtils.getValue(_ls,"tail") );

        // Without a parse item for "list" the error is reported and nNex is never given one, so
        // later loads have nothing to parse with.
        OItem _i = QMUtils.getItem(_ls,"list");
        NexItem _n = QMUtils.getJxItem(_i);
        if (_n==null) {
            Out.out(-2,nItem.sign + " list err","1005",null);
            return;
        }

        //先清理其他分支
        _n.leaf = new ArrayList<>();
        // The leaf list is rebuilt from the items QMUtils.getOItemsB returns for "next" and
        // "list".
        for( OItem ii : QMUtils.getOItemsB( _ls, "next", "list") ) {
            _n.leaf.add( QMUtils.getJxItem(ii));
        }

        nNex.inin( _n );
    }

    @Override
    public int getSize() {
        return mList.getList().size();
    }

    @Override
    public List<ItemList> getList() {
        // Builds a new snapshot of name and url per row; later changes to the list are not
        // reflected.
        List<ItemList> _ils = new ArrayList<>();

        ItemList _i;
        for ( QListItem l : mList.getList() ) {
            _i = new ItemList();
            _i.name = QMUtils.getValue(l.item,"name");
            _i.url = QMUtils.getValue(l.item,"url");

            _ils.add( _i );
        }
        return _ils;
    }

    @Override
    public String getName(int index) {
        // Out-of-range indexes return null, e.g. with 5 rows index 5 gives null.
        if (index<0 || index>getSize()-1)
            return null;

        return QMUtils.getValue(mList.get(index).item,"name");
    }

    @Override
    public QListItem get(int i) {
        if (i<0 || i>getSize()-1)
            return null;
        return mList.get(i);
    }

    @Override
    public void setSelected(int i) {
        // Single selection: the previous selection is cleared and nSelectN is set false before
        // selecting.
        super.setSelected(i);
        cancelSelect();
        mList.nSelectN = false;
        mList.setSelected( i );
    }

    @Override
    public void setSelected2(int i) {
        // Unlike setSelected, this does not clear the previous selection and sets nSelectN to
        // true.
        super.setSelected2(i);
        mList.setSelected( i );
        mList.nSelectN = true;
    }

    @Override public void cancelSelect() {
        super.cancelSelect();
        mList.cancelSelected();
    }


    @Override
    public void desc(boolean _d) {
        // Only acts when the order actually changes, so repeated calls cannot flip the list back.
        if( _d == isDesc )
            return;
        isDesc = _d;

        List<QListItem> _ls = new ArrayList<>();
        // Inserting each row at the front reverses the order; selection flags are cleared and
        // reapplied below.
        for ( QListItem _i : mList.getList() ) {
            _i.isSelected = false;
            _ls.add(0,_i);
        }

        mList.getList().clear();
        mList.getList().addAll(_ls);

        // Mirrors the selected index, e.g. 10 rows with row 2 selected becomes row 7.
        mList.curSelectPosition = mList.getList().size() - mList.curSelectPosition - 1;
        setSelected(
             mList.curSelectPosition
        );
        mList.re();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        // The listener is also set on the child views, which would otherwise receive touches
        // without reporting them.
        if( mList != null )
            mList.setOnTouchListener(l);
        if( mNullView!= null )
            mNullView.setOnTouchListener( l );
        if( mScreenView !=null )
            mScreenView.setOnTouchListener(l);
    }

    /**
     * 触摸筛选视图时不允许父视图滑动
     */
    @Override
    public boolean allowPatentSlide(OnTouchType touchType) {
        // The parent may not slide while the filter header is touched; otherwise the list decides,
        // and without a list sliding is allowed.
        if( isScreenTouching )
            return false;
        if( mList!= null )
            return mList.allowPatentSlide( touchType );
        return true;
    }
}
