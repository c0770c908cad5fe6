/*
 * Index 0 loads the menu item's directory below its row, and other indexes do nothing.
 */
package cn.wellalix.exten.webextensions.filelist

class ItemIndexHandler(private val menu: ItemMenuAction) : (Int) -> Unit {
    //扩展或折叠目录
    override fun invoke(it: Int) {
        when(it){
            0 -> { menu.viewType.loadDir(menu.item.path,menu.position) }
        }
    }
}
