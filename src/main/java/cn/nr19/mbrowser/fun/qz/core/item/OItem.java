/*
 * Serializable pair of two strings, a and v, which the OItemUtils lookups match by a.
 */
package cn.nr19.mbrowser.fun.qz.core.item;

import java.io.Serializable;

public class OItem implements Serializable {
    public String a;
    public String v;
    public OItem() {
    }
    public OItem(String a, String v) {
        this.a = a;
        this.v = v;
    }
}
