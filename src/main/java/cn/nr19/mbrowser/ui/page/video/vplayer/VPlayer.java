/*
 * Builds the episode list for a video page and turns a chosen entry into playback. inin keeps the
 * module item for the two qm types. load then picks a loader by videoType: a Nex rule extraction
 * for msou and qmplayer2, a module-rendered list view for qmplayer, or a fixed list for single and
 * lists. Every loader ends in onListLoadComplete, which on the main handler picks the saved record
 * position or the default item and passes it to onClickItem. onClickItem records the choice, then
 * sends an http(s) page to the inherited parser, plays a media link directly, or opens the link
 * externally.
 */
package cn.nr19.mbrowser.ui.page.video.vplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import cn.nr19.browser.app.core.jx.NexItem;
import cn.nr19.browser.app.core.jx.NexUtils;
import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.fun.FunUtils;
import cn.nr19.mbrowser.fun.net.nex.Nex;
import cn.nr19.mbrowser.fun.net.nex.NexResultItem;
import cn.nr19.mbrowser.fun.net.nex.NexState;
import cn.nr19.mbrowser.fun.net.nex.OnNexEvent;
import cn.nr19.mbrowser.fun.qz.core.QItem;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.core.mou.QMItem;
import cn.nr19.mbrowser.fun.qz.en.QNMView;
import cn.nr19.mbrowser.fun.qz.en.QnHost;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.fun.qz.mou.fun.player.QMPlayer;
import cn.nr19.mbrowser.fun.qz.mou.list.QMNListAbs;
import cn.nr19.mbrowser.fun.qz.mou.list.slist.QMNSList;
import cn.nr19.mbrowser.fun.qz.mou.list.slist2.QMNSList2;
import cn.nr19.mbrowser.fun.videoplayer.OnVideoEvent;
import cn.nr19.mbrowser.fun.videoplayer.VideoHostItem;
import cn.nr19.mbrowser.fun.videoplayer.VideoType;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.ui.page.video.VideoPlayListView;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class VPlayer extends VPlayerParser {

    /**
     * Shared list view for every type except qmplayer; it is created in load, so it stays null
     * before load and for qmplayer.
     */
    private VideoPlayListView mVideoPlayListView;

    /**
     * Set only by inin for qmplayer and qmplayer2; load_qplayer and the qmplayer2 branch of
     * load_msou read its attr, ins and host.
     */
    private QMItem nQMItem;

    /**
     * Child of the module view built in load_qplayer; onListLoadComplete checks its type to
     * restore the selection, and it stays null for other types.
     */
    private Object nPlayListObj;

    public VPlayer(@NonNull Context context) {
        super(context);
    }

    @Override
    public void inin(VideoHostItem hostItem, OnVideoEvent event) {
        super.inin(hostItem, event);
        if( hostItem.videoType == VideoType.qmplayer || hostItem.videoType == VideoType.qmplayer2 ) {
            nQMItem = hostItem.qm_item;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void load() {
        // With no item or no type, nothing is loaded and no event is sent.
        if( nVideoItem == null || nVideoItem.videoType == null ) return;

        // qmplayer adds its own module view inside load_qplayer, so the shared list view is built
        // only for the other types; single and lists write to it straight away.
        if( nVideoItem.videoType != VideoType.qmplayer ) {
            mVideoPlayListView = new VideoPlayListView(getContext(), (int sortIndex, int listIndex, String sortName, String listName, String url) -> {
                onClickItem(sortIndex,listIndex, sortName, listName, url);
            });

            mListFrame.addView(mVideoPlayListView);

            // A touch listener set before load is copied here; the setOnTouchListener override
            // below covers listeners set later.
            if( nTouchListener != null )
                mVideoPlayListView.setOnTouchListener(nTouchListener);
        }

        switch (nVideoItem.videoType) {
            case msou:
            case qmplayer2:
                load_msou();
                break;
            case qmplayer:
                load_qplayer();
                break;
            case single: //单条记录
            {
                List<ItemList> itemLists = new ArrayList<>();
                // Nothing is fetched for single, so the entry is added at sort 0, the default
                // selection runs, and the event ends at once.
                itemLists.add( new ItemList("\u64ad\u653e\u9879\u76eeA", nVideoItem.url ));
                mVideoPlayListView.addPlayList(0,"\u64ad\u653e\u5217\u8868",itemLists);
                onListLoadComplete();
                nEvent.end();
            } break;
            case lists: //多条记录合成一个列表
            {
                List<ItemList> itemLists = new ArrayList<>();
                // Each URL serves as both the name and the address of its entry, in the given
                // order.
                for (String s : nVideoItem.urls)
                    itemLists.add( new ItemList(s, s ));
                mVideoPlayListView.addPlayList(0,"\u64ad\u653e\u5217\u8868",itemLists);
                onListLoadComplete();
                nEvent.end();
            } break;
        }
    }

    /**
     * 载入 msou / qmplayer2 播放列表
     */
    private void load_msou() {
        // Nex runs the tag tree built below against the fetched page and calls end once per tag
        // with that tag's result tree.
        Nex nex = new Nex(getContext());
        nex.inin(new OnNexEvent() {
            @Override
            public void stateChange(NexState state, String msg) {
                // Only the complete state ends the event; other states are ignored.
                if( state == NexState.complete ) {
                    nEvent.end(); //结束
                }
            }
            @Override
            public void end(NexItem nItem, NexResultItem rItem) {
                if( nItem.sign.equals("info") ) {
                    setInfo(rItem.word);
                } else if( nItem.sign.equals( "sort" ) ) {
                    try {
                        int index=0;
                        for ( NexResultItem sort : rItem.node ) {

                            // Default sort name is "P" plus a two-digit one-based index: index 0
                            // gives "P01", index 9 gives "P10". A non-empty s_name replaces it
                            // only for list nodes that come after it in sort.node.
                            String sortName = "P" + (index + 1 < 10 ? "0" : "") + (index + 1) ;

                            for ( NexResultItem itemT : sort.node ) {
                                if( itemT.sign.equals("list")  ) {
                                    List<ItemList> list = new ArrayList<>();
                                    for ( NexResultItem item : itemT.node ) {
                                        ItemList _itemT = new ItemList();
                                        _itemT.name = NexUtils.getValue( item.node, "name" );
                                        _itemT.url = NexUtils.getValue( item.node, "url" );
                                        list.add( _itemT );
                                    }
                                    // Every list node in one sort is added at that sort's index,
                                    // so two lists in the same sort share the index.
                                    mVideoPlayListView.addPlayList(index,sortName,list);
                                } else if( itemT.sign.equals("s_name") && !J.empty(itemT.word) ) {
                                    sortName = itemT.word;
                                }
                            }
                            // Counts every sort node, including one that produced no list, so
                            // indexes follow the page order.
                            index++;
                        }
                    } catch (Exception exception) {
                        // Lists added before the failure are kept, and onListLoadComplete below
                        // still runs.
                        exception.printStackTrace();
                    }
                    onListLoadComplete();
                }
            }
            @Override
            public void fail(String msg) {
                nEvent.fail(msg);
            }
        } );
        // Tag tree is sort → (s_name, list → (name, url)), which matches the result tree read in
        // end; an empty sort rule falls back to ".all()".
        NexItem tag_sort = new NexItem("sort",nVideoItem.e2_list_sort);
        tag_sort.leaf = new ArrayList<>();
        if( J.empty( tag_sort.rule ) ) tag_sort.rule = ".all()";
        tag_sort.leaf.add( new NexItem( "s_name",nVideoItem.e2_list_sort_name ) );
        NexItem tag_list = new NexItem( "list",nVideoItem.e2_list_item );
        tag_list.leaf = new ArrayList<>();
        tag_list.leaf.add( new NexItem( "name",nVideoItem.e2_list_item_name ) );
        tag_list.leaf.add( new NexItem( "url",nVideoItem.e2_list_item_url ) );
        tag_sort.leaf.add( tag_list );

        // The info tag is added only when an info rule exists, so the "info" branch in end runs
        // only then.
        if( !J.empty( nVideoItem.e2_info ) ) {
            nex.inin( tag_sort,new NexItem("info",nVideoItem.e2_info));
        } else {
            nex.inin( tag_sort );
        }

        // qmplayer2 fetches the module host merged with the item's qm_host; the other types need
        // nVideoItem.net, and without it the event fails.
        if( nVideoItem.videoType == VideoType.qmplayer2 ) {
            nex.start(QUtils.parseQMHost(nQMItem.host, nVideoItem.qm_host, null) );
        } else if(nVideoItem.net!=null) {
            nex.start(nVideoItem.net);
        } else {
            nEvent.fail("\u6570\u636e\u4e0d\u5b58\u5728");
        }
    }

    /**
     * 载入 qmplayer 播放列表
     */
    private void load_qplayer(){
        // Fails instead of throwing when inin found no module item, for example when videoType was
        // set to qmplayer after inin.
        if(nQMItem==null) {
            nEvent.fail("\u627e\u4e0d\u5230\u64ad\u653e\u5217\u8868\u6a21\u5757");
            return;
        }

        // attr is JSON naming the list module in m_list. An empty name only shows a message, and
        // view.inin below decides whether the list can be built.
        QMPlayer qAttr = new Gson().fromJson(nQMItem.attr,QMPlayer.class);
        if( J.empty(qAttr.m_list) ) M.echo("\u627e\u4e0d\u5230\u6307\u5b9a\u7684\u5217\u8868\u6a21\u5757");

        // qId must still match a stored record; a deleted record ends the load with a failure.
        QSql qSql = LitePal.find( QSql.class, nVideoItem.qId );
        if( qSql == null ) {
            nEvent.fail("\u5bf9\u5e94\u7684\u8f7b\u7ad9\u4e0d\u5b58\u5728\uff0c\u6b64\u8bb0\u5f55\u5df2\u5931\u6548");
            return;
        }
        QItem qItem = QUtils.tQSql2QItem( qSql );

        setMsg("\u52a0\u8f7d\u4e2d");

        Nex nex = new Nex(getContext());
        nex.inin(new OnNexEvent() {
            @Override
            public void stateChange(NexState state, String msg) {
                if( state == NexState.complete ) {
                    nEvent.end(); //结束
                }
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void end(NexItem nItem, NexResultItem rItem) {
                // Only the "con" tag is requested. Its whole fetched text becomes the host code,
                // with the fetcher's net and host URL, so the module view can parse it.
                if( nItem.sign.equals("con") ) {
                    QNMView view = new QNMView( getContext() );
                    QnHost host = new QnHost();
                    host.code = rItem.word;
                    host.net = nex.nNet;
                    host.url = nex.nHostUrl;
                    // If the module view cannot build the list, the event fails and nothing is
                    // added to the frame.
                    if( !view.inin( qItem, qAttr.m_list, host ) ) {
                        nEvent.fail("\u751f\u6210\u64ad\u653e\u5217\u8868\u5931\u8d25");
                        return;
                    }
                    View child = view.getChild();
                    nPlayListObj = child;

                    if( nTouchListener != null )
                        view.setOnTouchListener( nTouchListener );

                    // Each of the three list kinds sends clicks to onClickItem. QMNListAbs passes
                    // sort 0 and an empty sort name and takes the item name from the host vars
                    // "name".
                    if( child instanceof QMNListAbs ) {
                        ((QMNListAbs) child).setOnItemClickListener((item, host1, sign) -> {
                            String itemName = QMUtils.getValue(host1.vars,"name");
                            ((QMNListAbs) child).setSelected(item);
                            onClickItem(0,item, "", itemName, host1.url);
                            return true;
                        });
                    } else if( child instanceof QMNSList ) {
                        QMNSList list = (QMNSList) child;
                        list.setItemClickListener((sIndex, lIndex, host1, sign) -> {
                            String sName = list.getSortName(sIndex);
                            String itemName = list.getItemName( sIndex,lIndex);
                            list.selectItem(sIndex,lIndex);
                            onClickItem(sIndex, lIndex, sName, itemName, host1.url);
                        });
                    } else if( child instanceof QMNSList2 ) {
                        QMNSList2 list = (QMNSList2) child;
                        list.setItemClickListener((sIndex, lIndex,host1,sign) -> {
                            String sName = list.getSortName(sIndex);
                            String itemName = list.getItemName( sIndex,lIndex );
                            list.selectItem(sIndex,lIndex);
                            onClickItem(sIndex, lIndex, sName, itemName, host1.url);
                        });
                    }

                    // Loading and adding the view run on the main handler. The event is ended
                    // here, and onListLoadComplete then posts the default or recorded selection
                    // after the view is in place.
                    MyApp.handler.post(()->{
                        view.load();
                        setMsg("\u672a\u9009\u62e9\u64ad\u653e\u9879\u76ee");
                        mListFrame.addView( view );
                        nEvent.end(); //强制结束
                        onListLoadComplete();
                    });
                }
            }

            @Override
            public void fail(String msg) {
                M.echo("err-" + msg);
                nEvent.fail(msg);
            }
        } );

        // Presets the host URL from the item's qm_host; the con callback copies nex.nHostUrl into
        // the module host.
        if( nVideoItem.qm_host != null ) {
            nex.nHostUrl = nVideoItem.qm_host.url;
        }

        NexItem conItem = new NexItem("con");
        conItem.leaf.add( new NexItem( "con",".all()" ) );

        // A single "con" tag with ".all()" captures the entire fetched content.
        nex.inin(new NexItem( "con", ".all()" ));

        if( nQMItem.ins != null ) {
            // Module ins entries under "con" may supply putjs and playurl; startParser later uses
            // them as the injected script and the URL template.
            List<OItem> inValue = QMUtils.getInsValue(nQMItem.ins,"con");
            if( inValue != null ) {
                nVideoItem.putjs = QMUtils.getValue(inValue,"putjs");
                nVideoItem.xplayurl = QMUtils.getValue(inValue,"playurl");
            }
        }

        nex.start( QUtils.parseQMHost( nQMItem.host, nVideoItem.qm_host, null ) );
    }

    private void onClickItem( int sortIndex, int listIndex, String sortName, String listName,String href ) {
        String hrefType = UUrl.getType(href);

        // The name is shown even when href is null and nothing plays.
        setName(listName);

        if( href == null ) {
            M.echo("\u94fe\u63a5\u4e3a\u7a7a");
            return;
        }

        setRecordMsg("\u64ad\u653e\u81f3'"+listName+"'");

        // The position is recorded before playback starts, so a failed play still updates the
        // record.
        reRecord(sortIndex,sortName,listIndex,listName);

        nCutVideoCode = -1;
        if( J.empty( hrefType ) ) {
            if( href.contains("=http") ) {
                onClickItem(sortIndex, listIndex, sortName, listName, "http" + UText.Right(href,"=http") );
            } else {
                FunUtils.link(href);
            }
        } else if( hrefType.equals("http") || hrefType.equals("https") ) {
            // A web page replaces the whole candidate list: old addresses are cleared, the
            // selector is hidden, and the player is killed before parsing.
            mPlayCodeList.clear(); //清除旧地址
            mPlayCodeDiv.setVisibility(GONE);
            mPlay.kill();
            setMsg("\u5f00\u59cb\u89e3\u6790\u5a92\u4f53");
            startParser(href);
        } else if( UUrl.isVideoQZ(hrefType) ){
            // A direct media link skips the parser and becomes the only candidate, played at index
            // 0.
            mPlayCodeDiv.setVisibility(GONE);
            mPlayCodeList.clear();
            mPlayCodeList.add( new ItemList( listName, href ) );
            startPlay( 0 );
        } else {
            FunUtils.link(href);//跳转到外部
        }
    }

    private void onListLoadComplete() {
        // Posted to the main handler so it runs after views added by earlier posts.
        MyApp.handler.post(()-> {
            int cVSortIndex,cVListIndex;
            cVSortIndex = 0; //属于哪个列表
            // Starts at sort 0 and defaultPlayItem. A record overrides both only when either index
            // is above 0, so a record at sort 0, item 0 keeps the default item.
            cVListIndex = nVideoItem.defaultPlayItem;

            if(nRecord!=null&&( nRecord.curSort>0||nRecord.curItem>0)) {
                cVSortIndex = nRecord.curSort; //属于哪个列表
                cVListIndex = nRecord.curItem;
            }
            // Errors such as an out-of-range index are printed, and the selection is skipped.
            try {
                if (mVideoPlayListView != null)
                    mVideoPlayListView.onClickItem(cVSortIndex, cVListIndex);
                if (nPlayListObj != null) {
                    // QMNListAbs only marks the selection, while the two sorted lists also start
                    // playback; a missing host or item returns quietly.
                    if (nPlayListObj instanceof QMNListAbs) {
                        ((QMNListAbs) nPlayListObj).setSelected(cVListIndex);
                    } else if (nPlayListObj instanceof QMNSList) {
                        QMNSList list = (QMNSList) nPlayListObj;
                        String sName = list.getSortName(cVSortIndex);
                        String iName = list.getItemName(cVSortIndex, cVListIndex);
                        QnHost host = list.getHost(cVSortIndex, cVListIndex);
                        if (host == null) return;
                        list.selectItem(cVSortIndex, cVListIndex);
                        onClickItem(cVSortIndex, cVListIndex, sName, iName, host.url);
                    } else if (nPlayListObj instanceof QMNSList2) {
                        QMNSList2 list = (QMNSList2) nPlayListObj;
                        String sName = list.getSortName(cVSortIndex);
                        String iName = list.getItemName(cVSortIndex, cVListIndex);
                        ItemList item = list.getItem(cVSortIndex, cVListIndex);
                        if (item == null) return;
                        onClickItem(cVSortIndex, cVListIndex, sName, iName, item.url);
                        ((QMNSList2) nPlayListObj).selectItem(cVSortIndex, cVListIndex);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        });
    }

    public void reload() {
        clear();
        load();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        // Also forwards to the shared list view if it exists; a qmplayer module view only gets a
        // listener that was already set when its list loaded.
        super.setOnTouchListener(onTouchListener);
        if( mVideoPlayListView != null ) {
            mVideoPlayListView.setOnTouchListener(onTouchListener);
        }
    }
}
