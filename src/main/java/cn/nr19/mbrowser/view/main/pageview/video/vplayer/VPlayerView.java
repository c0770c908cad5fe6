/*
 * Loads a video's playlist in one of several ways chosen by its videoType, and turns item
 * selections into playback. load() builds a fresh VarHelper, creates a VideoListManager for every
 * type except qmplayer, then fills the list directly from urls or url, runs NexHelper rules taken
 * from the VideoItem, or builds a module view through QoHelper and hooks its item clicks.
 * Successful loads end in onListLoadComplete, which selects the saved or default item. onClickItem
 * resets the playback state and then plays a video link directly, parses a page link, or passes
 * anything else to FunUtils.link. nVarManager, nListManager, nPlayListObj and nEvent are shared
 * across these steps.
 */
package cn.nr19.mbrowser.view.main.pageview.video.vplayer;

import android.content.Context;
import android.text.Html;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.e2script.varsiable.VarHelper;
import cn.nr19.mbrowser.core.net.nex.NexResultItem;
import cn.nr19.mbrowser.core.net.nex.helper.NexCallback;
import cn.nr19.mbrowser.core.net.nex.helper.NexHelper;
import cn.nr19.mbrowser.core.net.nex.jx.NexItem;
import cn.nr19.mbrowser.core.net.nex.jx.NexUtils;
import cn.nr19.mbrowser.fn.old.function.FunUtils;
import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.mbrowser.fn.qm.mou.QoListVue;
import cn.nr19.mbrowser.fn.qm.mou.fun.player.QMPlayer;
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou;
import cn.nr19.mbrowser.fn.qm.mou.list.slist.QvSList;
import cn.nr19.mbrowser.fn.qm.mou.list.slist2.QvSList2;
import cn.nr19.mbrowser.fn.qm.utils.OnQmRunListener;
import cn.nr19.mbrowser.utils.State;
import cn.nr19.mbrowser.utils.qm.QMouUtils;
import cn.nr19.mbrowser.utils.qm.QmManager;
import cn.nr19.mbrowser.utils.qm.QmUtils;
import cn.nr19.mbrowser.utils.qm.QoHelper;
import cn.nr19.mbrowser.view.main.pageview.video.OnVideoEvent;
import cn.nr19.mbrowser.view.main.pageview.video.VideoListManager;
import cn.nr19.mbrowser.view.main.pageview.video.VideoType;
import cn.nr19.mbrowser.view.main.pageview.video.item.VideoItem;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItemUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.view_list.i.IListItem;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放器
 */
public class VPlayerView extends VPlayerParser {

    /**
     * The module view built in load_qn; load() never sets it on other paths, and
     * onListLoadComplete uses it to restore the selection.
     */
    Object nPlayListObj;

    /**
     * Rebuilt on every load(); both NexCallbacks hand it out through getVarHelper, so rule
     * evaluation resolves variables from it.
     */
    VarHelper nVarManager;

    public VPlayerView(Context context) {
        super(context);
    }

    @Override
    public void inin(VideoItem v, OnVideoEvent event) {
        super.inin(v,event);
    }

