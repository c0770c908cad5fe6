package cn.nr19.mbrowser.fn.qm.edit;

import android.view.View;

import java.util.List;

/**
 * qm模块编辑器监听
 */
public interface QmEditorMouListener {
    /**
     * 获取模块列表
     * @param types 模块类型
     * @return List<String> 模块的key值列表
     */
    List<String> getMouList(int... types);
    /**
     * 隐藏函数库
     * @param isHide true隐藏，false显示
     */
    void hideHost(boolean isHide);
    /**
     * 设置顶部界面布局视图
     * @param v 顶部代填视图
     */
    void setAttr(View v);
    /**
     * 设置函数库项目
     * @param items QMouViewInterfaceItem
     */
    void setIns(QMouViewInterfaceItem... items);
    /**
     * 设置视图
     * @param snames 视图
     */
    void setOrs(View... snames);
}
