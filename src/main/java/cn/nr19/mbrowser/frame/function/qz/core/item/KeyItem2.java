/*
 * Serializable holder of one int and two strings, all public and unset by default.
 */
package cn.nr19.mbrowser.frame.function.qz.core.item;

import java.io.Serializable;

public class KeyItem2 implements Serializable {
    public int a;
    public String v;
    public String v2;
}
