/*
 * Starts a read2 module by packing its host, item and database id into a Read2Host and passing it
 * to Manager.load_read, calling Manager.newWindow first when isNewWindowsOpen is set.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.fun.read2;

import android.app.Activity;

import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.frame.function.qz.run.QMNUtils;
import cn.nr19.mbrowser.frame.function.read.read2.Read2Host;

public class QMNRead2 extends QMNUtils {

    public QMNRead2(Activity ctx, boolean isNewWindowsOpen) {
        super(ctx, isNewWindowsOpen);
    }

    @Override
    public void init() {
        super.init();

        Read2Host host = new Read2Host();
        host.qnHost = nHost;
        host.qnItem = nItem;
        host.qnId = nEvent.getSqlId();

        if (isNewWindowsOpen){
            Manager.newWindow();
        }

        Manager.load_read(host,false);
    }

}
