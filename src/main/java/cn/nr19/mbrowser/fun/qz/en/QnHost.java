/*
 * Serializable input for opening a module: keyword, url and code strings, a var list and a Netbug.
 */
package cn.nr19.mbrowser.fun.qz.en;

import cn.nr19.mbrowser.fun.net.netbug.Netbug;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;

import java.io.Serializable;
import java.util.List;

public class QnHost implements Serializable {

    public String keyword;

    public String url,code;

    public List<OItem> vars;

    public Netbug net;

}
