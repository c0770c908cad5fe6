/*
 * Reader module settings, saved as JSON; m_sort names the contents-list module.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.read;

import java.io.Serializable;

public class QMRead implements Serializable {
    // 目录模块
    public String m_sort;
}
