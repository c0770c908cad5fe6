/*
 * Handles a long-press menu choice by matching the chosen label in ps, so labels must equal these
 * strings exactly. Moving and deleting go to the editor, and copying puts the item's text on the
 * clipboard. The layout choice merges a picked attribute into attrItem's children.
 */
package cn.wellalix.exten.qm3.view

import cn.wellalix.config.App
import cn.wellalix.exten.qm3.EvUtilH
import cn.nr19.mbrowser.R

import app.ui.AppUtils2 as ClipboardUtils

import java.util.ArrayList

//长按菜单选项事件
class EonEditerMenuListener(val editer: EonEditer, val ps: ArrayList<String>, val item: EonEditerItem, val position: Int, val attrItem: EonEditerItem?, val pr: Int) : Function1<Int, Unit> {
    override fun invoke(it: Int) {
        when (ps[it]) {
            "上移","下移" -> {
                editer.moveItem(position,pr,ps[it] == "上移");
            }
            "删除" -> {
                editer.delItem(position,pr);
            }
            "复制" -> {
                App.let {
                    ClipboardUtils.copy(it.getContext(), editer.itemToText(item))
                    it.toast(it.getString(R.string.tipsCopyComplete))
                }
            }
            "布局" -> {
                // The open state is saved first so the row can be collapsed while attrItem changes
                // and then reopened.
                val item_open = item.isOpen();
                EvUtilH.showLayoutDialog(editer.downX,editer.downY){
                    //先判断是否打开状态
                    if(item.isOpen())editer.toggleItem(position)
                    // attrItem must be non-null here. A child with the same name only gets its
                    // value replaced, so no duplicate is added.
                    for (item in attrItem!!.childList) {
                        if(it.name == item.name){
                            item.value = it.value
                            if(item_open)editer.toggleItem(position)
                            return@showLayoutDialog;
                        }
                    }
                    it.level = attrItem.level+1
                    attrItem.childList.add(it);
                    if(item_open)editer.toggleItem(position)
                }
            }
        }
    }

}
