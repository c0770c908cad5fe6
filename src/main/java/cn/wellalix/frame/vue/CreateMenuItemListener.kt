/*
 * Runs the create-menu entry picked by index. The entries open an editor, prompt for a new
 * catalog, install from a pasted code or network file address, import a file after a write-storage
 * permission step, or load the extension or help page. Entries 0, 3, 4 and 5 also call the list's
 * onOpenPageListener, if one is set.
 */
package cn.wellalix.frame.vue

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.LoadEditorAction
import cn.wellalix.utils.Manager
import cn.wellalix.utils.Pw
import cn.nr19.mbrowser.R

class CreateMenuItemListener(val parent:CreateMenuClickListener): (Int) -> Unit {
    override fun invoke(shang: Int) {
        when(shang){
            0->{
                App.runOnBrowserActivity(LoadEditorAction(-1L, ""))
                parent.qmList.onOpenPageListener?.invoke()
            }
            1->{
                // The name typed into this input goes to CreateCatalogListener, which saves the
                // catalog and refreshes parent.qmList.
                DiaUtils.showSimpleInput(
                    App.getStringRes(R.string.addsort),
                    App.getStringRes(R.string.title),
                    CreateCatalogListener(parent.qmList))
            }
            2->{
                val mTitle = App.getStringRes(R.string.install)
                var mContent = ""
                val mContext = App.getContext()
                // Any failure while reading the clipboard is caught, which leaves mContent empty,
                // and the install dialog still opens.
                try {
                    val cm = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = cm.primaryClip
                    if (clip != null && clip.itemCount > 0) {
                        val item = clip.getItemAt(0)
                        // Only the text of the first clip item prefills the dialog; a clip without
                        // text leaves it empty.
                        if(item != null && item.text != null) mContent = item.text.toString()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                DiaUtils.showTextDialog(mTitle, "输入口令或网络文件地址",mContent,InstallCodeInput(this))
            }
            3->{
                // The write-storage permission is handed to Pw together with FileAccessCheck, and
                // the page listener is called right after this line.
                Pw(FileAccessCheck ,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                parent.qmList.onOpenPageListener?.invoke()
            }
            4->{
                Manager.loadUrl(App.getStringRes(R.string.getExt))
                parent.qmList.onOpenPageListener?.invoke()
            }
            5->{
                Manager.loadUrl(App.getStringRes(R.string.urlQmHelp))
                parent.qmList.onOpenPageListener?.invoke()
            }
            else->{

            }
        }
    }
}
