/*
 * Editor counterpart of QMNList: it lets the user set list options and writes them back as the
 * JSON read by QMNList. ininAttrView builds six editable rows with fixed positions. getAttr reads
 * those positions back into QMList, and ininAttr fills them from saved JSON. setItemStyle records
 * the chosen style and publishes the "list" interface, whose keys (list, prev, next, tail)
 * QMNList.ininNex looks up. The filter screen is saved and restored as the "scr" entry of the ors.
 */
package cn.nr19.mbrowser.fun.qz.mou.list.list;

import android.app.Activity;

import cn.nr19.browser.widget.DiaList;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.core.item.OItems;
import cn.nr19.mbrowser.fun.qz.er.QMREvent;
import cn.nr19.mbrowser.fun.qz.er.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.fun.qz.mou.QMRIns;
import cn.nr19.mbrowser.fun.qz.mou.list.list.or.QMRListScreen;
import cn.nr19.mbrowser.fun.qz.qlist.QItemType;
import cn.nr19.mbrowser.fun.qz.qlist.QListUtils;
import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.mbrowser.or.list.ed.EdListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QMRList extends QMRIns {

    private QMList nAttr;
    private QMRListScreen mScreen;

    public QMRList(Activity ctx, QMREvent event) {
        super(ctx,event);
    }

    @Override
    protected void init() {
        ininAttrView();
        setItemStyle(QItemType.NZS[0],"#" + QItemType.NZ[0]);

        mScreen = new QMRListScreen(ctx);
        nEvent.setOrs(mScreen);
  }

    private QMouViewInterfaceItem nInList;
    /**
     * Row positions matter: 0 target, 1 style, 2 columns, 3 waterfall, 4 reversed, 5 page buttons.
     * getAttr and ininAttr address rows by these indices.
     */
    private void ininAttrView(){

        nAttr = new QMList();
        mAttr = new EdListView(ctx);
        mAttr.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            switch (position){
                case 0:
                    List<ItemList> targetItem = QMUtils.getTargetItemList(nEvent);
                    DiaList.show(ctx, "项目指向", "取消", targetItem, (dialog, value, text, index) -> {
                        // A cancelled or empty choice is ignored. The 置空数据 option stores an empty
                        // target.
                        if(J.empty(text)) return;

                        if(text.equals("置空数据")){
                            text = "";
                        }

                        // The item target is written to nAttr at once, unlike the column and
                        // switch rows, which are only read in getAttr.
                        nAttr.itemtarget = text;
                        mAttr.get(position).value = text;
                        mAttr.re(position);
                    });
                    break;
                case 1:
                    DiaList.show(ctx, "选择项目样式模块", "取消", getStyles(), (dialog, value, text, index) -> {
                        if(value != null) setItemStyle(value.id,value.name);
                    });
                    break;
                case 2:
                    // The column count is kept as text in the row and parsed with UText.toInt when
                    // saved.
                    JenDia.input_num(ctx, "列数", mAttr.get(position).value, (v1, v2) -> {
                        mAttr.get(position).value = v1;
                        mAttr.re(position);
                    });
                    break;
            }
         });
        mAttr.nAdapter.setOnSwitchCheckedChangeListener((isChecked, position) -> {
            // Switch rows store "true" or "false", which getAttr turns back into booleans.
            mAttr.get(position).value = Boolean.toString(isChecked);
        });

        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("项目指向"));
        list.add(new EdListItem("style","样式","左图右文"));
        list.add(new EdListItem("row","列数","0",0));
        list.add(new EdListItem("flow","瀑布流",false,2));
        list.add(new EdListItem("desc","数据倒序",false,2));
        list.add(new EdListItem("btNext","分页按钮模式",false,2));

        mAttr.setList(list);

        nEvent.setAttr(mAttr);

    }


    @Override
    public String getAttr() {

        nAttr.row = UText.toInt(mAttr.get(2).value);
        nAttr.flow = UText.toBoolean(mAttr.get(3).value);
        nAttr.desc = UText.toBoolean(mAttr.get(4).value);
        nAttr.btNext  = UText.toBoolean(mAttr.get(5).value);

        return new Gson().toJson(nAttr);
    }

    @Override
    public List<OItem> getOrs() {
        List<OItem> list = new ArrayList<>();
        List<OItems> save = mScreen.save();
        if(save != null) {
            OItem item = new OItem();
            item.a = "scr";
            item.v = new Gson().toJson(save);
            list.add(item);
        }

        if(list.size() > 0) return list;

        return null;
    }

    @Override
    public void ininAttr(String attr) {
        if(J.empty(attr)) return;
       QMList mAttr = new Gson().fromJson(attr,QMList.class) ;

       if(mAttr == null) return;

        nAttr = mAttr;
        this.mAttr.get(0).value = nAttr.itemtarget;
        setItemStyle(nAttr.type,nAttr.type_ev);

       this.mAttr.get(2).value = UText.to(nAttr.row);
       this.mAttr.get(3).value = UText.to(nAttr.flow);
       this.mAttr.get(4).value = UText.to(nAttr.desc);
       this.mAttr.get(5).value = UText.to(nAttr.btNext);
       this.mAttr.re();



    }

    @Override
    public void ininOrs(List<OItem> items) {
        // Only the "scr" entry with a value is applied, to restore the filter screen; other
        // entries are ignored.
        for (OItem item : items){
            if(item.a.equals("scr")){
                if(item.v != null){
                   mScreen.inin(item.v);
                }
            }
        }
}

    /**
     * Only style 7 keeps v1 as type_ev; any other style clears it. The shown label is v1, or
     * QListUtils.valueOf(value) when v1 is null. Style 7 adds no style-specific interface fields;
     * other styles insert theirs between "list" and the paging rows.
     */
    private void setItemStyle(int value,String v1){
        nAttr.type = value;

        if(nAttr.type == 7){
            nAttr.type_ev = v1;
        }else{
            nAttr.type_ev = null;
        }
        String vv = v1 == null ? QListUtils.valueOf(value) : v1;
        mAttr.get(1).value  = vv;
        mAttr.re(1);

        List<EdListItem> list = new ArrayList<>();
        list.add(new EdListItem("list","表项",5));
        list.addAll(value != 7 ? QListUtils.getItemInterface(value) : new ArrayList<>());
        list.add(new EdListItem("prev","上页",3));
        list.add(new EdListItem("next","下页",3));
        list.add(new EdListItem("tail","尾页",3));

        nInList = new QMouViewInterfaceItem();
        nInList.name = "列表接口";
        nInList.sign = "list";
        nInList.values = list;

        // Replacing the interface with sign "list" is what QMNList later finds through
        // getInsValue(nItem.ins, "list").
        nEvent.setIns(nInList);
    }

    public List<ItemList> getStyles() {
        // Produces one choice per QListUtils.NZ entry, pairing NZS[i] with "#" plus NZ[i].
        List<ItemList> list = new ArrayList<>();
        for(int i = 0; i< QListUtils.NZ.length; i++){
            list.add(new ItemList(QListUtils.NZS[i],"#"+QListUtils.NZ[i]));
        }
        return list;
    }


}
