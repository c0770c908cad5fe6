/*
 * Sets up the read1 module editor: no attribute panel, and two instruction groups whose keys
 * QMNRead1 later reads back.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.read1;

import android.app.Activity;

import cn.nr19.mbrowser.fun.qz.er.QMREvent;
import cn.nr19.mbrowser.fun.qz.er.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fun.qz.mou.QMRIns;
import cn.nr19.mbrowser.or.list.ed.EdListItem;

public class QMRRead1 extends QMRIns {

    public QMRRead1(Activity a, QMREvent event) {
        super(a, event);
    }

    @Override
    protected void init() {
        // Passing null gives this module type no attribute editor.
        nEvent.setAttr(null);
        ininIns();
    }

    private void ininIns(){
        // Per its label, an empty url in this group means the book has no table of contents; keys
        // here must stay in step with QMNRead1.
        QMouViewInterfaceItem sList = new QMouViewInterfaceItem("目录（地址为空则没目录）","sort");
        sList.values.add(new EdListItem("list","表项"));
        sList.values.add(new EdListItem("name","标题"));
        sList.values.add(new EdListItem("url","地址"));
        sList.values.add(new EdListItem("next","下页地址"));
        sList.values.add(new EdListItem("pagecount","页面总数"));

        QMouViewInterfaceItem text = new QMouViewInterfaceItem("正文","text");
        text.values.add(new EdListItem("text","正文"));
        text.values.add(new EdListItem("next","下页"));

        nEvent.setIns(sList,text);
    }
}
