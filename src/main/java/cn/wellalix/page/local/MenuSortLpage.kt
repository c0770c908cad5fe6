package cn.wellalix.page.local

import android.content.Context
import app.pages.local.BaseFramePage
import app.main.tools.buildMenuItems
import app.main.tools.findIconId
import app.main.tools.getMenuTitles
import cn.wellalix.widget.listview.ListItem
import cn.nr19.mbrowser.R
import com.google.gson.Gson
import java.util.ArrayList
import kotlinx.android.synthetic.main.lpage_menusort.*
import app.util.text.StringHelper

class MenuSortLpage(context: Context) : BaseFramePage(context) {
    init {
        inflate(context,R.layout.lpage_menusort,this)
        listView.config(R.layout.dialog_menu_item_sort,5)
        // After each drag reorder, the names are saved as a JSON array under "menuList" in their
        // displayed order.
        listView.enableTouchButtonSort {
            val names = ArrayList<String?>()
            listView.list.forEach { names.add(it.name) }
            StringHelper.saveValue("menuList", Gson().toJson(names))
        }
        buildMenuItems().also { menuItems ->
            getMenuTitles().forEach {
                val item = ListItem(it)
                // The icon is looked up by title among the built menu items.
                item.imgId = findIconId(menuItems,it)
                listView.addItem(item)
            }
        }
    }
}
