package cn.nr19.u.view.list.install

import androidx.appcompat.app.AppCompatActivity

class InstallAddNotifier(private val view: InstallListView): (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        // The new item must already be appended to items, because this reports the last index as inserted.
        view.nAdapter!!.notifyItemInserted(view.items.size-1)
    }
}
