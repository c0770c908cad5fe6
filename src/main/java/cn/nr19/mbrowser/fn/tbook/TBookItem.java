/*
 * Serializable holder for a reading item's type, a QmHost and two text fields.
 */
package cn.nr19.mbrowser.fn.tbook;

import cn.nr19.mbrowser.fn.qm.item.QmHost;

import java.io.Serializable;

public class TBookItem implements Serializable {
    /**
     * 类型
     */
    public int type;

    public QmHost qnHost;

    public String r_text_next;

    public String r_text_text;

}
