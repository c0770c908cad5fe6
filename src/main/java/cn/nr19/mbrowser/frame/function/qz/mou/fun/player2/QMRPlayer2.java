/*
 * Describes the editor inputs for the second player module. It shows no attribute view and
 * registers three interface groups keyed sort, info and con, whose field keys are the ones
 * QMNPlayer2 reads back at run time.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.fun.player2;

import android.app.Activity;

import cn.nr19.mbrowser.frame.function.qz.edit.QMREvent;
import cn.nr19.mbrowser.frame.function.qz.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.frame.function.qz.mou.QMRIns;
import cn.nr19.u.view_list.list_ed.EdListItem;

import java.util.ArrayList;

public class QMRPlayer2 extends QMRIns {

    public QMRPlayer2(Activity ctx, QMREvent nEvent) {
        super(ctx, nEvent);
    }

    @Override
    public void init() {
        // No attributes are kept for this module; QMNPlayer2 takes everything from the interface
        // groups.
        nEvent.setAttr(null);
        ininIn();
    }


    public void ininIn(){
        //选集
        QMouViewInterfaceItem select = new QMouViewInterfaceItem();
        select.name = "选集";
        select.sign = "sort";
        select.values = new ArrayList<>();
        select.values.add(new EdListItem("sort","列表分类"));
        select.values.add(new EdListItem("s_name","分类标题"));
        select.values.add(new EdListItem("list","列表项目"));
        select.values.add(new EdListItem("name","列表标题"));
        select.values.add(new EdListItem("url","列表地址"));

        // 其它
        QMouViewInterfaceItem que = new QMouViewInterfaceItem();
        que.name = "其它";
        que.sign = "info";
        que.values = new ArrayList<>();
        que.values.add(new EdListItem("info","简介"));

        //其它选项
        QMouViewInterfaceItem oth = new QMouViewInterfaceItem();
        oth.name = "其它选项";
        oth.sign = "con";
        oth.values = new ArrayList<>();
        oth.values.add(new EdListItem("playurl","播放地址"));
        oth.values.add(new EdListItem("playurl_regex","真实播放地址匹配正则"));
        oth.values.add(new EdListItem("putjs","解析注入脚本"));


        // The signs sort, info and con and their value keys must stay as they are, because
        // QMNPlayer2 looks them up by these strings.
        nEvent.setIns(select,que,oth);
    }

}
