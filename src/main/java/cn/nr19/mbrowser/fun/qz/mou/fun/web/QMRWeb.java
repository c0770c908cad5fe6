/*
 * Web module settings: init only passes null to the editor event's setAttr and builds no settings
 * list.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.web;

import android.app.Activity;

import cn.nr19.mbrowser.fun.qz.er.QMREvent;
import cn.nr19.mbrowser.fun.qz.mou.QMRIns;

/*
    网页模块：没有额外设置，只用宿主地址
*/
public class QMRWeb extends QMRIns {

    public QMRWeb(Activity ctx, QMREvent event) {
        super(ctx, event);
    }

    @Override
    protected void init() {
        nEvent.setAttr(null);
    }
}