    public void load() {
        if( nVideoItem == null
                || nVideoItem.videoType == null )
            return;

        // Host variables go in as variable results, then each OItem of the record's module is
        // added as an unvariable, named by its a with value v.
        nVarManager = new VarHelper();
        if( nVideoItem != null && nVideoItem.qm_host != null )
            nVarManager.addVariableResults( nVideoItem.qm_host.vars );

        if( nRecord.host.qm_item != null && nRecord.host.qm_item.vars != null ) {
            for ( OItem i : nRecord.host.qm_item.vars ) {
                nVarManager.addUnVariable(i.a,i.v);
            }
        }

        /***
         * 播放列表比较特殊，可能由很多种方式来制作与展示
         * qmplayer 使用轻组件作为播放列表，所有不需要 VideoListManager 来管理
         */
        if( nVideoItem.videoType != VideoType.qmplayer ) {
            // The lambda's five arguments are passed straight on to onClickItem as sort, position,
            // sort name, item name and link.
            nListManager = new VideoListManager(getContext(),(b,i,t,n,u)-> onClickItem(b,i,t,n,u));
            nListManager.show(mListFrame);
            mPlayView.setVideoListManager(nListManager);
        }

        // lists and single build their list here and report end at once because nothing is
        // fetched; the other branches finish asynchronously.
        switch (nVideoItem.videoType) {
            case msou:
            case qmplayer2:
                App.log("loadmsou");
                load_msou();
            break;

            case lists:
                // Each URL is used as both the item's name and its link, and every item goes into
                // sort 0; two URLs give two entries labelled by the URLs themselves.
                List<IListItem> lists = new ArrayList<>();
                for( String u : nVideoItem.urls ) {
                    lists.add(new IListItem(u,u));
                }
                nListManager.addPlayList(0,"播放列表",lists);
                onListLoadComplete();

                /** 恢复进度，成功通知 */
                nEvent.end();
            break;

            case single:
                List<IListItem> sing = new ArrayList<>();
                // A single URL becomes one entry named "第一集" in sort 0.
                sing.add(new IListItem("第一集",nVideoItem.url));
                nListManager.addPlayList(0,"播放列表",sing);
                onListLoadComplete();

                /** 恢复进度，成功通知 */
                nEvent.end();
            break;

            case qmplayer:
                load_qn();
            break;
        }

    }

