/*
 * Serializable request settings: URL, mode, encoding, page start and step, cookie, post body,
 * headers and user agent.
 */
package cn.nr19.mbrowser.core.net.netbug;

import java.io.Serializable;

public class Netbug implements Serializable {

    public String url;
    public int mode;
    public String code;
    public int pn_raise;
    public int pn_start;
    public String cookie;
    public String post;
    public String head;
    public String ua;
}
