/*
 * Serializable settings for a player module, naming its intro and list modules.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.player;

import java.io.Serializable;

public class QMPlayer implements Serializable {

    //简介模块
    public String m_info;

    //列表模块
    public String m_list;
}
