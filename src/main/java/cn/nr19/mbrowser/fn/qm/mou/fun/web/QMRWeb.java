/*
 * The editor panel for the web module. Its init only tells the editor listener that the module has
 * no attribute data.
 */
package cn.nr19.mbrowser.fn.qm.mou.fun.web;

import android.app.Activity;

import cn.nr19.mbrowser.fn.qm.edit.QmEditorMouListener;
import cn.nr19.mbrowser.fn.qm.mou.QmMouEditorContentInterface;

/*
    网页模块：没有额外设置，只用宿主地址
*/
public class QMRWeb extends QmMouEditorContentInterface {

    public QMRWeb(Activity ctx, QmEditorMouListener listener) {
        super(ctx, listener);
    }

    @Override
    protected void init() {
        nEvent.setAttr(null);
    }
}
