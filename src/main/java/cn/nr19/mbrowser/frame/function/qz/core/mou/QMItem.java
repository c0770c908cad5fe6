/*
 * Serializable description of one module: its element and attribute structure, inherited
 * variables, input and output parameters, a sign string and an int type.
 */
package cn.nr19.mbrowser.frame.function.qz.core.mou;

import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItems;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QMItem implements Serializable {

    public OItem host;         // 元素结构
    public String attr;         // 属性结构
    public List<OItem> vars;    // 继承的变量
    public List<OItems> ins;     // 输入参数
    public List<OItem> ors;     // 输出参数
    public String sign;         // 签名

    public int type;

    public QMItem(){
        // Only ins starts as an empty list; host, vars and ors stay null until assigned.
        this.ins = new ArrayList<>();
    }

}
