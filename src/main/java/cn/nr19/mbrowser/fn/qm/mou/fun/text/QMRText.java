/*
 * Editor content for the plain-text module: init clears the attribute editor by passing null to
 * setAttr, then registers one input interface signed "con" whose only field, also "con", carries
 * the body text.
 */
package cn.nr19.mbrowser.fn.qm.mou.fun.text;

import android.app.Activity;

import cn.nr19.mbrowser.fn.qm.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fn.qm.edit.QmEditorMouListener;
import cn.nr19.mbrowser.fn.qm.mou.QmMouEditorContentInterface;
import cn.nr19.u.view_list.list_ed.EdListItem;

import java.util.ArrayList;

public class QMRText extends QmMouEditorContentInterface{

    public QMRText(Activity ctx, QmEditorMouListener listener) {
        super(ctx, listener);
    }

    @Override
    public void init() {
        nEvent.setAttr(null);
        ininIn();
    }

    public void ininIn() {
        QMouViewInterfaceItem in = new QMouViewInterfaceItem();
        in.name = "正文";
        in.sign = "con";
        in.values = new ArrayList<>();
        in.values.add(new EdListItem("con","正文"));
        nEvent.setIns(in);
    }

}
