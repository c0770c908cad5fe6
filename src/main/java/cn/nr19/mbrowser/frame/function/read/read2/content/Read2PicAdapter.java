/*
 * Adapter for Read2PicItem entries on the draggable base adapter, built from a data list alone,
 * without a layout resource id.
 */
package cn.nr19.mbrowser.frame.function.read.read2.content;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class Read2PicAdapter extends BaseItemDraggableAdapter<Read2PicItem, BaseViewHolder> {

    public Read2PicAdapter(List<Read2PicItem> data) {
        super(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Read2PicItem item) {


    }
}
