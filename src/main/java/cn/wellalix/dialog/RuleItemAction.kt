/*
 * Acts on the option chosen for the item at position: which 0 disables its rule, and which 1 asks
 * for confirmation and deletes the rule only when the answer is 0. Afterwards, every item whose
 * name equals the chosen item's name gets b set and its name wrapped in del tags, and then the
 * list is refreshed.
 */
package cn.wellalix.dialog

import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.ad.AdManager
import cn.wellalix.utils.ad.AdReg
import cn.nr19.u.view.list.i.IListItem

class RuleItemAction(val owner:ItemClick,val position:Int):(Int)->Unit{
    override fun invoke(which: Int) {
        // Nothing happens if there is no item at position.
        val item:IListItem = owner.setup.dialog.listView.get(position)?:return
        when(which){
            0->{
                AdManager.putDisableRule(item.obj as AdReg)
                val name = item.name
                for(item1 in owner.setup.dialog.listView.list) {
                    // Items match by their displayed name, so other records with the same source
                    // label and rule text are struck through as well.
                    if(item1.name == name){
                        item1.b = true
                        item1.name = "<del>${name}</del>"
                    }
                }
                // name was read before the loop, so this assignment gives the same single del wrap
                // as the loop did, not a nested one.
                item.b = true
                item.name = "<del>${name}</del>"
                owner.setup.dialog.listView.re()
            }
            1->{
                DiaUtils.text2(App.getString(R.string.tips_delete)){

                    if(it == 0){
                        AdManager.delRule(item.obj as AdReg)
                        item.b = true
                        val name = item.name
                        for(item1 in owner.setup.dialog.listView.list) {
                            if(item1.name == name){
                                item1.b = true
                                item1.name = "<del>${name}</del>"
                            }
                        }
                        item.name = "<del>${name}</del>"
                        owner.setup.dialog.listView.re()
                    }
                }
            }
        }

    }
}
