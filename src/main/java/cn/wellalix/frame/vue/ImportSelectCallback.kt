/*
 * Opens FileSelector on the given activity with "html" and sends the chosen path to
 * ImportPathCallback for the same view.
 */
package cn.wellalix.frame.vue

import cn.wellalix.widget.FileSelector
import androidx.appcompat.app.AppCompatActivity

class ImportSelectCallback(private val view: BookmarkListView) : (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        FileSelector.show(it, ImportPathCallback(view), "html")
    }
}
