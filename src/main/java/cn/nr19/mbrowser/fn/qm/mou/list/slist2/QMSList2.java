/*
 * Holds the item target that QMRSList2 edits and serializes with Gson.
 */
package cn.nr19.mbrowser.fn.qm.mou.list.slist2;

import java.io.Serializable;

public class QMSList2 implements Serializable {

    public String itemtarget;
}
