/*
 * Opens the add menu for one catalog of a bookmark page; the position of each label here is the
 * index AddMenuItemListener receives, so both must keep the same order.
 */
package cn.wellalix.page.local

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.nr19.utils.android.UView
import cn.nr19.mbrowser.R

/**
 * +按钮监听器
 */

class AddMenuClickListener(val lpage:BookmarkLpage,val catalogId:Int):View.OnClickListener{

    override fun onClick(it:View?) {
        val listener = AddMenuItemListener(this)
        val menuItems = arrayListOf(
            App.getString(R.string.addsort),
            App.getString(R.string.添加书签),
            App.getString(R.string.nameImport) + App.getString(R.string.bookmark),
            App.getString(R.string.nameEcho) + "html")
        // The popup is placed at the clicked view's screen position, so the view passed in must
        // not be null.
        DiaUtils.redio_mini(menuItems, listener, null, 120, UView.getX(it!!).toFloat(), UView.getY(it).toFloat())
    }

}
