/*
 * Does the same full adapter refresh, but accepts any AppCompatActivity.
 */
package cn.nr19.u.view.list.i

import androidx.appcompat.app.AppCompatActivity

class ReNotifier(val view:YListView): (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        view.nAdapter!!.notifyDataSetChanged()
    }
}
