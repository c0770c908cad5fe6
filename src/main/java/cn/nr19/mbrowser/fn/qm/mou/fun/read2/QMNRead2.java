/*
 * Entry point for the second reading module type, taking the same arguments as the first type's
 * run.
 */
package cn.nr19.mbrowser.fn.qm.mou.fun.read2;

import android.content.Context;

import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou;

public class QMNRead2 {
    public static void run(Context ctx, String url, QmMou nt,QmHost qh,boolean isNWindow) {
    }
}
