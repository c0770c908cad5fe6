/*
 * Binds each ChapterListItem to its row: a non-empty name is rendered as HTML, an empty one is set
 * as it is, and the text colour shows the row's state.
 */
package cn.nr19.mbrowser.fun.read.read1.chapter;

import android.text.Html;
import android.widget.TextView;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.config.MColor;
import cn.nr19.u.utils.J;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ChapterListAdapter extends BaseItemDraggableAdapter<ChapterListItem, BaseViewHolder> {

    public ChapterListAdapter(int layoutResId, List<ChapterListItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChapterListItem item) {
        TextView name = helper.getView(R.id.name);
        if(!J.empty(item.name))
            name.setText(Html.fromHtml(item.name));
        else
            name.setText(item.name);

        // Selection wins over cache state: a selected row gets MColor.selectedName(), an
        // unselected cached row R.color.name, and any other row R.color.msg.
        if(item.isSelected)
            name.setTextColor(MColor.selectedName());
        else
            if(item.isCache)

                name.setTextColor(mContext.getResources().getColor(R.color.name));
            else
                name.setTextColor(mContext.getResources().getColor(R.color.msg));
    }
}
