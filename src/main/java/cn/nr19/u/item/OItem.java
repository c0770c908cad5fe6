/*
 * Serializable pair of key a and value v.
 */
package cn.nr19.u.item;

import java.io.Serializable;

/**
 * 键值对
 */
public class OItem implements Serializable {
    public String a;
    public String v;

    public OItem() {}

    public OItem(String a,String v) {
        this.a = a;
        this.v = v;
    }

}
