/*
 * Binds each flattened row to its list-item layout. It sets the row text, a grey or white
 * background for selection, a left indent derived from the row's sign, and an open or closed icon
 * for rows that can expand. Icon taps are reported as child clicks, which the owning list view
 * handles to open or close the node.
 */
package cn.nr19.mbrowser.fun.CodeFormat;

import android.view.View;
import android.widget.LinearLayout;

import cn.nr19.mbrowser.R;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CodeFormatListAdapter extends BaseItemDraggableAdapter<CodeFormatListItem, BaseViewHolder> {

    /**
     * Pixels of indent per nesting level. The view replaces this default in inin with a dp-based
     * value for each type.
     */
    public int paddingLeftSize = 15;
    public int type = CodeFormatListView.HTML;

    public CodeFormatListAdapter(int layoutResId,List<CodeFormatListItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CodeFormatListItem item) {
        helper.setText(R.id.text, item.text);
        // Both branches set a colour, so a recycled row never keeps the selected background.
        if (item.isSelected) {
            helper.setBackgroundColor(R.id.back, mContext.getResources().getColor(R.color.ddd));
        } else {
            helper.setBackgroundColor(R.id.back, mContext.getResources().getColor(R.color.white));
        }
        // The indent is the count of '-'-separated parts minus one, times paddingLeftSize. For
        // example, sign "1-0-2" splits into three parts and gets 2 * paddingLeftSize. A top-level
        // "1" has no '-', and its padding is reset to zero because holders are reused.
        LinearLayout view = helper.getView(R.id.back);
        //按层级缩进
        if (item.sign.contains("-")) {
            //获取层级数
            view.setPadding((item.sign.split("-").length - 1) * paddingLeftSize, 0, 0, 0);
        } else
            view.setPadding(0, 0, 0, 0);
        //打开关闭
        if (item.isNodeStart) {
            // Only node-start rows show the icon. INVISIBLE rather than GONE keeps their text
            // aligned with rows that do show it.
            helper.getView(R.id.icon).setVisibility(View.VISIBLE);
            if (item.isOpen) {
                helper.setImageResource(R.id.icon, R.mipmap.ic_open);
            }else {
                helper.setImageResource(R.id.icon, R.mipmap.ic_intend);
            }
            // Registering the icon for child clicks sends its taps to the view's
            // OnItemChildClickListener, which toggles the node.
            helper.addOnClickListener(R.id.icon);
        } else {
            helper.getView(R.id.icon).setVisibility(View.INVISIBLE);
        }
    }
}
