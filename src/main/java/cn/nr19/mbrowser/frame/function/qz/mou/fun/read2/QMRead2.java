/*
 * Settings of a read2 module, saved as JSON by QMRRead2.getAttr and read back by ininAttr.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.fun.read2;

import java.io.Serializable;

public class QMRead2 implements Serializable {

    public static final int style_web = 0;
    public static final int style_pic = 1;

    //展示样式
    public int type=QMRead2.style_web;

    //目录模块
    public String m_sort;
}
