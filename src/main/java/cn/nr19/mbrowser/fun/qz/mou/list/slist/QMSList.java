/*
 * JSON settings for the section list, holding the child module name.
 */
package cn.nr19.mbrowser.fun.qz.mou.list.slist;

import java.io.Serializable;

public class QMSList implements Serializable {

    public String childmou;

}
