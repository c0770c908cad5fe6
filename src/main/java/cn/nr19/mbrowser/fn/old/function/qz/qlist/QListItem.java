/*
 * One list row: its layout type, which the adapter reads through getItemType; the OItem fields to
 * bind; and a selection flag.
 */
package cn.nr19.mbrowser.fn.old.function.qz.qlist;

import cn.nr19.u.item.OItem;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class QListItem implements MultiItemEntity, Serializable {

    public int type;
    public int z;
    public String code;
    public List<OItem> item;

    public boolean isSelected;

    @Override
    public int getItemType() {
        return type;
    }
}
