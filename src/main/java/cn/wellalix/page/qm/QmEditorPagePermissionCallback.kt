/*
 * Runs with the result of a file permission request. If permission is denied, it shows a message.
 * If granted, it opens a file picker and suggests a name taken from the chosen link. Once a name
 * is confirmed, it copies the file into the page's temporary assets folder and records it in the
 * project and the assets list.
 */
package cn.wellalix.page.qm

import app.ui.FileUtils
import cn.nr19.u.view.list.i.IListItem
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.FileSelector

class QmEditorPagePermissionCallback(private val page : QmEditorPage) : (Boolean)->Unit{
    override fun invoke(p1: Boolean) {
        if (!p1) {
            DiaUtils.showMessage("引用资源失败，需要文件读写权限")
            return
        }

        //打开文件管理器
        FileSelector.show(page.ctx, null) { link ->
            // 去掉参数后取最后一个 / 之后的部分作为文件名
            val name = kotlin.runCatching {
                var url = link
                // For example "a/b/c.png?x=1" becomes "c.png"; a link with no "/" is kept whole.
                if (url.contains("?")) {
                    url = url.substring(0, url.indexOf("?"))
                }
                val li = url.lastIndexOf("/")
                if (li != -1) {
                    url = url.substring(li + 1)
                }
                url
            }.getOrNull()
            DiaUtils.showTextDialog(
                "重命名",
                "文件命名",
                name ?: "未命名"
            ) { title, content ->
                for (it in page.mAssetsList.itemList) {
                    // A duplicate name stops the add before anything is copied.
                    if (it.name.equals(title)) {
                        DiaUtils.showMessage("添加失败，资源已存在。")
                        return@showTextDialog
                    }
                }
                // 复制到工作目录 assets/ 下，再记入项目与资源列表
                if (FileUtils.copy(link, page.tmpPath + "assets/" + title)) {
                    page.mainItem.assets.add(title)
                    page.mAssetsList.addItem(IListItem(title))
                }
            }
        }
    }
}
