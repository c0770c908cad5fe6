/*
 * Named group of OItem entries: a labels the group and s starts as an empty list ready for
 * appends.
 */
package cn.nr19.mbrowser.fun.qz.core.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OItems implements Serializable {
    public String a;
    public List<OItem> s;


    public OItems(String a){
        s = new ArrayList<>();
        this.a = a;
    }
}
