/*
 * Base for running a module. It takes the context and a new-window flag at construction, host and
 * listener through set(), and the module through inin(). inin() stores the module and then calls
 * the empty init() hook that subclasses override. set() must run before inin() if an init()
 * override reads nHost or nEvent.
 */
package cn.nr19.mbrowser.fn.qm.mou.run;

import android.content.Context;

import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou;
import cn.nr19.mbrowser.fn.qm.utils.OnQmRunListener;

public class QMNUtils {

    public QmHost nHost;
    public OnQmRunListener nEvent;
    public Context ctx;
    public QmMou nItem;

    protected boolean isNewWindowsOpen;

    /**
     * Leaves every field unset; callers must assign ctx themselves if they need it.
     */
    public QMNUtils(){

    }

    public QMNUtils(Context ctx,boolean isOpenNewWindow){
        this.ctx=ctx;
        this.isNewWindowsOpen = isOpenNewWindow;
    }

    public void set(QmHost host,OnQmRunListener event){
        this.nHost = host;
        this.nEvent = event;
    }


    public void inin(QmMou item){
        this.nItem = item;
        // init() runs only after nItem is assigned, so an override can read the module.
        init();
    }

    public void init(){

    }
}
