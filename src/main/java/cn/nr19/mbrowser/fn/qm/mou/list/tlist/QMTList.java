/*
 * Holds the item target that QMRTList edits and serializes with Gson.
 */
package cn.nr19.mbrowser.fn.qm.mou.list.tlist;

import java.io.Serializable;

public class QMTList implements Serializable {

    public String itemtarget;

}
