/*
 * Named group: a holds the name and s holds pairs, starting empty.
 */
package cn.nr19.u.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 数组 组，有名字
 */
public class OItems implements Serializable {
    public List<OItem> s = new ArrayList<>();
    public String a;
    public OItems(String a) {
        this.a = a;
    }

}
