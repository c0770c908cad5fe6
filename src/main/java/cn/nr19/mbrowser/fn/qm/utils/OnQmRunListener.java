/*
 * Base listener with no-op defaults: getVal, getJson and getSign return null, stateChange ignores
 * its input, and enableBaseUrl returns true. Subclasses override only the methods they need.
 */
package cn.nr19.mbrowser.fn.qm.utils;

import cn.nr19.mbrowser.fn.qm.item.QmItemMainJson;
import cn.nr19.mbrowser.utils.State;

public abstract class OnQmRunListener {
    public String getVal(String name){
        return null;
    }
    public void stateChange(State state){

    }
    public QmItemMainJson getJson(){
        return null;
    }

    public String getSign(){
        return null;
    }
    public boolean enableBaseUrl(){
        return true;
    }

}
