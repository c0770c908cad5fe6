/*
 * Builds a video's playlist and turns the selection of an item into playback. load seeds a
 * variable manager with the host URL and module variables, and it relies on the record that the
 * parent's inin created. It creates a shared list manager for all types except qmplayer, then
 * branches on videoType. URL lists and single URLs fill the list directly, msou and qmplayer2
 * extract sorts and items through a Nex rule tree, and qmplayer renders a stored module's own list
 * view. A successful load ends in onListLoadComplete, which selects the recorded or default item.
 * Clicks go through onClickItem, which saves the position and then plays, parses or opens the URL.
 */
package cn.nr19.mbrowser.frame.function.video.vplayer;

import android.content.Context;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.e2script.varsiable.E2VariableManager;
import cn.nr19.mbrowser.core.net.nex.Nex;
import cn.nr19.mbrowser.core.net.nex.NexResultItem;
import cn.nr19.mbrowser.core.net.nex.NexState;
import cn.nr19.mbrowser.core.net.nex.OnNexEvent;
import cn.nr19.mbrowser.core.net.nex.jx.NexItem;
import cn.nr19.mbrowser.core.net.nex.jx.NexUtils;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.frame.function.FunUtils;
import cn.nr19.mbrowser.frame.function.qz.core.QItem;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QMUtils;
import cn.nr19.mbrowser.frame.function.qz.mou.fun.player.QMPlayer;
import cn.nr19.mbrowser.frame.function.qz.mou.list.QMNListAbs;
import cn.nr19.mbrowser.frame.function.qz.mou.list.slist.QMNSList;
import cn.nr19.mbrowser.frame.function.qz.mou.list.slist2.QMNSList2;
import cn.nr19.mbrowser.frame.function.qz.run.QnHost;
import cn.nr19.mbrowser.frame.function.qz.run.mou.QMRunUtils;
import cn.nr19.mbrowser.frame.function.video.OnVideoEvent;
import cn.nr19.mbrowser.frame.function.video.VideoListManager;
import cn.nr19.mbrowser.frame.function.video.VideoType;
import cn.nr19.mbrowser.frame.function.video.item.VideoDataItem;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.view_list.i.IListItem;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 视频界面显示
 */
public class VPlayerView extends VPlayerParser {
    public VPlayerView(Context context) {
        super(context);
    }

    /**
     * Holds the list view built by the qmplayer module; onListLoadComplete uses it to restore the
     * selection when no list manager drives the list.
     */
    private Object nPlayListObj;//播放列表对象
    /**
     * Rebuilt on each load; holds "url" plus the module and host variables that Nex rules read.
     */
    private E2VariableManager nVarManager;

    @Override
    public void inin(VideoDataItem videoDataItem, OnVideoEvent onVideoEvent) {
        super.inin(videoDataItem,onVideoEvent);
    }

    public void load(){
        // Nothing loads until inin has supplied a video item with a type.
        if(nVideoItem == null || nVideoItem.videoType == null)
            return;

        nVarManager = new E2VariableManager();
        // nRecord is created in the parent's inin, so load must be called after inin.
        nVarManager.addVariableResult("url",nRecord.host.url);
        if(nRecord.host.qm_item != null && nRecord.host.qm_item.vars != null)
        for(OItem o: nRecord.host.qm_item.vars){
            nVarManager.addUnVariable(o.a,o.v);
        }


        // qmplayer builds its own list view from the module. Only the other types create the
        // shared list manager and attach it to the list frame and the player block.
        if(nVideoItem.videoType != VideoType.qmplayer){
            nListManager = new VideoListManager(getContext(),(sort, item, sortName, itemName, url) -> {
                onClickItem(sort,item,sortName,itemName,url);
            });

            nListManager.show(mListFrame);



            //列表控制显示到 播放区
            mPlayerBlock.setVideoListManager(nListManager);

            if(nTouchListener != null)
                nListManager.setOnTouchListener(nTouchListener);

        }

        switch (nVideoItem.videoType) {
            case lists:
                List<IListItem> mPlayList = new ArrayList<>();
                // Each URL is used as both the name and the link of an entry in a single playlist
                // at position 0.
                for(String t: nVideoItem.urls){
                    mPlayList.add(new IListItem(t,t));
                }
                nListManager.addPlayList(0,"播放列表",mPlayList);

                onListLoadComplete();

                // The load event ends at once, since no network step is involved.
                nEvent.end();
                break;
            case msou:
            case qmplayer2:
                load_msou();
                break;
            case single:
                List<IListItem> mPlayList1 = new ArrayList<>();
                // A single URL becomes a one-entry playlist.
                mPlayList1.add(new IListItem("第一集",nVideoItem.url));
                nListManager.addPlayList(0,"播放列表",mPlayList1);
                onListLoadComplete();
                nEvent.end();
                break;
            case qmplayer:
                load_qn();
                break;
        }


    }

