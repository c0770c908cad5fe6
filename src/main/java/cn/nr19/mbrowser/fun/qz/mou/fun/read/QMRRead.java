/*
 * Editor for the reader module's settings. One attribute row lets the user choose a contents-list
 * module, and one input group named "con" declares the title, body and next-page fields the reader
 * extracts. Settings are saved and restored as JSON of QMRead. init must run before
 * ininAttr(String), since restoring writes into the row that init creates.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.read;

import android.app.Activity;

import cn.nr19.browser.widget.DiaList;
import cn.nr19.mbrowser.fun.qz.er.QMREvent;
import cn.nr19.mbrowser.fun.qz.er.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fun.qz.mou.QMRIns;
import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.mbrowser.or.list.ed.EdListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.u.utils.J;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QMRRead extends QMRIns {

    private QMRead nAttr;
    private EdListView mAttr;

    public QMRRead(Activity ctx, QMREvent event) {
        super(ctx,event);
    }

    @Override
    public void init() {
        nAttr = new QMRead();
        ininAttr();
        ininIn();
    }

    public void ininAttr() {
        mAttr = new EdListView(ctx);
        // Only row 0 exists, so only index 0 is handled.
        mAttr.getAdapter().setOnItemClickListener((q,v,i)->{
            switch (i) {
                case 0 :
                    // Offers the type-1 modules, the same type the reader accepts as a contents
                    // list, plus an entry that clears the choice.
                    List sorts = nEvent.getMouList(1);
                    sorts.add(new ItemList("置空数据"));
                    DiaList.show(ctx,"目录模块","取消",sorts,(dia,item,s,p)->{
                        // An empty choice leaves the setting unchanged; the clear entry stores an
                        // empty string instead.
                        if( J.empty(s)) {
                            return;
                        }
                        if( s.equals("置空数据")) {
                            s ="";
                        }
                        nAttr.m_sort = s;
                        mAttr.get(i).value = s;
                        mAttr.re(i);
                    });
                    break;
            }
        });

        mAttr.add(new EdListItem("目录模块"));
        nEvent.setAttr(mAttr);
    }


    public void ininIn() {
        QMouViewInterfaceItem q = new QMouViewInterfaceItem();
        q.name = "正文";
        q.sign = "con";
        q.values = new ArrayList<>();
        q.values.add(new EdListItem("name", "标题"));
        q.values.add(new EdListItem("cont", "正文"));
        q.values.add(new EdListItem("next", "下页"));
        nEvent.setIns(q);
    }

    @Override
    public String getAttr() {
        return new Gson().toJson(nAttr);
    }

    @Override
    public void ininAttr(String s) {
        // Falls back to empty settings when the string parses to null.
        nAttr = new Gson().fromJson(s,QMRead.class);
        if(nAttr == null) nAttr = new QMRead();

        mAttr.get(0).value = nAttr.m_sort;
        mAttr.re(0);
    }
}
