/*
 * Editor side of the section list module: it edits the child module setting and declares the
 * inputs that the runtime module reads. init starts with empty settings, builds a one-row
 * attribute editor and registers input group "a" with "sort" and "s_name". Tapping that row lists
 * the available modules plus a "置空数据" entry, and the pick is written to both childmou and the row.
 * getAttr and ininAttr(String) move the settings to and from JSON.
 */
package cn.nr19.mbrowser.fun.qz.mou.list.slist;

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

public class QMRSList extends QMRIns {

    private QMSList nAttr;
    private EdListView mAttr;

    public QMRSList(Activity ctx, QMREvent event){
        super(ctx, event);
    }

    @Override
    public void init() {
        nAttr = new QMSList();
        ininAttr();
        ininIn();
    }

    //检视界面
    public void ininAttr() {
        mAttr = new EdListView(ctx);
        mAttr.getAdapter().setOnItemClickListener((adapter, view, position) -> {
            // Row 0 is the only row, which is the childmou row added below.
            if(position == 0){ //选择模块
                List qmlist = nEvent.getMouList(1, 2);
                //置空Item
                qmlist.add(new ItemList("置空数据"));
                // 提示选择对话框
                DiaList.show(ctx, "子列表模块", "取消", qmlist, (dialog, list, title, chosed) -> {
                    if(J.empty(title)) return;
                    // Picking the "置空数据" entry stores an empty module name.
                    if(title.equals("置空数据"))
                        title = "";
                    nAttr.childmou = title;
                    mAttr.get(position).value = title;
                    mAttr.re(position);
                });
            }
        });
        mAttr.add(new EdListItem("childmou","子列表模块"));
        nEvent.setAttr(mAttr);
    }

    //参数界面
    public void ininIn() {
        QMouViewInterfaceItem vi = new QMouViewInterfaceItem();
        vi.name = "A";
        vi.sign = "a";
        vi.values = new ArrayList<>();

        // These keys match those read with QMUtils.getValue in the runtime module's load.
        vi.values.add(new EdListItem("sort","分类"));
        vi.values.add(new EdListItem("s_name","分类标题"));

        nEvent.setIns(vi);
    }

    //获取属性
    @Override
    public String getAttr() {
        return new Gson().toJson(nAttr);
    }

    //设置属性
    @Override
    public void ininAttr(String attr) {
        // Null or empty JSON falls back to empty settings before row 0 is refreshed.
        nAttr = new Gson().fromJson(attr, QMSList.class);
        if (nAttr == null) nAttr = new QMSList();
        mAttr.get(0).value = nAttr.childmou;
        mAttr.re(0);
    }

}
