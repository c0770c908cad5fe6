/*
 * Holds the child-list module name that QMRSList edits and serializes with Gson.
 */
package cn.nr19.mbrowser.fn.qm.mou.list.slist;

import java.io.Serializable;

public class QMSList implements Serializable {

    // 子列表模块
    public String childmou;
}
