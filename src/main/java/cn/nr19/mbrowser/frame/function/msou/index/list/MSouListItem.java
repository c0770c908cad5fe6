/*
 * One search result row: viewType picks the adapter layout through getItemType, eItem holds its
 * NrzItem, and results holds the pairs bound into the row's views.
 */
package cn.nr19.mbrowser.frame.function.msou.index.list;

import cn.nr19.mbrowser.core.nrz.NrzItem;
import cn.nr19.u.item.OItem;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class MSouListItem implements MultiItemEntity {

    public int viewType;

    public NrzItem eItem;

    public List<OItem> results = new ArrayList<OItem>();

    public float z;

    @Override
    public int getItemType() {
        return viewType;
    }
}
