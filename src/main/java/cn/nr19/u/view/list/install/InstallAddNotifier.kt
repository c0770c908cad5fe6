package cn.nr19.u.view.list.install

import androidx.appcompat.app.AppCompatActivity

class InstallAddNotifier(private val view: InstallListView): (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        // The new item must already be appended to items, because this refreshes the last index.
        view.nAdapter!!.notifyItemChanged(view.items.size-1)
    }
}
