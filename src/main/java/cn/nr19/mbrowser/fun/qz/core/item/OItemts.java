/*
 * Named list of plain strings, with the label in a and s created empty so it is non-null right
 * after construction.
 */
package cn.nr19.mbrowser.fun.qz.core.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OItemts implements Serializable {
    public String a;
    public List<String> s;


    public OItemts(String a){
        s = new ArrayList<>();
        this.a = a;
    }
}