    private void load_msou(){
        Nex nex = new Nex(getContext());
        nex.inin(new OnNexEvent() {
            @Override
            public void stateChange(NexState state, String msg) {
                // The load event ends on Nex's complete state, not on each result.
                if(state == NexState.complete)
                    nEvent.end();
            }

            @Override
            public void end(NexItem mNexItem, NexResultItem host) {
                // The info rule's text goes to setInfo and adds nothing to the list.
                if(mNexItem.sign.equals("info")){
                    setInfo(host.word);
                    return;
                }

                if(mNexItem.sign.equals("sort")){
                    try{
                        // index counts groups from 1. Group n gets the fallback name "P"+n and
                        // playlist position n-1; for example, the third group becomes "P3" at
                        // position 2.
                        int index = 0;
                        for(NexResultItem nexResultItem: host.node){
                            index++;
                            String sortName = "P"+index;
                            // Children are handled in order, and addPlayList uses sortName as it
                            // stands when the list node is met. An s_name child only names the
                            // playlist if it comes before the list child.
                            for(NexResultItem i: nexResultItem.node){

                                if(i.sign.equals("list")){
                                    List<IListItem> lists = new ArrayList<>();
                                    for(NexResultItem i1: i.node){
                                        IListItem t = new IListItem();
                                        t.name = NexUtils.getValue(i1.node,"name");
                                        t.url = NexUtils.getValue(i1.node,"url");
                                        lists.add(t);
                                    }
                                    nListManager.addPlayList(index-1,sortName,lists);
                                }

                                if(i.sign.equals("s_name") && !J.empty(i.word)){
                                    sortName = i.word;
                                }
                            }
                        }
                    }catch (Exception e){
                        // A malformed result is logged, and onListLoadComplete still runs with the
                        // playlists added so far.
                        e.printStackTrace();
                    }

                    onListLoadComplete();
                }
            }

            @Override
            public void fail(String err) {
                nEvent.fail(err);
            }
        });

        nex.setVarManager(nVarManager);

        // gen auto code
        NexItem mNexItem = new NexItem("sort",nVideoItem.e2_list_sort);
        mNexItem.leaf = new ArrayList<>();
        // An empty sort rule is replaced by ".all()".
        if(J.empty(mNexItem.rule)){
            mNexItem.rule = ".all()";
        }
        mNexItem.leaf.add(new NexItem("s_name",nVideoItem.e2_list_sort_name));
        NexItem nexItemp = new NexItem("list",nVideoItem.e2_list_item);
        nexItemp.leaf = new ArrayList<>();
        nexItemp.leaf.add(new NexItem("name",nVideoItem.e2_list_item_name));
        nexItemp.leaf.add(new NexItem("url",nVideoItem.e2_list_item_url));
        mNexItem.leaf.add(nexItemp);

        // The info rule is passed to Nex only when one is configured.
        if(!J.empty(nVideoItem.e2_info)){
            nex.inin(mNexItem,new NexItem("info",nVideoItem.e2_info));
        }else{
            nex.inin(mNexItem);
        }

        // start
        if(nVideoItem.videoType == VideoType.qmplayer2){

            if(nVideoItem.qm_item == null){
                nEvent.fail("找不到播放列表模块");
                onTips("列表模块无效",null);
                return;
            }
            Object host = QUtils.parseQMHost(
                    nVideoItem.qm_item.host,
                    nVideoItem.qm_host,
                    null);
            nex.start(host);

        }else{
            if(nVideoItem.net != null){
                nex.start(nVideoItem.net);
            }else
                nEvent.fail("数据不存在");
        }


    }

