/*
 * Binds each chapter entry to a row: the name is shown as HTML, and its color is chosen by state,
 * with selected first, then cached, then plain.
 */
package cn.nr19.mbrowser.frame.function.read.read1.chapter;

import android.text.Html;
import android.widget.TextView;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.utils.MColor;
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
        TextView mName = helper.getView(R.id.name);

        // Names that J.empty accepts are set unparsed. Any other name goes through Html.fromHtml,
        // so markup in a chapter title is rendered.
        if (!J.empty(item.name))
            mName.setText(Html.fromHtml(item.name));
        else
            mName.setText(item.name);

        // Selection wins over cache state, so a chapter that is both selected and cached gets the
        // selected color, not day_name.
        if (item.isSelected) {
            mName.setTextColor(MColor.selectedName());
        } else {
            if (item.isCache) {
                mName.setTextColor(mContext.getResources().getColor(R.color.day_name));
            } else {
                mName.setTextColor(mContext.getResources().getColor(R.color.day_msg));
            }
        }

    }
}
