/*
 * Serializable pair of two public int fields, either set by the two-argument constructor or left
 * at zero.
 */
package cn.nr19.mbrowser.fun.qz.core.item;

import java.io.Serializable;

public class KeyItem implements Serializable {
    public int a;
    public int v;


    public KeyItem() {
    }

    public KeyItem(int a,int v){
        this.a = a;
        this.v = v;
    }
}
