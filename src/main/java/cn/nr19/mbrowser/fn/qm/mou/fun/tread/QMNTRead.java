/*
 * Opens a text-reading page for a module. It copies the module's host values into a TReadItem and
 * takes the text, next and last rules from the module's "content" input. The page is added with
 * addWindow when isNewWindows is true, otherwise with addPage. When no "content" rule exists it
 * shows a dialog and opens nothing.
 */
package cn.nr19.mbrowser.fn.qm.mou.fun.tread;

import android.content.Context;

import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.qm.QMouUtils;
import cn.nr19.mbrowser.view.main.pageview.tread.TReadItem;
import cn.nr19.mbrowser.view.main.pageview.tread.TReadPage;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItemUtils;

import java.util.List;

public class QMNTRead {


    public static void run(Context ctx, String name, QmMou cm, QmHost qnHost, boolean isNewWindows) {
        TReadItem item = new TReadItem();
        item.qnHost = qnHost;
        item.host = cm.host;

        List<OItem> ins = QMouUtils.getInsValue(cm.ins,"content");
        // A null list and an empty list both count as unset, and the dialog names the module by
        // its sign.
        if (ins == null || ins.size()<1) {
            DiaTools.text(ctx,"《" + cm.sign + "》未设定规则");
            return;
        }

        // These keys match the field signs that QMRTRead registers for the "content" interface.
        item.r_t_text = OItemUtils.getValue(ins,"text");
        item.r_t_next = OItemUtils.getValue(ins,"next");
        item.r_t_last = OItemUtils.getValue(ins,"last");

        if (isNewWindows) {
            Manager.nBrowser.addWindow(TReadPage.newItem(item));
        } else {
            Manager.nBrowser.addPage(TReadPage.newItem(item));
        }
    }
}
