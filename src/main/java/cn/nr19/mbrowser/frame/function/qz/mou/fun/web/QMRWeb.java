/*
 * Edit screen for the web module with no settings of its own; init only clears the attribute
 * through the event.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.fun.web;

import android.app.Activity;

import cn.nr19.mbrowser.frame.function.qz.edit.QMREvent;
import cn.nr19.mbrowser.frame.function.qz.mou.QMRIns;

/**
 * 网页模块的编辑：没有额外设置，只用宿主地址
 */
public class QMRWeb extends QMRIns {

    public QMRWeb(Activity ctx, QMREvent nEvent) {
        super(ctx, nEvent);
    }

    @Override
    protected void init() {
        nEvent.setAttr(null);
    }
}
