package cn.nr19.mbrowser.frame.function.qz.mou.list.slist;

import java.io.Serializable;

/**
 * 分类列表
 */
public class QMSList implements Serializable {

    //子列表模块
    public String childmou;

}
