/*
 * Scrollable page that shows one card, read from the JSON in a CardSql row, as a stack of block
 * views. load builds each block's view on a worker thread and attaches it to mCont on the UI
 * thread, while mLoadId keeps views from an older pass out of the page. Adding, renaming, editing
 * or deleting a block changes nItem, and save writes the whole card back to the row; most edits
 * then rebuild every view through reload. What a block shows depends on its type: 虫子 blocks are
 * parsed by NrzParser, 标签 blocks list JSON-encoded entries, and 历史 and 书签 blocks list up to 15
 * stored rows. Opening an entry calls nEvent.diss.
 */
package cn.nr19.mbrowser.ui.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.data.OnItemSelectedListener;
import cn.nr19.mbrowser.fun.nrz.NrzItem;
import cn.nr19.mbrowser.fun.nrz.NrzParser;
import cn.nr19.mbrowser.fun.nrz.OnNrzViewPaserListener;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.fun.qz.core.item.O2Item;
import cn.nr19.mbrowser.or.list.TagListView;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.CardSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.ui.card.cardblock.CardTagStyle;
import cn.nr19.mbrowser.ui.card.cardblock.CardblockEr;
import cn.nr19.mbrowser.ui.card.cardblock.CardblockItem;
import cn.nr19.mbrowser.ui.card.cardblock.CardblockType;
import cn.nr19.mbrowser.ui.diapage.record.RecordUtils;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.litepal.FluentQuery;
import org.litepal.LitePal;

@SuppressLint("ViewConstructor")
public class CardPage extends NestedScrollView {

    private Activity ctx;
    private CardSql nSql;
    private CardItem nItem;
    private CardViewEvent nEvent;
    /**
     * Counter that each load increments. A worker pass adds views only while its captured id still
     * equals this, so a reload discards the views of any older pass still running.
     */
    private int mLoadId;

    public CardItem getItem(){
        return nItem;
    }

    private View mRoot;
    private LinearLayout mCont;

    public CardPage(Activity ctx, boolean mi, CardSql sql , CardViewEvent event ) {
        super(ctx);
        this.ctx = ctx;
        // Set before parsing, because the failure branch below calls save, which writes through
        // nSql.
        nSql = sql;
        try {
            // If parsing throws, the card becomes an empty one and is saved at once, which
            // overwrites the stored value.
            nItem = new Gson().fromJson( sql.value , CardItem.class );
        }catch (Exception e){
            M.echo("很抱歉，兼容旧数据失败");
            nItem = new CardItem();
            save();

            e.printStackTrace();
        }
        nEvent = event;

        init( mi ) ;
    }

    private void init(boolean nmi ){
        // With this page as the root, inflate attaches the layout and returns the page itself, so
        // mRoot refers to this view.
        mRoot = inflate(ctx, R.layout.card, this );

        mRoot.findViewById(R.id.addblock).setOnClickListener(v -> {
            // A null result from the block editor means nothing was made. Otherwise the block is
            // appended to the end, saved, and the whole list rebuilt.
            new CardblockEr( item -> {
                if( item == null ) return;
                nItem.child.add( item );
                save();
                reload();
            }).show();
        });

        mCont = mRoot.findViewById(R.id.cont);

        load();
    }

    // 增加广告位
    private void addAdSlide(){
        // Inflated without a parent, then appended after whatever blocks are already in mCont.
        View ad = inflate(getContext(), R.layout.card_adslide, null);
        ad.findViewById(R.id.m).setOnClickListener( v -> {
            nEvent.openUrl("https://developer.example/mbrowser/26.html");
        });
        mCont.addView(ad);
    }

    private void save(){
        // Writes the whole card back into the row, not only the block that changed.
        nSql.value = new Gson().toJson( nItem );
        nSql.save();
    }

    private void reload(){
        // Clears the shown blocks before load starts a new pass with a new id, so any earlier pass
        // stops adding views.
        mCont.removeAllViews();
        load();
    }

