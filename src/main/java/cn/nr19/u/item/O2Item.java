/*
 * Serializable holder of an int i, the strings a and v, and msg.
 */
package cn.nr19.u.item;

import java.io.Serializable;

public class O2Item implements Serializable  {
    public String msg;
    public int i;
    public String a;
    public String v;

    public O2Item() {}

    public O2Item(int i, String a, String v) {
        this.i = i;
        this.a = a;
        this.v = v;
    }

}
