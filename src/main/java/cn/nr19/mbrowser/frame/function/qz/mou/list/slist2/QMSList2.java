/*
 * Serializable settings for the two-level list module, holding only the item tap target name.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.list.slist2;

import java.io.Serializable;

public class QMSList2 implements Serializable {

    //子项目 指向
    public String itemtarget;

}
