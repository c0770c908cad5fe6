/*
 * A serializable description of one module: its element, attributes, variables, inputs, outputs,
 * sign and type. The constructor creates only ins; the other lists start null.
 */
package cn.nr19.mbrowser.fn.qm.mou.impl;

import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItems;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 轻站模块
 */
public class QmMou implements Serializable {
    public OItem host;          // 元素结构（a 为类型，v 为内容）
    public String attr;         // 属性结构（json）
    public List<OItem> vars;    // 继承的变量
    public List<OItems> ins;    // 输入参数
    public List<OItem> ors;     // 输出参数
    public String sign;         // 签名
    public int type;

    public QmMou() {
        this.ins = new ArrayList<>();
    }
}
