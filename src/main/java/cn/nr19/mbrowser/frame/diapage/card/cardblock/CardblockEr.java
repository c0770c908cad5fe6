/*
 * Edits a CardblockItem inside a dialog page. It shows a list of attribute rows (title, type,
 * style and a data row that depends on the type), plus a reorderable tag list that is visible only
 * for the 标签 type. init builds the views, wires every listener and ends by loading a default item
 * through inin. inin rebuilds the rows from the item and decodes its JSON value into tag rows.
 * save encodes the tag rows back into value and returns the same item, and the complete button
 * hands that item to the listener and then dismisses the page.
 */
package cn.nr19.mbrowser.frame.diapage.card.cardblock;

import android.content.DialogInterface;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.DataHelper;
import cn.nr19.mbrowser.core.data.widget.DatasSelector;
import cn.nr19.mbrowser.core.data.widget.OnItemSelectedsListener;
import cn.nr19.mbrowser.core.nrz.NrzEr;
import cn.nr19.mbrowser.core.nrz.NrzItem;
import cn.nr19.mbrowser.core.nrz.NrzType;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage2;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.event.OnIntListener;
import cn.nr19.u.event.TextListener;
import cn.nr19.u.item.O2Item;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * Row handlers find attribute rows by fixed positions 0–3, so they depend on the order in which
 * inin adds those rows.
 */
public class CardblockEr extends DiaPage2 {

    /**
     * Attribute rows; each handler updates both nItem and the matching row so the list reflects a
     * change without a full rebuild.
     */
    private EdListView mAttr;
    /**
     * Container for the tag list and its add button, shown only when the item type is 标签.
     */
    private View mTagView;
    /**
     * Tag entries are held as ItemList here and converted to and from O2Item only in inin and
     * save.
     */
    private IListView mTagList;
    /**
     * Item being edited; inin replaces it and the handlers and save mutate it in place, so the
     * object given to the listener is this same instance.
     */
    private CardblockItem nItem;
    /**
     * Called by the complete button with the result of save(); it must be set, because a null
     * listener would throw there.
     */
    public OnListener nListener;
    public CardblockEr(OnListener v) {
        nListener = v;
    }

    public interface OnListener {
        void end(CardblockItem v);
    }

    /**
     * Passed unchanged as the last argument to NrzEr.inin when the data row of a 虫子 item is
     * edited.
     */
    private int[] nNrzBearType = new int[] {5,7};
    @Override
    public void init() {
        super.init();
        View v = View.inflate(ctx, R.layout.card_block_ed_g2,null);
        setView(v);
        setName("卡片版块");

        // Placeholder so nItem is non-null until the inin call at the end of init replaces it.
        nItem = new CardblockItem();

        mAttr = v.findViewById(R.id.list1);
        // Must run before nAdapter is used on the next line.
        mAttr.inin();
        // Dispatches on row position: 0 title, 1 type, 2 style, 3 data; row 3 exists only for 书签,
        // 历史 and 虫子 items.
        mAttr.nAdapter.setOnItemClickListener((adapter, view, position) -> {
                switch (position) {
                    case 0:
                        DiaTools.input(ctx,"标题",nItem.name, new DiaTools.OnDiaListener() {
                            @Override
                            public void enter(String text, String td1) {
                                // An empty title is rejected and both the item and the row stay
                                // unchanged.
                                if ( J.empty(text) ) {
                                    App.echo("标题不可为空");
                                    return;
                                }
                                nItem.name = text;
                                mAttr.get(0).value = text;
                                mAttr.re(position);
                            }
                        });

                        break;
                    case 1:
                        List<IListItem> lt2 = new ArrayList<>();
                        // Options are enum constant names, so CardblockType.valueOf(name) maps the
                        // chosen option straight back to a constant.
                        for (CardblockType s : CardblockType.values()) {

                            lt2.add(new IListItem(s.name()));

                        }

                        // Changing the type rebuilds everything through inin, so the user is asked
                        // first when the current type is 标签 and value is longer than 10
                        // characters. value here is whatever was last loaded or saved, not the tag
                        // rows currently on screen. With a null or shorter value the picker opens
                        // directly.
                        if ( nItem.type == CardblockType.标签 && nItem.value != null && nItem.value.length() > 10) {
                            DiaTools.text(ctx, "是否确认切换", new DiaTools.OnClickListener() {
                                @Override
                                public void onClick(int i, DialogInterface dia) {
                                    // Index 0 is treated as the confirming button; any other
                                    // choice leaves the type unchanged.
                                    if ( i == 0) {
                                        DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view), lt2, new OnIntListener() {
                                            @Override
                                            public void i(int i) {
                                                nItem.type = CardblockType.valueOf(lt2.get(i).name);
                                                // Rebuilds all rows and shows or hides the tag panel
                                                // for the new type; value is not cleared.
                                                inin(nItem);
                                            }
                                        });
                                    }
                                }
                            });

                        } else {
                            DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view), lt2, new OnIntListener() {
                                @Override
                                public void i(int i) {
                                    nItem.type = CardblockType.valueOf(lt2.get(i).name);
                                    inin(nItem);
                                }
                            });
                        }
                        break;
                    case 2:

