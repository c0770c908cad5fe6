/*
 * Builds a title-less Dialog holding a ListView of item labels and places it through window
 * attributes, either at given pixel offsets or centered. Labels are collected first, and every
 * later index, both selected and reported positions, refers to that null-free list.
 */
package cn.wellalix.utils

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import cn.nr19.u.view.list.i.IListItem

/**
 * 小型单选菜单：在屏幕坐标 (x, y) 处弹出一列选项，点一项回报其位置并关闭，长按同理回报给 longListener。
 * dataList 的元素可以是 IListItem、ListItem（显示 name）或任意对象（显示 toString），null 元素不显示，
 * 回报的位置是去掉 null 之后的位置。width 以 dp 计；x、y 小于 0 时居中显示；selected 项标为选中。
 * 作为 (activity)->Unit 交给 App.runOnCurrentActivity 在当前界面上显示。
 */
class RadioMiniAction(
    val dataList: List<*>,
    val listener: ((Int) -> Unit)?,
    val longListener: ((Int) -> Unit)? = null,
    val width: Int = 120,
    val x: Number = -1,
    val y: Number = -1,
    val selected: Int = -1
) : (AppCompatActivity) -> Unit {

    override fun invoke(activity: AppCompatActivity) {
        if (activity.isFinishing) return
        val names = ArrayList<String>()
        for (o in dataList) {
            // Null entries are dropped, so with [a, null, b] tapping b reports 1.
            if (o == null) continue
            names.add(if (o is IListItem) (o.name ?: "") else if (o is cn.wellalix.widget.listview.ListItem) o.name else o.toString())
        }
        val dia = Dialog(activity)
        dia.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val list = ListView(activity)
        list.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, names)
        // A selected value outside the label range, such as the default -1, leaves the list
        // without a check mark.
        if (selected in names.indices) {
            list.choiceMode = ListView.CHOICE_MODE_SINGLE
            list.setItemChecked(selected, true)
        }
        // Tapping always closes the menu, even with a null listener.
        list.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            dia.dismiss()
            listener?.invoke(position)
        }
        if (longListener != null) {
            list.onItemLongClickListener = AdapterView.OnItemLongClickListener { _, _, position, _ ->
                dia.dismiss()
                longListener.invoke(position)
                // Returning true consumes the long press so a click is not also reported.
                true
            }
        }
        dia.setContentView(list)
        dia.setCanceledOnTouchOutside(true)
        val window = dia.window
        if (window != null) {
            val density = activity.resources.displayMetrics.density
            val lp = window.attributes
            // Dp to pixels, rounded: 120 at density 2.75 gives 330.5, then 330; a width of 0 or
            // less wraps content.
            lp.width = if (width > 0) (width * density + 0.5f).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Both coordinates must be non-negative; a single negative value centers the menu.
            if (x.toFloat() >= 0 && y.toFloat() >= 0) {
                lp.gravity = Gravity.TOP or Gravity.START
                // Fractions are truncated, and the values are pixel offsets from the top-left.
                lp.x = x.toInt()
                lp.y = y.toInt()
            } else {
                lp.gravity = Gravity.CENTER
            }
            window.attributes = lp
            window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.WHITE))
        }
        dia.show()
    }
}

/** 同一菜单的其它叫法 */
typealias RedioMiniDialog = RadioMiniAction
typealias RadioMiniDialog = RadioMiniAction
typealias RedioMini = RadioMiniAction
