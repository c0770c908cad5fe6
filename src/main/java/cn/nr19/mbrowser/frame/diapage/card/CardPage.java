/*
 * Renders one card, stored as JSON in a CardSql row, as a scrolling stack of block views, one per
 * entry in the card's child list. The constructor parses the row into nItem, and init wires the
 * add-block button before the first load. Each user edit changes nItem.child, then save writes the
 * whole card back to the row and reload clears and rebuilds every block. load builds the block
 * views on a worker thread and posts each one to the UI thread, and the mLoadId counter drops
 * views from any load that a newer one has replaced. A block's content comes from LitePal bookmark
 * or history rows, a JSON tag list, or an NrzParser view, and item clicks ask the host through
 * CardViewEvent to close.
 */
package cn.nr19.mbrowser.frame.diapage.card;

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
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.nrz.NrzItem;
import cn.nr19.mbrowser.core.nrz.NrzParser;
import cn.nr19.mbrowser.core.nrz.OnNrzViewPaserListener;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.core.sql.CardSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.core.utils.kouling.KoulingUtils;
import cn.nr19.mbrowser.frame.diapage.card.cardblock.CardTagStyle;
import cn.nr19.mbrowser.frame.diapage.card.cardblock.CardblockEr;
import cn.nr19.mbrowser.frame.diapage.card.cardblock.CardblockItem;
import cn.nr19.mbrowser.frame.diapage.card.cardblock.CardblockType;
import cn.nr19.mbrowser.frame.diapage.record.RecordUtils;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.O2Item;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i_list.OnItemSelectedListener;
import cn.nr19.u.view_list.tag.TagListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.litepal.FluentQuery;
import org.litepal.LitePal;

/**
 * @描述 卡片页面
 */
public class CardPage extends NestedScrollView {

    /**
     * Layout inflated into this view; it holds the add-block button and the block container.
     */
    private View mRoot;
    /**
     * Container the block views are added to; reload empties it before rebuilding.
     */
    private LinearLayout mCont;
    private Activity ctx;
    /**
     * Database row whose value field holds the serialized card; save writes nItem back into it.
     */
    private CardSql nSql;
    /**
     * Parsed card whose child list is the source of every rendered block.
     */
    private CardItem nItem;
    /**
     * Host callbacks; item clicks call diss to close the surrounding window.
     */
    private CardViewEvent nEvent;
    /**
     * Load generation counter, touched only on the UI thread: each load increments it and captures
     * the new value, and a block view is added only while its captured value still equals the
     * counter.
     */
    private int mLoadId;

    public CardPage(Activity context, boolean isTest, CardSql sql, CardViewEvent event) {
        super(context);
        this.ctx = context;
        this.nSql = sql;
        try {
            // If the stored JSON cannot be parsed, the card falls back to an empty CardItem and is
            // saved at once, which overwrites the unreadable value in the row.
            nItem = new Gson().fromJson(sql.value,CardItem.class);
        }catch (Exception e) {
            nItem = new CardItem();
            save();
            e.printStackTrace();
        }
        this.nEvent = event;
        init(isTest);
    }

    public CardItem getItem() {
        return nItem;
    }

    private void init(boolean isTest) {
        //加载
        mRoot = inflate(ctx, R.layout.card,this);
        // The add button offers two choices, index 0 to create a block in the editor and index 1
        // to import one from pasted text.
        mRoot.findViewById(R.id.addblock).setOnClickListener((v)->{
            //添加板块
            DiaTools.redio_mini(ctx,i_ -> {
                if (i_ == 0) {
                    //创建新版块
                    new CardblockEr((item)->{
                        // A null result from the editor adds nothing.
                        if (item == null) return;
                        nItem.child.add(item);
                        save();
                        reload();
                    }).show();
                }else if (i_ == 1) {
                    //粘贴口令
                    DiaTools.input(ctx,"粘贴版块口令或内容","",(text,sheet)->{
                        if (J.empty(text)) return;
                        try {
                            //解析口令
                            String json = KoulingUtils.getJson(ctx, text,"συ");
                            if (J.empty(json)) json = text;
                            CardblockItem item =  new Gson().fromJson(json, CardblockItem.class);
                            if (item != null) {
                                nItem.child.add(item);
                                save();
                                reload();
                                return;
                            }
                        }catch (Exception ignored) {
                        }
                        // Reached both when parsing throws and when Gson returns null, so the
                        // dialog shows one message for any import that yields no block.
                        App.echo2("数据已损坏或非卡片版块项目");
                    });
                }
            },new String[]{"创建版块","导入版块"});
        });
        mCont = mRoot.findViewById(R.id.cont);
        //渲染block
        load();
    }

