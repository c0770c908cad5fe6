/*
 * Adds two more names for InputAction and a single-choice list shown centered through
 * RadioMiniAction.
 */
package cn.wellalix.utils

import androidx.appcompat.app.AppCompatActivity

/*
 * 同一批对话框在调用处的其它叫法，指向同一个实现。
 */
typealias InputOptions = InputAction
typealias InputDialog = InputAction

/** 居中的单选列表，selected 项标为选中 */
class DiaUtilsListAction(val dataList: List<*>, val selected: Int, val listener: (Int) -> Unit) : (AppCompatActivity) -> Unit {
    override fun invoke(activity: AppCompatActivity) {
        // X and y of -1 center the menu; no long-press listener is passed.
        RadioMiniAction(dataList, listener, null, 120, -1, -1, selected).invoke(activity)
    }
}
