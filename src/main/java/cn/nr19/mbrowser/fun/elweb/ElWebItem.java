/*
 * Holds a selection result: a Netbug and the picked EdListItem entries; items starts empty.
 */
package cn.nr19.mbrowser.fun.elweb;

import cn.nr19.mbrowser.fun.net.netbug.Netbug;
import cn.nr19.mbrowser.or.list.ed.EdListItem;

import java.util.ArrayList;
import java.util.List;

/** 选取元素返回数据项
 *
 * */
public class ElWebItem {

    public Netbug net;

    public List<EdListItem> items = new ArrayList<>();

}
