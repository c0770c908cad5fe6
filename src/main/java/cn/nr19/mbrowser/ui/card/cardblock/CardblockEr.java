/*
 * Edits one card block in a dialog. An attribute list shows title, type and style rows, plus a
 * data row for non-tag types, and each row opens a dialog that updates nItem and that row's text.
 * For tag-type blocks, a reorderable tag list is shown and filled from the O2Item JSON in value.
 * Tags can be added by hand, in bulk, or picked from stored records. inin resets the whole form to
 * a given item, and init ends by loading a default one. The complete button runs save, which
 * writes the tags back into value, and passes the item to the listener.
 */
package cn.nr19.mbrowser.ui.card.cardblock;

import android.view.View;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.DataHelper;
import cn.nr19.mbrowser.app.data.config.DatasSelector;
import cn.nr19.mbrowser.fun.nrz.NrzEr;
import cn.nr19.mbrowser.fun.nrz.NrzItem;
import cn.nr19.mbrowser.fun.nrz.NrzType;
import cn.nr19.mbrowser.fun.qz.core.item.O2Item;
import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.mbrowser.or.list.ed.EdListView;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage2;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class CardblockEr extends DiaPage2 {

    /**
     * Row order is fixed by inin: 0 title, 1 type, 2 style, and 3 the data source, which exists
     * only for non-tag types. The click handler relies on these positions.
     */
    private EdListView mAttr;

    /**
     * Each tag's type2 gives its kind: 2 is a plain link whose url is an address; the other kinds
     * store a record id in url.
     */
    private IListView mTagList;

    /**
     * Container of the tag editor, visible only while the block type is 标签.
     */
    private View mTagView;

    public OnListener nListener;

    /**
     * The block being edited; inin replaces it, and save returns this same instance.
     */
    private CardblockItem nItem;

    /**
     * Passed unchanged to NrzEr.inin when the 虫子 data source is edited.
     */
    private int[] nNrzBearType = {5,7};

    public CardblockEr(OnListener listener) {
        nListener = listener;
    }

    @Override
    public void init() {
        super.init();
        View view = View.inflate(ctx, R.layout.card_block_ed_g1,null);
        super.setView(view);
        super.setName("卡片版块");
        // A placeholder so nItem is never null before inin, at the end of init, installs the real
        // default item.
        nItem = new CardblockItem();
        mAttr = view.findViewById(R.id.list1);
        mAttr.inin();
        mAttr.nAdapter.setOnItemClickListener((adapter, view1, position) -> {
            switch (position) {
                case 0:
                    DiaTools.input(ctx, "标题", nItem.name, (text, value) -> {
                        // An empty title is rejected and the item keeps its old name.
                        if (J.empty(text)) M.echo("标题不可为空");
                        else {
                            nItem.name = text;
                            // The model and the visible row are both updated, then only that row
                            // is redrawn.
                            mAttr.get(0).value = text;
                            mAttr.re(position);
                        }
                    });
                    break;
                case 1:
                    //修改类型
                    List<ItemList> lists = new ArrayList<>();
                    for (CardblockType k : CardblockType.values()) {
                        lists.add(new ItemList(k.name()));
                    }
                    // A tag block whose saved value is longer than 10 characters (more than an
                    // empty list such as "[]") asks for confirmation before the type menu opens.
                    // The check reads the saved value, so tags added since the last save are not
                    // counted.
                    if (nItem.type == CardblockType.标签 && nItem.value != null && nItem.value.length() > 10) {
                        JenDia.text(ctx, "是否确认切换", (which, dialog) -> {
                            if (which == 0) {
                                DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view1), lists, choice -> {
                                    // The chosen label is turned back into the enum, and inin
                                    // rebuilds the rows for the new type. A tag block reloads its
                                    // tags from nItem.value, so tag edits that were never saved
                                    // are replaced.
                                    nItem.type = CardblockType.valueOf(lists.get(choice).name);
                                    inin(nItem);
                                });
                            }
                        });
                    } else {
                        DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view1), lists, choice -> {
                            nItem.type = CardblockType.valueOf(lists.get(choice).name);
                            inin(nItem);
                        });
                    }
                    break;
                case 2:
                    //卡片中所有链接的显示类型
                    List<ItemList> styles = new ArrayList<>();
                    for (CardTagStyle k : CardTagStyle.values()) {
                        styles.add(new ItemList(k.name()));
                    }
                    DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view1), styles, choice -> {
                        // The style is stored on the item at once, and the row shows the enum
                        // name.
                        nItem.style = CardTagStyle.valueOf(styles.get(choice).name);
                        mAttr.get(position).value = styles.get(choice).name;
                        mAttr.re(position);
                    });
                    break;
                case 3:
                    //修改数据源
                    switch (nItem.type) {
                        // Tag blocks have no row 3, so this case does nothing.
                        case 标签:
                            //标签模式没有数据源设置
                            break;
                        case 虫子:
                            NrzEr nrzEr = new NrzEr();
                            // This local shadows the field, so the block itself is reached through
                            // this.nItem in this case.
                            NrzItem nItem = null;
                            if (!J.empty(this.nItem.value)) {
                                // If the JSON cannot be parsed, the local stays null and the
                                // editor opens without a starting item.
                                try {
                                    nItem = new Gson().fromJson(this.nItem.value, NrzItem.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            nrzEr.inin(nItem,nrzItem -> {
                                // A null result leaves the stored value and the row unchanged.
                                if (nrzItem != null) {
                                    this.nItem.value = new Gson().toJson(nrzItem);
                                    mAttr.get(position).value = NrzType.valueOf(nrzItem.type);
                                    mAttr.re(position);
                                }
                            },nNrzBearType);
                            nrzEr.show();
                            break;
                        case 书签:
                        case 历史:
                            // Bookmark and history blocks both pick from the same name list, and
                            // the chosen name is stored directly as the block's value.
                            List<String> dbs = DataHelper.getNameList(0,2,5,8,9);
                            DiaTools.redio_mini_strs(ctx, mAttr.nDownPositionX, UView.getY(view1), dbs, choice -> {
                                mAttr.get(position).value = dbs.get(choice);
                                this.nItem.value = dbs.get(choice);
                                mAttr.re(position);
                            });
                            break;
                    }
                    break;
            }
        });

        //标签编辑部分
        mTagView = view.findViewById(R.id.tagview);
        mTagList = view.findViewById(R.id.taglist);
        mTagList.inin(R.layout.card_blocker_tagitem);
        // Child views with these ids are routed to the child-click listener below.
        mTagList.nAdapter.nChildButton = new int[]{R.id.toUp, R.id.toDw,R.id.more};
        mTagList.nAdapter.setOnItemChildClickListener((adapter, view12, position) -> {
            switch (view12.getId()) {
                case R.id.toUp:
                    // Swaps the tag with the one above it, so position 2 trades places with 1. The
                    // first tag has nothing above it.
                    if (position == 0) return;
                    ItemList v1 = mTagList.get(position - 1);
                    mTagList.getList().set(position - 1, mTagList.get(position));
                    mTagList.getList().set(position, v1);
                    mTagList.re();
                    break;
                case R.id.toDw:
                    // The last tag cannot move down.
                    if (position == mTagList.size() - 1) return;
                    ItemList v = mTagList.get(position + 1);
                    mTagList.getList().set(position + 1, mTagList.get(position));
                    mTagList.getList().set(position, v);
                    mTagList.re();
                    break;
                case R.id.more:
                    List<ItemList> items = new ArrayList<>();
                    DiaTools.redio_mini(ctx, UView.getX(view12), UView.getY(view12), choice -> {
                        switch (choice) {
                            case 0:
                                // Plain links (type2 2) can change both title and address.
                                // Referenced records can only be renamed, because their content
                                // lives elsewhere.
                                if (mTagList.get(position).type2 == 2) {
                                    JenDia.input(ctx,"编辑","标题","地址",mTagList.getName(position), mTagList.get(position).url, "修改","取消",(text, value) -> {
                                        if (J.empty(text) || J.empty(value)) {
                                            M.echo("修改失败，数据为空");
                                        } else {
                                            // A new ItemList replaces the old one. It keeps the
                                            // old msg and normalizes the address through M.newUrl,
                                            // as addTagItem does.
                                            ItemList itemList = new ItemList();
                                            itemList.type2 = 2;
                                            itemList.name = text;
                                            itemList.url = M.newUrl(value,null);
                                            itemList.msg = mTagList.get(position).msg;
                                            mTagList.getList().set(position,itemList);
                                            mTagList.re(position);
                                        }
                                    });
                                } else {
                                    M.echo2(ctx,"引用快捷方式，仅支持修改名称。若需修改内容，请到对应的功能下进行修改。",((which, dialog) -> {
                                        if (which == 0) JenDia.input(ctx,"重命名","标题",mTagList.getName(position),(text,value)->{
                                            if (J.empty(text)) {
                                                M.echo("标题不能为空");
                                            } else {
                                                mTagList.get(position).name = text;
                                                mTagList.re(position);
                                            }
                                        });
                                    }));
                                }
                                break;
                            case 1:
                                M.echo2(ctx, "删除确认",((which, dialog) -> {
                                    if (which == 0) {
                                        mTagList.delItem(position);
                                    }
                                }));
                                break;
                        }
                    }, "编辑","删除");
                    break;
            }
        });
        mTagView.findViewById(R.id.addtag).setOnClickListener(v -> {
            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), choice -> {
                // 1: 直接添加网址；大于1: 按数据类型选择内部记录
                int type = 0;
                // Choices follow the labels at the end of the call. Bulk add (1) does its work
                // here and leaves type at 0, so neither branch below runs. Choices 2 to 5 map to
                // record types 5, 6, 3 and 4.
                switch (choice) {
                    case 0:
                        type = 1;
                        break;
                    case 1:
                        TextEditor.show(TextEditor.TIPS_URL, "批量加入链接", "", text -> {
                            if (J.empty(text)) return;
                            // Each line is split around "@@" into a title and an address, and the
                            // address also becomes the msg. Lines without "@@", or with either
                            // side empty, are skipped.
                            String[] lines = text.split("\n");
                            for (String line : lines) {
                                if (line.contains("@@")) {
                                    String title = UText.Left(line,"@@");
                                    String url = UText.Right(line,"@@");
                                    if (!J.empty(title) && !J.empty(url)) {
                                        addTagItem(2,title,url ,url);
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
                if (type == 1) {
                    JenDia.input3(ctx, "添加网站", "标题", "地址", "描述",null,null,null, "添加", "取消", texts -> {
                        // Title and address are required, and the description may be empty.
                        if (J.empty(texts[0]) || J.empty(texts[1])) {
                            M.echo2("标题或地址不可空");
                            return;
                        }
                        addTagItem(2,texts[0],texts[1] ,texts[2]);
                    });
                } else if (type > 1) {
                    //内部链接选择
                    DatasSelector selector = new DatasSelector();
                    // The selector reports every record picked, and each one becomes a tag
                    // according to its type2.
                    selector.setOnSelectedListener(list -> {
                        for (ItemList item : list) {
                            switch (item.type2) {
                                case 5: {
                                    // 轻站 and 搜索 records are referenced by id, and their msg is set
                                    // to a fixed label.
                                    addTagItem(item.type2, item.name, item.id + "", "轻站");
                                    break;
                                }
                                case 6: {
                                    addTagItem(item.type2, item.name, item.id + " ", "搜索");
                                    break;
                                }
                                case 3: {
                                    // A missing bookmark row is skipped. A bookmark whose own type
                                    // is 2 is copied as a plain link with its URL; any other kind
                                    // is kept as a type 3 reference by id.
                                    BookmarkSql sql = LitePal.find(BookmarkSql.class,item.id);
                                    if (sql == null) break;
                                    if (sql.getType() == 2) {
                                        addTagItem(2,sql.getName(),sql.getUrl(),sql.msg);
                                    } else {
                                        addTagItem(3,sql.getName(),sql.getId()+"",sql.msg);
                                    }
                                    break;
                                }
                                case 4: {
                                    // History follows the same rule as bookmarks, using reference
                                    // type 4.
                                    HistorySql sql = LitePal.find(HistorySql.class,item.id);
                                    if (sql == null) break;
                                    if (sql.getType() == 2) {
                                        addTagItem(2,sql.getName(),sql.getUrl(),sql.msg);
                                    } else {
                                        addTagItem(4,sql.getName(),sql.getId()+"",sql.msg);
                                    }
                                    break;
                                }
                            }
                        }
                    });
                    selector.show(type);
                }
            }, "添加链接标签","批量加入链接","添加轻站记录","添加引擎记录","添加书签记录","添加历史记录");
        });
        mView.findViewById(R.id.complete).setOnClickListener(v -> {
            // save runs first so the listener gets a value that includes the current tag list, and
            // then the dialog closes.
            nListener.end(save());
            mDia.dismiss();
        });
        // A new block starts as a tag block in card style with no name.
        CardblockItem item = new CardblockItem();
        item.type = CardblockType.标签;
        item.style = CardTagStyle.卡片;
        inin(item);
    }

    /**
     * Sets nItem and rebuilds the attribute rows in the fixed order. For a tag block it clears the
     * tag list and parses value as a JSON list of O2Item. A parse error shows a message, and an
     * empty value leaves the tag editor visible but empty.
     */
    public void inin(CardblockItem item){
        nItem = item;
        mAttr.clear();
        mAttr.add(new EdListItem(0,"标题",this.nItem.name));
        mAttr.add(new EdListItem(0,"类型",this.nItem.type.name()));
        mAttr.add(new EdListItem(0,"样式",getTagStyle()));
        if (nItem.type == CardblockType.标签) {
            mTagView.setVisibility(View.VISIBLE);
            mTagList.clear();
            if (J.empty(item.value)) return;
            try {
                List<O2Item> tag = new Gson().fromJson(item.value,new TypeToken<List<O2Item>>() {}.getType());
                // Field mapping: i to type2, a to name, v to url and msg to msg. save applies the
                // reverse mapping.
                for (O2Item k : tag) {
                    ItemList v = new ItemList();
                    v.type2 = k.i;
                    v.name = k.a;
                    v.url = k.v;
                    v.msg = k.msg;
                    mTagList.add(v);
                }
            } catch (Exception e) {
                M.echo2("载入卡片面板错误：" + e.toString());
            }
        } else {
            mTagView.setVisibility(View.GONE);
            switch (nItem.type) {
                case 书签:
                case 历史:
                    mAttr.add(new EdListItem(0,"数据",DataHelper.valueOf(0)));
                    break;
                case 虫子:
                    // The 虫子 row always shows fixed text, and clicking it opens NrzEr.
                    mAttr.add(new EdListItem(0,"虫子","编辑"));
                    break;
            }
        }
    }

    private String getTagStyle() {
        return nItem.style.name();
    }

    /**
     * Only plain links (type 2) have their address normalized through M.newUrl; record ids are
     * stored as given. New tags are appended at the end.
     */
    private void addTagItem(int type,String name,String url,String msg) {
        ItemList v = new ItemList();
        v.type2 = type;
        v.name = name;
        if (type == 2) {
            v.url = M.newUrl(url, null);
        } else {
            v.url = url;
        }
        v.msg = msg;
        mTagList.add(v);
    }

    /**
     * A blank name becomes 未命名. For tag blocks, value is rewritten as O2Item JSON in the list's
     * current order. Other types keep the value set by their data-source dialogs.
     */
    public CardblockItem save() {
        if (J.empty(nItem.name)) {nItem.name = "未命名";}
        if (nItem.type == CardblockType.标签) {
            List<O2Item> o2 = new ArrayList<>();
            for (ItemList k : mTagList.getList()) {
                O2Item item = new O2Item();
                item.i = k.type2;
                item.a = k.name;
                item.v = k.url;
                item.msg = k.msg;
                o2.add(item);
            }
            nItem.value = new Gson().toJson(o2);
            return nItem;
        }
        return nItem;
    }

    /**
     * Receives the edited block when the user presses complete.
     */
    public interface OnListener {
        void end(CardblockItem item);
    }
}
