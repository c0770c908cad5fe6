/*
 * Settings for the second reading type: a view style, defaulting to 0 (style_web), and the chosen
 * directory module.
 */
package cn.nr19.mbrowser.fn.qm.mou.fun.read2;

import java.io.Serializable;

public class QMRead2 implements Serializable {
    public static final int style_web = 0;
    public static final int style_pic = 1;
    public int type = 0;

    // 目录模块
    public String m_sort;
}
