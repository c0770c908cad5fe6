/*
 * Serializable carrier for TReadPage: a QmHost, an OItem host, a qm string and the text, next and
 * last rule strings.
 */
package cn.nr19.mbrowser.view.main.pageview.tread;

import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.u.item.OItem;

import java.io.Serializable;

public class TReadItem implements Serializable {

    public QmHost qnHost;
    public OItem host;
    public String qm;

    public String r_t_text;
    public String r_t_next;
    public String r_t_last;

}
