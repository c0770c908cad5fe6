/*
 * Serializable record of two strings and an int index, plus a msg string that neither constructor
 * sets.
 */
package cn.nr19.mbrowser.fun.qz.core.item;

import java.io.Serializable;

public class O2Item implements Serializable {
    public String a;
    public String v;
    public int i;

    public String msg;

    public O2Item(){}
    public O2Item(int i,String a,String v){
        this.i = i;
        this.a = a;
        this.v = v;
    }
}
