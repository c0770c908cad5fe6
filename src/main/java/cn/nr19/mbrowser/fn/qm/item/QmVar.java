package cn.nr19.mbrowser.fn.qm.item;

import java.io.Serializable;

/**
 * 轻站变量：sign 为名称，a 为类型（如 "#文本"、"#爬虫"），v 为内容
 */
public class QmVar implements Serializable {
    public String sign;
    public String a;
    public String v;
}
