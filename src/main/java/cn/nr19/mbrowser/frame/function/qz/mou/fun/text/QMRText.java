/*
 * Editor for text modules: no attribute view, and a single input group signed "con" whose only key
 * is also "con".
 */
package cn.nr19.mbrowser.frame.function.qz.mou.fun.text;

import android.app.Activity;

import cn.nr19.mbrowser.frame.function.qz.edit.QMREvent;
import cn.nr19.mbrowser.frame.function.qz.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.frame.function.qz.mou.QMRIns;
import cn.nr19.u.view_list.list_ed.EdListItem;

import java.util.ArrayList;

public class QMRText  extends QMRIns {

    public QMRText(Activity ctx, QMREvent nEvent) {
        super(ctx, nEvent);
    }


    @Override
    public void init() {
        // Null is given as the attribute view, so only the input group below is configured.
        nEvent.setAttr(null);
        ininIn();
    }

    public void ininIn(){
        QMouViewInterfaceItem main = new QMouViewInterfaceItem();
        main.name = "正文";
        main.sign = "con";
        main.values = new ArrayList<>();
        main.values.add(new EdListItem("con","正文"));


        nEvent.setIns(main);
    }

}
