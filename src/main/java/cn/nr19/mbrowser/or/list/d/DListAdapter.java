/*
 * Binds DListItem rows to views as a multi-type quick adapter: type 0 is registered to
 * dlist_item_con1, and convert fills R.id.name and R.id.value, appending a full-width colon to the
 * name for div_con1 rows.
 */
package cn.nr19.mbrowser.or.list.d;

import cn.nr19.mbrowser.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class DListAdapter extends BaseMultiItemQuickAdapter<DListItem, BaseViewHolder> {

    public DListAdapter(List<DListItem> data) {
        super(data);

        addItemType(0, R.layout.dlist_item_con1);

    }

    @Override
    protected void convert(BaseViewHolder helper, DListItem item) {
        if(item == null){
            return;
        }
        switch (item.type){
        case DListItemType.div_con1 :
            helper.setText(R.id.name,item.name + "：");
            break;
        default:
            helper.setText(R.id.name,item.name);
            break;
        }
        helper.setText(R.id.value,item.value);
    }
}
