/*
 * Builds an editor panel for a banner. It shows a three-row list for click target, style and
 * height, and each row opens a picker or an input dialog. The chosen value goes both into the
 * QmBanner held in memory and into that row's display. onAttrChanged rebuilds the banner from a
 * JSON string and refreshes all three rows, while getKey turns the current banner back into JSON.
 */
package cn.wellalix.exten.qm.mou.list.banner

import android.content.Context
import android.view.View
import app.list.ui.BaseListHelper
import app.list.ui.ListData
import app.list.ui.ListEditor
import app.ui.StringUtils
import cn.wellalix.config.App
import cn.wellalix.exten.qm.item.QmLocalTarget
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.chad.library.adapter.base.BaseQuickAdapter

class QmrBanner(ctx: Context ,nEvent:ListEditor) : BaseListHelper(ctx,nEvent){

    lateinit var listView:EdListView
    lateinit var banner: QmBanner

    init {
        banner = QmBanner()
        listView = EdListView(ctx);
        listView = EdListView(ctx)
        listView.addItem(EdListItem(App.getStringRes(R.string.clickFun)))
        listView.addItem(EdListItem(App.getStringRes(R.string.style)))
        listView.addItem(EdListItem(App.getStringRes(R.string.高度)))
        // Row positions are fixed: 0 is the target, 1 the style and 2 the height. onAttrChanged
        // writes the rows by the same indexes.
        listView.nAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                when(position){
                    0 ->{
                        // event names, then the local targets, then the option that clears the value
                        val mouList = ArrayList<IListItem>()
                        // The picker lists event names first, then each QmLocalTarget prefixed
                        // with "#", then the clear option last. The index the dialog returns
                        // points into mouList.
                        for (name in nEvent.getNames()) {
                            mouList.add(IListItem(name))
                        }
                        for (target in QmLocalTarget.values()) {
                            mouList.add(IListItem("#" + target.name))
                        }
                        mouList.add(IListItem(App.getStringRes(R.string.置空数据)))
                        DiaUtils.redio_mini(
                            listView.nDownPositionX,
                            UView.getY(view),
                            mouList
                        ) { it ->
                            var value = mouList[it].name;
                            // Picking the clear option stores an empty string, so the target never
                            // holds the option's label text.
                            if( value == App.getStringRes(R.string.置空数据) ){
                                value = "";
                            }

                            banner.target = value?:""

                            listView.getItemByPosition(position)
                                .setValue(value?:"");
                            listView.notifyItemChangedByPosition(position)
                        }
                    }
                    2 ->{
                        // The row shows the typed text, while banner.height gets
                        // StringUtils.toInt's conversion of it.
                        DiaUtils.showInputOption(App.getStringRes(R.string.高度),App.getStringRes(R.string.高度)){ td, len ->
                            listView?.setItemValue(position,td.trim())
                            banner.height = StringUtils.toInt(td);
                        }
                    }
                    1->{
                        // The picked index is stored as banner.style and also selects the label
                        // from QmBanner.styleCn. So style must stay a valid index into that list,
                        // which onAttrChanged reads the same way.
                        DiaUtils.redio_mini(
                            listView.nDownPositionX,
                            UView.getY(view),
                            QmBanner.styleCn
                        ) { it ->
                            banner.style = it;
                            listView.setItemValue(position,QmBanner.styleCn[it]);
                        }

                    }
                }
            }
        })
        // Binds the list to the editor and gives it a ListData named "list" with four fields. Each
        // field pairs a key with a label and a number.
        nEvent.let {
            it.bindView(listView);
            var items = ArrayList<EdListItem>()
            items.add(EdListItem("list","表项",5))
            items.add(EdListItem("name","标题",2))
            items.add(EdListItem("url","地址",3))
            items.add(EdListItem("img","图片",4))
            var data = ListData();
            data.title = App.getStringRes(R.string.viewValue);
            data.desc = "list";
            data.items = items
            it.setData(data);
        }
    }


    override fun onAttrChanged(attr: String) {
        // Replaces the whole banner with one parsed from attr, so earlier edits are dropped and
        // all three rows are redrawn from it.
        banner = QmBanner().formJson(attr)
        listView.setItemValue(0, banner.target)
        listView.setItemValue(1, QmBanner.styleCn[banner.style])
        listView.setItemValue(2, banner.height.toString())
    }

    override fun getKey(): String {
        // Serializes the current banner, the counterpart of the parsing in onAttrChanged.
        return banner.toJson();
    }
}
