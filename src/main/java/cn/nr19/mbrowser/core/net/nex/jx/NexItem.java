/*
 * Serializable node pairing a sign with a rule and a name; leaf holds child nodes, but only the
 * one-argument constructor creates that list, so the other constructors leave leaf null.
 */
package cn.nr19.mbrowser.core.net.nex.jx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NexItem implements Serializable {
    /**
     * 标识
     */
    public String sign;

    /**
     * 规则
     */
    public String rule;

    /**
     * 名字
     */
    public String name;

    public List<NexItem> leaf;

    public NexItem() {}

    public NexItem(String sign) {
        this.sign = sign;
        leaf = new ArrayList<>();
    }

    public NexItem(String sign, String rule) {
        this.sign = sign;
        this.rule = rule;
    }

}
