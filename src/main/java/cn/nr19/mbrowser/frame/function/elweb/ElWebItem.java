/*
 * Data handed to the element selector and returned through ElWebEvent: an initially empty entry
 * list plus a Netbug.
 */
package cn.nr19.mbrowser.frame.function.elweb;

import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.u.view_list.list_ed.EdListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 元素选择器收集的数据列表
 */
public class ElWebItem {

    public List<EdListItem> items = new ArrayList<>();

    /**
     * 网络封装
     */
    public Netbug net;
}
