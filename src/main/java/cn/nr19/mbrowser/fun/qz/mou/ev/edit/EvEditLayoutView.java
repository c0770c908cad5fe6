/*
 * A FrameLayout editor that shows a tree of EvItem views in a TreeListView and keeps that tree in
 * step with the live view hierarchy. init inflates the layout and wires the add button, and inin
 * must then supply the E2ViewEditListener, because adding at root, editing and root lookup all
 * read util. Each tree entry's obj holds the EvItem it stands for. Adding parses an EvXml through
 * EvEditUtil.parse, attaches the new view under a LinearLayout parent, records it in the parent's
 * son list and recurses into child xml; deleting reverses those links.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.nr19.browser.widget.DiaList;
import cn.nr19.browser.widget.TreeList.TreeList;
import cn.nr19.browser.widget.TreeList.TreeListView;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.qz.mou.ev.layout.xml.EvXml;
import cn.nr19.mbrowser.fun.qz.mou.ev.util.E2ViewEditListener;
import cn.nr19.mbrowser.fun.qz.mou.ev.util.EvItem;
import cn.nr19.mbrowser.fun.qz.mou.ev.util.EvUtil;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.EvList;
import cn.nr19.mbrowser.or.list.i.ItemList;

import java.util.ArrayList;
import java.util.List;

public class EvEditLayoutView extends FrameLayout {


    public EvEditLayoutView(Context context) {
        super(context);
        init();
    }

    public EvEditLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private TreeListView mList;
    private View rootView;

    /**
     * Inflating with this as the root attaches the layout to this view, so rootView is this
     * FrameLayout itself.
     */
    public void init(){
        rootView = View.inflate(getContext(), R.layout.evedit_editlayout,this);
        mList = rootView.findViewById(R.id.treelist);
        mList.inin(0);
        // A null parent makes the new view a child of util.getView(), so this button needs inin to
        // have run first.
        rootView.findViewById(R.id.additem).setOnClickListener(v -> addItem(null));
    }

    /**
     * Registers the adapter callbacks: a child click on R.id.open toggles expansion by id, a tap
     * edits, and a long press opens the action menu.
     */
    public void inin(E2ViewEditListener util){
        this.util = util;
        mList.getAdapter().setOnItemChildClickListener((adapter1, view, position) -> {
            if(view.getId() == R.id.open){
                TreeList li = mList.get(position);
                if(li.open) mList.close(li.id);
                else mList.open(li.id);
            }
        });
        mList.getAdapter().setOnItemClickListener((adapter, view, position) -> editItem(mList.get(position)));
        mList.getAdapter().setOnItemLongClickListener((adapter2, view, position) -> {
            List<ItemList> mm = new ArrayList<>();
            mm.add(new ItemList("属性编辑"));
            // "添加视图" is offered only for node entries, which addItem marks when xml.type is 1.
            if(mList.get(position).isNode) mm.add(new ItemList("添加视图"));
            mm.add(new ItemList("删除视图"));
            // The choice is dispatched by its label text, so these strings must match the case
            // labels below exactly.
            DiaList.show(getContext(), "操作", "取消", mm, (dialog, index, item, where) -> {
                switch (item){
                    case "属性编辑": editItem(mList.get(position)); break;
                    case "添加视图": addItem(mList.get(position)); break;
                    case "删除视图": delItem(mList.get(position)); break;
                }
            });
            // Returning true consumes the long press.
            return true;
        });
    }

    private void editItem(TreeList li){
        EvItem ev = (EvItem) li.obj;
        util.selectView(ev);
    }


    private E2ViewEditListener util;
    /**
     * Shows the view-type picker and ignores a null choice. It then builds a fresh EvXml for the
     * chosen id, copies its name and type, and uses item.msg as the display label.
     */
    private void addItem(TreeList parent){
        DiaList.show(getContext(), "添加视图", "取消", EvList.getViewList(),(dialog, item, text, where) -> {
            if(item == null) return;
            EvXml xml = EvUtil.ininXml(item.id);
            xml.name = item.name;
            xml.type = item.id;
            addItem(parent,xml,item.msg);
        });
    }

    /**
     * The label is t, or EvList.getViewCnText(xml.name) when t is null, followed by the xml id in
     * brackets. For example, t "文本" with a null id gives "文本（未命名）". textimg takes the first
     * character of xml.name, so the name must not be empty.
     */
    public void addItem(TreeList parent,EvXml xml,String t){
        TreeList li = new TreeList();
        if(t == null) t = EvList.getViewCnText(xml.name);
        li.name = t + "（" + (xml.id == null ? "未命名" : xml.id) + "）";
        li.isNode = xml.type == 1;
        li.textimg = xml.name.substring(0,1);
        if(parent != null) li.parent = parent.id;
        else li.parent = -1;

        // The parent EvItem is resolved before parsing so the new EvItem's parent points to it.
        EvItem parentE = getE2View(parent);
        EvItem ev = EvEditUtil.parse(getContext(),parentE,xml);
        // 仅线性布局的上级直接放入新视图
        if(parentE.view instanceof LinearLayout){
            ((LinearLayout) parentE.view).addView(ev.view);
        }
        // The son list is updated for every parent, including those whose view did not receive
        // addView above.
        parentE.son.add(ev);
        li.obj = ev;

        // The entry is added before recursion so that children can use li.id as their parent id.
        mList.add(li);
        if(xml.son!=null && xml.son.size() > 0){
            for (EvXml item : xml.son) {
                // Children pass a null label, so their text comes from getViewCnText.
                addItem(li,item,null);
            }
        }
    }

    /**
     * Clears only the tree entries; the EvItem views and son lists are left as they are.
     */
    public void delAll(){
        mList.clear();
    }

    private void delItem(TreeList li){
        EvItem ev = (EvItem) li.obj;
        View v = ev.parent.view;
        // This compares the exact class, unlike the instanceof test in addItem, so a subclass of
        // LinearLayout does not match here.
        if(v.getClass() == LinearLayout.class){
            ((LinearLayout) v).removeView(ev.view);
        }
        ev.parent.son.remove(ev);
        mList.delItem(li.id);
    }

    /**
     * A null tree parent maps to the root item supplied by util.
     */
    private EvItem getE2View(TreeList parent){
        if(parent==null){
            return util.getView();
        }else {
            return (EvItem) parent.obj;
        }
    }




}
