/*
 * Provides the editor section for the "m" option, an ordered list of child module names that
 * QmvTab.start reads back. The constructor sets up the ListEditor, then inflates a titled frame
 * holding the list and an add button and hands it to the editor. onItemsChanged fills the list
 * from the JSON array in the "m" item. getItems writes the list back as a single "m" OItem whose
 * value is a JSON array of the names.
 */
package cn.wellalix.exten.qm.mou.panel.vertical

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import app.list.ui.BaseListHelper
import app.list.ui.ListEditor

import app.ui.AppUtils2

import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class QMRVerticalPanel: BaseListHelper {

    /**
     * Child module names in display order; getItems writes them in this order.
     */
    private lateinit var mOrList: IListView

    constructor(ctx: Context, event: ListEditor):super(ctx,event){

        this.event.setEditable(true)

        this.event.bindView(null)

        this.event.setData()

        val mOrM=View.inflate(ctx, R.layout.qm_r_mou_panel_orlist_frame,null)

        // 设置标题
        (mOrM.findViewById<View>(R.id.name) as TextView).text= App.getStringRes(R.string.childMou)

        mOrList=IListView(ctx)
        mOrList.initDragHelper()
        mOrList.inin(R.layout.item_t_sort)

        // Tapping an item opens a small chooser at the item's position: choice 0 removes that item
        // and choice 1 clears the whole list.
        mOrList.nAdapter?.onItemClickListener=object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {

                val x=AppUtils2.getX(view)
                val y=AppUtils2.getY(view)

                val list= arrayOf("删除项目","清空全部")

                DiaUtils.redio_mini(x,y,list){
                    when(it){
                        0->{
                            mOrList.removeItem(position)
                        }

                        1->{
                            mOrList.clearItems()
                        }
                    }
                }

            }

        }

        val ls=mOrM.findViewById<View>(R.id.frameContent) as FrameLayout
        ls.addView(mOrList)

        mOrM.findViewById<View>(R.id.btnAdd).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val msg: String

                // Candidate names come from the editor; an empty result leads to the "none found"
                // message.
                val list=this@QMRVerticalPanel.event.getNames(1,5,2,24,33)

                if (list.isEmpty()){
                    msg="没有发现适用的子模块！"
                }else{

                    val temp=ArrayList<String>()
                    //过滤已列入的子模块
                    for (i in list){
                        var bl=false
                        for (or in mOrList.list){
                            if (i==or.name){
                                bl=true
                                break
                            }
                        }
                        if (!bl)temp.add(i)
                    }

                    if (temp.isNotEmpty()){
                        val x=AppUtils2.getX(view)
                        val y=AppUtils2.getY(view)

                        // The chosen index refers to temp, the filtered list, not to the original
                        // candidates.
                        DiaUtils.redio_mini(x,y,temp){
                            mOrList.addItem(IListItem(temp[it]))
                        }
                        return
                    }

                    // Reached only when every candidate is already in the list.
                    msg="都被抽空了！"

                }

                DiaUtils.showMessage(msg)
            }
        })

        this.event.addViews(mOrM)

    }

    override fun onItemsChanged(ls: MutableList<OItem>) {
        //获取子模块选项
        var oItem:OItem?=null

        // Only the first item named "m" is used.
        for (i in ls){
            if (i.a=="m"){
                oItem=i
                break
            }
        }

        // Without an "m" item, a blank OItem is used; a value that parses to null becomes an empty
        // list, so nothing is added.
        val or_m = oItem ?: OItem()
        //开始转换Json为列表
        val o: List<String> =Gson().fromJson<List<String>>(or_m.v, object : TypeToken<List<String>>() {}.type) ?: emptyList()

        // Names are appended to whatever the list already holds; it is not cleared first.
        for (s in o){
            val item=IListItem(s)
            mOrList.addItem(item)
        }

    }

    override fun getItems(): MutableList<OItem>? {

        val list=ArrayList<String>()

        for (i in mOrList.list){
            // Entries with a null name are left out of the output.
            if (i.name!=null)
                list.add(i.name)
        }

        // For names [a,b] the value is ["a","b"]; an empty list gives "[]".
        val item=OItem("m",Gson().toJson(list))

        val list2=ArrayList<OItem>()
        list2.add(item)

        // Always returns exactly one item, the "m" option.
        return  list2
    }

}
