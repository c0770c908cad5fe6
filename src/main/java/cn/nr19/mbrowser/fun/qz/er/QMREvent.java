/*
 * Callback interface that sets a module's own view, its sibling views and its selectable interface
 * windows, hides the host UI, and fetches the module list with optional type filters.
 */
package cn.nr19.mbrowser.fun.qz.er;

import android.view.View;

import cn.nr19.mbrowser.or.list.i.ItemList;

import java.util.List;

public interface QMREvent {
    //设置当前模块视图
    void setAttr(View v);

    //隐藏主机界面
    void hideHost();


    /**
     * 设置引入qMou的视窗
     * @param interfaces ={快源}
     */
    void setIns(QMouViewInterfaceItem... interfaces);

    //设置同级模块视图
    void setOrs(View... v);

    //获取模块列表，type传不传都行~
    List<ItemList> getMouList(int...type);
}