    /**
     * Builds a rule tree: root "sort" (e2_list_sort, ".all()" if empty) with children "s_name" and
     * "list", and "list" has children "name" and "url". An optional separate "info" rule is added.
     * onComplete tells the results apart by their sign.
     */
    private void load_msou() {
        NexHelper helper = new NexHelper(new NexCallback() {
            @Override
            public void onComplete(NexItem nex, long timeMills, NexResultItem res) {

                /** 信息单独处理 */
                if( nex.sign.equals("info") && res.word != null ) {
                    App.run(o->{
                        try {
                            // Newlines become two spaces before the text is parsed as HTML. The
                            // info panel is then opened by passing the showInfo view to onClick.
                            // Any exception is swallowed.
                            String a = res.word.replace("\n","  ");
                            mInfo.setText(Html.fromHtml(a.trim()));
                            onClick(findViewById(R.id.showInfo));
                        }catch (Exception e){};
                    });
                    return;
                }

                /** 播放列表处理 */
                else if( nex.sign.equals("sort") ) {
                    try {
                        // x counts only list nodes that produced a playlist, so it is both the
                        // sort index and the default name number. With groups A and B each holding
                        // a list, they become index 0 "P1" and index 1 "P2"; if A has no list
                        // node, B becomes index 0 "P1".
                        int x = 0;
                        for ( NexResultItem item : res.node ) {
                            String na = "P" + (x+1);
                            // An s_name value is applied only if it is met before the list node in
                            // the same group, because the playlist is added as soon as the list
                            // node is read.
                            for (NexResultItem it : item.node ) {
                                if( it.sign.equals("list") ) {
                                    List<IListItem> list = new ArrayList<>();
                                    for ( NexResultItem i : it.node ) {
                                        IListItem ii = new IListItem();
                                        ii.name = NexUtils.getValue(i.node,"name");
                                        ii.url = NexUtils.getValue(i.node,"url");
                                        list.add(ii);
                                    }

                                    nListManager.addPlayList(x,na,list);
                                    x++;
                                }
                                else if( it.sign.equals("s_name") ) {
                                    if( !J.empty(it.word) )
                                        na = it.word;
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Runs even if parsing threw, so whatever playlists were added before the
                    // error still get a default selection.
                    onListLoadComplete();
                }
            }

            @Override
            public void onFail(NexItem nex, String err) {

            }

            @Override
            public VarHelper getVarHelper() {
                return nVarManager;
            }

            @Override
            public void stateCahange(State s, String e) {
                // Overall completion of the helper is reported as end, separately from the
                // per-rule results above.
                if( s == State.complete )
                    nEvent.end();
            }
        });
        // The host's base URL is used for resolving; the video's own url is the fallback when the
        // host gives none.
        helper.baseUrl = QmUtils.getBaseUrl(nVideoItem.qm_host);
        if(J.empty(helper.baseUrl)) helper.baseUrl = nVideoItem.url;
        NexItem nrl = new NexItem("sort", nVideoItem.e2_list_sort);
        nrl.leaf = new ArrayList<>();
        if(J.empty(nrl.rule)) nrl.rule = ".all()";

        /** 播放列表名称 */
        nrl.leaf.add(new NexItem("s_name",nVideoItem.e2_list_sort_name));
        /**列表单项样式*/
        NexItem itemCon = new NexItem("list",nVideoItem.e2_list_item);
        itemCon.leaf = new ArrayList<>();
        /**名称*/
        itemCon.leaf.add(new NexItem("name",nVideoItem.e2_list_item_name));
        /**链接*/
        itemCon.leaf.add(new NexItem("url", nVideoItem.e2_list_item_url));

        nrl.leaf.add(itemCon);

        // The info rule is registered only when an info expression is configured; otherwise only
        // the sort tree runs.
        if( !J.empty(nVideoItem.e2_info) )
            helper.putNexItem(nrl,new NexItem("info",nVideoItem.e2_info));
        else
            helper.putNexItem(nrl);

        /**
         * 获取源项目并解析
         */
        if( nVideoItem.videoType == VideoType.qmplayer2 ) {
            // qmplayer2 needs a module record to derive the request from qm_sign; other types use
            // nVideoItem.net directly, and with neither there is no data and the load fails.
            if (nVideoItem.qm_item == null) {
                nEvent.fail("找不到播放列表模块");
                mPlayView.showTips("列表模块无效", null);
                return;
            }
            helper.start(QmUtils.parserQMHost(nVideoItem.qm_item.host, nVideoItem.qm_host, nVideoItem.qm_sign));
        } else if( nVideoItem.net != null ) {
            helper.start(nVideoItem.net);
        } else
            nEvent.fail("数据不存在");
    }

    /**
     * 加载轻站获取进行显示
     */
    private void load_qn() {
        if (nVideoItem.qm_item == null) {
            nEvent.fail("找不到播放列表模块");
            mPlayView.showTips("列表模块无效", null);
            return;
        }

        if( nVideoItem.qm_host != null )
            nVarManager.addVariableResults(nVideoItem.qm_host.vars);

        /**
         * 解析轻站播放器配置
         */
        QMPlayer player = new Gson().fromJson( nVideoItem.qm_item.attr, QMPlayer.class);

        // Gson returns null for empty input, so an empty or unusable attr shows a damaged-record
        // dialog and nothing further loads.
        if( player == null ) {
            DiaTools.text(getContext(),"记录已损坏");
            return;
        }

        // m_list names the list module to look up under qm_sign. The failure message tells a
        // removed source apart from a missing module.
        QmMou mou = QmManager.getMou(nVideoItem.qm_sign,player.m_list);
        if( mou == null ) {
            String msg = !QmUtils.has(nVideoItem.qm_sign) ?
                    "源项目所对应的轻站《"+nVideoItem.qm_name+"》已被移除。":
                    "找不到列表模块《"+player.m_list+"》";

            nEvent.fail(msg);
            mPlayView.showTips("找不到列表模块",null);
            return;
        }

        mPlayView.showTips("读取播放列表",null);

        // One rule, "con" over the whole page, fetches the raw content; its text is then handed to
        // the module as the CODE variable.
        NexHelper helper = new NexHelper();
        helper.inin(new NexCallback() {
            @Override
            public void onComplete(NexItem nex, long timeMills, NexResultItem res) {
                if( nex.sign.equals("con") ) {
                    // The module's host reuses the helper's network settings and base URL, so the
                    // module sees the same request context as the fetch.
                    QmHost host = new QmHost();
                    host.net = helper.nNet;
                    host.url = helper.baseUrl;
                    host.vars = OItemUtils.putItem(host.vars,new OItem("CODE",res.word));
                    App.uiThread(()->{
                        QoHelper h = new QoHelper(getContext());
                        h.inin(true,mou,host,new OnQmRunListener() {
                            @Override
                            public void stateChange(State state) {
                                if( state == State.err )
                                    nEvent.fail("读取播放器列表失败");
                            }

                            @Override
                            public String getSign() {
                                return nVideoItem.qm_sign;
                            }

                            @Override
                            public String getVal(String sign) {
                                return QmManager.getVal(nVideoItem.qm_sign,sign);
                            }
                        });


                        // A null child means the module produced no view; the load fails and the
                        // list frame stays empty.
                        View o = h.getChild();

                        if( o == null  ) {
                            DiaTools.text(getContext(),"找不到列表模块");
                            nEvent.fail("找不到列表模块");
                            mPlayView.showTips("找不到列表模块",null);
                            return;
                        }
                        // Kept so onListLoadComplete can later restore the selection on this view.
                        nPlayListObj = o;
                        mListFrame.addView(o);

                        // qvlist 目前只做简单的播放列表，到点击就把链接传给播放器开始读取播放
                        if( o instanceof QoListVue ) {
                            ((QoListVue)o).setOnItemClickListener((pos, host1, json) -> {

                                // For this list type the sort is always 0 and the sort name is
                                // empty. The displayed name comes from the item host's "name"
                                // variable, and the item is marked selected before playback
                                // starts.
                                String var = QMouUtils.getValue(host1.vars,"name");
                                ((QoListVue)o).setSelected(pos);
                                onClickItem(0,pos,"",var,host1.url);

                                return true;
                            });
                        } else if( o instanceof QvSList) {
                            QvSList qlist = (QvSList) o;
                            // Sort and item names are read back from the list, and the selection
                            // is marked before playback starts.
                            qlist.setItemClickListener((sort, pos, host12, json) -> {
                                String s = qlist.getSortName(sort);
                                String a = qlist.getItemName(sort,pos);

                                qlist.selectItem(sort,pos);
                                onClickItem(sort,pos,s,a,host12.url);
                            });
                        } else if( o instanceof QvSList2) {
                            QvSList2 qlist = (QvSList2) o;
                            qlist.setItemClickListener((sort, pos, host13, json) -> {
                                String s = qlist.getSortName(sort);
                                String a = qlist.getItemName(sort,pos);

                                qlist.selectItem(sort,pos);
                                onClickItem(sort,pos,s,a,host13.url);
                            });
                        }

                        // Ends the load with a tip, then onListLoadComplete may replace it by
                        // auto-selecting the saved item.
                        mPlayView.showTips("未选择播放项目");
                        nEvent.end();
                        onListLoadComplete();
                    });
                }
            }

            @Override
            public void onFail(NexItem nex, String err) {

            }

            @Override
            public VarHelper getVarHelper() {
                return nVarManager;
            }

            @Override
            public void stateCahange(State state, String msg) {
                if( state == State.complete )
                    nEvent.end();
            }

        });

        helper.baseUrl = QmUtils.getBaseUrl(nVideoItem.qm_host);
        helper.putNexItem(new NexItem("con",".all()"));

        // The "con" instruction's putjs and playurl_regex values are copied into nVideoItem before
        // the fetch starts.
        if( nVideoItem.qm_item.ins != null ) {
            List<OItem> con = QMouUtils.getInsValue(nVideoItem.qm_item.ins, "con");
            if( con != null ) {
                nVideoItem.putjs = QMouUtils.getValue(con,"putjs");
                nVideoItem.xplayurl_regex = QMouUtils.getValue(con,"playurl_regex");
            }
        }
        // Unlike qmplayer2, no sign is passed when deriving the request here.
        helper.start(QmUtils.parserQMHost(nVideoItem.qm_item.host,nVideoItem.qm_host,(String) null));
    }

    /** 每当列表中项目被点击 */
    final void onClickItem(int sort, int pos, String sortName, String name, String url) {
        // An empty link only shows a tip; the current playback is left running.
        if( J.empty2(url) ) {
            mPlayView.showTips("选中播放项目链接为空",null);
            return;
        }

        // Parsing and playback are stopped and the source list is emptied with the index set to -1
        // and the source row hidden, so no source from the previous item can still be picked. Then
        // the title and watch record are updated.
        stopParser();
        mPlayView.stop();
        mPlayCodeList.clear();
        nCurrPlayCodeIndex = -1;
        mPlayCodeDiv.setVisibility(GONE);
        setName(name);
        setRecordMsg("播放至'"+name+"'");
        reRecord(sort,sortName,pos,name);

        // A direct video link becomes a one-entry source list played at index 0; any other URL is
        // parsed for sources; anything else is opened through FunUtils.link.
        if( UUrl.isVideo(url) ) {
            mPlayCodeList.add(new IListItem(name,url));
            startPlay(0);
        } else if( UUrl.isUrl(url) )
            startParser(url);
        else
            FunUtils.link(getContext(),url);
    }

    /** 播放列表加载完毕后 */
    final void onListLoadComplete() {
        // Starts from (0, defaultPlayItem). The record's position replaces it only when its sort
        // or item is above 0, so a saved (0,0) counts as no record: with defaultPlayItem 3 the
        // result is (0,3), while a record at sort 1 item 0 gives (1,0).
        App.uiThread(()->{
            int sort = 0;
            int item = nVideoItem.defaultPlayItem;
            if( nRecord != null
                    && ( nRecord.curSort > 0 || nRecord.curItem > 0 ) ) {
                sort = nRecord.curSort;
                item = nRecord.curItem;
            }
            try {
                if( nListManager != null ) {
                    // Selection is delegated to the list manager with the chosen sort and item.
                    nListManager.onClick(sort,item);
                }
                if( nPlayListObj != null ) {
                    // For this list type only the highlight is restored; playback is not started.
                    if( nPlayListObj instanceof QoListVue ) {
                        ((QoListVue)nPlayListObj).setSelected(item);
                    } else if( nPlayListObj instanceof QvSList ) {
                        QvSList list = (QvSList) nPlayListObj;

                        String title = list.getSortName(sort);
                        String url = list.getItemName(sort,item);
                        // A missing host means the position is out of range for this list, so
                        // nothing is played.
                        QmHost host = list.getHost(sort,item);
                        if( host == null )
                            return;
                        list.selectItem(sort,item);
                        onClickItem(sort,item,title,url,host.url);
                    } else if( nPlayListObj instanceof QvSList2 ) {
                            QvSList2 list = (QvSList2) nPlayListObj;
                            String title = list.getSortName(sort);
                            String url = list.getItemName(sort,item);
                            IListItem liitem = list.getItem(sort,item);
                            if( liitem == null )
                                return;
                            // Here playback starts before the item is marked selected, the reverse
                            // order of QvSList.
                            onClickItem(sort,item,title,url,liitem.url);
                            list.selectItem(sort,item);
                    }
                }
            }catch (Exception e){
                // Any failure while restoring the position is only printed, so the list stays
                // usable with nothing auto-played.
                e.printStackTrace();
            }
        });
    }

    public void reload() {
        // clear() runs first so load() starts from an empty state.
        clear();
        load();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // The touch listener is also forwarded to the list manager when one exists, which is not
        // the case for qmplayer.
        super.setOnTouchListener(l);
        if( nListManager != null )
            nListManager.setOnTouchListener(l);
    }
}
