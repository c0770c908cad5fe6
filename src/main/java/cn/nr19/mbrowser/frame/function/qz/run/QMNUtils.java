/*
 * Holds shared state for a running module: the module item, host input, run event, activity and a
 * Nex instance. set() supplies the host and event. inin() stores the item, builds the Nex from
 * ctx, then calls the empty init() hook.
 */
package cn.nr19.mbrowser.frame.function.qz.run;

import android.app.Activity;

import cn.nr19.mbrowser.core.net.nex.Nex;
import cn.nr19.mbrowser.core.net.nex.OnNexEvent;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.run.event.QRunEvent;

public class QMNUtils {
    
    public QMItem nItem;
    public QnHost nHost;
    public QRunEvent nEvent;

    public Activity ctx;
    public Nex nNex;


    protected boolean isNewWindowsOpen;
    
    public QMNUtils(){}
    
    /**
     * This is the constructor that sets ctx, so use it when inin() will be called, because inin()
     * builds the Nex from ctx.
     */
    public QMNUtils(Activity ctx,boolean isNewWindowsOpen){
        this.ctx = ctx;
        this.isNewWindowsOpen = isNewWindowsOpen;
    }

    public void set(QnHost h,QRunEvent e){
        nHost = h;
        nEvent = e;
    }

    public void inin(QMItem i){

        nItem = i;

        nNex = new Nex(ctx);
        // The fail callback is left empty, so Nex errors are dropped here.
        nNex.inin(new OnNexEvent() {
            @Override
            public void fail(String err) {

            }
        });

        init();
    }

    public void init(){}

}
