/*
 * Shows a parsed HTML or JSON node tree as a flat, expandable RecyclerView list. setData turns the
 * top-level nodes into rows and opens the first node that has children. openNode inserts a node's
 * children and a closing row directly after it, colseNode removes them again, and both then
 * refresh the whole adapter. Each row carries a sign path such as "1", "1-0" or "1-0-2". The
 * adapter uses it for indentation, and collapse uses it to find descendants. inin must run before
 * setData or any toggle, because those use the adapter it creates. Raw touch coordinates are
 * recorded on each touch for startCopy.
 */
package cn.nr19.mbrowser.widget.CodeFormat;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.ui.page.web.web.TouchEventRunnable;
import cn.nr19.u.event.OnIntListener;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class CodeFormatListView extends RecyclerView {

    public static final int JSON = 1;
    public static final int HTML = 2;


    private List<CodeFormatListItem> nList = new ArrayList<>();
    public CodeFormatListAdapter nAdapter;
    private BaseQuickAdapter.OnItemLongClickListener nItemLongClickListener;
    public OnIntListener nSelectListener;



    public CodeFormatListAdapter getAdapter(){
        return nAdapter;
    }

    public List<CodeFormatListItem> getList(){
        return nList;
    }

    public CodeFormatListItem get(int p){
        if(p<0 || nList.size()<=p){
            return null;
        }
        return nList.get(p);
    }
    public CodeFormatListView(Context context) {
        super(context);
    }

    public CodeFormatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemLongClickListener(BaseQuickAdapter.OnItemLongClickListener listener){
        nItemLongClickListener = listener;
    }

    public int curSelectPosition = -1;

    /**
     * type must be JSON or HTML. It picks the row layout and the indent per level (10dp or 18dp).
     */
    public void inin(int type){

        if( type == JSON){
            nAdapter = new CodeFormatListAdapter(R.layout.codeformat_list_item,nList);
            nAdapter.paddingLeftSize = Fun.dip2px(getContext(),10);
        }else if( type == HTML ){
            nAdapter = new CodeFormatListAdapter(R.layout.codeformat_list_item_html,nList);
            nAdapter.paddingLeftSize = Fun.dip2px(getContext(),18);
        }

        // The long-click listener is copied here once, so setOnItemLongClickListener has to be
        // called before inin for it to take effect.
        nAdapter.setOnItemLongClickListener(nItemLongClickListener);

        setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter(nAdapter);

        // Icon taps toggle the node whether or not a select listener is set.
        nAdapter.setOnItemChildClickListener( ($1,$b,position) -> {
            if(nList.get(position).isOpen){
                colseNode(position);
            }else {
                openNode(position);
            }
        });

        // A row tap always selects the row. When nSelectListener is set, it receives the position
        // and the row is not toggled. Otherwise only rows that start a node toggle.
        nAdapter.setOnItemClickListener( ($1,$b,position) -> {
            selectItem(position);
            if(nSelectListener!=null){
                nSelectListener.i(position);
                return;
            }
            CodeFormatListItem item = nList.get(position);
            if(!item.isNodeStart){
                return;
            }

            if(item.isOpen){
                colseNode(position);
            }else {
                openNode(position);
            }
        });

        // Passing null still installs the wrapping listener that records raw touch coordinates.
        setOnTouchListener(null);

        addOnItemTouchListener(new OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Records the raw position of every event seen here. Returning false lets
                // scrolling and clicks proceed as usual.
                nDownPositonX = e.getRawX();
                nDownPositionY = e.getRawY();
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
     * $p must be a valid index into nList.
     */
    public void selectItem(int $p){

        // The old index is checked against the size because collapsing may have removed rows since
        // it was stored.
        if(curSelectPosition != -1 && curSelectPosition<nList.size()){
            nList.get(curSelectPosition).isSelected = false;
            nAdapter.notifyItemChanged(curSelectPosition);
        }

        curSelectPosition = $p;

        nList.get(curSelectPosition).isSelected = true;
        nAdapter.notifyItemChanged(curSelectPosition);
    }



    /**
     * Null data leaves an empty list. Otherwise every top-level node becomes a collapsed row, so
     * nAdapter must already exist.
     */
    public void setData(List<CodeFormatListNode> data){
        nList.clear();

        if(data==null){
            if(nAdapter!=null) nAdapter.notifyDataSetChanged();
            return;
        }

        for (int i = 0;i<data.size();i++){
            CodeFormatListNode node = data.get(i);

            CodeFormatListItem item = new CodeFormatListItem();
            item.text = node.text;
            item.data = node;
            item.isOpen = false;
            item.isNodeEnd = node.leaf!=null ;
            item.isNodeStart = node.leaf!=null ;

            // A node with closing text is shown collapsed as opening text, "...", then closing
            // text, for example <div>...</div>.
            if(node.endText!=null){
                item.text = SpannableStringUtils.hh(node.text
                        ,new SpannableString("...")
                        ,node.endText);
            }

            // All top-level rows share sign "1", so they are all at depth zero. Collapse therefore
            // also compares node identity.
            item.sign = "1";

            nList.add(item);
        }

        nAdapter.notifyDataSetChanged();

        // Only the first expandable top-level row is opened automatically.
        for (int i=0;i<nList.size();i++){
            if( nList.get(i).isNodeStart ){
                openNode(i);
                break;
            }
        }

    }

    /**
     * Does nothing if the row is already open. The rows inserted here are themselves collapsed, so
     * no grandchildren appear until they are opened too.
     */
    public void openNode(int position){

        CodeFormatListItem item = nList.get(position);

        if( item.isOpen ) return;

        item.isOpen = true;
        // Replaces the collapsed "..." form with the plain opening text.
        item.text = item.data.text;
        item.isNodeStart = true;
        item.isNodeEnd = true;

        // A node with no children only redraws its own row.
        if(item.data.leaf==null || item.data.leaf.size() == 0){
            nAdapter.notifyItemChanged(position);
            return;
        }

        int p = position;


        for (int i =0;i<item.data.leaf.size();i++){
            CodeFormatListItem addItem = new CodeFormatListItem();
            CodeFormatListNode node = item.data.leaf.get(i);

            addItem.text = node.text;
            addItem.data = node;
            addItem.isOpen = false;
            addItem.isNodeEnd = node.leaf!=null ;
            addItem.isNodeStart = node.leaf!=null ;

            if(node.endText!=null){
                addItem.text = SpannableStringUtils.hh(node.text
                        ,new SpannableString("...")
                        ,node.endText);
            }

            // A child's sign appends its index to the parent's sign: child 2 of "1-0" becomes
            // "1-0-2".
            addItem.sign = item.sign+"-"+i;

            // Children go in order at position+1 through position+n. After the loop p points at
            // the last child.
            p = position + i + 1;

            nList.add(p,addItem);
        }
        // The closing row goes right after the last child. It shares the opener's sign and data so
        // colseNode can recognise it.
        if(!J.empty(item.data.endText)){
            CodeFormatListItem endItem = new CodeFormatListItem();
            endItem.text = item.data.endText;
            endItem.data = item.data;
            endItem.isOpen = false;
            endItem.isNodeEnd = true;
            endItem.isNodeStart = false;

            endItem.sign = item.sign;
            nList.add(p+1,endItem);

        }

        reAfter(position);
    }

    /**
     * Does nothing if the row is not open.
     */
    private void colseNode(int position){
        CodeFormatListItem item = nList.get(position);

        if( !item.isOpen ) return;

        item.isOpen = false;

        // item.text is the plain opening text that openNode set, so this rebuilds the collapsed
        // "..." form.
        if(item.data.endText!=null){
            item.text = SpannableStringUtils.hh(item.text
                    ,new SpannableString("...")
                    ,item.data.endText);
        }

        // 移除所有子项，以及属于该节点的结束项
        while (position+1 < nList.size()) {
            // Removes each following row whose sign starts with this sign plus "-", which covers
            // every descendant, including those of opened children. It then removes the matching
            // end row and stops at the first unrelated row. For example, closing "1-0" drops
            // "1-0-0", "1-0-0-1" and so on, then the "1-0" end row. Top-level siblings share sign
            // "1", so the data check keeps a sibling from being mistaken for the end row.
            CodeFormatListItem c = nList.get(position+1);
            if(c.sign.startsWith(item.sign + "-")){
                nList.remove(position+1);
            }else if(item.sign.equals(c.sign)
                    && c.isNodeEnd && c.data == item.data){
                nList.remove(c);
                break;
            }else {
                break;
            }
        }

        reAfter(position);
    }

    /**
     * Ignores position and refreshes the entire list.
     */
    public void reAfter(int position){

        nAdapter.notifyDataSetChanged();
    }

    /**
     * Returns early when the row's view is not currently bound.
     */
    public void startCopy(int p){

        TextView textView = (TextView) nAdapter.getViewByPosition(this,p,R.id.text);

        if(textView==null) return;

        textView.setTextIsSelectable(true);
        textView.requestFocus();
        textView.requestFocusFromTouch();

        // After 50 ms the last recorded raw touch position is handed to TouchEventRunnable on a
        // new thread. A later click on the text leaves selection mode.
        getHandler().postDelayed( () -> {
            new Thread(new TouchEventRunnable((int) nDownPositonX,
                    (int) nDownPositionY, true)).start();

            textView.setOnClickListener( (view) -> {
                textView.clearFocus();
                textView.setTextIsSelectable(false);
            });
        },50);
    }

    /**
     * p must be a valid row, because get returns null when it is out of range. The code of the
     * row's node and all its descendants is rebuilt whether or not they are expanded. An end row's
     * data is its opener, so it yields the whole node too.
     */
    public String getCode(int p){
        CodeFormatListItem item = get(p);
        StringBuilder builder = new StringBuilder();

        if (item.data == null) return "";

        List<CodeFormatListNode> list = new ArrayList<>();
        list.add(item.data);
        getCode(builder,list,"");

        return builder.toString();
    }

    /**
     * Each level adds four spaces. A node with text T, one child C and closing text E at the top
     * level gives "T\n    C\nE\n".
     */
    public void getCode(StringBuilder builder,List<CodeFormatListNode> list,String sp){
        for (CodeFormatListNode node : list) {
            builder.append(sp);
            builder.append(node.text);
            builder.append("\n");
            if(node.leaf!=null){
                getCode(builder,node.leaf,sp+"    ");
            }
            if(node.endText!=null){
                builder.append(sp);
                builder.append(node.endText);
                builder.append("\n");
            }
        }
    }


    public float nDownPositonX;
    public float nDownPositionY;


    @Override
    public void setOnTouchListener( @Nullable OnTouchListener l) {
        // The raw position is recorded before the wrapped listener runs. The result is always
        // false, so the RecyclerView still handles the touch.
        super.setOnTouchListener((v, event) -> {

            nDownPositonX = event.getRawX();
            nDownPositionY = event.getRawY();

            if(l!=null){
                l.onTouch(v,event);
            }

            return false;
        });
    }
}