                        List<IListItem> styles = new ArrayList<>();
                        for (CardTagStyle s:CardTagStyle.values()) {
                            styles.add(new IListItem(s.name()));
                        }
                        DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view), styles, new OnIntListener() {
                            @Override
                            public void i(int i) {
                                // Only the style field and its row change; no rebuild is needed
                                // because the style does not affect which rows exist.
                                nItem.style = CardTagStyle.valueOf(styles.get(i).name);
                                mAttr.get(position).value = styles.get(i).name;
                                mAttr.re(position);
                            }
                        });

                        break;

                    case 3:

                        // For 标签 items inin adds no data row, so the 标签 branch does nothing.
                        switch (nItem.type) {
                            case 标签:

                                break;

                            case 历史:
                            case 书签:
                                // The chosen index i maps back to d[i]. That number is stored as
                                // text in value, and inin later turns it back into a label with
                                // DataHelper.valueOf(UText.toInt(value)); for example, picking the
                                // second name stores UText.to(2).
                                int[] d = new int[] {0, 2,5,8,9};
                                List<String> s0 = DataHelper.getNameList(d);
                                DiaTools.redio_mini_strs(ctx, mAttr.nDownPositionX, UView.getY(view), s0, new OnIntListener() {
                                    @Override
                                    public void i(int i) {
                                        mAttr.get(position).value = s0.get(i);
                                        nItem.value = UText.to(d[i]);
                                        mAttr.re(position);
                                    }
                                });
                                break;

                            case 虫子:

                                NrzEr er = new NrzEr();

                                // Stays null when value is empty or fails to parse, so NrzEr opens
                                // without a starting item.
                                NrzItem ss = null;
                                if ( !J.empty(nItem.value) ) {
                                    try {
                                        ss = new Gson().fromJson(nItem.value,NrzItem.class);
                                    } catch (Exception e) {
                                        // A parse failure is only printed; the editor still opens.
                                        e.printStackTrace();
                                    }
                                }

                                er.inin(ss, new NrzEr.OnListener() {
                                    @Override
                                    public void nrz(NrzItem v) {
                                        // A null result leaves the stored value and the row as
                                        // they were.
                                        if ( v != null ) {
                                            nItem.value = new Gson().toJson(v);
                                            // The row now shows the type of the returned item in
                                            // place of the fixed text that inin puts there.
                                            mAttr.get(position).value = NrzType.valueOf(v.type);

                                            mAttr.re(position);
                                        }
                                    }
                                }, nNrzBearType);
                                er.show();

                                break;

                            default:
                                break;
                        }


                        break;
                }
        });

        mTagView = v.findViewById(R.id.tagview);
        mTagList = v.findViewById(R.id.taglist);
        // Sets the row layout; this has to happen before the adapter is configured below.
        mTagList.inin(R.layout.card_blocker_tagitem);
        // Only clicks on these child ids reach the child-click listener below.
        mTagList.nAdapter.nChildButton = new int[] {R.id.toUp,R.id.toDw,R.id.more};
        mTagList.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                switch (view.getId()) {
                    case R.id.more:
                        List<ItemList> l = new ArrayList<>();
                        // Two options: index 0 edits and index 1 deletes, in the order of the
                        // labels passed at the end of the call.
                        DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), new OnIntListener() {
                            @Override
                            public void i(int i) {
                                switch (i) {
                                    case 0:

                                        // Type 2 entries hold a plain URL and can be edited in
                                        // both title and address; other types keep an id or
                                        // reference in url, so only renaming is offered, after a
                                        // notice.
                                        if ( mTagList.get(position).type2 == 2 ) {

                                            DiaTools.input(ctx,"编辑","标题","地址",mTagList.getName(position),mTagList.get(position).url,"修改","取消", new DiaTools.OnDiaListener() {
                                                @Override
                                                public void enter(String text1, String text2) {

                                                    // Both title and address are required; otherwise
                                                    // nothing changes and an error message is shown.
                                                    if ( !J.empty(text1) && !J.empty(text2) ) {
                                                        // A fresh item replaces the old one; type, name,
                                                        // URL and the old msg are set on it.
                                                        ItemList item = new ItemList();
                                                        item.type2 = 2;
                                                        item.name = text1;
                                                        // The address goes through UUrl.newUrl, the same
                                                        // treatment addTagItem gives type 2 entries.
                                                        item.url = UUrl.newUrl(text2,null);
                                                        item.msg = mTagList.get(position).msg;
                                                        mTagList.getList().set( position,item);

                                                        mTagList.re(position);
                                                    } else {
                                                        App.echo("修改失败，数据为空");
                                                    }
                                                }
                                            });

                                        } else {
                                            DiaTools.text(ctx, "引用快捷方式，仅支持修改名称。若需修改内容，请到对应的功能下进行修改。", new DiaTools.OnClickListener() {
                                                @Override
                                                public void onClick(int i, DialogInterface dia) {
                                                    // Renaming continues only when the first button
                                                    // (index 0) is pressed.
                                                    if ( i == 0 ) DiaTools.input(ctx,"重命名","标题",mTagList.getName(position), new DiaTools.OnDiaListener() {
                                                        @Override
                                                        public void enter(String text, String td1) {
                                                            if ( J.empty(text) ) {
                                                                App.echo("标题不能为空");
                                                            } else {
                                                                mTagList.get(position).name = text;
                                                                mTagList.re(position);
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                        break;
                                    case 1:
                                        DiaTools.text(ctx, "删除确认", new DiaTools.OnClickListener() {
                                            @Override
                                            public void onClick(int i, DialogInterface dia) {
                                                // The row is removed only when index 0 (the first
                                                // button) is pressed.
                                                if ( i == 0 ) {
                                                    mTagList.delItem(position);
                                                }
                                            }
                                        });

                                        break;
                                }
                            }
                        }, "编辑", "删除");
                        break;
                    case R.id.toDw:
                        // The last row cannot move down; otherwise it swaps with the next row. For
                        // example, position 1 of 3 rows swaps rows 1 and 2.
                        if ( position == mTagList.size() - 1 ) {return;}
                        ItemList dx = mTagList.get(position + 1);
                        mTagList.getList().set(position+1,mTagList.get(position));
                        mTagList.getList().set( position,dx);
                        // A full refresh is used because two rows changed.
                        mTagList.re();
                        break;
                    case R.id.toUp:
                        // The first row cannot move up; otherwise it swaps with the previous row.
                        if ( position == 0 ) { return; }
                        dx = mTagList.get(position - 1);
                        mTagList.getList().set(position-1,mTagList.get(position));
                        mTagList.getList().set( position,dx);
                        mTagList.re();
                        break;
                }
        });




        mTagView.findViewById(R.id.addtag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Six options, whose indices follow the label order given after the listener.
                DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), new OnIntListener() {
                    @Override
                    public void i(int i) {
                        // Options 0 and 1 finish on their own and leave type at 0; options 2–5 set
                        // a selector type for DatasSelector.
                        int type = 0;

                        switch (i) {
                            case 0:
                                DiaTools.input3(ctx, "添加网站", "标题", "地址", "描述", null, null, null, "添加", "取消",
                                        new DiaTools.OnDiaListener3() {
                                            @Override
                                            public void enter(String[] text) {
                                                // Title and address are required; the description
                                                // may be empty.
                                                if ( J.empty(text[0]) || J.empty(text[1]) ) {
                                                    App.echo2("标题或地址不可空");
                                                    return;
                                                }
                                                addTagItem(2,text[0],text[1], text[2]);
                                            }
                                        });
                                break;
                            case 1:
                                TextEditor.show(TextEditor.TIPS_URL, "批量加入链接", "", new TextListener() {
                                    @Override
                                    public void text(String str) {
                                        if ( J.empty(str) ) return;
                                        // Each line is split on "@@", with UText.Left giving the
                                        // title and UText.Right giving the address. Lines without
                                        // "@@", or with either part empty, are skipped, and the
                                        // address also becomes the entry's msg.
                                        String[] ss = str.split("\n");
                                        for (String s:ss) {
                                            if ( s.contains("@@") ) {
                                                String title = UText.Left(s,"@@");
                                                String url = UText.Right(s,"@@");
                                                if ( !J.empty(title) && !J.empty(url) ) {
                                                    addTagItem(2,title,url,url);
                                                }
                                            }
                                        }
                                    }
                                });
                                break;

                            case 2:
                                type = 5;
                                break;
                            case 3:
                                type = 6;
                                break;
                            case 4:
                                type = 3;
                                break;
                            case 5:
                                type = 4;
                                break;
                        }

                        // True only for options 2–5, which set type to 3, 4, 5 or 6.
                        if ( type > 1 ) {
                            DatasSelector s = new DatasSelector(ctx);
                            s.setOnSelectedListener(new OnItemSelectedsListener() {
                                @Override
                                public void end(List<IListItem> dx) {
                                    BookmarkSql d;
                                    for (IListItem a : dx) {
                                        // Branches on each selected record's type2. Types 6 and 5
                                        // store the record id as text in url with a fixed msg, and
                                        // other types are ignored.
                                        switch (a.type2) {
                                            case 6:
                                                addTagItem(a.type2, a.name, a.id + " ", "搜索");
                                                break;
                                            case 5:
                                                addTagItem(a.type2, a.name, a.id + "", "轻站");
                                                break;
                                            case 3:
                                                // A bookmark is looked up by id and skipped if it no
                                                // longer exists. A type 2 bookmark becomes a link
                                                // entry with its URL; any other bookmark is stored
                                                // as a type 3 entry that references the bookmark id.
                                                d = LitePal.find(BookmarkSql.class,a.id);
                                                if ( d == null ) break;
                                                if ( d.getType() == 2 ) {
                                                    addTagItem(2, d.getName(), d.getUrl(), d.msg);
                                                } else {
                                                    addTagItem(3, d.getName(), d.getId() + "", d.msg);
                                                }
                                                break;
                                            case 4:
                                                // Same rule as bookmarks: a missing record is
                                                // skipped, type 2 becomes a link entry, and anything
                                                // else becomes a type 4 entry holding the history
                                                // id.
                                                HistorySql hs = LitePal.find(HistorySql.class,a.id);
                                                if ( hs == null ) break;
                                                if ( hs.getType() == 2 ) {
                                                    addTagItem(2, hs.getName(), hs.getUrl(), hs.msg);
                                                } else {
                                                    addTagItem(4, hs.getName(), hs.getId() + "", hs.msg);
                                                }
                                                break;
                                        }
                                    }
                                }
                            });
                            // Opens the selector for the data kind chosen above; entries are added
                            // when it reports its selection.
                            s.show(type);
                        }
                    }
                }, "添加链接标签","批量加入链接","添加轻站记录","添加引擎记录" ,"添加书签记录","添加历史记录" );
            }
        });

        mView.findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // save() runs before the listener is called, so the listener receives the item
                // with its title defaulted and its tag rows encoded.
                nListener.end(save());
                dismiss();
            }
        });

        // Starting item: 标签 type with 卡片 style, so the tag panel shows an empty list because value
        // is null.
        CardblockItem temp = new CardblockItem();
        temp.type = CardblockType.标签;
        temp.style = CardTagStyle.卡片;
        inin(temp);

    }

    /**
     * Replaces nItem and rebuilds the rows in the fixed order the click handler expects. type and
     * style must be non-null, because name() is called on both.
     */
    public void inin(CardblockItem a) {
        nItem = a;
        mAttr.clear();
        mAttr.add(new EdListItem(0,"标题",nItem.name));
        mAttr.add(new EdListItem(0,"类型",nItem.type.name()));
        mAttr.add(new EdListItem(0,"样式",getTagStyle()));
        if ( nItem.type == CardblockType.标签 ) {
            mTagView.setVisibility(View.VISIBLE);

            // Cleared before the empty check, so loading an item without a value leaves an empty
            // tag list.
            mTagList.clear();
            if ( J.empty(a.value) ) return;
            try {
                ItemList ss;
                // value holds a JSON array of O2Item, mapped as i→type2, a→name, v→url, msg→msg;
                // save uses the reverse of this mapping.
                List<O2Item> lt = new Gson().fromJson(a.value, new TypeToken<List<O2Item>>(){}.getType());
                for(O2Item b: lt) {
                    ss = new ItemList();
                    ss.type2 = b.i;
                    ss.name = b.a;
                    ss.url = b.v;
                    ss.msg = b.msg;
                    mTagList.add(ss);
                }
            } catch (Exception e) {
                // On a parse error, rows added before the failure stay in the list and an error
                // message is shown.
                App.echo2("载入卡片面板错误：" + e.toString());
            }

        } else {
            mTagView.setVisibility(View.GONE);

            // Adds row 3 for 书签 and 历史 (a label from the stored number) and for 虫子 (fixed text);
            // any other type gets no data row.
            switch (nItem.type) {
                case 书签:
                case 历史:
                    mAttr.add(new EdListItem(0,"数据", DataHelper.valueOf( UText.toInt(nItem.value) )));
                    break;
                case 虫子:
                    mAttr.add(new EdListItem(0,"虫子","编辑"));
                    break;
            }

        }
    }

    private String getTagStyle() {
        // Throws NullPointerException when the item has no style.
        return nItem.style.name();

    }

    /**
     * Only type 2 addresses are normalised with UUrl.newUrl; other types keep text2 as given,
     * because for them it holds an id.
     */
    private void addTagItem(int type, String text1, String text2,String msg) {
        ItemList item = new ItemList();
        item.type2 = type;
        item.name = text1;
        if ( type == 2 ) {
            item.url = UUrl.newUrl(text2,null);
        } else {
            item.url = text2;
        }
        item.msg = msg;
        mTagList.add(item);
    }

    /**
     * Returns nItem itself after mutating it. For 标签 items value is rebuilt from the tag rows in
     * their current display order; for other types value stays as the data row last set it.
     */
    public CardblockItem save() {
        //标题
        if ( J.empty(nItem.name) ) {
            // An empty title falls back to a fixed default name.
            nItem.name = "未命名";
        }

        if ( nItem.type == CardblockType.标签 ) {
            List<O2Item> lb = new ArrayList<>();
            O2Item a;
            for (ItemList b:mTagList.getList() ) {
                a = new O2Item();
                a.i = b.type2;
                a.a = b.name;
                a.v = b.url;
                a.msg = b.msg;
                lb.add(a);
            }

            nItem.value = new Gson().toJson(lb);
        }


        return nItem;
    }
}
