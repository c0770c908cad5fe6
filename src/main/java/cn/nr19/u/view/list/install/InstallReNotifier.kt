/*
 * Callback that redraws only the item at the stored position of an InstallListView.
 */
package cn.nr19.u.view.list.install

import androidx.appcompat.app.AppCompatActivity

class InstallReNotifier(private val view: InstallListView,
                        private val position:Int): (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        view.nAdapter!!.notifyItemChanged(position)
    }
}
