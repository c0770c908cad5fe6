/*
 * Shows a card of user-defined blocks inside a scroll view, backed by one CardSql row whose value
 * column holds a CardItem as JSON. The constructor parses that JSON, init inflates the layout and
 * wires the add button, and load builds one block view per child on a worker thread, posting each
 * view to the UI thread. Menu edits change nItem.child, then save writes the JSON back and reload
 * rebuilds every block. A block body is either a query of local bookmarks or history, a stored tag
 * list, or a NrzParseHelper result delivered through an NrzCallback, and opening an entry usually
 * calls nEvent.diss.
 */
package cn.nr19.mbrowser.view.diapage.card;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.e2script.varsiable.VarHelper;
import cn.nr19.mbrowser.core.net.nex.NexResultItem;
import cn.nr19.mbrowser.core.net.nex.helper.NexCallback;
import cn.nr19.mbrowser.core.net.nex.jx.NexItem;
import cn.nr19.mbrowser.core.net.nex.jx.NexUtils;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.core.sql.CardSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.core.utils.kouling.KoulingUtils;
import cn.nr19.mbrowser.fn.nrz.NrzCallback;
import cn.nr19.mbrowser.fn.nrz.NrzItem;
import cn.nr19.mbrowser.fn.nrz.NrzParseHelper;
import cn.nr19.mbrowser.fn.nrz.NrzUtils;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.State;
import cn.nr19.mbrowser.utils.qm.QmManager;
import cn.nr19.mbrowser.view.diapage.card.cardblock.CardTagStyle;
import cn.nr19.mbrowser.view.diapage.card.cardblock.CardblockEr;
import cn.nr19.mbrowser.view.diapage.card.cardblock.CardblockItem;
import cn.nr19.mbrowser.view.diapage.card.cardblock.CardblockType;
import cn.nr19.mbrowser.view.diapage.record.RecordUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.O2Item;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;
import cn.nr19.u.view_list.tag.TagListView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.litepal.FluentQuery;
import org.litepal.LitePal;

public class CardPage extends NestedScrollView {
    private Activity ctx;
    private CardSql nSql;
    private CardItem nItem;
    private View mRoot;
    private LinearLayout mCont;
    private CardViewEvent nEvent;
    /**
     * Counts load runs so that block views built by an older run are not added after a newer
     * reload has started.
     */
    private int mLoadId;
    public CardPage(Activity aty,boolean lineStyle,CardSql sql,CardViewEvent event){
        super(aty);
        ctx = aty;
        nSql = sql;
        try{
            // A value that fails to parse is replaced by an empty CardItem, and save overwrites
            // the stored text right away.
            nItem = new Gson().fromJson(sql.value,CardItem.class);
        }catch (Exception e){
            nItem = new CardItem();
            save();
            e.printStackTrace();
        }

        nEvent = event;
        init(lineStyle);
    }

    public CardItem getItem(){
        return nItem;
    }

