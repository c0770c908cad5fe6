/*
 * Binds each row of the flattened tree to its list item view: it sets the styled text, marks the
 * selected row with a background colour, indents the row by its depth, and shows the expand or
 * collapse icon only on rows that start a node. Depth is read from the row's dash-separated sign,
 * so the rows the list view builds are indented with no extra state.
 */
package cn.nr19.mbrowser.widget.CodeFormat;

import android.view.View;
import android.widget.LinearLayout;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.utils.MColor;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CodeFormatListAdapter extends BaseItemDraggableAdapter<CodeFormatListItem, BaseViewHolder> {

    /**
     * Pixels of indent per depth level. CodeFormatListView.inin overwrites this with a
     * dp-converted value.
     */
    public int paddingLeftSize = 15;
    public int type = 2;

    public CodeFormatListAdapter(int layoutResId, List<CodeFormatListItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CodeFormatListItem item) {
        helper.setText(R.id.text,item.text);

        if(item.isSelected){
            helper.setBackgroundColor(R.id.back, MColor.selected2());
        }else {
            helper.setBackgroundColor(R.id.back, MColor.fbg());
        }

        LinearLayout back = (LinearLayout) helper.getView(R.id.back);
        if(item.sign.contains("-")){
            // The number of dashes gives the depth. For example, sign "1-0-2" splits into 3 parts,
            // so the padding is 2 * paddingLeftSize. A top-level "1" has no dash and gets zero
            // padding.
            back.setPadding((item.sign.split("-").length-1)*paddingLeftSize,0,0,0);
        }else {
            back.setPadding(0,0,0,0);
        }

        if(item.isNodeStart){
            helper.getView(R.id.icon).setVisibility(View.VISIBLE);

            if(item.isOpen){
                helper.setImageResource(R.id.icon,R.mipmap.ic_open);
            }else {
                helper.setImageResource(R.id.icon,R.mipmap.ic_intend);
            }

            // Registering the icon as a child-click target sends taps on it to the list view's
            // child-click listener, which toggles the node.
            helper.addOnClickListener(R.id.icon);
        }else {
            // INVISIBLE keeps the icon's layout space, so leaf text lines up with node text at the
            // same depth.
            helper.getView(R.id.icon).setVisibility(View.INVISIBLE);
        }

    }
}
