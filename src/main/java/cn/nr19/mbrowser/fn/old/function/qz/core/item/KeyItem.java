/*
 * Serializable pair of ints, with a taking the constructor's key and v its value.
 */
package cn.nr19.mbrowser.fn.old.function.qz.core.item;

import java.io.Serializable;

public class KeyItem implements Serializable {
    public int a;
    public int v;

    public KeyItem(){

    }

    public KeyItem(int key,int value){
        this.a = key;
        this.v = value;
    }
}
