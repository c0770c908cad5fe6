/*
 * Holds the data for one list row: type chooses the row layout through getItemType, item holds the
 * key/value pairs that fill its views, and isSelected sets the title color.
 */
package cn.nr19.mbrowser.frame.function.qz.qlist;

import cn.nr19.u.item.OItem;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class QListItem implements MultiItemEntity, Serializable {

    public int z ;  // Z值
    public int type;
    public String code;
    public List<OItem> item;
    public boolean isSelected; // 是否为选中状态

    @Override
    public int getItemType() {
        return type;
    }
}
