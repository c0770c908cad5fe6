/*
 * Serializable holder of one int a and two strings, v and v2.
 */
package cn.nr19.mbrowser.fn.old.function.qz.core.item;

import java.io.Serializable;

public class KeyItem2 implements Serializable {

    public int a;
    public String v;
    public String v2;

}
