/*
 * Binds ExtensionsFileItem rows: name, depth indent, an icon by type and a background by flag.
 * refreshItem lets any thread redraw one row by posting to App.runOnUi.
 */
package lib.ui.extension.web.filelist

import cn.nr19.mbrowser.R
import cn.wellalix.config.App
import cn.wellalix.extensions.webextensions.filelist.ExtensionsFileType
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 扩展文件列表的适配器：每行显示文件名，按目录深度（url 中 "/" 的个数）在前面加 " ---"，
 * 目录显示开合图标，文件按类型显示图标；展开的行用 back2 作底色。
 */
class ExtensionsFileAdapter(layout: Int, data: MutableList<ExtensionsFileItem>) :
    BaseQuickAdapter<ExtensionsFileItem, BaseViewHolder>(layout, data) {

    override fun convert(holder: BaseViewHolder?, item: ExtensionsFileItem?) {
        // Null holder or item returns early, leaving the row as it was.
        if (holder == null || item == null) return
        holder.setText(R.id.name, item.name)
        // 目录深度：例如 "a/b/c" 为 2，显示 " --- ---"
        holder.setText(R.id.zhanwei, " ---".repeat(item.url.count { it == '/' }))
        if (item.type == ExtensionsFileType.dir) {
            // Folders reset to the plain colour, because recycled holders may still carry back2
            // from an expanded file row.
            holder.setBackgroundRes(R.id.back, R.color.back)
            holder.setImageResource(R.id.img, if (item.flag) R.mipmap.ic_dir_open else R.mipmap.ic_dir_shut)
        } else {
            holder.setImageResource(R.id.img, when (item.type) {
                ExtensionsFileType.html -> R.mipmap.ic_file_html
                ExtensionsFileType.js -> R.mipmap.ic_file_js
                ExtensionsFileType.json -> R.mipmap.ic_file_json
                ExtensionsFileType.start -> R.mipmap.ic_file_start
                else -> R.mipmap.ic_file_t
            })
            holder.setBackgroundRes(R.id.back, if (item.flag) R.color.back2 else R.color.back)
        }
    }

    /** 在界面线程上刷新一行 */
    fun refreshItem(position: Int) {
        App.runOnUi {
            // The bounds check runs on the UI thread against the data at that moment. Header rows
            // shift adapter positions, e.g. one header makes data row 0 adapter row 1.
            if (position >= 0 && position < mData.size) notifyItemChanged(position + headerLayoutCount)
        }
    }
}
