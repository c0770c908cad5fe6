/*
 * Editor content for the text-reading module: init registers one input interface signed "content"
 * with the fields text, next and last, which are the keys QMNTRead reads when it opens the page.
 */
package cn.nr19.mbrowser.fn.qm.mou.fun.tread;

import android.app.Activity;

import cn.nr19.mbrowser.fn.qm.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fn.qm.edit.QmEditorMouListener;
import cn.nr19.mbrowser.fn.qm.mou.QmMouEditorContentInterface;
import cn.nr19.u.view_list.list_ed.EdListItem;

import java.util.ArrayList;

public class QMRTRead extends QmMouEditorContentInterface{

    public QMRTRead(Activity ctx, QmEditorMouListener listener) {
        super(ctx, listener);
    }

    @Override
    protected void init() {
        ininIn();
    }

    public void ininIn() {
        QMouViewInterfaceItem in = new QMouViewInterfaceItem();
        in.name = "正文";
        in.sign = "content";
        in.values = new ArrayList<>();
        in.values.add(new EdListItem("text","正文"));
        in.values.add(new EdListItem("next","下页"));
        in.values.add(new EdListItem("last","终页"));
        nEvent.setIns(in);
    }

}
