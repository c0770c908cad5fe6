/*
 * Opens a read2 reading page: init wraps the current host, the module item and the event's SQL id
 * in a Read2Host and loads it, honouring whether a new window was requested.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.read2;

import android.annotation.SuppressLint;
import android.app.Activity;

import cn.nr19.mbrowser.fun.qz.en.QMNUtils;
import cn.nr19.mbrowser.fun.read.read2.Read2Host;
import cn.nr19.mbrowser.ui.page.core.PageUtils;

public class QMNRead2 extends QMNUtils {
    public QMNRead2(Activity a, boolean openNewWin) {
        super(a, openNewWin);
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public void init(){
        super.init();
        Read2Host readHost = new Read2Host();
        readHost.qnHost = nHost;
        readHost.qnItem = nItem;
        readHost.qnId = nEvent.getSqlId();
        PageUtils.load_readm(readHost,isNewWindowsOpen);
    }
}