    private void init(boolean lineStyle){
        // Inflating with this as the root attaches the card layout directly to the scroll view.
        mRoot = View.inflate(ctx, R.layout.card,this);
        mRoot.findViewById(R.id.addblock).setOnClickListener((View v)->{
            // The popup reports the chosen index: 0 opens the block editor, 1 asks for pasted text
            // to import.
            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), (int pos)->{
                if( pos == 0 ) {
                    new CardblockEr(ctx,(CardblockItem item)->{
                        // A null item from the editor ends the action with no change saved.
                        if( item == null ) return;
                        nItem.child.add( item );
                        save();
                        reload();
                    }).show();
                }else if(pos == 1){
                    DiaTools.input(ctx,"粘贴版块口令或内容","",(text, b)->{
                        if( J.empty(text)) return;
                        try {

                            // The text is first read as a share code under the "συ" key, and when
                            // that gives nothing the pasted text itself is tried as JSON.
                            String json = KoulingUtils.getJson(text,"συ");
                            if( J.empty(json)) json = text;
                            // Any parse exception is swallowed, so both a thrown error and a null
                            // result fall through to the error dialog below.
                            CardblockItem item = new Gson().fromJson(json, CardblockItem.class);
                            if (item != null) {
                                nItem.child.add(item);
                                save();
                                reload();
                                return;
                            }
                        }catch (Exception e){

                        }
                        DiaTools.text(ctx,"数据已损坏或非卡片版块项目");
                    });
                }

            },new String[]{"创建版块","导入版块"});
        });
        mCont = mRoot.findViewById(R.id.cont);
        load();
    }

    private void save(){
        // The whole item is serialized each time, so every change rewrites the full JSON of the
        // card.
        nSql.value = new Gson().toJson(nItem);
        nSql.save();
    }

    private void reload(){
        // Old block views are cleared first, and any late post from the previous run is filtered
        // out by mLoadId in load.
        mCont.removeAllViews();
        load();
    }

    private void load(){
        // Example: the first load gets id 1, and a reload makes it 2, so a block from run 1 posted
        // after that fails the check at the end and is dropped.
        final int loadId = ++mLoadId;
        // Copying the list lets the worker thread iterate without being disturbed by UI-thread
        // changes to nItem.child, and a null list shows no blocks.
        final List<CardblockItem> child = nItem.child == null ? null : new ArrayList<>(nItem.child);
        new Thread(()->{
            if( child == null ) return;
            for (int i=0;i<child.size();i++) {
                CardblockItem item = child.get(i);
                // A block without a type is removed from the copy, with i-- keeping the loop on
                // the next element, and from the live list on the UI thread, but that removal is
                // not saved here.
                if( item == null || item.type == null){
                    child.remove(i--);
                    ctx.runOnUiThread(()->nItem.child.remove(item));
                    continue;
                }
                View block;
                block = View.inflate(getContext(), R.layout.card_block,null);
                UView.getTextView(block,R.id.name).setText(item.name);
                // The block's position is captured for the menu actions, which use it to address
                // nItem.child.
                int ii = i;
                UView.getTextView(block,R.id.name)
                        .setOnClickListener((View v)->{
                    // The menu actions by index are 0 edit, 1 share, 2 move up, 3 move down and 4
                    // delete.
                    DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), (int pos)->{
                        if( pos == 0 ) {
                            CardblockEr er = new CardblockEr(ctx,(CardblockItem cc)->{
                                if( cc == null ) return;
                                // The edited block replaces the old one at the same position.
                                nItem.child.set( ii, cc );
                                save();
                                reload();
                            });
                            // Preloading the editor with the current block makes it edit rather
                            // than create.
                            er.inin(nItem.child.get(ii));
                            er.show();
                        }else if( pos == 1 ) {
                            // Sharing offers two forms: index 0 wraps the JSON into a share code
                            // with the block name and the "συ" key, and index 1 shows the raw
                            // JSON.
                            String json = new Gson().toJson(nItem.child.get(ii));
                            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), (int pos2)->{
                                if( pos2 == 0 ) {
                                    KoulingUtils.dia(ctx,
                                            KoulingUtils.en(nItem.child.get(ii).name,"συ",json));
                                }else if( pos2 == 1 ){
                                    KoulingUtils.dia(ctx,json);
                                }
                            },new String[]{"口令","JSON"});
                        }else if( pos == 2 ) {
                            // The first block cannot move up, so the action stops with a message.
                            if( ii == 0 ) {
                                App.echo("已经是第一个了");
                                return;
                            }
                            // Example: for [A,B,C] with ii = 1, removing gives [A,C] and inserting
                            // at 0 gives [B,A,C].
                            nItem.child.remove( ii );
                            nItem.child.add(ii-1,item);
                            save();
                            reload();
                        }else if( pos == 3 ) {
                            // The last block cannot move down, so the action stops with a message.
                            if( ii == nItem.child.size() - 1 ) {
                                App.echo("已经是最后一个啦");
                                return;
                            }
                            // Example: for [A,B,C] with ii = 1, removing gives [A,C] and inserting
                            // at 2 gives [A,C,B].
                            nItem.child.remove( ii );
                            nItem.child.add(ii+1,item);
                            save();
                            reload();
                        }else if( pos == 4 ) {
                            // Only the confirming choice, index 0, deletes, and remove(item) drops
                            // the first element equal to this block.
                            DiaTools.text(ctx,"删除确认",(p, dia)->{
                                if( p == 0 ){
                                    nItem.child.remove(item);
                                    save();
                                    reload();
                                }
                            });
                        }

                    },new String[]{"编辑","分享","上移","下移","删除"});
                });
                block.findViewById(R.id.hidediv).setOnClickListener((View cView)->{
                    UView.hide( cView, block.findViewById(R.id.frame));
                });
                FrameLayout frame = block.findViewById(R.id.frame);

                // Each type fills the frame differently, and a type not listed leaves the frame
                // empty.
                switch (item.type){
                    case 书签:
                    case 历史:
                        frame.addView(getRecordView(item));
                        break;
                    case 标签:
                        frame.addView(getTagView(item));
                        break;
                    case 虫子:
                        // Crawler blocks have a manual refresh on loadMsg that bypasses the cache,
                        // while the load below uses cache mode.
                        View loadMsg = block.findViewById(R.id.loadMsg);
                        TextView refreshTime = block.findViewById(R.id.refreshTime);
                        View refreshPro = block.findViewById(R.id.refreshProgress);
                        ImageView refreshButton = block.findViewById(R.id.refreshButton);

                        loadMsg.setVisibility(VISIBLE);
                        loadMsg.setOnClickListener((View v)->{
                            // During a refresh the time and button are hidden, a progress view is
                            // shown and the old content is removed.
                            refreshTime.setVisibility(GONE);
                            refreshButton.setVisibility(GONE);
                            refreshPro.setVisibility(VISIBLE);
                            frame.removeAllViews();
                            getNrz(item,false, (view, time, err) -> {
                                ctx.runOnUiThread(()->{
                                    // Time is the result's timestamp in milliseconds: if it is
                                    // within 5 ms of now the label is hidden, otherwise it is
                                    // formatted, and on an error time is 0 so the label is shown.
                                    if ( System.currentTimeMillis() - time < 5 ) {
                                        refreshTime.setVisibility( GONE );
                                    }else {
                                        refreshTime.setVisibility( VISIBLE );
                                        refreshTime.setText(Fun.convertTimeToFormat( time ));
                                    }
                                    refreshButton.setVisibility(VISIBLE);
                                    refreshPro.setVisibility(GONE);

                                    if( view == null ) {
                                        frame.addView( getErrView( err ) );
                                    }else {
                                        frame.addView( view );
                                    }
                                });
                            });
                        });
                        // After the initial cached load the time label is always shown, even for
                        // an error result with time 0.
                        getNrz(item,true, (view, time,err) -> ctx.runOnUiThread(()->{
                            refreshButton.setVisibility(GONE);
                            refreshTime.setVisibility(GONE);
                            // This inner post already runs on the UI thread, where
                            // Activity.runOnUiThread runs the action immediately.
                            ctx.runOnUiThread(()->{
                                refreshTime.setVisibility( VISIBLE );
                                refreshTime.setText(Fun.convertTimeToFormat( time ));

                                refreshButton.setVisibility(VISIBLE);
                                refreshPro.setVisibility(GONE);

                                if( view == null ) {
                                    frame.addView( getErrView( err ) );
                                }else {
                                    frame.addView( view );
                                }
                            });
                        }));
                        break;
                }


                ctx.runOnUiThread(()->{
                    // A block is added only while its load run is still the latest one.
                    if (loadId == mLoadId) mCont.addView(block);
                });
            }
        }).start();

    }


    /**
     * The block value must be JSON for an NrzItem, and a parse error reports a null view, time 0
     * and an "err:" message.
     */
    private void getNrz(CardblockItem i,boolean cacheMode, NrzCallback listener){
        try {
            parserView( new Gson().fromJson( i.value, NrzItem.class ),cacheMode,listener);
        }catch (Exception e){
            e.printStackTrace();
            listener.end(null,0,"err:"+ e.toString());
        }
    }

    /**
     * 解析虫子项目，结果以标签列表视图交给 listener
     * @param cacheMode true 时调用 start()，否则调用 restart()
     * @param listener 接收生成的视图、时间及错误信息
     */
    public void parserView(NrzItem _item, boolean cacheMode, NrzCallback listener){
        // Results are cached with a cache time of 3600, and the helper is tagged with the item
        // type.
        NrzParseHelper helper = NrzParseHelper.Builder(_item)
                .setCacheTime( 3600 )
                .setNexHelper(new NexCallback() {
                    @Override
                    public VarHelper getVarHelper() {
                        // Each request gets a new VarHelper, so no variables are kept between
                        // runs.
                        return new VarHelper();
                    }

                    @Override
                    public void stateCahange(State state, String msg) {

                    }

                    @Override
                    public void onFail(NexItem item, String err) {
                        // A failure reports a null view and time 0, so the caller shows the error
                        // text.
                        listener.end(null,0,err);
                    }

                    @Override
                    public void onComplete(NexItem item, long time, NexResultItem result) {
                        // The result list is built inside App.run with the activity it supplies,
                        // then passed to the listener together with the result time.
                        App.run(act->{

                            TagListView libView = new TagListView(act);
                            libView.inin(R.layout.item_tag);
                            libView.setOnItemClickListener((View v, int i, IListItem li) ->{
                                // Item type 7 closes the card and opens search with the entry
                                // name, type 5 closes it and opens the entry url, and any other
                                // type ignores the click.
                                if(  _item.type == 7 ) {
                                    nEvent.diss();
                                    Manager.showSearchFrame( li.name );
                                }else if(  _item.type == 5 ) {
                                    nEvent.diss();
                                    NrzUtils.openLink( li.url );
                                }
                            });

                            // Each result node becomes one tag: its word is kept in t, and its
                            // name and url are read from the node's "name" and "url" fields.
                            for (NexResultItem n : result.node){
                                IListItem i = new IListItem();
                                i.t = n.word;
                                i.name = NexUtils.getValue(n.node,"name");
                                i.url = NexUtils.getValue(n.node,"url");
                                libView.add(i);
                            }
                            listener.end(libView,time,null);
                        });
                    }
                })
                .tag( _item.type );
        // Cache mode calls start(), and a forced refresh calls restart().
        if( cacheMode ) {
            helper.start();
        }else {
            helper.restart();
        }
    }

    private View getRecordView(CardblockItem b){
        // Rows come newest first by id, and the block value, read as an int, filters by record
        // type unless it is 0.
        FluentQuery q = LitePal.order("id desc");
        // The counter caps the list: with 20 matching rows, 15 are added before the loop breaks at
        // zero.
        int count = 15;
        int ty = UText.toInt(b.value);
        if( ty != 0) {
            q.where("type=?", Integer.toString(ty));
        }
        List<IListItem> items = new ArrayList<>();
        if( b.type == CardblockType.书签) {
            for ( BookmarkSql sql : q.find( BookmarkSql.class )) {
                IListItem item = new IListItem();
                item.id = sql.getId();
                item.name = sql.getName();
                // Type2 3 marks a bookmark and 4 a history entry, so the click handlers know which
                // opener to use.
                item.type2 = 3;
                item.msg = sql.getUrl();
                items.add(item);
                count--;
                if( count == 0 ) break;
            }
        }else if( b.type == CardblockType.历史){
            for ( HistorySql sql : q.find( HistorySql.class )) {
                IListItem item = new IListItem();
                item.id = sql.getId();
                item.name = sql.getName();
                item.type2 = 4;
                item.msg = sql.getUrl();
                items.add(item);
                count--;
                if( count == 0 ) break;
            }
        }
        // A null or default style gives a flowing tag list, and any other style gives a two-column
        // grid of cards.
        if( b.style == null || b.style == CardTagStyle.默认 ) {
            TagListView nTagListView = new TagListView(ctx);
            nTagListView.inin(R.layout.item_tag);
            for ( IListItem i : items ) {
                nTagListView.add(i);
            }
            nTagListView.setOnItemClickListener((View v,int i,IListItem li) ->{
                if ( li.type2 == 3 ) {
                    RecordUtils.openBookmark( li.id );
                    // In the tag list diss is called only when a bookmark or history entry opens.
                    nEvent.diss();
                }else if ( li.type2 == 4) {
                    RecordUtils.openHistory( li.id );
                    nEvent.diss();
                }
            });
            return nTagListView;
        }else {
            IListView iListView = new IListView(ctx);
            iListView.nRowSize = 2;
            iListView.inin(R.layout.card_block_tag_item_card,1);
            iListView.setList(items);
            iListView.setNestedScrollingEnabled(true);
            iListView.nAdapter.setOnItemClickListener((BaseQuickAdapter adapter, View v, int position)->{
                IListItem li = iListView.get(position);
                if ( li.type2 == 3 ) {
                    RecordUtils.openBookmark( li.id );
                }else if ( li.type2 == 4) {
                    RecordUtils.openHistory( li.id );
                }
                // In the grid diss is called after every click, whatever the type2.
                nEvent.diss();
            });
            return iListView;
        }
    }

    private View getTagView(CardblockItem b){
        List<IListItem> items = new ArrayList<>();
        try{
            // The value must be a JSON list of O2Item, and a null value gives a null list whose
            // loop throws, which is caught below.
            List<O2Item> list = new Gson().fromJson(b.value,
                    new TypeToken<List<O2Item>>() {}.getType());
            for ( O2Item i : list) {
                IListItem item = new IListItem();
                // Fields are mapped as a to name, i to type2 and v to t, with t later used as the
                // click target.
                item.name = i.a;
                item.type2 = i.i;
                item.t = i.v;
                item.msg = i.msg;
                // A missing msg becomes "-", and types 7, 2 and 5 override it with a fixed label
                // or, for type 2, the target value.
                if( item.msg == null ) item.msg = "-";
                switch( item.type2 ) {
                    case 7:
                        item.msg = "快搜";
                        break;
                    case 2:
                        item.msg = i.v;
                        break;
                    case 5:
                        item.msg = "轻站";
                        break;
                }
                items.add(item);
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any failure while building the list returns a text view with the error in place of
            // the block.
            return getErrView("err:"+ e.toString());
        }
        if( b.style == null || b.style == CardTagStyle.默认 ){
            TagListView nTagListView = new TagListView(ctx);
            nTagListView.inin(R.layout.item_tag);
            for ( IListItem i : items ) {
                nTagListView.add(i);
            }
            nTagListView.setOnItemClickListener((View v,int i,IListItem li) ->{
                // Type 2 loads t as a link, 3 and 4 open a bookmark or history record by the id in
                // t, 5 opens a Qm entry, 6 opens search by the int in t, and other types reload
                // the card, with diss following every case.
                switch ( li.type2 ){
                    case 2:
                        Manager.load( li.t );
                        break;
                    case 3:
                        RecordUtils.openBookmark( UText.toInt( li.t ) );
                        break;
                    case 4:
                        RecordUtils.openHistory( UText.toInt( li.t ) );
                        break;
                    case 5:
                        QmManager.loadQm( App.getAty(), li.t );
                        break;
                    case 6:
                        Manager.showSearchFrame( UText.toInt(li.t) ,null);
                        break;
                    default:
                        reload();
                        break;
                }
                nEvent.diss();
            });
            return nTagListView;
        }else {
            IListView iListView = new IListView(ctx);
            iListView.nRowSize = 2;
            iListView.inin(R.layout.card_block_tag_item_card,1);
            iListView.setNestedScrollingEnabled(true);
            for ( IListItem i : items ) {
                iListView.add(i);
            }
            iListView.nAdapter.setOnItemClickListener((BaseQuickAdapter adapter, View v, int position)->{
                // Here diss runs before the dispatch, and an unknown type also shows a message
                // before reloading.
                nEvent.diss();
                IListItem i = iListView.get(position);
                switch ( i.type2 ){
                    case 2:
                        Manager.load( i.t );
                        break;
                    case 3:
                        RecordUtils.openBookmark( UText.toInt( i.t ) );
                        break;
                    case 4:
                        RecordUtils.openHistory( UText.toInt( i.t ) );
                        break;
                    case 5:
                        QmManager.loadQm( ctx, i.t );
                        break;
                    case 6:
                        Manager.showSearchFrame( UText.toInt( i.t ) ,null);
                        break;
                    default:
                        App.echo("未知项目");
                        reload();
                        break;
                }
            });
            return iListView;
        }
    }

    private View getErrView(String err){
        // A padded, centered text view is used for parse and load errors inside a block frame.
        TextView v = new TextView(ctx);
        v.setText( err );
        v.setPadding(20,20,20,20);
        v.setGravity(Gravity.CENTER );
        return v;
    }



}
