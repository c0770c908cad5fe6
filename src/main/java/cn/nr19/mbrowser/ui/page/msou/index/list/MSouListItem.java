/*
 * Holds one search-result row: the NrzItem it came from, the layout type returned to the adapter
 * through getItemType, the entries to bind, and a float z.
 */
package cn.nr19.mbrowser.ui.page.msou.index.list;

import cn.nr19.mbrowser.fun.nrz.NrzItem;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class MSouListItem implements MultiItemEntity {

    public NrzItem eItem;

    public int viewType;

    public List<OItem> results = new ArrayList<>();

    public float z;

    @Override
    public int getItemType() {
        return viewType;
    }
}
