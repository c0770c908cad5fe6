/*
 * Binds RssListItem rows to one of two layouts chosen by item type, filling name and description
 * and loading the picture with Glide when there is one.
 */
package cn.nr19.mbrowser.fn.rss.list;

import android.widget.ImageView;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fn.rss.item.RssListItem;
import cn.nr19.u.utils.J;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class RssListAdapter extends BaseMultiItemQuickAdapter<RssListItem, BaseViewHolder> {

    public RssListAdapter(List<RssListItem> data) {
        super(data);
        addItemType(0, R.layout.rss_list_default);
        addItemType(1, R.layout.rss_list_noimg);
    }

    @Override
    protected void convert(BaseViewHolder helper, RssListItem item) {
        if (item == null) return;
        helper.setText(R.id.name, item.name);
        // An empty or missing description shows "-" so the msg view always gets text.
        if (!J.empty(item.msg)) {
            helper.setText(R.id.msg, item.msg);
        } else {
            helper.setText(R.id.msg, "-");
        }

        ImageView imageView = helper.getView(R.id.img);
        // Loading needs both a non-empty URL and an img view in the chosen layout; if either is
        // missing the image step is skipped.
        if (!J.empty(item.img) && imageView != null) {
            Glide.with(mContext)
                    .load(item.img)
                    .into(imageView);
        }
    }

}
