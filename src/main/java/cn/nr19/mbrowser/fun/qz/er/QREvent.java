/*
 * Callback that lets editors list modules and variables, fetch one variable by sign, and report
 * module changes.
 */
package cn.nr19.mbrowser.fun.qz.er;

import cn.nr19.mbrowser.fun.qz.var.QVItem;
import cn.nr19.mbrowser.or.list.i.ItemList;

import java.util.List;

public interface QREvent {

    //获取模块列表，type传不传都行~
    List<ItemList> getMouList(int...type);

    //获取当前变量视图
    List<ItemList> getVars();

    QVItem getVar(String sign);

    //模块改变事件
    void onMouChange();

}
