/*
 * Holds one result row: its view type, which picks the adapter layout, its engine, a weight z, and
 * the name/value pairs the adapter binds.
 */
package cn.nr19.mbrowser.view.main.pageview.msou.index.list;

import cn.nr19.mbrowser.fn.nrz.NrzItem;
import cn.nr19.u.item.OItem;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目
 */
public class MSouListItem implements MultiItemEntity {

    //类型
    public int viewType;

    /**
     * Only set through the four-argument MSouListView.add.
     */
    public float z;

    //引擎
    public NrzItem eItem;

    //结果
    public List<OItem> results = new ArrayList<>();

    /**
     * The adapter maps this value to a row layout, from 0 to 3.
     */
    @Override
    public int getItemType() {
        return viewType;
    }
}
