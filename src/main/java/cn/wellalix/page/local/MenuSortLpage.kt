/*
 * Shows the menu titles, each with its icon, in a list that can be reordered by touch, and saves
 * the new order whenever it changes. The titles come in the order that getMenuTitles returns, and
 * icons are looked up in the items built by buildMenuItems.
 */
package cn.wellalix.page.local

import android.content.Context
import app.pages.local.BaseFramePage
import app.touch.buildMenuItems
import app.touch.findIconId
import app.touch.getMenuTitles
import cn.wellalix.widget.listview.ListItem
import cn.nr19.mbrowser.R
import com.google.gson.Gson
import java.util.ArrayList
import app.util.text.StringHelper

// views of R.layout.lpage_menusort, looked up by id
private val android.view.View.listView get() = findViewById<cn.wellalix.widget.listview.ListView>(R.id.listView)!!

class MenuSortLpage(context: Context) : BaseFramePage(context) {
    init {
        inflate(context,R.layout.lpage_menusort,this)
        listView.setup(R.layout.dialog_menu_item_sort,5)
        // After each reorder, the item names are written in list order as a JSON string array
        // under the "menuList" key.
        listView.enableTouchButtonSort {
            val names = ArrayList<String?>()
            listView.list.forEach { names.add(it.name) }
            StringHelper.saveValue("menuList", Gson().toJson(names))
        }
        buildMenuItems().also { menuItems ->
            getMenuTitles().forEach {
                val item = ListItem(it)
                // Each title is matched to its icon among the built menu items.
                item.imgId = findIconId(menuItems,it)
                listView.addItem(item)
            }
        }
    }
}
