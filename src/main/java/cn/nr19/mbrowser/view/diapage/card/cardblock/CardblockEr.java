/*
 * A dialog page that edits one CardblockItem, held in nItem and changed in place by every handler.
 * An attribute list shows rows for title, type and style. A fourth data row appears for the 书签, 历史
 * and 虫子 types. For the 标签 type, a reorderable tag list is shown instead. init wires all
 * listeners, then calls inin with a default 标签/卡片 item. inin rebuilds the rows, and the tag list,
 * from an item's fields and its JSON value. The complete button calls save, which writes the tag
 * list back into value as JSON, hands the item to nListener and dismisses the page.
 */
package cn.nr19.mbrowser.view.diapage.card.cardblock;

import android.content.Context;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.DataHelper;
import cn.nr19.mbrowser.core.data.widget.DatasSelector;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.fn.nrz.NrzEr;
import cn.nr19.mbrowser.fn.nrz.NrzItem;
import cn.nr19.mbrowser.fn.nrz.NrzType;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage2;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.O2Item;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class CardblockEr extends DiaPage2 {

    /**
     * Row positions matter: 0 title, 1 type, 2 style, 3 data. The click handler switches on these
     * indexes, so inin must add rows in this order.
     */
    private EdListView mAttr;
    private IListView mTagList;
    private View mTagView;

    /**
     * Replaced by inin. save returns this same object after changing it in place.
     */
    private CardblockItem nItem;

    public interface OnListener {
        void end(CardblockItem blockItem);
    }
    /**
     * Receives the result of save when complete is pressed; it is called without a null check.
     */
    public OnListener nListener;

    public CardblockEr(Context context, OnListener listener) {
        super(context);
        this.nListener = listener;
    }

    @Override
    public void init() {
        super.init();
        View view = View.inflate(ctx, R.layout.card_block_ed, null);
        setView(view);
        setName("卡片版块");

        nItem = new CardblockItem();

        mAttr = view.findViewById(R.id.list1);
        mAttr.inin();

        mAttr.nAdapter.setOnItemClickListener((adapter, view1, position) -> {
            switch (position) {
                case 0:{ //名称
                    // An empty title is rejected with a message. Otherwise both nItem and row 0
                    // are updated, so the list stays in step with the item.
                    DiaTools.input(ctx, "标题", nItem.name, (str, str2) -> {
                        if (J.empty(str)){
                            App.echo("标题不可为空");
                        }else {
                            nItem.name = str;
                            mAttr.get(0).value = str;
                            mAttr.re(position);
                        }
                    });
                    break;
                }
                case 1:{ //类型
                    List<IListItem> items = new ArrayList<>();
                    for (CardblockType item : CardblockType.values()) {
                        items.add(new IListItem(item.name()));
                    }
                    // While the type is 标签 and value holds more than 10 characters, a confirmation
                    // comes first. Only result 0 from that dialog opens the type picker.
                    if (nItem.type == CardblockType.标签 && nItem.value != null && nItem.value.length() > 10) {
                        DiaTools.text(ctx, "是否确认切换", (type, data) -> {
                            if (type == 0) DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view1), items, index -> {
                                // The picker lists enum names, so valueOf maps the chosen label
                                // straight back. inin then rebuilds every row and the tag list for
                                // the new type.
                                nItem.type = CardblockType.valueOf(items.get(index).name);
                                inin(nItem);
                            });
                        });
                    }else {
                        DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view1), items, index -> {
                            nItem.type = CardblockType.valueOf(items.get(index).name);
                            inin(nItem);
                        });
                    }

                    break;
                }
                case 2:{
                    List<IListItem> items = new ArrayList<>();
                    for (CardTagStyle item : CardTagStyle.values()) {
                        items.add(new IListItem(item.name()));
                    }

                    // Changing the style only updates nItem.style and this row's text; no rebuild
                    // is needed.
                    DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view1), items, which -> {
                        nItem.style = CardTagStyle.valueOf(items.get(which).name);
                        mAttr.get(position).value = items.get(which).name;
                        mAttr.re(position);
                    });

                    break;
                }
                case 3:{ //数据
                    switch (nItem.type) {
                        case 书签:
                        case 历史:
                            // These codes are passed to DataHelper for display names. The choice
                            // index maps back into the same array, so picking entry 2 stores the
                            // text "5" in value. inin later reads it back with UText.toInt.
                            int[] types = new int[]{0, 2, 5,8,9};
                            List<String> names = DataHelper.getNameList(types);
                            DiaTools.redio_mini_strs(ctx, mAttr.nDownPositionX, UView.getY(view1), names, choice -> {
                                mAttr.get(position).value = names.get(choice);
                                nItem.value = UText.to(types[choice]);
                                mAttr.re(position);
                            });
                            break;
                        case 虫子:
                            NrzEr nrz = new NrzEr(ctx);
                            NrzItem data = null;
                            // If an earlier value fails to parse, the error is printed and the
                            // editor opens with null.
                            if (!J.empty(nItem.value)) try {
                                data = new Gson().fromJson(nItem.value, NrzItem.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            nrz.inin(data,(data1 -> {
                                // A null result from the editor leaves the current value and row
                                // unchanged.
                                if (data1 != null) {
                                    nItem.value = new Gson().toJson(data1);
                                    mAttr.get(position).value = NrzType.valueOf(data1.type);
                                    mAttr.re(position);
                                }
                            }),nNrzBearType);
                            nrz.show();
                            break;
                    }

                    break;
                }
            }
        });

        mTagView = view.findViewById(R.id.tagview);
        mTagList = view.findViewById(R.id.taglist);
        mTagList.inin(R.layout.card_blocker_tagitem);

        // Registers the three child buttons whose ids the child-click listener below switches on.
        mTagList.nAdapter.nChildButton = new int[]{R.id.toUp,R.id.toDw,R.id.more};
        mTagList.nAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            switch (view1.getId()) {
                case R.id.toUp:{
                    // Swaps with the previous row; on the first row nothing happens.
                    if (position != 0) {
                        IListItem t = mTagList.get(position -1);
                        mTagList.getList().set(position -1, mTagList.get(position));
                        mTagList.getList().set(position, t);
                        mTagList.re();
                    }
                    break;
                }
                case R.id.toDw:{
                    // Swaps with the next row; on the last row nothing happens.
                    if (position != mTagList.size() -1) {
                        IListItem t = mTagList.get(position +1);
                        mTagList.getList().set(position +1, mTagList.get(position));
                        mTagList.getList().set(position, t);
                        mTagList.re();
                    }
                    break;
                }
                case R.id.more:{

                    List<IListItem> items = new ArrayList<>();

                    String[] all = new String[]{"编辑","删除"};
                    DiaTools.redio_mini(ctx, UView.getX(view1), UView.getY(view1), choice -> {
                        switch (choice) {
                            case 0:{
                                // Only type2 2 rows hold a plain title and address, so both can be
                                // edited. A new item replaces the row, keeping msg, and the
                                // address is normalized with UUrl.newUrl just as in addTagItem.
                                // Other types reference stored records by id, so they can only be
                                // renamed after a notice.
                                if (mTagList.get(position).type2 == 2) {
                                    DiaTools.input(ctx, "编辑", "标题", "地址", mTagList.getName(position), mTagList.get(position).url, "修改", "取消", (s, s2) -> {
                                        if (J.empty(s) || J.empty(s2)) {
                                            App.echo("修改失败，数据为空");
                                            return;
                                        }
                                        IListItem item = new IListItem();
                                        item.type2 = 2;
                                        item.name = s;
                                        item.url = UUrl.newUrl(s2,null);
                                        item.msg = mTagList.get(position).msg;

                                        mTagList.getList().set(position, item);
                                        mTagList.re(position);
                                    });
                                }else DiaTools.text(ctx,"引用快捷方式，仅支持修改名称。若需修改内容，请到对应的功能下进行修改。",(type, data) -> {
                                     if (type == 0) DiaTools.input(ctx, "重命名", "标题", mTagList.getName(position), (s, s2) -> {
                                        if (J.empty(s)) App.echo("标题不能为空");
                                        else {
                                            mTagList.get(position).name = s;
                                            mTagList.re(position);
                                        }
                                    });
                                });


                                break;
                            }
                            case 1:{
                                DiaTools.text(ctx, "删除确认", (type, data) -> {
                                    // Deletes at the position captured when the menu was opened,
                                    // and only if the dialog returns 0.
                                    if (type == 0) mTagList.delItem(position);
                                });
                                break;
                            }
                        }
                    }, all);

                    break;
                }
            }
        });

        mTagView.findViewById(R.id.addtag).setOnClickListener(v -> {
            // The index follows the order of the menu labels passed at the end of this call. Cases
            // 0 and 1 finish on their own and leave type at 0. Cases 2 to 5 set a selector type.
            DiaTools.redio_mini(ctx,UView.getX(v), UView.getY(v),index -> {
                int type = 0;
                switch (index) {
                    case 0:{ //添加链接标签
                        DiaTools.input3(ctx, "添加网站", "标题", "地址", "描述", null, null, null,"添加","取消",(arr)->{
                            // Title and address are required. The third field becomes msg and may
                            // be empty.
                            if (J.empty(arr[0]) || J.empty(arr[1])) DiaTools.text(ctx, "标题或地址不可空");
                            else addTagItem(2,arr[0],arr[1],arr[2]);
                        });
                        break;
                    }
                    case 1:{ //批量加入链接，每行格式：标题@@地址
                        TextEditor.show(ctx, TextEditor.TIPS_URL, "批量加入链接", "", (s) -> {
                            if (J.empty(s)) return;
                            // Each line is split on the first-level "@@" separator. Lines without
                            // it, or with an empty side, are skipped. For example,
                            // "News@@example.com" adds a type 2 tag named News, with the address
                            // as both url and msg.
                            String[] t = s.split("\n");
                            for (String t1 : t) {
                                if (t1.contains("@@")) {
                                    String name = UText.Left(t1,"@@");
                                    String url = UText.Right(t1,"@@");
                                    if (J.empty(name) || J.empty(url)) {
                                    } else {
                                        addTagItem(2,name,url,url);
                                    }
                                }
                            }
                        });
                        break;
                    }
                    case 2:{ //添加轻站记录
                        type = 5;
                        break;
                    }
                    case 3:{ //添加引擎记录
                        type = 6;
                        break;
                    }
                    case 4:{ //添加书签记录
                        type = 3;
                        break;
                    }
                    case 5:{ //添加历史记录
                        type = 4;
                        break;
                    }
                }

                // Only menu indexes 2 to 5 get here, since cases 0 and 1 leave type at 0.
                if (type > 1) {
                    DatasSelector selector = new DatasSelector(ctx);
                    selector.setOnSelectedListener((items) -> {
                        for (IListItem item : items) {
                            // Selected items are dispatched on type2. A bookmark or history record
                            // of type 2 becomes a plain link tag. Any other record becomes a type
                            // 3 or 4 tag whose url holds the record id as text.
                            switch (item.type2) {
                                case 3:{
                                    BookmarkSql bookmark = LitePal.find(BookmarkSql.class, item.id);
                                    // A record that no longer exists is skipped without a message.
                                    if (bookmark == null) break;
                                    if (bookmark.getType() == 2) {
                                        addTagItem(2,bookmark.getName(),bookmark.getUrl(), bookmark.msg);
                                    }else {
                                        addTagItem(3,bookmark.getName(),bookmark.getId()+"",bookmark.msg);
                                    }
                                    break;
                                }
                                case 4:{
                                    HistorySql history = LitePal.find(HistorySql.class, item.id);
                                    if (history == null) break;
                                    if (history.getType() == 2) {
                                        addTagItem(2,history.getName(),history.getUrl(), history.msg);
                                    }else {
                                        addTagItem(4,history.getName(),history.getId()+"", history.msg);
                                    }
                                    break;
                                }
                                case 5:{
                                    // For these rows, item.t is stored as the url and a fixed
                                    // label is used as msg.
                                    addTagItem(item.type2,item.name, item.t,"轻站");
                                    break;
                                }
                                case 6:{
                                    // The id is stored as text with a trailing space, and a fixed
                                    // label is used as msg.
                                    addTagItem(item.type2,item.name,item.id+" ","搜索");
                                    break;
                                }
                            }
                        }
                    });
                    selector.show(type);
                }

            },"添加链接标签", "批量加入链接","添加轻站记录", "添加引擎记录", "添加书签记录", "添加历史记录");
        });


        mView.findViewById(R.id.complete).setOnClickListener(v -> {
            // save must run first so the tag list is serialized into value before the listener
            // sees the item.
            nListener.end(save());
            dismiss();
        });

        // The initial state is an empty 标签 item with the 卡片 style. getTagStyle needs style to be
        // non-null, so a default is set here.
        CardblockItem i = new CardblockItem();
        i.type = CardblockType.标签;
        i.style = CardTagStyle.卡片;
        inin(i);
    }


    private int[] nNrzBearType = new int[]{
            5,7
    };

    /**
     * Makes blockItem the edited item and rebuilds the attribute rows from it. For the 标签 type it
     * also reloads the tag list from value; for the other types it hides the tag view and adds the
     * data row.
     */
    public void inin(CardblockItem blockItem) {
        this.nItem = blockItem;

        mAttr.clear();

        mAttr.add(new EdListItem(0, "标题", nItem.name));
        mAttr.add(new EdListItem(0, "类型", nItem.type.name()));
        mAttr.add(new EdListItem(0, "样式", getTagStyle() ));

        if (nItem.type == CardblockType.标签) {
            mTagView.setVisibility(View.VISIBLE);
            // The tag list is cleared before parsing. With an empty value it stays empty, and the
            // method returns early.
            mTagList.clear();
            if (J.empty(blockItem.value)) {
                return;
            }

            try {
                // Each O2Item maps to one row: i to type2, a to name, v to url, and msg to msg.
                // This is the reverse of save. If parsing throws, a dialog shows the error, and
                // any rows added before the failure stay.
                List<O2Item> items = new Gson().fromJson(blockItem.value, new TypeToken<List<O2Item>>(){}.getType());
                for (O2Item item : items) {
                    IListItem item1 = new IListItem();
                    item1.type2 = item.i;
                    item1.name = item.a;
                    item1.url = item.v;
                    item1.msg = item.msg;
                    mTagList.add(item1);
                }
            }catch (Exception e) {
                DiaTools.text(ctx,"载入卡片面板错误："+ e.toString() );
            }

        }else {
            mTagView.setVisibility(View.GONE);
            switch (nItem.type) {
                case 书签:
                case 历史:
                    // value is expected to be a numeric code written by the data-row picker. It is
                    // shown through DataHelper.valueOf.
                    mAttr.add(new EdListItem(0,"数据", DataHelper.valueOf(UText.toInt(nItem.value))));
                    break;
                case 虫子:
                    // 虫子 data is edited in its own dialog, so this row only shows a fixed label.
                    mAttr.add(new EdListItem(0,"虫子","编辑"));
                    break;
            }
        }
    }

    private String getTagStyle() {
        // Requires nItem.style to be set; a null style throws here.
        return nItem.style.name();
    }



    private void addTagItem(int type, String name, String url, String msg) {
        IListItem item = new IListItem();
        item.type2 = type;
        item.name = name;
        // Only type 2 tags hold real addresses, so only those are normalized. The other types keep
        // the record id text as given.
        if (type == 2) item.url = UUrl.newUrl(url,null);
        else item.url = url;
        item.msg = msg;
        mTagList.add(item);
    }

    public CardblockItem save() {

        // A blank title is replaced with a fixed default, so the returned item always has a name.
        if (J.empty(nItem.name)) nItem.name = "未命名";

        // Only the 标签 type rewrites value. It serializes every tag row in its current display
        // order. The other types keep the value their data-row handlers already stored.
        if (nItem.type == CardblockType.标签) {
            List<IListItem> items = mTagList.getList();
            List<O2Item> token = new ArrayList<>();
            for (IListItem item : items) {
                O2Item o2Item = new O2Item();
                o2Item.i = item.type2;
                o2Item.a = item.name;
                o2Item.v = item.url;
                o2Item.msg = item.msg;
                token.add(o2Item);
            }
            nItem.value = new Gson().toJson(token);
        }

        return nItem;
    }
}
