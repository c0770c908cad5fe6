/*
 * Editor for a list module. init builds the attribute rows (target, style, column count and three
 * switches), applies the first built-in style and attaches an extension panel with one filter
 * field. The target and style are written into nAttr the moment they are chosen, while the column
 * count and switches live only in the row values until getAttr copies them into nAttr and
 * serializes it to JSON; ininAttr does the reverse. Each style change rebuilds the "list" input
 * interface, because the fields it offers depend on the style type.
 */
package cn.nr19.mbrowser.fn.qm.mou.list.list;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fn.old.function.qz.qlist.QItemType;
import cn.nr19.mbrowser.fn.old.function.qz.qlist.QListUtils;
import cn.nr19.mbrowser.fn.qm.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fn.qm.edit.QmEditorMouListener;
import cn.nr19.mbrowser.fn.qm.mou.QmMouEditorContentInterface;
import cn.nr19.mbrowser.fn.qm.mou.impl.QMType;
import cn.nr19.mbrowser.utils.qm.QMouUtils;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QMRList extends QmMouEditorContentInterface {
    /**
     * Settings object that getAttr serializes; ininAttr replaces it with the parsed one.
     */
    private QMList nAttr;
    private QMouViewInterfaceItem nInList;
    private ExtendView mExtend;

    public QMRList(Activity ctx, QmEditorMouListener listener) {
        super(ctx, listener);
    }

    @Override
    protected void init() {
        // This must run first, because setItemStyle writes into nAttr and into row 1 of mAttr, and
        // both are created here.
        ininAttrView();
        // The default style is the first id in QItemType.NZS, labelled "#" plus the first
        // QItemType.NZ name.
        setItemStyle(QItemType.NZS[0],"#" + QItemType.NZ[0]);
        mExtend = new ExtendView(ctx);
        nEvent.setOrs(mExtend);
    }

    private void ininAttrView() {
        nAttr = new QMList();

        mAttr = new EdListView(ctx);
        mAttr.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The handlers select by position, so they depend on the row order built below: 0 is
            // the target, 1 the style and 2 the column count.
            switch (position) {
                case 0: {
                    List<IListItem> list = QMouUtils.getTargetItemList(nEvent);
                    DiaTools.redio2(ctx, "项目指向", list, v -> {
                        String name = list.get(v).name;
                        // An empty choice is ignored, and the entry 置空数据 sets the target to an
                        // empty string.
                        if (J.empty(name)) return;
                        if (name.equals("置空数据")) name = "";
                        nAttr.itemtarget = name;
                        mAttr.get(position).value = name;
                        mAttr.re(position);
                    });
                    break;
                }
                case 1: {
                    List<IListItem> list = getStyles();
                    // The style popup opens at the last touch x position and at the y position of
                    // the tapped row.
                    DiaTools.redio_mini(ctx, mAttr.nDownPositionX, UView.getY(view), list, v -> {
                        IListItem item = list.get(v);
                        setItemStyle(item.id,item.name);
                    });
                    break;
                }
                case 2: {
                    DiaTools.input_num(ctx,"列数",mAttr.get(position).value,(num, editable) -> {
                        // The count is kept only in the row value; nAttr.row is filled in later by
                        // getAttr.
                        mAttr.get(position).value = num;
                        mAttr.re(position);
                    });
                    break;
                }
            }
        });
        mAttr.nAdapter.setOnSwitchCheckedChangeListener((isChecked, position) -> {
            // Switch rows store "true" or "false" as text, and getAttr parses it back.
            mAttr.get(position).value = Boolean.toString(isChecked);
        });
        {
            List<EdListItem> ls = new ArrayList<>();
            ls.add(new EdListItem("项目指向"));
            ls.add(new EdListItem("style","样式","左图右文"));
            ls.add(new EdListItem("row","列数","0", 0));
            ls.add(new EdListItem("flow","瀑布流", false, 2));
            ls.add(new EdListItem("desc","数据倒序", false, 2));
            ls.add(new EdListItem("btNext","分页按钮模式", false, 2));
            mAttr.setList(ls);
        }
        nEvent.setAttr(mAttr);
    }


    @Override
    public String getAttr() {
        // Indices 2 to 5 must match the row order; rows 0 and 1 are already reflected in nAttr by
        // the click handlers and setItemStyle.
        nAttr.row = UText.toInt(mAttr.get(2).value);
        nAttr.flow = UText.toBoolean(mAttr.get(3).value);
        nAttr.desc = UText.toBoolean(mAttr.get(4).value);
        nAttr.btNext = UText.toBoolean(mAttr.get(5).value);
        return new Gson().toJson(nAttr);
    }

    @Override
    public void ininAttr(String attr) {
        // An empty string, or a parse that yields null, leaves the current settings and rows
        // unchanged.
        if (J.empty(attr)) return;
        QMList list = new Gson().fromJson(attr, QMList.class);
        if (list == null) return;
        nAttr = list;
        mAttr.get(0).value = nAttr.itemtarget;
        // A non-TEXT style arrives here with a null type_ev, so the label falls back to
        // QListUtils.valueOf(type); the list interface is rebuilt as well.
        setItemStyle(nAttr.type,nAttr.type_ev);
        mAttr.get(2).value = UText.to(nAttr.row);
        mAttr.get(3).value = UText.to(nAttr.flow);
        mAttr.get(4).value = UText.to(nAttr.desc);
        mAttr.get(5).value = UText.to(nAttr.btNext);

        mAttr.re();
    }

    /**
     * Only a TEXT type keeps type_ev in the settings. For example, a non-TEXT type with the label
     * "#x" shows "#x" in row 1 but stores null, and that saved null later makes ininAttr show
     * valueOf(type) instead.
     */
    private void setItemStyle(int type,String type_ev) {
        nAttr.type = type;
        if (type == QMType.TEXT) {
            nAttr.type_ev = type_ev;
        } else nAttr.type_ev = null;

        if (type_ev == null) {
            type_ev = QListUtils.valueOf(type);
        }

        mAttr.get(1).value = type_ev;
        mAttr.re(1);
        {
            List<EdListItem> ls = new ArrayList<>();
            // The interface always starts with "list" and ends with prev, next and tail; for
            // non-TEXT styles the per-type fields from QListUtils go in between.
            ls.add(new EdListItem("list","表项",5));
            if (type != QMType.TEXT) ls.addAll(QListUtils.getItemInterface(type));
            ls.add(new EdListItem("prev","上页",3));
            ls.add(new EdListItem("next","下页",3));
            ls.add(new EdListItem("tail","尾页",3));
            nInList = new QMouViewInterfaceItem();
            nInList.name = "列表接口";
            nInList.sign = "list";
            nInList.values = ls;
            nEvent.setIns(nInList);
        }
    }

    /**
     * Builds one entry for each QListUtils.NZ name, pairing NZS[i] as the id with "#" plus NZ[i]
     * as the label, so NZS must be at least as long as NZ.
     */
    public List<IListItem> getStyles() {
        List<IListItem> list = new ArrayList<>();
        for (int i = 0;i < QListUtils.NZ.length;i++) {
            list.add(new IListItem(QListUtils.NZS[i],"#" + QListUtils.NZ[i]));
        }
        return list;
    }

    @Override
    public List<OItem> getExtend() {
        return mExtend.getExtend();
    }

    @Override
    public void ininExtend(List<OItem> list) {
        mExtend.ininExtend(list);
        // The panel is attached again once its rows have been filled.
        nEvent.setOrs(mExtend);
    }

    /**
     * Extension panel holding a single "screen" filter row, whose value is edited in a text
     * editor.
     */
    private class ExtendView extends FrameLayout {

        private EdListView mList;

        public ExtendView(Context context) {
            super(context);
            init();
        }

        public void init() {
            View.inflate(getContext(), R.layout.qz_ed_or,this);
            mList = findViewById(R.id.list);
            findViewById(R.id.hidebt).setOnClickListener(view -> UView.hide(findViewById(R.id.hidebt),mList));
            mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
                // Only the "screen" row opens the editor; taps on other rows do nothing.
                if (J.eq(mList.get(position).sign, "screen")) {
                    TextEditor.show(ctx, TextEditor.TIPS_TEXT, "筛选", mList.get(position).value, editable -> {
                        mList.get(position).value = editable;
                        mList.re(position);
                    });
                }
            });
            mList.add(new EdListItem("screen","筛选",""));
        }

        public void ininExtend(List<OItem> list) {
            // Each incoming pair is matched to a row by sign. Keys with no matching row are
            // ignored, and when a key repeats, the later pair wins.
            for (OItem bean :list) {
                for (EdListItem item : mList.getList()) {
                    if (J.eq(item.sign,bean.a)) {
                        item.value = bean.v;
                    }
                }
            }
            mList.re();
        }

        public List<OItem> getExtend() {
            List<OItem> list = new ArrayList<>();
            for (EdListItem item : mList.getList()) {
                // Rows that J.empty2 treats as empty are skipped, and null is returned rather than
                // an empty list when no row has a value.
                if (!J.empty2(item.value)) {
                    list.add(new OItem(item.sign,item.value));
                }
            }
            if (list.size() > 0) {
                return list;
            } else return null;
        }
    }

}
