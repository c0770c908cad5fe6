/*
 * Serializable state of a read2 source: its rules, name and url, the current chapter name, index
 * and page, an order flag and qnId.
 */
package cn.nr19.mbrowser.fun.read.read2;

import cn.nr19.mbrowser.fun.qz.core.mou.QMItem;
import cn.nr19.mbrowser.fun.qz.en.QnHost;

import java.io.Serializable;

public class Read2Host implements Serializable {

    public QMItem qnItem;//规则
    public QnHost qnHost;
    public String name;//名称
    public String url;//网址

    public String curChapterName;//当前章节名称
    public int curChapterIndex;//第几章
    public int curPage;//当前页

    public boolean desc;
    public int qnId;


}
