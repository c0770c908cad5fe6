/*
 * Opens a Duqu dialog seeded with the item's trimmed value on the given activity's fragment
 * manager, and ValueCallback writes the result back.
 */
package cn.wellalix.exten.qm3.view

import cn.wellalix.exten.qm3.function.Duqu
import androidx.appcompat.app.AppCompatActivity

class ValueDialogAction(val editer: EonEditer, val item: EonEditerItem, val position: Int) : (AppCompatActivity) -> Unit {

        override fun invoke(it: AppCompatActivity) {
            val title = item.value.trim().toString()
            val du = Duqu(title, ValueCallback(this))
            du.show(it.supportFragmentManager, null)
        }
}
