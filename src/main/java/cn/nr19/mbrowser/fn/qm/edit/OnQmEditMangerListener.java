package cn.nr19.mbrowser.fn.qm.edit;

import cn.nr19.mbrowser.fn.qm.item.QmItemMainJson;
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou;

/**
 * qm编辑器管理器
 */
public interface OnQmEditMangerListener{
    //获取临时文件存放路径
    String getTmpPath();
    //获取模块
    QmMou getMou(String sign);
    //模块是否可以使用此标题
    boolean canMou(String sign);
    //添加模块
    void addMou(QmMou mou);
    //删除模块
    void removeMou(String sign);
    /** 模块键更新
     * @param oldSign 旧键
     * */
    void mouChange(String oldSign,QmMou mou);
    //设置要显示的界面
    void setDisplayItem(int type,String sign);
    //获取常量值
    String getVal(String sign);
    //添加或更新常量
    void putVal(String sign,String val);
    //获取配置
    QmItemMainJson getItem();
}
