/*
 * Player attributes saved as JSON: the chosen intro module name and the chosen list module name.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.fun.player;

import java.io.Serializable;

public class QMPlayer implements Serializable {
    public String m_info;
    public String m_list;
}
