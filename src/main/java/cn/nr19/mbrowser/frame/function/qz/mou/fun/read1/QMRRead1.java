/*
 * Editor side of the read1 module: it sets up no attribute view and declares the two input groups
 * whose signs and keys QMNRead1 later looks up.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.fun.read1;

import android.app.Activity;

import cn.nr19.mbrowser.frame.function.qz.edit.QMREvent;
import cn.nr19.mbrowser.frame.function.qz.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.frame.function.qz.mou.QMRIns;
import cn.nr19.u.view_list.list_ed.EdListItem;

public class QMRRead1 extends QMRIns {

    public QMRRead1(Activity ctx,QMREvent nEvent) {
        super(ctx,nEvent);
    }

    @Override
    protected void init() {
        // Null is passed as the attribute view, so only the input groups are configured.
        nEvent.setAttr(null);
        ininIns();
    }

    private void ininIns() {

        // Sign "sort" and its keys list, name, url, next and pagecount are the strings QMNRead1
        // reads into the r_sort_* fields.
        QMouViewInterfaceItem sort = new QMouViewInterfaceItem("目录（地址为空则没目录）","sort");
        sort.values.add(new EdListItem("list","表项"));
        sort.values.add(new EdListItem("name","标题"));
        sort.values.add(new EdListItem("url","地址"));
        sort.values.add(new EdListItem("next","下页地址"));
        sort.values.add(new EdListItem("pagecount","页面总数"));


        QMouViewInterfaceItem read = new QMouViewInterfaceItem("正文","text");
        read.values.add(new EdListItem("text","正文"));
        read.values.add(new EdListItem("next","下页"));

        nEvent.setIns(sort,read);
    }

}
