/*
 * Serializable rule node with a name, a sign and a rule. Only the one-argument constructor creates
 * the child list, and the other constructors leave leaf null.
 */
package cn.nr19.browser.app.core.jx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NexItem implements Serializable {
    public String name;
    public String sign;
    public String rule;
    public List<NexItem> leaf;

    public NexItem() {

    }

    public NexItem(String sign) {
        this.sign = sign;
        this.leaf = new ArrayList<>();
    }

    public NexItem(String sign, String rule) {
        this.sign = sign;
        this.rule = rule;
    }
}
