/*
 * Settings that a player module keeps in its attr JSON, read and written through Gson.
 */
package cn.nr19.mbrowser.fn.qm.mou.fun.player;

import java.io.Serializable;

public class QMPlayer implements Serializable {

    public String m_info; // 获取简介模块

    public String m_list; // 获取播放列表

    public boolean bxt; //无需嗅探开关
}
