/*
 * Editor content for the third reading module type, whose instructions QMNRead1.run3 consumes. It
 * sets no attribute view and registers three groups in order. 'info' holds the book's title,
 * author, summary, image and chapter address, 'sort' the chapter list, and 'text' the body. The
 * keys within each group are the lookup names run3 uses, so renaming one here means renaming it
 * there.
 */
package cn.nr19.mbrowser.fn.qm.mou.fun.read3;

import android.app.Activity;

import cn.nr19.mbrowser.fn.qm.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fn.qm.edit.QmEditorMouListener;
import cn.nr19.mbrowser.fn.qm.mou.QmMouEditorContentInterface;
import cn.nr19.u.view_list.list_ed.EdListItem;

public class QMRRead3 extends QmMouEditorContentInterface {

    public QMRRead3(Activity ctx, QmEditorMouListener ls) {
        super(ctx, ls);
    }

    @Override
    protected void init() {
        nEvent.setAttr(null);
        ininIns();
    }
    private void ininIns() {
        QMouViewInterfaceItem itemInfo = new QMouViewInterfaceItem("信息","info");
        itemInfo.values.add(new EdListItem("name","标题"));
        itemInfo.values.add(new EdListItem("author","作者"));
        itemInfo.values.add(new EdListItem("msg","简介"));
        itemInfo.values.add(new EdListItem("img","图片"));
        // This 'url' is read into the item's chapter address, separate from the per-entry url in
        // the 'sort' group.
        itemInfo.values.add(new EdListItem("url","章节地址"));

        QMouViewInterfaceItem listView = new QMouViewInterfaceItem("章节目录","sort");
        listView.values.add(new EdListItem("list","表项"));
        listView.values.add(new EdListItem("name","标题"));
        listView.values.add(new EdListItem("url","地址"));
        listView.values.add(new EdListItem("next","下页地址"));
        listView.values.add(new EdListItem("pagecount","页面总数"));

        QMouViewInterfaceItem dctView = new QMouViewInterfaceItem("正文","text");
        dctView.values.add(new EdListItem("text","正文"));
        dctView.values.add(new EdListItem("next","下页"));
        dctView.values.add(new EdListItem("last","终页"));

        nEvent.setIns(itemInfo,listView,dctView);
    }
}