    private void load_qn(){
        if(nVideoItem.qm_item == null){
            nEvent.fail("找不到播放列表模块");
            onTips("列表模块无效",null);
            return;
        }

        // The light site is loaded by qId; when it can't be turned into a QItem, the record is
        // reported as invalid.
        QSql qSql = LitePal.find(QSql.class,nVideoItem.qId);
        QItem qItem = QUtils.tQSql2QItem(qSql);
        if(qItem == null){
            nEvent.fail("对应的轻站不存在，此记录已失效");
            return;
        }
        // Host variables are added alongside the url and module variables already seeded in load.
        if(nVideoItem.qm_host != null)
            nVarManager.addVariableResults(nVideoItem.qm_host.vars);

        // The module's attr JSON names the list module (m_list), which is then looked up among the
        // site's modules.
        QMPlayer qmPlayer = new Gson().fromJson(nVideoItem.qm_item.attr,QMPlayer.class);
        QMItem mou = null;
        if(qmPlayer != null){
            mou = QUtils.getMou(qItem.mous,qmPlayer.m_list);
        }

        if(mou == null){
            App.echo2("找不到列表模块");
            nEvent.fail("找不到列表模块");
            onTips("找不到列表模块",null);
            return;
        }
        App.log("-------------------------------");

        onTips("正在解析列表",null);
        Nex nex = new Nex(getContext());
        nex.setVarManager(nVarManager);

        QMItem finalMou = mou;
        nex.inin(new OnNexEvent() {
            @Override
            public void stateChange(NexState state, String msg) {
                if(state == NexState.complete)
                    nEvent.end();
            }

            @Override
            public void end(NexItem mNexItem, NexResultItem host) {
                // Only the "con" result is handled. Its text, together with Nex's net and host
                // URL, forms the host that the list module runs on.
                if(mNexItem.sign.equals("con")){
                    QnHost _h = new QnHost();
                    _h.code = host.word;
                    _h.net = nex.nNet;
                    _h.url = nex.nHostUrl;

                    // The module view is built, wired and added to the list frame inside a handler
                    // post.
                    App.getHandler().post(() -> {
                        QMRunUtils mQMUtils = new QMRunUtils(getContext());
                        mQMUtils.isMouChildView = true;
                        mQMUtils.inin(QMRunUtils.getEvent(qItem), finalMou, _h);

                        mQMUtils.setOnTouchListener(nTouchListener);

                        View vObj = mQMUtils.getChild();

                        if(vObj == null){
                            App.echo2("找不到列表模块");
                            nEvent.fail("找不到列表模块");
                            mPlayerBlock.showTips("找不到列表模块");
                            return;
                        }

                        nPlayListObj = vObj;

                        mListFrame.addView(vObj);

                        // Three list view kinds are wired. Each click marks the selection and
                        // forwards to onClickItem; QMNListAbs reports sort 0 and an empty sort
                        // name.
                        if(vObj instanceof QMNListAbs){
                            ((QMNListAbs) vObj).setOnItemClickListener((pos, mHost, iname) -> {
                                String n = QMUtils.getValue(mHost.vars,"name");
                                ((QMNListAbs) vObj).setSelected(pos);
                                onClickItem(0,pos,"",n,mHost.url);
                                return true;
                            });
                        }else if(vObj instanceof QMNSList){
                            ((QMNSList) vObj).setItemClickListener((sort,item,mHost,iname) -> {
                                String sn = ((QMNSList) vObj).getSortName(sort);
                                String in = ((QMNSList) vObj).getItemName(sort,item);
                                ((QMNSList) vObj).selectItem(sort,item);
                                onClickItem(sort,item,sn,in,mHost.url);
                            });
                        }else if(vObj instanceof QMNSList2){
                            ((QMNSList2) vObj).setItemClickListener((sort,item,mHost,iname) -> {
                                String sn = ((QMNSList2) vObj).getSortName(sort);
                                String in = ((QMNSList2) vObj).getItemName(sort,item);
                                ((QMNSList2) vObj).selectItem(sort,item);
                                onClickItem(sort,item,sn,in,mHost.url);
                            });
                        }


                        // The module loads only after its click listeners are attached.
                        mQMUtils.load();

                        onTips2("未选择播放项目");

                        nEvent.end();

                        // Restores the recorded or default selection once the view is in place.
                        onListLoadComplete();
                    });




                }
            }

            @Override
            public void fail(String err) {
                App.echo("err-"+err);
                nEvent.fail(err);
            }
        });

        // When qm_host is present, its URL becomes Nex's host URL.
        if(nVideoItem.qm_host != null)
            nex.nHostUrl = nVideoItem.qm_host.url;

        // A single rule, ".all()", labelled "con", which is the label that end() handles.
        NexItem nexItemx = new NexItem("con",".all()");
        nex.inin(nexItemx);

        // The module's "con" instructions may supply putjs, playurl and playurl_regex. These are
        // copied onto the video item for later playback steps.
        if(nVideoItem.qm_item.ins != null){
            List<OItem> putjs = QMUtils.getInsValue(nVideoItem.qm_item.ins,"con");
            if(putjs != null){
                nVideoItem.putjs = QMUtils.getValue(putjs,"putjs");
                nVideoItem.xplayurl = QMUtils.getValue(putjs,"playurl");
                nVideoItem.xplayurl_regex = QMUtils.getValue(putjs,"playurl_regex");
            }
        }

        Object host = QUtils.parseQMHost(
                nVideoItem.qm_item.host,
                nVideoItem.qm_host,
                null);
        nex.start(host);
    }

