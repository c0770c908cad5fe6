/*
 * Row data for QListAdapter. It holds key/value pairs in item, a selection flag that picks text
 * colours, and a QItemType code returned as the adapter's view type.
 */
package cn.nr19.mbrowser.fun.qz.qlist;

import cn.nr19.mbrowser.fun.qz.core.item.OItem;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class QListItem implements MultiItemEntity, Serializable {
    public String code;
    public List<OItem> item;
    public boolean isSelected;
    public int z;
    //type == 值类型的code
    public int type;

    @Override
    public int getItemType() {
        return type;
    }
}
