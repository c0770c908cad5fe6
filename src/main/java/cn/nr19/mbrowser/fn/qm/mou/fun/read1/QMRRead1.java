/*
 * Editor content for the first reading module type, with no attribute view and two instruction
 * groups: 'sort' for the directory and 'text' for the body. Their keys match the names
 * QMNRead1.run looks up.
 */
package cn.nr19.mbrowser.fn.qm.mou.fun.read1;

import android.app.Activity;

import cn.nr19.mbrowser.fn.qm.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fn.qm.edit.QmEditorMouListener;
import cn.nr19.mbrowser.fn.qm.mou.QmMouEditorContentInterface;
import cn.nr19.u.view_list.list_ed.EdListItem;

public class QMRRead1 extends QmMouEditorContentInterface {

    public QMRRead1(Activity ctx, QmEditorMouListener ls) {
        super(ctx, ls);
    }

    @Override
    protected void init() {
        nEvent.setAttr(null);
        ininIns();
    }
    private void ininIns() {
        // The title says an empty address means no directory; the sign 'sort' and these five keys
        // are what QMNRead1.run reads back.
        QMouViewInterfaceItem listView = new QMouViewInterfaceItem("目录（地址为空则没目录）","sort");
        listView.values.add(new EdListItem("list","表项"));
        listView.values.add(new EdListItem("name","标题"));
        listView.values.add(new EdListItem("url","地址"));
        listView.values.add(new EdListItem("next","下页地址"));
        listView.values.add(new EdListItem("pagecount","页面总数"));

        QMouViewInterfaceItem dctView = new QMouViewInterfaceItem("正文","text");
        dctView.values.add(new EdListItem("text","正文"));
        dctView.values.add(new EdListItem("next","下页"));
        dctView.values.add(new EdListItem("last","终页"));

        // Both groups are registered in one call, sort first and then text.
        nEvent.setIns(listView,dctView);
    }
}
