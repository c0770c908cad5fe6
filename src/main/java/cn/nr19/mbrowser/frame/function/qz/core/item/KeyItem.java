/*
 * Serializable pair of two public ints, set at construction or left at zero.
 */
package cn.nr19.mbrowser.frame.function.qz.core.item;

import java.io.Serializable;

public class KeyItem implements Serializable {
    public int a;
    public int v;

    public KeyItem(){}

    public KeyItem(int a, int v){
        this.a = a;
        this.v = v;
    }
}
