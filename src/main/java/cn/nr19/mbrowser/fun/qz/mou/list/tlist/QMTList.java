/*
 * Holds the item target setting, saved as JSON by the editor and read back by the tag list view.
 */
package cn.nr19.mbrowser.fun.qz.mou.list.tlist;

import java.io.Serializable;

public class QMTList implements Serializable {
    public String itemtarget;
}
