/*
 * Serializable settings of a list module, which QMRList converts to and from JSON; type_ev holds a
 * value only when type is QMType.TEXT.
 */
package cn.nr19.mbrowser.fn.qm.mou.list.list;

import java.io.Serializable;

public class QMList implements Serializable {

    public String itemtarget;

    public int type;
    public String type_ev;

    public int row;
    public boolean flow;
    public boolean desc;
    public boolean btNext;
    public int max;
}
