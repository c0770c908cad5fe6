package cn.nr19.mbrowser.frame.function.qz.mou.list.list;

import java.io.Serializable;

/**
 * Round-trips as JSON: QMRList.getAttr writes it and QMNList.onStart reads it back.
 */
public class QMList implements Serializable {
    public int type;//item 的样式
    public String type_ev;
    public boolean flow;//瀑布流
    public int row = 0;//列数
    public boolean desc;
    public boolean btNext;//分页按钮

    public int max;//最多加载条
    public String itemtarget;//项目指向
}
