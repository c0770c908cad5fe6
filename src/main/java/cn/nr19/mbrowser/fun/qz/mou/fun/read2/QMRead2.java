/*
 * Read2 module attributes: view style (default style_web) and contents module name.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.read2;

import java.io.Serializable;

public class QMRead2 implements Serializable {

    public static final int style_web = 0;
    public static final int style_pic = 1;

    public int type = style_web;

    public String m_sort;
}
