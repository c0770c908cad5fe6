/*
 * Binds chapter list items to rows, showing the name as HTML and colouring it by selection state.
 */
package cn.nr19.mbrowser.fn.read.view_chapter;

import android.text.Html;
import android.widget.TextView;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.u.utils.J;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ChapterListAdapter extends BaseItemDraggableAdapter<ChapterListItem,BaseViewHolder> {
    public ChapterListAdapter(int layoutResId, List<ChapterListItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChapterListItem item) {
        TextView name = helper.getView(R.id.name);
        // Html.fromHtml is used only for non-empty names; an empty or null name is set as is.
        if(!J.empty(item.name)){
            name.setText(Html.fromHtml(item.name));
        }else{
            name.setText(item.name);
        }

        // Selected rows get the selection colour, and both cached and uncached rows use the
        // day_name colour.
        if(item.isSelected){
            name.setTextColor(MColor.selectedName());
        }else if(item.isCache){
            name.setTextColor(mContext.getResources().getColor(R.color.day_name));
        }else {
            name.setTextColor(mContext.getResources().getColor(R.color.day_name));
        }
    }
}
