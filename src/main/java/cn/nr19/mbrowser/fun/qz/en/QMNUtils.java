/*
 * Holds the shared context for a module worker: the module item, host, event callbacks and a Nex
 * built for each item. Callers set the host and event with set, then call inin, which stores the
 * item, builds the Nex and then runs the overridable init hook.
 */
package cn.nr19.mbrowser.fun.qz.en;

import android.app.Activity;

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.fun.net.nex.Nex;
import cn.nr19.mbrowser.fun.net.nex.OnNexEvent;
import cn.nr19.mbrowser.fun.qz.core.mou.QMItem;

public class QMNUtils{

    //mode
    public QMItem nItem;
    //host
    public QnHost nHost;

    public OnQnEvent nEvent;

    public Nex nNex = null;

    protected boolean isNewWindowsOpen;

    //context
    public Activity ctx = null;


    public QMNUtils(Activity activity, boolean isNewWindowsOpen) {
        this.ctx = activity;
        this.isNewWindowsOpen = isNewWindowsOpen;
    }


    public QMNUtils() {
    }

    public void set(QnHost host,OnQnEvent event) {
        this.nHost = host;
        this.nEvent = event;
    }

    public void inin(QMItem item){
        nItem = item;
        // Uses ctx, which only the two-argument constructor sets.
        nNex = new Nex(ctx);
        nNex.inin(new OnNexEvent() {
            @Override
            public void fail(String s) {
                M.out2(item.sign+" > "+s);
            }
        });
        init();
    }

    public void init() {

    }
}
