/*
 * Editor side of the second player module. It keeps no attribute editor and instead declares three
 * interface groups, sort, info and con. QMNPlayer2 later reads these groups back by the same sign
 * and field keys.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.player2;

import android.app.Activity;

import cn.nr19.mbrowser.fun.qz.er.QMREvent;
import cn.nr19.mbrowser.fun.qz.er.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fun.qz.mou.QMRIns;
import cn.nr19.mbrowser.or.list.ed.EdListItem;

import java.util.ArrayList;

public class QMRPlayer2 extends QMRIns {
    public QMRPlayer2(Activity ctx, QMREvent nEvent) {
        super(ctx, nEvent);
    }

    @Override
    public void init() {

        //编辑默认设置
        nEvent.setAttr(null);

        ininIn();
    }

    public void ininIn(){
        //接口配置 in
        QMouViewInterfaceItem inin = new QMouViewInterfaceItem();
        inin.name = "播放列表";
        inin.sign = "sort";
        inin.values = new ArrayList<>();
        // QMNPlayer2 copies these five keys into its e2_list fields, so renaming one here breaks
        // that lookup.
        inin.values.add(new EdListItem("sort","列表分类") );
        inin.values.add(new EdListItem("s_name","分类标题") );
        inin.values.add(new EdListItem("list","列表项目") );
        inin.values.add(new EdListItem("name","列表标题") );
        inin.values.add(new EdListItem("url","列表地址") );

        QMouViewInterfaceItem in2 = new QMouViewInterfaceItem();
        in2.name = "其它";
        in2.sign = "info";
        in2.values = new ArrayList<>();
        in2.values.add(new EdListItem("info", "简介"));

        QMouViewInterfaceItem inin3 = new QMouViewInterfaceItem();
        inin3.name = "其它选项";
        inin3.sign = "con";

        inin3.values = new ArrayList<>();
        inin3.values.add(new EdListItem("playurl","播放地址") );
        inin3.values.add(new EdListItem("putjs","解析注入脚本") );

        // All three groups are registered in a single call, in sort, info, con order.
        nEvent.setIns(inin,in2,inin3);
    }
}
