/*
 * Stores the item target that QMNTList passes along with clicked tabs.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.list.tlist;

import java.io.Serializable;

/*
    有多个列表项的列表
 */
public class QMTList implements Serializable {
    public String itemtarget;
}