    private void onClickItem(int sort,int item,String sortN,String itemN,String url){
        // Stops any running parse and playback, then clears the multi-link list; index -1 means no
        // link is selected.
        stopParser();

        mPlayerBlock.stop();
        mPlayCodeList.clear();
        nCurrPlayCodeIndex = -1;

        //多链接播放项，默认隐藏
        mPlayCodeDiv.setVisibility(View.GONE);

        mPlayerBlock.stop();

        setName(itemN);


        // The message and position are saved before the URL check, so an item with an empty link
        // is still recorded.
        setRecordMsg("播放至'"+itemN+"'");
        //设置播放位置
        reRecord(sort,sortN,item,itemN);


        if(J.empty2(url)){
            onTips2("选中播放项目链接为空");
            return;
        }

        if(!J.empty2(nVideoItem.xplayurl)){
            url = nVideoItem.xplayurl.replace("#URL#",url);
        }

        // A direct video URL plays as a single entry at index 0. Other web URLs go to the parser,
        // and anything else is passed to FunUtils.link.
        if(UUrl.isVideo(url)){
            mPlayCodeList.add(new cn.nr19.u.view_list.i_list.ItemList(itemN,url));
            startPlay(0);
        }else if(UUrl.isUrl(url)){
            startParser(url);
        }else{
            FunUtils.link(url);
        }

    }

    private void onListLoadComplete(){
        App.getHandler().post(() -> {
            // Starts from defaultPlayItem in sort 0. The recorded position is used only when
            // either recorded value is above zero, so a record of (0,0) falls back to the default,
            // while (1,0) selects sort 1, item 0.
            int currItem = nVideoItem.defaultPlayItem;
            int currSort = 0;

            if(nRecord != null){
                if(nRecord.curSort > 0 || nRecord.curItem > 0){
                    currSort = nRecord.curSort;
                    currItem = nRecord.curItem;
                }
            }

            try {
                // The list manager applies the selection through its own onClick.
                if(nListManager != null)
                    nListManager.onClick(currSort,currItem);

                //列表控制显示到 播放区
                if(nPlayListObj != null){
                    //自控模块
                    if(nPlayListObj instanceof QMNListAbs){
                        ((QMNListAbs) nPlayListObj).setSelected(currItem);

                        //QMRunUtils 控
                    }else if(nPlayListObj instanceof QMNSList){
                        String sn = ((QMNSList) nPlayListObj).getSortName(currSort);
                        String in = ((QMNSList) nPlayListObj).getItemName(currSort,currItem);
                        QnHost url = ((QMNSList) nPlayListObj).getHost(currSort,currItem);
                        // With no entry at the recorded position, nothing is selected or played.
                        if(url == null)
                            return;
                        ((QMNSList) nPlayListObj).selectItem(currSort,currItem);
                        onClickItem(currSort,currItem,sn,in,url.url);
                    }else if(nPlayListObj instanceof QMNSList2){
                        String sn = ((QMNSList2) nPlayListObj).getSortName(currSort);
                        String in = ((QMNSList2) nPlayListObj).getItemName(currSort,currItem);
                        IListItem itemList2 = ((QMNSList2) nPlayListObj).getItem(currSort,currItem);
                        if(itemList2 == null)
                            return;
                        onClickItem(currSort,currItem,sn,in,itemList2.url);
                        ((QMNSList2) nPlayListObj).selectItem(currSort,currItem);
                    }
                }
            }catch (Exception e){
                // Any exception during restoration is logged, and the list stays as loaded.
                e.printStackTrace();
            }
        });

    }

    /**
     * 清理并重新 加载
     */
    public void reload(){
        // Clears the current state, then runs load again, which rebuilds the variable manager and
        // the list.
        clear();
        load();
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        super.setOnTouchListener(onTouchListener);
        // Also passes the listener to the current list manager; a manager created later receives
        // it in load.
        if(nListManager != null)
            nListManager.setOnTouchListener(onTouchListener);
    }
}
