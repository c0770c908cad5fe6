/*
 * Shows a parsed JSON or HTML tree as a flat, collapsible RecyclerView list. setData turns the
 * top-level nodes into rows and opens the first expandable one. openNode inserts a node's
 * children, plus an end row when it has one, right after it, and colseNode removes them again by
 * matching row signs. inin must run before setData with non-null data, because it creates the
 * adapter that both methods notify. Row taps select the row and then either go to nSelectListener
 * or toggle the node, while every touch records its position for startCopy.
 */
package cn.nr19.mbrowser.fun.CodeFormat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.m.cn.像素;
import cn.nr19.browser.widget.listener.OnIntListener;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.ui.page.web.web.TouchEventRunnable;
import cn.nr19.u.utils.J;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class CodeFormatListView extends RecyclerView {

    /**
     * The adapter is built on this same list in inin. Rows are changed here and then announced
     * with notify calls.
     */
    private List<CodeFormatListItem> nList = new ArrayList<>(); //主列表
    public CodeFormatListAdapter nAdapter;
    public OnIntListener nSelectListener; //单击事件
    /**
     * Index of the selected row, or -1 for none. It is not adjusted when rows are inserted or
     * removed above it.
     */
    public int curSelectPosition = -1;
    /**
     * Raw screen coordinates of the latest touch event. Both the item touch listener and the
     * wrapped touch listener update them, and startCopy uses them as its touch point.
     */
    public float nDownPositonX,nDownPositionY;
    //长按事件
    private BaseQuickAdapter.OnItemLongClickListener nItemLongClickListener;

    /**
     * Type codes for inin. They choose the row layout and the indent width.
     */
    public static final int JSON = 1;
    public static final int HTML = 2;

    public CodeFormatListView(Context context) {
        super(context);
    }

    public CodeFormatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the typed adapter, which is null until inin has run.
     */
    @Override
    public CodeFormatListAdapter getAdapter() {
        return nAdapter;
    }

    public List<CodeFormatListItem> getList() {
        return nList;
    }

    /**
     * Returns null instead of throwing for any pos outside 0..size-1.
     */
    public CodeFormatListItem get(int pos) {
        if (pos < 0 || nList.size() <= pos) return null;
        return nList.get(pos);
    }

    //长按事件
    public void setOnItemLongClickListener(BaseQuickAdapter.OnItemLongClickListener longClickListener) {
        // Only stores the listener. inin passes it to the adapter once, so it must be set before
        // inin to take effect there.
        nItemLongClickListener = longClickListener;
    }

    //初始化
    public void inin(int type) {
        // JSON rows indent 10dp per level and HTML rows 18dp, each converted to pixels for
        // paddingLeftSize.
        if (type == JSON) {
            nAdapter = new CodeFormatListAdapter(R.layout.codeformat_list_item, nList);
            nAdapter.paddingLeftSize = 像素.dip2px(getContext(), 10);
        }else if (type == HTML){
            nAdapter = new CodeFormatListAdapter(R.layout.codeformat_list_item_html, nList);
            nAdapter.paddingLeftSize = 像素.dip2px(getContext(), 18);
        }

        //长按
        nAdapter.setOnItemLongClickListener(nItemLongClickListener);

        setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter(nAdapter);

        //点击按钮事件
        nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // The icon toggles by the row's current open state. Tapping an open row closes it, and
            // tapping a closed row opens it.
            if (nList.get(position).isOpen) {
                colseNode(position);
            }else {
                openNode(position);
            }
        });

        //单击项目
        nAdapter.setOnItemClickListener((adapter, view, position) -> {
            //选中
            selectItem(position);

            // selectItem has already run. With a select listener set, the tap is only reported by
            // position and nothing toggles. Without one, a node-start row toggles and any other
            // row just stays selected.
            if (nSelectListener != null) {
                nSelectListener.i(position);
            } else {
                CodeFormatListItem item = nList.get(position);
                if (!item.isNodeStart) {
                    return;
                }
                if (item.isOpen) {
                    colseNode(position);
                } else {
                    openNode(position);
                }
            }
        });

        // Passing null still installs the overriding wrapper below, so plain touches on the list
        // also record their position.
        setOnTouchListener(null);
        // Records the raw position of each event before the rows handle it. Returning false lets
        // the event carry on to the rows.
        addOnItemTouchListener(new OnItemTouchListener() {

            @Override   //在拦截触摸事件时触发
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                nDownPositonX = e.getRawX();
                nDownPositionY = e.getRawY();      //按下的Y坐标
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

    }

    /**
     * Clears the old selection only if its index is still inside the list, then marks pos. pos
     * must be a valid index, or nList.get throws.
     */
    public void selectItem(int pos){
        if (curSelectPosition != -1 && curSelectPosition < nList.size()) {
            nList.get(curSelectPosition).isSelected = false;
            nAdapter.notifyItemChanged(curSelectPosition);
        }
        curSelectPosition = pos;
        nList.get(pos).isSelected = true;
        nAdapter.notifyItemChanged(pos);
    }

    //设置列表数据，传入第一层节点
    public void setData(List<CodeFormatListNode> children) {
        //处理数据
        nList.clear();
        // A null list leaves the rows cleared, and the adapter is told so.
        if (children == null) {
            if (nAdapter != null) nAdapter.notifyDataSetChanged();
            return;
        }

        // Each top-level node becomes one closed row.
        for (CodeFormatListNode child : children) {
            CodeFormatListItem pNode = new CodeFormatListItem();
            pNode.text = child.text;
            pNode.data = child;
            pNode.isOpen = false;
            // Both flags are true whenever the node has a leaf list, even an empty one.
            pNode.isNodeEnd  = child.leaf != null;
            pNode.isNodeStart = child.leaf != null;
            // A node with end text starts collapsed, as opening text, "..." and end text joined in
            // one row.
            if (child.endText != null){
                pNode.text = SpannableStringUtils.hh(child.text,new SpannableString("..."),child.endText);
            }
            // Every top-level row shares sign "1", so closing one removes rows only until the next
            // row whose sign does not start with "1-".
            pNode.sign = "1";
            nList.add(pNode);
        }

        // The list is refreshed before openNode, and openNode refreshes again after inserting.
        nAdapter.notifyDataSetChanged();
        //展开第一个可展开的节点
        for (int i = 0; i < nList.size(); i++) {
            // Only the first node-start row is opened. For example, with top-level nodes [value,
            // object, object], row 1 opens and row 2 stays closed.
            if (nList.get(i).isNodeStart){
                openNode(i);
                return;
            }
        }
    }

    /**
     * Expands the row at pos in place and refreshes the list. It does nothing on a row that is
     * already open.
     */
    public void openNode(int pos) {
        final CodeFormatListItem fNode = nList.get(pos);
        if (fNode.isOpen)
            return;

        fNode.isOpen = true;
        // Restores the plain opening text in place of the collapsed "text...end" form, since the
        // end text gets its own row below the children.
        fNode.text = fNode.data.text;

        fNode.isNodeStart = true;
        fNode.isNodeEnd = true;

        //如果没有子节点
        if (fNode.data.leaf == null || fNode.data.leaf.size() == 0) {
            // With no children, only the row's icon state changes, so refreshing that one row is
            // enough.
            nAdapter.notifyItemChanged(pos);
        }else {
            int nIndex = pos;

            //循环叶子节点
            for (int i = 0; i < fNode.data.leaf.size(); i++) {
                CodeFormatListItem pNode = new CodeFormatListItem();
                CodeFormatListNode codeNode = fNode.data.leaf.get(i);
                pNode.text = codeNode.text;
                pNode.data = codeNode;
                pNode.isOpen = false;
                pNode.isNodeEnd = codeNode.leaf != null;
                pNode.isNodeStart = codeNode.leaf != null;
                if (codeNode.endText != null){
                    pNode.text = SpannableStringUtils.hh(codeNode.text,new SpannableString("..."),codeNode.endText);
                }
                // A child's sign is the parent's sign plus "-index". For example, child 2 of "1-0"
                // gets "1-0-2". colseNode relies on that "-" prefix.
                pNode.sign = fNode.sign + "-" + i;
                // Children go at pos+1, pos+2 and so on. Opening row 4 with three children places
                // them at 5, 6 and 7, and nIndex ends at 7.
                nIndex = pos + i + 1;
                nList.add(nIndex, pNode);
            }

            //如果节点有结束文本，则在子节点后添加结束项
            if (!J.empty(fNode.data.endText)) {
                // The end row reuses the parent's sign and data and goes right after the last
                // child, at index 8 in the example above.
                CodeFormatListItem pNode = new CodeFormatListItem();
                pNode.text = fNode.data.endText;
                pNode.data = fNode.data;
                pNode.isOpen = false;
                pNode.isNodeEnd = true;
                pNode.isNodeStart = false;
                pNode.sign = fNode.sign;
                nIndex++;
                nList.add(nIndex, pNode);
            }

            // A full refresh redraws the changed parent row and every shifted row below it.
            reAfter(pos);
        }
    }

    /**
     * Collapses the row at pos. It restores the "text...end" form, deletes all descendant rows,
     * and then deletes the node's end row. It does nothing on a closed row.
     */
    private void colseNode(int pos) {
        //这个节点存在，则删除它的子节点
        CodeFormatListItem fNode = nList.get(pos);
        if (!fNode.isOpen)
            return;

        fNode.isOpen = false;
        if (fNode.data.endText != null){
            fNode.text = SpannableStringUtils.hh(fNode.text,new SpannableString("..."),fNode.data.endText);
        }

        // Removes each following row while its sign extends this node's sign with "-", and stops
        // at the first row that does not.
        for (int i = pos + 1; i < nList.size(); ++i) {
            CodeFormatListItem pNode = nList.get(i);
            // Descendants at any depth match, because a grandchild's sign also starts with this
            // sign plus "-". For example, closing "1-0" removes "1-0-2" and "1-0-2-1" but stops at
            // "1-1".
            if (!pNode.sign.startsWith(fNode.sign + "-"))
                break;
            // remove(i--) keeps i on the same index, because the next row shifts down into it.
            nList.remove(i--);
        }

        // The end row has the same sign and data as its node, so the loop above keeps it. It is
        // removed here when it directly follows.
        if (pos + 1 < nList.size() && fNode.sign.equals(nList.get(pos + 1).sign) && nList.get(pos + 1).isNodeEnd && nList.get(pos + 1).data == fNode.data){
            nList.remove(nList.get(pos + 1));
        }

        reAfter(pos);
    }

    //刷新节点后该做的
    public void reAfter(int pos) {
        // Every open or close ends with this full-list refresh.
        nAdapter.notifyDataSetChanged();
    }

    //开始选择复制
    public void startCopy(int pos){
        get(pos);
        // If no text view is found for pos, nothing happens.
        TextView textView = (TextView) nAdapter.getViewByPosition(this,pos,R.id.text);
        if (textView != null) {
            // Makes the text selectable and focused. After 50 ms it starts a TouchEventRunnable on
            // a new thread at the last recorded touch point. A later click on the text clears
            // focus and turns selection off again.
            textView.setTextIsSelectable(true);
            textView.requestFocus();
            textView.requestFocusFromTouch();
            getHandler().postDelayed(() ->{
                new Thread(new TouchEventRunnable((int) nDownPositonX, (int) nDownPositionY, true)).start();
                textView.setOnClickListener(view -> {
                    textView.clearFocus();
                    textView.setTextIsSelectable(false);
                });
            },50);
        }
    }

    /**
     * Wraps any listener so that each event's raw position is recorded first. The wrapper always
     * returns false, so the given listener's result is ignored and the list still handles the
     * touch.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener((v, event) -> {
            nDownPositonX = event.getRawX();
            nDownPositionY = event.getRawY();      //按下的Y坐标
            if (l != null) l.onTouch(v,event);
            return false;
        });
    }
}