    private void load(){

        // Captures an id and a copy of the block list, so the worker thread walks a snapshot while
        // UI callbacks edit nItem.child.
        final int loadId = ++mLoadId;
        final List<CardblockItem> child = nItem.child == null ? null : new ArrayList<>(nItem.child);
        new Thread(() -> {
            // A card with no block list shows nothing.
            if( child == null ) return ;
            for (int i = 0 ; i < child.size() ; i++){
                CardblockItem item = child.get(i);

                // Entries with no block or no type are dropped. i-- keeps the loop on the element
                // that slides into this slot, and the same object is removed from the live list on
                // the UI thread.
                if( item == null || item.type == null ) {
                    child.remove( i-- );
                    ctx.runOnUiThread( () -> nItem.child.remove( item ) );
                    continue;
                }

                // This is the block's index in the snapshot after the drops. It matches its
                // position in nItem.child once the queued removals have run, and the edit action
                // replaces the block by this position.
                final int i1 = i;

                List<String> dias = new ArrayList<>();
                dias.add("重命名");
                dias.add("编辑");
                dias.add("删除");
                // Block views are inflated and wired on the worker thread, but are attached to
                // mCont only on the UI thread.
                View v = View.inflate(getContext(), R.layout.card_block, null);
                UView.getTextView(v , R.id.name).setText(item.name);
                UView.getTextView(v , R.id.name).setOnClickListener( view -> {

                    // Opens a small choice list at the name's position. Choices 0, 1 and 2 rename,
                    // edit and delete the block.
                    DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), index -> {
                        switch (index){
                            case 0:
                                JenDia.input(ctx, "重命名", item.name, (input, dia) -> {
                                    // An empty name is ignored. A rename updates the title in
                                    // place and saves without rebuilding the list.
                                    if( input.isEmpty() ) return;
                                    item.name = input ;
                                    UView.getTextView(v , R.id.name).setText(item.name);
                                    save();
                                });
                                break;
                            case 1:
                                CardblockEr er = new CardblockEr(item1 -> {
                                    if (item1 == null) return;

                                    // The edited block replaces the old one at the same position,
                                    // and the list is saved and rebuilt.
                                    nItem.child.set( i1, item1 );

                                    save();
                                    reload();
                                });
                                // The editor is prefilled from the live list at that same
                                // position.
                                er.inin( nItem.child.get( i1 ) );
                                er.show();
                                break;
                            case 2:
                                M.echo2( ctx , "删除确认" , (select, dia) -> {
                                    // Only choice 0 of the confirmation deletes. The block is
                                    // removed by identity, then the card is saved and the list
                                    // rebuilt.
                                    if( select == 0 ){
                                        nItem.child.remove( item );
                                        save();
                                        mCont.removeView(v);
                                        reload();
                                    }
                                });
                                break;
                        }
                    }, new String[]{"重命名", "编辑", "删除", "分享口令"});

                } );
                v.findViewById(R.id.hidediv).setOnClickListener( view -> {
                    // Folds or unfolds the block body and swaps the arrow icon: down when open,
                    // right when folded.
                    if( v.findViewById(R.id.frame).getVisibility() == View.GONE ){
                        v.findViewById(R.id.frame).setVisibility( VISIBLE );
                        ((ImageView)view).setImageResource(R.mipmap.ic_down);
                    }
                    else {
                        ((ImageView)view).setImageResource(R.mipmap.ic_right);
                        v.findViewById(R.id.frame).setVisibility( GONE );
                    }
                } );
                FrameLayout frame = v.findViewById(R.id.frame);

                switch ( item.type ){
                    // The body of a 虫子 block comes from parsing the block value: first with cached
                    // data allowed, then fresh when the load row is tapped.
                    case 虫子:
                        View loadMsg = v.findViewById(R.id.loadMsg);
                        TextView time = v.findViewById(R.id.refreshTime);
                        View refreshProgress = v.findViewById(R.id.refreshProgress);
                        ImageView refreshButton = v.findViewById(R.id.refreshButton);
                        loadMsg.setVisibility( View.VISIBLE );
                        // Tapping forces a fresh parse. The time and refresh button hide, progress
                        // shows, and the old content is cleared until the callback arrives.
                        loadMsg.setOnClickListener( view -> {
                            time.setVisibility(View.GONE);
                            refreshButton.setVisibility(View.GONE);
                            refreshProgress.setVisibility(View.VISIBLE);
                            frame.removeAllViews();
                            getNrz(item, false , (view1, localTime, msg) ->{
                                ctx.runOnUiThread(() -> {
                                    // A timestamp under 5 ms old means the data was just fetched,
                                    // so no time is shown. A localTime 60000 ms in the past, for
                                    // example, shows its formatted time.
                                    if( (System.currentTimeMillis() - localTime) < 5 ){
                                        time.setVisibility(View.GONE);
                                    }else {
                                        time.setVisibility(View.VISIBLE);
                                        time.setText(Fun.convertTimeToFormat(localTime));
                                    }
                                    refreshButton.setVisibility(View.VISIBLE);
                                    refreshProgress.setVisibility(View.GONE);
                                    // A null view means parsing failed, so msg is shown in its
                                    // place.
                                    if (view1 == null) {
                                        // 显示错误
                                        frame.addView(getErrView(msg));
                                        return;
                                    }
                                    frame.addView(view1);
                                });
                            });
                        } );

                        // First parse, with cached data allowed. When it reports, its time and the
                        // refresh button appear and the progress hides.
                        getNrz(item, true , (view, localTime, msg) -> {

                            ctx.runOnUiThread(() -> {
                                refreshButton.setVisibility(View.GONE);
                                time.setVisibility(View.GONE);
                                ctx.runOnUiThread(() -> {
                                    time.setVisibility(View.VISIBLE);
                                    time.setText(Fun.convertTimeToFormat(localTime));
                                    refreshButton.setVisibility(View.VISIBLE);
                                    refreshProgress.setVisibility(View.GONE);
                                    if( view == null ) {
                                        // 显示错误
                                        frame.addView(getErrView(msg));
                                        return;
                                    }
                                    frame.addView(view);
                                });
                            });
                        });
                        break;
                    case 标签:
                        frame.addView( getTagView( item ) );
                        break;
                    // 历史 and 书签 share one builder, which picks the table from item.type.
                    case 历史:
                    case 书签:
                        frame.addView( getRecordView( item ) );
                        break;
                }
                // end

                ctx.runOnUiThread( () -> { if( loadId == mLoadId ) mCont.addView( v ); } );
            }
            // end for
        }).start();
    }

    private void getNrz(CardblockItem item ,boolean aCache ,OnNrzViewPaserListener l){
        try {
            // The block value is parsed as NrzItem JSON. Any exception here, including one from
            // parserView, is reported through the listener with a null view, time 0 and an err:
            // message.
            NrzItem nrzItem = new Gson().fromJson(item.value, NrzItem.class);

            parserView( ctx, nrzItem, aCache , l );

        }catch (Exception e){
            e.printStackTrace();
            l.end( null, 0 , "err:" + e.toString() );
        }
    }

    /**
     * 解析成view , 需要考虑缓存的影响
     * @param itemList 数据
     * @param aCache
     * @param onNrzViewPaserListener
     */
    public void parserView(Activity ctx, NrzItem itemList, boolean aCache, OnNrzViewPaserListener onNrzViewPaserListener ){
        // The parser reports its result to the given listener, and clicking any parsed item calls
        // nEvent.diss.
        NrzParser par = new NrzParser( ctx , itemList , onNrzViewPaserListener );

        par.aCache = aCache;

        par.nItemOnClickListener = new OnItemSelectedListener() {
            @Override
            public void onClick(ItemList item, int i) {
                nEvent.diss();
            }
        };
        // Type 5 runs tag parsing and type 7 runs searchtag; no other type starts parsing here.
        switch( itemList.type ){
            case 5:
                par.tag();
                break;
            case 7:
                par.searchtag();
                break;
            default:
                break;
        }
    }

    private View getRecordView( CardblockItem item ){
        // Rows come newest first. A nonzero number in item.value adds a type filter, so a value of
        // "3" queries type=3, while zero keeps every type.
        FluentQuery query = LitePal.order("id desc");
        int type = UText.toInt( item.value );
        if( type != 0 ) query.where("type=?", Integer.toString(type));

        // Caps the list at 15 rows: cnu counts down, and the loop stops right after the fifteenth
        // row is added.
        int cnu = 15 ;
        List<ItemList> bookmarkList = new ArrayList<>();
        // 下面是根据类型查询了
        if( item.type == CardblockType.书签 ){
            List<BookmarkSql> bList = query.find(BookmarkSql.class);
            for ( BookmarkSql s : bList ){
                ItemList iList = new ItemList();
                iList.id = s.getId();
                iList.name = s.getName();
                // type2 3 marks a bookmark and 4 marks a history row, so the click handlers know
                // which opener to call.
                iList.type2 = 3;
                iList.msg = s.getUrl();
                bookmarkList.add(iList);

                if( --cnu == 0 ) break;
            }
        }else if( item.type == CardblockType.历史 ){
            List<HistorySql> bList = query.find(HistorySql.class);
            // 处理结果导出到 list
            for ( HistorySql s : bList ){
                ItemList iList = new ItemList();
                iList.id = s.getId();
                iList.name = s.getName();
                iList.type2 = 4;
                iList.msg = s.getUrl();
                bookmarkList.add(iList);
                if( --cnu == 0 ) break;
            }
        }

        // A missing style or 默认 gives a tag list; any other style gives a two-column card list.
        if( item.style == null || item.style == CardTagStyle.默认 ){

            TagListView tagList = new TagListView(ctx);
            tagList.inin(R.layout.card_block_tag_item);

            for ( ItemList v : bookmarkList )
                tagList.addItem( v );

            tagList.setOnItemClickListener((view, i, itemList) -> {

                // Every row built above is type 3 or 4, so each click opens its record and calls
                // diss.
                if( itemList.type2 == 3 ){
                    RecordUtils.openBookmark( itemList.id );
                    nEvent.diss();
                }else if( itemList.type2 == 4 ){
                    RecordUtils.openHistory( itemList.id );
                    nEvent.diss();
                }

            });
            return tagList;
        }else{

            IListView iListView = new IListView(ctx);
            iListView.nRowSize = 2;
            iListView.inin(R.layout.card_block_tag_item_card , 1 );

            iListView.setList(bookmarkList);

            iListView.nAdapter.setOnItemClickListener((adapter, view, ix) -> {

                ItemList itemT = iListView.get( ix );

                if( itemT.type2 == 3 ){
                    RecordUtils.openBookmark( itemT.id );
                }else if( itemT.type2 == 4 ){
                    RecordUtils.openHistory( itemT.id );
                }
                // In the card style, diss runs after every click, whatever the type.
                nEvent.diss();
            });
            return iListView;
        }
    }

    private View getTagView( CardblockItem item ){
        List<ItemList> v = new ArrayList<>();

        try {
            // item.value must be a JSON list of O2Item. Any failure in this block returns an error
            // view instead of a list.
            List<O2Item> ar = new Gson().fromJson( item.value ,
                    new TypeToken<List<O2Item>>(){}.getType());
            for (O2Item m : ar ){
                ItemList itemT = new ItemList();
                itemT.name = m.a;
                itemT.type2 = m.i;
                itemT.t = m.v;
                itemT.msg = m.msg;

                // A missing subtitle defaults to "-". Types 2, 5 and 7 then override it: type 2
                // shows its target t, and 5 and 7 show fixed labels.
                if( itemT.msg == null ) itemT.msg = "-";

                switch ( itemT.type2 ){
                    case 2:
                        itemT.msg = m.v;
                        break;
                    case 5:
                        itemT.msg = "轻站";
                        break;
                    case 7:
                        itemT.msg = "快搜";
                        break;
                }
                v.add(itemT);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return getErrView( "err:" + e.toString() );
        }

        if( item.style == null || item.style == CardTagStyle.默认 ){

            TagListView tagList = new TagListView(ctx);

            tagList.inin(R.layout.card_block_tag_item);

            for ( ItemList m : v ){
                tagList.addItem( m );
            }
            // Dispatches on type2. Type 2 passes t to MFn.load, and 5 passes t as a number to
            // QUtils.open. Types 3 and 4 open the bookmark or history row whose id is t. Any other
            // type shows a message and rebuilds the card. diss runs after every click.
            tagList.setOnItemClickListener((view, i, itemList) -> {
                switch ( itemList.type2 ){
                    case 2:
                        MFn.load(itemList.t , false);
                        break;
                    case 5:
                        QUtils.open( UText.toInt( itemList.t ) );
                        break;
                    case 3:
                        RecordUtils.openBookmark( UText.toInt( itemList.t ) );
                        break;
                    case 4:
                        RecordUtils.openHistory( UText.toInt( itemList.t ) );
                        break;
                    default:
                        M.echo("未知项目");
                        reload();
                        break;
                }
                nEvent.diss();
            });
            return tagList;
        }else{

            IListView iListView = new IListView(ctx);
            iListView.nRowSize = 2;
            iListView.inin(R.layout.card_block_tag_item_card , 1 );
            for (ItemList m : v ){
                iListView.add( m );
            }

            // Same dispatch as the tag style, plus type 6, which calls MFn.showInputView; in the
            // tag style, type 6 falls to the default branch. Here diss runs before the dispatch.
            iListView.nAdapter.setOnItemClickListener((adapter, view, ix) -> {
                nEvent.diss();
                ItemList itemList = iListView.get( ix );
                switch ( itemList.type2 ){
                    case 2:
                        MFn.load(itemList.t , false);
                        break;
                    case 5:
                        QUtils.open( UText.toInt( itemList.t ) );
                        break;
                    case 3:
                        RecordUtils.openBookmark( UText.toInt( itemList.t ) );
                        break;
                    case 4:
                        RecordUtils.openHistory( UText.toInt( itemList.t ) );
                        break;
                    case 6:
                        MFn.showInputView( UText.toInt( itemList.t ) , null );
                        break;
                    default:
                        M.echo("未知项目");
                        reload();
                        break;
                }
            });
            return iListView;
        }
    }
    private View getErrView( String msg ){
        // Plain centered text with 20 px padding on each side, used wherever a block cannot be
        // built.
        TextView v = new TextView(ctx);
        v.setText( msg );
        v.setPadding(20,20,20,20);
        v.setGravity(Gravity.CENTER);
        return v;
    }
}