    /**
     * Serializes the whole card, not just the changed block, so every caller persists all current
     * children.
     */
    private void save() {
        //保存数据
        nSql.value = new Gson().toJson(nItem);
        nSql.save();
    }

    /**
     * Because load starts a new generation, views still being posted from an older load are
     * dropped rather than mixed into the fresh list.
     */
    private void reload() {
        //重新加载所有block
        mCont.removeAllViews();
        load();
    }

    private void load() {
        //开始渲染
        final int loadId = ++mLoadId;
        // The worker iterates a copy while UI callbacks may change nItem.child; a null child list
        // ends the worker without rendering anything.
        final List<CardblockItem> child = nItem.child == null ? null : new ArrayList<>(nItem.child);
        new Thread(()->{
            if (child == null) return;
            for (int i = 0; i < child.size(); i++) {
                CardblockItem item = child.get(i);
                // A null entry or one without a type is dropped from the copy (the i-- keeps the
                // loop on the next element) and removed from the live list on the UI thread, but
                // not saved here.
                if (item == null || item.type == null) {
                    //数据损坏,删除
                    child.remove(i--);
                    ctx.runOnUiThread(()->nItem.child.remove(item));
                    continue;
                }
                //创建菜单
                List<String> sun = new ArrayList<>();
                sun.add("重命名");
                sun.add("编辑");
                sun.add("删除");

                //创建头布局版块
                View blockView = View.inflate(getContext(),R.layout.card_block,null);
                UView.getTextView(blockView,R.id.name).setText(item.name);


                // Position of this block in the copy, used by the edit and export actions to
                // address nItem.child.
                final int index = i;
                UView.getTextView(blockView,R.id.name).setOnClickListener((v)->{
                    // Menu indexes 0 to 4 match the five labels passed at the end of the call.
                    DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), i_ -> {
                        if (i_ == 0) {
                            //重命名
                            DiaTools.input(ctx,"重命名",item.name,(name,sheet)->{
                                // An empty name is ignored; otherwise only the label and the
                                // stored card change, with no reload.
                                if (name.isEmpty()) return;
                                item.name = name;
                                UView.getTextView(blockView,R.id.name).setText(item.name);
                                save();
                            });
                        }else if (i_ == 1) {
                            //编辑
                            CardblockEr er = new CardblockEr((item_-> {
                                if (item_ == null) return;
                                // The edited block replaces the one at the same position, and the
                                // full reload redraws it.
                                nItem.child.set(index, item_);
                                save();
                                reload();
                            }));
                            er.inin(nItem.child.get(index));
                            er.show();
                        }else if (i_ == 2) {
                            //删除版块
                            DiaTools.text(ctx, "删除确认", (position_, d) -> {
                               if(position_ == 0) {
                                   // The block is removed by object match from the live list, then
                                   // the card is saved and rebuilt.
                                   nItem.child.remove(item);
                                   save();
                                   mCont.removeView(blockView);
                                   reload();
                               }
                            });
                        }else if (i_ == 3) {
                            //生成口令
                            String msg_ = new Gson().toJson(nItem.child.get(index));
                            msg_ = KoulingUtils.en(nItem.child.get(index).name,"συ",msg_);
                            KoulingUtils.dia(ctx,msg_);
                        }else if (i_ == 4) {
                            //生成JSON
                            String msg_ = new Gson().toJson(nItem.child.get(index));
                            KoulingUtils.dia(ctx,msg_);
                        }
                    },new String[]{"重命名","编辑","删除","生成口令","生成JSON"});
                });

                blockView.findViewById(R.id.hidediv).setOnClickListener((v)->{
                    UView.hide(v,blockView.findViewById(R.id.frame));
                });

                FrameLayout frameLayout = blockView.findViewById(R.id.frame);
                //渲染内容
                switch (item.type) {
                    //渲染书签或历史
                    case 书签:
                    case 历史:
                        //书签显示
                        frameLayout.addView(getRecordView(item));
                        break;
                    case 标签:
                        //标签显示
                        frameLayout.addView(getTagView(item));
                        break;
                    case 虫子:
                        //虫子显示
                        View loadOnce = blockView.findViewById(R.id.loadMsg);
                        TextView refreshTime = blockView.findViewById(R.id.refreshTime);
                        View refreshProgress = blockView.findViewById(R.id.refreshProgress);
                        ImageView refreshButton = blockView.findViewById(R.id.refreshButton);
                        //点击刷新Nrz界面
                        loadOnce.setVisibility(View.VISIBLE);
                        loadOnce.setOnClickListener((v3)->{
                            refreshTime.setVisibility(View.GONE);
                            refreshButton.setVisibility(View.GONE);
                            refreshProgress.setVisibility(View.VISIBLE);
                            frameLayout.removeAllViews();
                            getNrz(item,false,(view2, updateTime2,err)->{
                                // The parser callback is handled on the UI thread because it
                                // touches views.
                                ctx.runOnUiThread(()->{
                                    // A result stamped within 5 ms of now counts as just fetched,
                                    // so no time is shown; an older stamp, such as a cached
                                    // result, shows its formatted time.
                                    if (System.currentTimeMillis() - updateTime2 < 5) {
                                        refreshTime.setVisibility(View.GONE);
                                    }else {
                                        refreshTime.setVisibility(View.VISIBLE);
                                        refreshTime.setText(Fun.convertTimeToFormat(updateTime2));
                                    }
                                    refreshButton.setVisibility(View.VISIBLE);
                                    refreshProgress.setVisibility(View.GONE);
                                    //返回结果
                                    if (view2 == null) frameLayout.addView(getErrView(err));
                                    else frameLayout.addView(view2);
                                });
                            });
                        });
                        //首次加载Nrz界面
                        getNrz(item,true,(view1, updateTime1,err)->{
                            ctx.runOnUiThread(()->{
                                refreshButton.setVisibility(View.GONE);
                                refreshTime.setVisibility(View.GONE);
                                ctx.runOnUiThread(()->{
                                    refreshTime.setVisibility(View.VISIBLE);
                                    refreshTime.setText(Fun.convertTimeToFormat(updateTime1));
                                    refreshButton.setVisibility(View.VISIBLE);
                                    refreshProgress.setVisibility(View.GONE);
                                    //返回结果
                                    if (view1 == null) frameLayout.addView(getErrView(err));
                                    else frameLayout.addView(view1);
                                });

                            });

                        });
                        break;
                }

                //显示结果
                ctx.runOnUiThread(()->{
                    // Skips the view if a newer load has started since this worker began.
                    if (loadId == mLoadId) mCont.addView(blockView);
                });

            }
        }).start();
    }

    /**
     * 获取致命错误界面
     * @return v
     * @param err ""
     */
    private View getErrView(String err) {
        // Plain centered text used wherever a block's content cannot be built.
        TextView tv = new TextView(ctx);
        tv.setText(err);
        tv.setPadding(20,20,20,20);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * 加载Nrz到界面
     * @param item block
     * @param useCache "是否缓存"
     * @param listener "生命周期内执行结果"
     */
    private void getNrz(CardblockItem item, boolean useCache, OnNrzViewPaserListener listener) {
        // Any failure, in parsing item.value as an NrzItem or inside parserView, is reported
        // through the same listener with a null view, time 0 and an "err:" message, so callers
        // always show either a view or an error.
        try {
            NrzItem included = new Gson().fromJson(item.value, NrzItem.class);
            parserView(ctx,included,useCache,listener);
        } catch (Exception err) {
            err.printStackTrace();
            listener.end(null,0L,"err:"+err.toString());
            return;
        }
    }

    /**
     * 解析Nrz到视图
     * @param ctx "ac"
     * @param aCache 是否缓存
     * @param nrzItem "nrz"
     * @param listener "返回nrz布局视图"
     */
    public void parserView(Activity ctx, NrzItem nrzItem, boolean aCache, OnNrzViewPaserListener listener) {
        // The cache flag and click listener are set on the parser before parsing starts; clicking
        // a parsed item closes the host window.
        NrzParser parser = new NrzParser(ctx,nrzItem,listener);
        parser.aCache = aCache;
        parser.nItemOnClickListener = new OnItemSelectedListener() {
            @Override
            public void onClick(cn.nr19.u.view_list.i_list.ItemList item, int position) {
                nEvent.diss();
            }
        };
        // Type 5 runs tag parsing and type 7 runs searchtag; for any other type neither method is
        // called here.
        switch (nrzItem.type) {
            case 5:
                parser.tag();
                break;
            case 7:
                parser.searchtag();
                break;
        }
    }

    /**
     * 获取书签和历史
     * @param item block
     * @return view
     */
    private View getRecordView(CardblockItem item) {
        // Rows come newest first. item.value holds a type filter, and 0 means no filter.
        FluentQuery query = LitePal.order("id desc");
        int type = UText.toInt(item.value);
        if (type != 0) {
            query.where("type=?", Integer.toString(type));
        }
        // At most 15 rows are shown: the counter hits 0 after the fifteenth item and the loop
        // stops.
        int size = 15;
        List<IListItem> list = new ArrayList<>();
        if (item.type == CardblockType.书签) {
            for (BookmarkSql book : query.find(BookmarkSql.class)) {
                IListItem l = new IListItem();
                l.id = book.getId();
                l.name = book.getName();
                // type2 3 marks a bookmark and 4 a history entry, which the click handlers use to
                // choose the opener.
                l.type2 = 3;
                l.msg = book.getUrl();
                list.add(l);
                if (--size == 0) break;
            }
        }else if (item.type == CardblockType.历史) {
            for (HistorySql book : query.find(HistorySql.class)) {
                IListItem l = new IListItem();
                l.id = book.getId();
                l.name = book.getName();
                l.type2 = 4;
                l.msg = book.getUrl();
                list.add(l);
                if (--size == 0) break;
            }
        }

        // A null or 默认 style gives a tag list; any other style gives a two-column card list.
        if (item.style == null || item.style == CardTagStyle.默认) {
            TagListView tagView = new TagListView(ctx);
            tagView.inin(R.layout.item_tag);
            for (IListItem item_ : list) {
                tagView.add((item_));
            }
            // In the tag style the window closes only after opening a bookmark or history entry,
            // while the card style below closes it after any click.
            tagView.setOnItemClickListener((v, position, row) -> {
                if (row.type2 == 3) {
                    //打开书签
                    RecordUtils.openBookmark(row.id);
                    nEvent.diss();
                }else if (row.type2 == 4) {
                    //打开历史
                    RecordUtils.openHistory(row.id);
                    nEvent.diss();
                }
            });
            return tagView;
        }else {
            IListView view = new IListView(ctx);
            view.nRowSize = 2;
            view.inin(R.layout.card_block_tag_item_card,1);
            view.setList(list);
            view.setNestedScrollingEnabled(true);
            view.nAdapter.setOnItemClickListener((adapter, v, position)-> {
                IListItem item_ = view.get(position);
                if (item_.type2 == 3) {
                    //打开书签
                    RecordUtils.openBookmark(item_.id);
                }else if (item_.type2 == 4) {
                    RecordUtils.openHistory(item_.id);
                }
                nEvent.diss();
            });
            return view;
        }
    }

    /**
     * 生成Tag视图
     * @param nItem "nItem"
     * @return view
     */
    private View getTagView(CardblockItem nItem) {

        // The block value is a JSON list of O2Item: a becomes the label, i the type, v the target
        // and msg the subtitle, which falls back to "-".
        List<IListItem> list  =new ArrayList<>();
        try {
            // A null value makes Gson return null, so the for-each throws and the catch returns an
            // error view instead.
            List<O2Item> dataList = new Gson().fromJson(nItem.value, new TypeToken<List<O2Item>>(){}.getType());
            for (O2Item item : dataList) {
                IListItem l= new IListItem();
                l.name = item.a;
                l.type2 = item.i;
                l.t = item.v;
                l.msg = item.msg;
                if (l.msg == null) l.msg = "-";
                // The subtitle is replaced for some types: type 2 shows its target, and types 7
                // and 5 show fixed labels.
                switch (l.type2) {
                    case 2:
                        l.msg = item.v;
                        break;
                    case 7:
                        l.msg = "快搜";
                        break;
                    case 5:
                        l.msg = "轻站";
                        break;
                }
                list.add(l);
            }
        }catch (Exception err) {
            err.printStackTrace();
            return getErrView("err:"+err.toString());
        }
        //开始渲染

        if (nItem.style == null || nItem.style == CardTagStyle.默认) {
            //默认样式
            TagListView tagView = new TagListView(ctx);
            tagView.inin(R.layout.item_tag);
            for (IListItem item : list) {
                tagView.add((item));
            }
            // Type 2 loads t as an address; types 3 to 6 read t as a numeric id; any other type
            // shows a message and rebuilds the card, and the window closes in every case.
            tagView.setOnItemClickListener((v, position, row) -> {
                switch (row.type2) {
                    case 2:
                        Manager.load(row.t);
                        break;
                    case 3:
                        //打开书签
                        RecordUtils.openBookmark(UText.toInt(row.t));
                        break;
                    case 4:
                        //打开历史
                        RecordUtils.openHistory(UText.toInt(row.t));
                        break;
                    case 5:
                        //轻站
                        QUtils.open(UText.toInt(row.t));
                        break;
                    case 6:
                        //快搜
                        Manager.showSearchFrame(UText.toInt(row.t) ,null);
                        break;
                    default:
                        App.echo("未知项目");
                        reload();
                        break;
                }
                nEvent.diss();
            });
            return tagView;
        }else {
            //卡片样式
            IListView view = new IListView(ctx);
            view.nRowSize = 2;
            view.inin(R.layout.card_block_tag_item_card,1);
            view.setNestedScrollingEnabled(true);
            Iterator<IListItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                view.add(iterator.next());
            }
            view.nAdapter.setOnItemClickListener((adapter, v, position)-> {
                // In the card style the window is asked to close before the clicked item is
                // opened.
                nEvent.diss();
                IListItem item = view.get(position);
                switch (item.type2) {
                    case 2:
                        Manager.load(item.t);
                        break;
                    case 3:
                        //打开书签
                        RecordUtils.openBookmark(UText.toInt(item.t));
                        break;
                    case 4:
                        //打开历史
                        RecordUtils.openHistory(UText.toInt(item.t));
                        break;
                    case 5:
                        //打开轻站
                        QUtils.open(UText.toInt(item.t));
                        break;
                    case 6:
                        //打开快搜
                        Manager.showSearchFrame(UText.toInt(item.t) ,null);
                        break;
                    default:
                        App.echo("未知项目");
                        reload();
                        break;
                }
            });
            return view;
        }


    }
}
