/*
 * Second nesting level: a named list of OItems groups, with s created empty by the constructor so
 * callers can add straight away.
 */
package cn.nr19.mbrowser.fun.qz.core.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OItemss implements Serializable {
    public String a;
    public List<OItems> s;


    public OItemss(String a){
        s = new ArrayList<>();
        this.a = a;
    }
}
