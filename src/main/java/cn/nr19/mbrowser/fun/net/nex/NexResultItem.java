/*
 * Holds one parse result: the rule's name, sign and rule, plus either a text value in word or
 * child results in node.
 */
package cn.nr19.mbrowser.fun.net.nex;

import java.io.Serializable;
import java.util.List;

public class NexResultItem implements Serializable {

    public String name;

    /** 标识 */
    public String sign;

    /** 规则 */
    public String rule;

    /** 单文本 */
    public String word;

    /** 子节点列表 */
    public List<NexResultItem> node;

    private void markListSign() {
        NexResultItem item = new NexResultItem();
        item.sign = "list";
    }

}
