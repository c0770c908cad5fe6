/*
 * JSON settings for the tag-based section list, holding the target that tag clicks are passed
 * along with.
 */
package cn.nr19.mbrowser.fun.qz.mou.list.slist2;

import java.io.Serializable;

public class QMSList2 implements Serializable {

    /**
     * 项目指向目标标签
     */
    public String itemtarget;

}
