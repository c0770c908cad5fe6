/*
 * Shows a tree of TipNode entries as a flat, expandable list of TipState rows, where each row's
 * kind string records its path: top-level rows are "1", and children append "-index", as in "1-0"
 * or "1-0-2". setupAdapter must run before the other methods, because it builds the
 * FileTreeAdapter over the shared items list, installs the click handlers that select, expand and
 * collapse rows, and starts recording raw touch coordinates. setData fills the top-level rows and
 * expands the first one that has children. expandItem inserts child rows and a closing hint row in
 * place, and collapseItem removes them again by kind prefix. selectText uses the recorded
 * coordinates to make a row's text selectable, and getItemText rebuilds a row's subtree as
 * indented text.
 */
package cn.wellalix.widget.CodeFormat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.AppUtils2;
import app.fileselect.adapter.FileTreeAdapter;
import app.fileselect.adapter.TipNode;
import app.fileselect.adapter.TipState;
import app.touch.TapSimulator;
import cn.wellalix.widget.listview.utils.ILinearLayoutManager;
import cn.nr19.mbrowser.widget.CodeFormat.SpannableStringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CodeFormatListView extends RecyclerView {
    /**
     * The row list that setupAdapter hands to the adapter. setData, expandItem and collapseItem
     * edit it in place and then notify the adapter, so indexes here are adapter positions.
     */
    public final List<TipState> items = new ArrayList<>();
    /**
     * Index of the row whose checked flag is set, or -1 for none. It is only changed by
     * updateSelection and is not shifted when rows are inserted or removed.
     */
    public int selectedPosition = -1;
    /**
     * Raw screen coordinates of the latest touch event seen by either the item touch listener or
     * the wrapped touch listener. selectText reads them.
     */
    public float downX;
    public float downY;
    @Nullable
    public FileTreeAdapter codeAdapter;

    /**
     * requireNonNull throws for a null context even though the parameter is marked Nullable.
     */
    public CodeFormatListView(@Nullable Context context, @Nullable AttributeSet attributeSet) {
        super(Objects.requireNonNull(context), attributeSet);
    }

    public CodeFormatListView(@Nullable Context context) {
        super(Objects.requireNonNull(context));
    }

    /**
     * Makes the text of the row at layout position pos selectable and focused, then schedules a
     * tap at the stored coordinates. It throws if setupAdapter has not run, and it does nothing
     * when that row is not currently laid out.
     */
    public final void selectText(int pos) {
        FileTreeAdapter ad = this.codeAdapter;
        if (ad == null) {
            throw new NullPointerException();
        }
        // findViewHolderForLayoutPosition returns null for rows that are not bound on screen,
        // which leaves text null and skips everything below.
        com.chad.library.adapter.base.BaseViewHolder h = (com.chad.library.adapter.base.BaseViewHolder) findViewHolderForLayoutPosition(pos);
        TextView text = (TextView) (h != null ? h.getView(butterknife.R.id.text) : null);

        if (text != null) {
            text.setTextIsSelectable(true);
            text.requestFocus();
            text.requestFocusFromTouch();

            // The runnable runs 50 ms later on the view's handler. The tap itself is started on a
            // separate thread, not on this one.
            this.getHandler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // Replay a tap at the last recorded touch-down position
                    (new Thread((Runnable)(new TapSimulator((int)CodeFormatListView.this.downX, (int)CodeFormatListView.this.getNDownPositionY(), true)))).start();
                    // After the tap, the next click on the text clears focus and turns selection
                    // off, so selection mode lasts until then.
                    text.setOnClickListener(new OnClickListener() {
                        @Override
                        public final void onClick(@Nullable View v) {
                            text.clearFocus();
                            text.setTextIsSelectable(false);
                        }
                    });
                }
            }, 50L);
        }
    }

    /**
     * Top-level rows all get kind "1". setupAdapter must run first, because a null adapter throws
     * here. A null list clears the rows and tells the adapter.
     */
    public final void setData(@Nullable List<TipNode> listData) {
        this.items.clear();
        if (listData == null) {
            if (codeAdapter != null) codeAdapter.notifyDataSetChanged();
            return;
        }
        Iterator<TipNode> iterator = listData.iterator();

        int i;
        while (iterator.hasNext()) {
            TipNode node = iterator.next();
            TipState ts = new TipState();
            ts.headline = node.spanText;
            ts.setRoot(node);
            ts.expanded = false;
            // Only rows whose node has a child list are visible and selected. Row clicks toggle
            // only selected rows, and the loop below looks for them.
            ts.visible = node.children != null;
            ts.selected = node.children != null;
            if (node.spanHint != null) {

                // A node with a closing hint gets a collapsed headline built by
                // SpannableStringUtils.hh from its text, a "..." marker and the hint.
                ts.headline = SpannableStringUtils.hh(node.spanText, new SpannableString("..."), node.spanHint);
            }

            // Every top-level row shares kind "1", so collapseItem cannot tell siblings apart by
            // kind alone.
            ts.setKind("1");
            items.add(ts);
        }

        FileTreeAdapter fad = this.codeAdapter;
        if (fad == null) {
            throw new NullPointerException();
        }

        // The adapter is notified before the expansion below, and expandItem notifies it again
        // after inserting rows.
        fad.notifyDataSetChanged();
        i = 0;

        // Expand the first item that has children
        for (int j = this.items.size(); i < j; ++i) {
            TipState tempTipState = this.items.get(i);
            if (tempTipState == null) {
                throw new NullPointerException();
            }

            // Returning here stops the loop after one expansion, because expandItem has inserted
            // rows and shifted every later index.
            if (tempTipState.selected) {
                this.expandItem(i);
                return;
            }
        }

    }

    /**
     * Returns the row's node and all its descendants as lines of text. An out-of-range position
     * throws, because getItem returns null, and a row without a root gives "".
     */
    @NotNull
    public final String getItemText(int position) {
        TipState item = this.getItem(position);
        StringBuilder builder = new StringBuilder();
        if (item == null) {
            throw new NullPointerException();
        } else if (item.root == null) {
            return "";
        } else {
            List<TipNode> temp = new ArrayList<>();
            temp.add(item.root);
            this.appendItemText(builder, temp, "");
            return builder.toString();
        }
    }

    /**
     * Writes each node's text, then its children four spaces deeper, then its hint at the node's
     * own indent. For example, a node "a" with child "b" and hint "}" at indent "" yields "a\n
     * b\n}\n".
     */
    public final void appendItemText(@NotNull StringBuilder builder, @NotNull List<TipNode> items, @NotNull String indent) {
        Iterator<TipNode> iterator = items.iterator();

        while (iterator.hasNext()) {
            TipNode node = iterator.next();
            builder.append(indent);
            builder.append(node.spanText);
            builder.append("\n");
            if (node.children != null) {
                this.appendItemText(builder, node.children,indent+"    ");
            }

            if (node.spanHint != null) {
                builder.append(indent);
                builder.append(node.spanHint);
                builder.append("\n");
            }
        }

    }

    /**
     * Returns the stored adapter field rather than the adapter that RecyclerView holds.
     * setupAdapter keeps the two the same.
     */
    @Override
    @Nullable
    public FileTreeAdapter getAdapter() {
        return this.codeAdapter;
    }

    /**
     * Type 1 uses codeformat_list_item with a 10 dp indent, and type 2 uses the html layout with
     * an 18 dp indent. Any other type keeps the previous adapter, and if there is none, setAdapter
     * receives null and the check below throws.
     */
    public final void setupAdapter(int type) {
        if (type==1 ){
            codeAdapter = new FileTreeAdapter(cn.nr19.mbrowser.R.layout.codeformat_list_item,items);
            codeAdapter.indentWidth = AppUtils2.dp2px(getContext(),10);
        }else if (type == 2 ){
            codeAdapter = new FileTreeAdapter(cn.nr19.mbrowser.R.layout.codeformat_list_item_html,items);
            codeAdapter.indentWidth = AppUtils2.dp2px(getContext(),18);
        }

        this.setLayoutManager(new ILinearLayoutManager(this.getContext()));
        this.setAdapter(codeAdapter);

        FileTreeAdapter fad = this.codeAdapter;
        if (fad == null) {
            throw new NullPointerException();
        }

        // A child-view click toggles the row whether or not it is marked selected.
        fad.setOnItemChildClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public final void onItemChildClick(@Nullable com.chad.library.adapter.base.BaseQuickAdapter adapter, @Nullable View view, int i) {
                TipState item = CodeFormatListView.this.items.get(i);
                if (item != null) {
                    if (item.expanded) {
                        CodeFormatListView.collapseItem(CodeFormatListView.this,i);
                    } else {
                        CodeFormatListView.this.expandItem(i);
                    }
                } else {
                    throw new NullPointerException();
                }
            }
        });

        // A row click first moves the checked mark to that row. It then toggles the row only if
        // the row is marked selected, which is true for rows with children and for any row after
        // expandItem.
        fad.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(@Nullable com.chad.library.adapter.base.BaseQuickAdapter adapter, @Nullable View view, final int i) {
                CodeFormatListView.this.updateSelection(i);
                TipState item = CodeFormatListView.this.items.get(i);
                if (item != null) {
                    if (item.selected) {
                        if (item.expanded) {
                            CodeFormatListView.collapseItem(CodeFormatListView.this,i);
                        } else {
                            CodeFormatListView.this.expandItem(i);
                        }

                    }
                } else {
                    throw new NullPointerException();
                }
            }
        });

        // Passing null installs the wrapping listener from the override below, which records
        // coordinates and forwards nothing.
        this.setOnTouchListener((View.OnTouchListener)null);
        // This listener records coordinates for every event offered to it and returns false, so it
        // never intercepts and child views still get their touches.
        RecyclerView.OnItemTouchListener itemTouchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NotNull RecyclerView rv, @NotNull MotionEvent e) {
                CodeFormatListView.this.downX = e.getRawX();
                CodeFormatListView.this.setNDownPositionY(e.getRawY());
                return false;
            }

            @Override
            public void onTouchEvent(@NotNull RecyclerView rv, @NotNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        };
        this.addOnItemTouchListener(itemTouchListener);
    }

    public final float getNDownPositionY() {
        return this.downY;
    }
    public final void setNDownPositionY(float positionY) {
        this.downY = positionY;
    }

    public final int getCurSelectPosition() {
        return this.selectedPosition;
    }
    public final void setCurSelectPosition(int position) {
        this.selectedPosition = position;
    }

    @NotNull
    public final List<TipState> getList() {
        return this.items;
    }

    @Nullable
    public final FileTreeAdapter getNAdapter() {
        return this.codeAdapter;
    }
    public final void setNAdapter(@Nullable FileTreeAdapter adapter) {
        this.codeAdapter = adapter;
    }

    /**
     * Wraps the given listener so that coordinates are recorded first. The wrapper always returns
     * false, which ignores the wrapped listener's result and lets the view handle the event as
     * usual.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void setOnTouchListener(@Nullable OnTouchListener listener) {
        super.setOnTouchListener((OnTouchListener) (new OnTouchListener() {
            @Override
            public final boolean onTouch(@Nullable View view, @NotNull MotionEvent motionEvent) {
                CodeFormatListView.this.downX = motionEvent.getRawX();
                CodeFormatListView.this.setNDownPositionY(motionEvent.getRawY());
                if (listener != null) {
                    listener.onTouch(view, motionEvent);
                }

                return false;
            }
        }));
    }

    /**
     * Clears the checked flag on the previous row and sets it on pos. An out-of-range pos still
     * clears the old row but leaves selectedPosition unchanged.
     */
    public final void updateSelection(int pos) {
        // The size check skips a stored index that now lies past the end of items, which can
        // happen after a collapse has shortened the list.
        if (this.selectedPosition != -1 && this.selectedPosition < this.items.size()) {

            Object previous = this.items.get(this.selectedPosition);
            if (previous == null) {
                throw new NullPointerException();
            }

            ((TipState) previous).checked = false;
            FileTreeAdapter fad = this.codeAdapter;
            if (fad == null) {
                throw new NullPointerException();
            }

            // Only the row whose flag changed is redrawn here. The newly checked row is redrawn in
            // the block below.
            fad.notifyItemChanged(this.selectedPosition);
        }

        if (pos > -1 && pos < this.items.size()) {
            this.selectedPosition = pos;

            Object current = this.items.get(pos);
            if (current == null) {
                throw new NullPointerException();
            }

            ((TipState) current).checked = true;
            FileTreeAdapter ad = this.codeAdapter;
            if (ad == null) {
                throw new NullPointerException();
            }

            ad.notifyItemChanged(this.selectedPosition);
        }

    }

    /**
     * Marks the row expanded, selected and visible and shows its plain text. When its node has
     * children, it inserts their rows and any hint row directly below it. It does nothing if the
     * row is already expanded, and it throws for a position outside items.
     */
    public final void expandItem(int position) {

        TipState item = this.items.get(position);
        if (item != null) {

            if (item.expanded) {
                return;
            }

            item.expanded = true;
            // Setting the headline to the plain text removes the "..." form, because the hint will
            // now appear as its own row.
            item.headline = item.root.spanText;
            item.selected = true;
            item.visible = true;
            // Rows are inserted only when the node has children. Otherwise the item is marked
            // expanded and its row redrawn.
            if (item.root.children != null && item.root.children.size() != 0) {
                List<TipNode> children = item.root.children;
                int i = position;

                // Insert one row per child directly below the expanded item
                for (int index = 0, size = children.size(); index < size; ++index) {
                    TipState tempItem = new TipState();
                    TipNode tempItemNode = item.root.children.get(index);
                    tempItem.headline = tempItemNode.spanText;
                    tempItem.setRoot(tempItemNode);
                    tempItem.expanded = false;
                    tempItem.visible = tempItemNode.children != null;
                    tempItem.selected = tempItemNode.children != null;
                    if (tempItemNode.spanHint != null) {

                        tempItem.headline = SpannableStringUtils.hh(tempItemNode.spanText, new SpannableString("..."), tempItemNode.spanHint);
                    }

                    // A child's kind is the parent's kind plus "-" and its index, so child 2 of
                    // "1-0" gets "1-0-2", and collapseItem relies on this prefix.
                    tempItem.setKind(item.kind + "-" + index);

                    // Children go straight below the parent in order. Expanding row 3 with two
                    // children inserts them at 4 and 5, and i ends at 5, so the hint row goes to
                    // 6.
                    int k = position + index + 1;
                    i = k;
                    this.items.add(k, tempItem);
                }

                // Add the closing hint row after the children, if there is one
                SpannableString hint = item.root.spanHint;
                // The hint row keeps the parent's kind and root and is visible, which lets collapseItem
                // recognise it. It is not selected, so selection clicks on it do not toggle
                // anything.
                if (hint != null && !hint.toString().isEmpty()) {
                    TipState hintItem = new TipState();
                    TipNode nodeTemp = item.root;
                    hintItem.headline = nodeTemp.spanHint;
                    hintItem.setRoot(nodeTemp);
                    hintItem.expanded = false;
                    hintItem.visible = true;
                    hintItem.selected = false;
                    hintItem.setKind(item.kind);
                    // When the node has no children this code is not reached, so a hint row is
                    // only added together with child rows.
                    this.items.add(i + 1, hintItem);
                }


                FileTreeAdapter fad = this.codeAdapter;
                if (fad == null) {
                    throw new NullPointerException();
                }
                fad.notifyDataSetChanged();
            } else {
                // A node with no children only gets its row redrawn with the new headline. The
                // adapter is not null-checked on this path.
                this.codeAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Descendants are the consecutive rows after the item whose kind starts with the item's kind
     * plus "-". After them, a visible row with the same kind and the same root node is taken as
     * the item's closing hint row and removed as well.
     */
    public static final void collapseItem(CodeFormatListView instance, int position) {
        // Throws for a position outside items and does nothing for a row that is not expanded.
        TipState item = instance.items.get(position);
        if ( item != null) {

            if (!item.expanded) {
                return;
            }

            item.expanded = false;
            if (item.root.spanHint != null) {

                // Because expandItem set the headline to plain spanText, this restores the
                // collapsed "..." form.
                item.headline = SpannableStringUtils.hh(item.headline, new SpannableString("..."), item.root.spanHint);
            }

            // Remove all deeper rows that follow the item, then its closing hint row
            while(true) {
                // The index stays at position + 1, because each removal shifts the next row into
                // that slot.
                int i = position + 1;
                if (i >= instance.items.size()) {
                    break;
                }

                TipState next = instance.items.get(i);
                if (next == null) {
                    throw new NullPointerException();
                }

                // A kind that extends the item's kind with "-" counts as deeper. For example,
                // "1-0-2" under "1-0" is removed, and the loop stops at the first row that is not.
                if (next.kind.startsWith(item.kind + "-")) {
                    instance.items.remove(i);
                } else {
                    // Sibling top-level rows share kind "1" and rows with children are visible, so
                    // the root identity check is what marks this row as the item's own hint row
                    // and not the next sibling.
                    if (Objects.equals(item.kind, next.kind) && next.visible && next.root == item.root) {
                        instance.items.remove(next);
                    }
                    break;
                }
            }

            FileTreeAdapter ad = instance.codeAdapter;
            if (ad == null) {
                throw new NullPointerException();
            }
            ad.notifyDataSetChanged();
        }
    }

    /**
     * Unlike direct access to items, an out-of-range position returns null instead of throwing.
     */
    @Nullable
    public final TipState getItem(int position) {
        TipState tempItem = null;
        if (position >= 0 && this.items.size() > position) {
            tempItem = this.items.get(position);
        }

        return tempItem;
    }

}
