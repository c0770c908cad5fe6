/*
 * Sets up the text module editor: no attribute panel and a single "con" instruction group holding
 * one "con" key.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.text;

import android.app.Activity;

import cn.nr19.mbrowser.fun.qz.er.QMREvent;
import cn.nr19.mbrowser.fun.qz.er.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fun.qz.mou.QMRIns;
import cn.nr19.mbrowser.or.list.ed.EdListItem;

import java.util.ArrayList;

public class QMRText extends QMRIns {

    public QMRText(Activity a, QMREvent event) {
        super(a, event);
    }

    @Override
    public void init() {
        // Passing null gives this module type no attribute editor.
        nEvent.setAttr(null);
        ininIn();
    }

    public void ininIn(){
        QMouViewInterfaceItem item = new QMouViewInterfaceItem();
        item.name = "正文";
        item.sign = "con";// 标签
        item.values = new ArrayList<>();
        // Group sign and value key are both "con", while the read2 group names its body key
        // "cont".
        item.values.add(new EdListItem("con","正文"));
        nEvent.setIns(item);
    }
}
