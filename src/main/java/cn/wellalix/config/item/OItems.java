/*
 * Pairs a name a with a list s of OItem entries.
 */
package cn.wellalix.config.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//键值对集合
public class OItems implements Serializable {
    public String a;
    //子键值对
    public List<OItem> s = new ArrayList<>();

    public OItems(String a) {
        this.a = a;
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public OItems(String a, List<OItem> s) {
        this.a = a;
        this.s = s;
    }
}
