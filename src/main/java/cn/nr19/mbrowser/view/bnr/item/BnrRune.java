/*
 * A named rune that holds an item id, a list of key/value variables and a list of Bfn functions,
 * where putVar either updates an existing variable or adds a new one.
 */
package cn.nr19.mbrowser.view.bnr.item;

import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.J;

import java.util.ArrayList;
import java.util.List;

public class BnrRune {

    public String name;

    public int itemId;

    public List<OItem> vars = new ArrayList<>();

    public List<Bfn> funs = new ArrayList<>();

    public void putVar(String key, String value){
        // Keys that J.empty treats as empty are ignored, so no variable is stored under them.
        if (J.empty(key)){
            return;
        }
        // A linear scan updates the first entry with an equal key, so keys added only through
        // putVar stay unique.
        for (OItem item:vars){
            if (key.equals(item.a)){
                item.v = value;
                return;
            }
        }
        vars.add(new OItem(key,value));
    }

}
